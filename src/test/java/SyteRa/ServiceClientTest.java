/*
 * Checks ShareWiizClient against a StandInServer that is started once for the class. Before each
 * test, the server's address goes into the sharewiiz.server system property. One test creates the
 * same account twice with one client, switching the property to a second server in between. It
 * expects the second call to succeed and return the id that the new server gives for the email.
 * The other test counts how often a HostListener calls a handler that throws, during the second
 * after its first call.
 */
package SyteRa;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The client classes against the stand-in server, reached through the sharewiiz.server property */
public class ServiceClientTest
{
	/**
	 * Address returned by StandInServer.Start(0). It is static, so every test in the class shares
	 * this one server.
	 */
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
		// Reset before every test because the retry test points the property at a different server
		// and leaves it there.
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
		// Neither refusal may come back: a security error from the key held for the first server,
		// nor an already-exists answer from the second.
		assertFalse(id.contains("Security") || id.contains("already exist"));
		assertEquals(id, client.GetUserAccountID("retry@example.com", "pw"));
	}

	@Test
	public void ListenerWaitsItsIntervalAfterAFailedPoll() throws Exception
	{
		String id = NewAccount("listen@example.com");
		final AtomicInteger polls = new AtomicInteger();
		HostListener listener = new HostListener("listen@example.com", "pw", id, "phone");
		listener.AddMessageEventHandler(new IGenericEventHandler()
		{
			public void OnEvent(Object sender, Object e)
			{
				polls.incrementAndGet();
				throw new IllegalStateException("the handler failed");
			}
		});
		listener.StartListener();
		// Polls every 50 ms for up to 20 s until the handler has run once, so the one-second sleep
		// below starts counting from the first poll.
		for (long end = System.currentTimeMillis() + 20000; polls.get() == 0 && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		Thread.sleep(1000); // well inside the first interval (3750 ms)
		listener.StopListener();
		// A count of 2 would mean a second poll came within a second of the handler throwing.
		assertEquals(1, polls.get());
	}
}
