package com.rendaza.sharewiiz;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.ShareWiizClient;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ApplicationStatus;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import standin.StandInServer;

/** Runs the app under Robolectric against the stand-in server; each test starts from an empty settings file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected static String Server;
	protected static final String PASSWORD = "pw";
	protected final ShareWiizClient client = new ShareWiizClient();
	protected ServiceController<ShareService> service;

	@BeforeClass
	public static void StartServer() throws Exception
	{
		if (Server == null)
			Server = StandInServer.Start(0);
		System.setProperty("sharewiiz.server", Server);
	}

	/** Activities a test leaves open; they are closed after it, so that their threads end as the app ends them. */
	private final List<Activity> open = new ArrayList<Activity>();

	@Before
	public void FreshSettings()
	{
		Config.Settings = null;
		Config.Load();
		ShareService.SetAppStatus(ApplicationStatus.Ready); // as a new process starts; a quick-poll run of the last test may have left it Connecting
		// ACRA, set up by the app, mails a report and then ends the process: a stray exception in a thread left
		// over from a test must not end the test JVM (the crash report test sets ACRA back for its own run)
		Thread.setDefaultUncaughtExceptionHandler(null);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityCreated(Activity a, Bundle b) { open.add(a); }
			public void onActivityDestroyed(Activity a) { open.remove(a); }
			public void onActivityStarted(Activity a) { }
			public void onActivityResumed(Activity a) { }
			public void onActivityPaused(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		});
	}

	@After
	public void StopService()
	{
		// a batch of messages still being handled would post its tray notification into the next test's tray
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
					for (StackTraceElement frame : stack)
						if (frame.getMethodName().equals("LoadWaitingMessages"))
							return false;
				return true;
			}
		});
		for (Activity a : new ArrayList<Activity>(open))
			try
			{
				ReflectionHelpers.callInstanceMethod(Activity.class, a, "performDestroy");
			}
			catch (RuntimeException e)
			{
			}
		ShadowLooper.idleMainLooper();
		if (service != null)
			service.destroy();
		MainActivity.MainActivityInstance = null;
	}

	/** Creates an account with one device on the server and saves it as this install's account. */
	protected String SignedIn(String email) throws Exception
	{
		return SignedIn(email, client.CreateNewAccount("Ann", "Lee", email, PASSWORD, null));
	}

	/** Adds a device to this existing account and saves it as this install's account. */
	protected String SignedIn(String email, String accountID) throws Exception
	{
		Config.Settings.AccountID = accountID;
		Config.Settings.Email = email;
		Config.Settings.Password = PASSWORD;
		Config.Settings.DeviceID = client.AddDevice(email, PASSWORD, Config.Settings.AccountID, "Phone", "Android", null);
		Config.Settings.SavedAccountInfo = client.GetUserAccountInfo(email, PASSWORD, Config.Settings.AccountID);
		Config.Settings.EulaAccepted = true;
		Config.Save();
		return Config.Settings.AccountID;
	}

	/** Starts the app as a phone does: MainActivity from the launcher intent, then the service it started. */
	protected MainActivity LaunchApp()
	{
		MainActivity main = StartTest.Launch();
		StartService(main);
		return main;
	}

	/** Starts ShareService from the intent this MainActivity started and waits until its provider runs. */
	protected void StartService(MainActivity main)
	{
		service = Robolectric.buildService(ShareService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return ShareService.IsStarted();
			}
		});
	}

	/** A server address nothing listens at. */
	protected static String Unreachable() throws Exception
	{
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		gone.close();
		return "http://127.0.0.1:" + gone.getLocalPort();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void WaitFor(HelperCondition done)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!done.Check() && System.currentTimeMillis() < end)
		{
			ShadowLooper.idleMainLooper();
			HelperTools.Sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}
}
