/*
 * Checks that an uncaught exception on a worker thread is mailed through ACRA to a local GreenMail
 * SMTP server and that CrashReportSender then ends the process. It also checks that once
 * DisableBugReporting is set, further reports send no mail, and that an install-referrer broadcast
 * leads to usage stats carrying the device account's email. Smtp and Stop bracket each mail test:
 * Smtp points the mail.smtp system properties at a fresh server, and Stop clears them and resets
 * the flag so no state leaks into the next test.
 */
package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.internet.MimeMessage;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import SyteRa.HelperCondition;
import SyteRa.SWUserServiceConnector;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

/** J28: an uncaught exception is mailed as a crash report; J29: the install referrer and the usage stats. */
@Config(shadows = CrashAndReferrerTest.EndingProcess.class)
public class CrashAndReferrerTest extends AppTestBase
{
	/** The end of the process: each request is recorded, and the thread that asks goes no further. */
	@Implements(android.os.Process.class)
	public static class EndingProcess extends ShadowProcess
	{
		/**
		 * A copy-on-write list, because the crashing thread adds to it while the test thread polls
		 * and reads it.
		 */
		static final List<Throwable> Ends = new CopyOnWriteArrayList<Throwable>();

		@Implementation
		protected static void killProcess(int pid)
		{
			// The Throwable records the caller's stack at this point, so the test can later check
			// which class and method asked for the end.
			Ends.add(new Throwable("killProcess(" + pid + ")"));
			// Throwing stops the calling thread as a real process end would; being an Error, it
			// also passes through catch (Exception) blocks on the way.
			throw new ProcessEnded();
		}
	}

	static class ProcessEnded extends Error
	{
	}

	static GreenMail Smtp()
	{
		// With dynamicPort, GreenMail picks a free port, which is then read back into
		// mail.smtp.port.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		return smtp;
	}

	@Test
	public void UncaughtExceptionIsMailedThroughAcraAndThenTheSenderEndsTheProcess() throws Exception
	{
		GreenMail smtp = Smtp();
		EndingProcess.Ends.clear();
		try
		{
			// as the app set it up (ShareWiiz.onCreate: ACRA with CrashReportSender)
			Thread.setDefaultUncaughtExceptionHandler(ACRA.getErrorReporter());
			Thread worker = new Thread(new Runnable()
			{
				public void run()
				{
					throw new IllegalStateException("worker broke");
				}
			});
			worker.start();
			worker.join();
			Thread.setDefaultUncaughtExceptionHandler(null); // the threads the end stops die quietly

			final GreenMail server = smtp;
			WaitFor(new HelperCondition()
			{
				public boolean Check()
				{
					// ACRA sends from its own thread, so the test polls until the mail has
					// arrived.
					return server.getReceivedMessages().length > 0;
				}
			});
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("ShareWiiz Android Bug Report", mail.getSubject());
			assertEquals("crash-reports@mail.example", mail.getAllRecipients()[0].toString());
			assertTrue(String.valueOf(mail.getContent()).contains("IllegalStateException: worker broke"));

			WaitFor(new HelperCondition()
			{
				public boolean Check()
				{
					return !EndingProcess.Ends.isEmpty();
				}
			});
			// The frame a fixed depth above the shadow's own frames must be
			// CrashReportSender.send, proving that the sender, not ACRA, ended the process.
			assertEquals("send", EndingProcess.Ends.get(0).getStackTrace()[2].getMethodName());
			assertEquals(CrashReportSender.class.getName(), EndingProcess.Ends.get(0).getStackTrace()[2].getClassName());
			// The sender sets this flag after mailing, which is the state the next test starts
			// from.
			assertTrue(com.rendaza.sharewiiz.Data.Config.DisableBugReporting);
		}
		finally
		{
			// Runs even when an assertion fails, so the server and properties never outlive the
			// test.
			Stop(smtp);
		}
	}

	static void Stop(GreenMail smtp)
	{
		smtp.stop();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		com.rendaza.sharewiiz.Data.Config.DisableBugReporting = false;
	}

	@Test
	public void OnceAReportIsSentLaterReportsOfTheProcessAreSkipped() throws Exception
	{
		GreenMail smtp = Smtp();
		try
		{
			com.rendaza.sharewiiz.Data.Config.DisableBugReporting = true;
			// With the flag set, even an empty report must not be mailed; waitForIncomingEmail
			// returns false once 1000 ms pass without a message.
			new CrashReportSender().send(new CrashReportData());
			assertFalse(smtp.waitForIncomingEmail(1000, 1));
		}
		finally
		{
			Stop(smtp);
		}
	}

	@Test
	public void ReferrerReachesTheUserServiceAndStatsCarryTheDeviceProfile() throws Exception
	{
		// Gives the account manager a Google account, whose name the stats are expected to carry.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("owner@example.com", "com.google"));
		final ByteArrayOutputStream recorded = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Stats are checked in captured standard output; autoflush makes each print visible to the
		// polling below, and the finally block restores the original stream.
		System.setOut(new PrintStream(recorded, true));
		try
		{
			com.rendaza.sharewiiz.Data.Config.LastStatPostTime = 0;
			StartTest.Launch();
			// Threads that exist before the broadcast, so that only those it starts are joined
			// below.
			java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=appnext"));
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t))
				{
					// Each new thread gets up to 10 s, and the main looper is then idled to run
					// whatever that thread posted back.
					t.join(10000);
					org.robolectric.shadows.ShadowLooper.idleMainLooper();
				}
			WaitFor(new HelperCondition()
			{
				public boolean Check()
				{
					return recorded.toString().contains("User Email=owner@example.com");
				}
			});
			String stats = recorded.toString();
			assertTrue(stats, stats.contains("User Email=owner@example.com"));
			assertTrue(stats, stats.contains("\"Android.MainActivityOpen\""));

			// the install was counted for this device: the service now answers that it knows it
			String device = AndroidTools.GetUniqueDeviceID(RuntimeEnvironment.getApplication());
			assertFalse(new SWUserServiceConnector("F963?6C77-B0e9-4B73-B99C-878C99526.FcB").SendReferralStats(device, "utm_source=appnext"));
		}
		finally
		{
			System.setOut(out);
		}
	}
}
