package SyteRa;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The client classes against the stand-in server, reached through the sharewiiz.server property */
public class ServiceClientTest
{
	private static String Server;
	private final ShareWiizClient client = new ShareWiizClient();

	@BeforeClass
	public static void StartServer() throws Exception
	{
		Server = StandInServer.Start(0);
	}

	@Before
	public void PointAtServer()
	{
		System.setProperty("sharewiiz.server", Server);
	}

	private String NewAccount(String email) throws Exception
	{
		return client.CreateNewAccount("Ann", "Lee", email, "pw", null);
	}

	@Test
	public void StaleKeyIsDroppedAndRequestRetried() throws Exception
	{
		NewAccount("retry@example.com"); // the client now holds this server's key
		System.setProperty("sharewiiz.server", StandInServer.Start(0)); // a server with another key
		String id = NewAccount("retry@example.com");
		assertFalse(id.contains("Security") || id.contains("already exist"));
		assertEquals(id, client.GetUserAccountID("retry@example.com", "pw"));
	}
}
