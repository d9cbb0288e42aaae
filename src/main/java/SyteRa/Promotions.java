/*
 * Fixed limits for free and pro accounts: account size, site count, notification sync, and how
 * much an invite adds to account size; all are set once in the constructor.
 */
package SyteRa;

public class Promotions 
{
	public final int FreeVersionAccountSize;
	public final int FreeVersionSitesCount;
	public final boolean FreeVersionAllowNotificationSync;
	public final int InviteAccountSizeIncrease;
	
	public final int ProVersionAccountSize;
	public final int ProVersionSitesCount;
	public final boolean ProVersionAllowNotificationSync;
	
	public Promotions()
	{
		FreeVersionAccountSize = 50;
		FreeVersionSitesCount = 1;
		FreeVersionAllowNotificationSync = false;
		InviteAccountSizeIncrease = 2;
		ProVersionAccountSize = 200;
		ProVersionSitesCount = 1;
		ProVersionAllowNotificationSync = true;
	}
}
