/*
 * Holds a user name and password; the domain is set separately.
 */
package SyteRa;

public class NetworkCredential 
{
	public String Username;
	public String Password;
	public String Domain;
	public NetworkCredential(String username, String password)
	{
		Username = username;
		Password = password;
	}
}
