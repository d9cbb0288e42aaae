/*
 * Drives the setup wizard under Robolectric through the register, log-in and guest-account paths.
 * Afterwards it checks what Config reloads from its file and what the server reports through the
 * base class's ShareWiizClient. Each test launches MainActivity with no account, starts the
 * ShareService it asked for, and builds the SetupWizard from the intent MainActivity started. It
 * then selects a page: 0 for the guest button, 1 for log-in, 2 for register. Helpers run the main
 * looper until a titled dialog shows, the device-exists prompt appears, the progress dialog closes
 * or the wizard finishes. Failure cases come from empty fields, a taken email, a wrong password,
 * or a server address where nothing listens.
 */
package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import SyteRa.HelperCondition;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.SetupWizard;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

/** J2 register, J3 log in, J4 guest account: from the setup wizard's pages to the main tabs. */
public class AccountJobsTest extends AppTestBase
{
	/**
	 * Fills one field of the wizard by view id; the view must be an EditText.
	 */
	static void Type(SetupWizard setup, int id, String text)
	{
		((EditText) setup.findViewById(id)).setText(text);
	}

	/**
	 * Waits up to 10 s for the latest dialog to be showing with this title. The title is then
	 * asserted, so a timeout fails with both titles in the message.
	 */
	static AlertDialog Dialog(final String title)
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
			}
		});
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	/**
	 * Waits for the latest dialog's message to contain "already been registered", which follows
	 * naming a device that the account already has. Unlike Dialog, it checks neither for null nor
	 * for a title.
	 */
	static AlertDialog DeviceExists()
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				return d.isShowing() && shadowOf(d).getMessage() != null && shadowOf(d).getMessage().toString().contains("already been registered");
			}
		});
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * MainActivity from the last Wizard call; the register test hands the wizard's result back to
	 * it.
	 */
	MainActivity main;
	/**
	 * The intent that started the wizard, passed back with receiveResult so MainActivity can match
	 * the result.
	 */
	Intent wizard;

	/** The launcher with no account yet: MainActivity starts ShareService and SetupWizard; the wizard shows the given page. */
	SetupWizard Wizard(int page)
	{
		Config.Settings.EulaAccepted = true;
		main = StartTest.Launch();
		// Builds ShareService from the intent MainActivity started and runs its create and
		// start-command steps. It is kept in the base class's field so teardown destroys it.
		service = Robolectric.buildService(ShareService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// Reads the next started activity, which is the wizard intent because the service intent
		// was taken first.
		wizard = shadowOf(main).getNextStartedActivity();
		SetupWizard setup = Robolectric.buildActivity(SetupWizard.class, wizard).setup().get();
		// The page is chosen through the action bar's navigation, using the index passed in.
		setup.getSupportActionBar().setSelectedNavigationItem(page);
		return setup;
	}

	static void Finished(final SetupWizard setup)
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return setup.isFinishing();
			}
		});
		// A finish with any result code other than 3156 fails here; the register test passes that
		// same code back to MainActivity.
		assertEquals(3156, shadowOf(setup).getResultCode());
	}

	static void ProgressClosed()
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return !ProgressShowing();
			}
		});
		assertFalse(ProgressShowing());
	}

	static boolean ProgressShowing()
	{
		// A progress dialog is recognised as a showing AlertDialog with no message view whose
		// custom view is a ProgressBar. Any other dialog is skipped.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).findViewById(android.R.id.message) == null
					&& shadowOf((AlertDialog) d).getView() instanceof android.widget.ProgressBar)
				return true;
		return false;
	}

	/**
	 * The toast waited for once a request finds no server.
	 */
	static final String OFFLINE = "Login Failed: Please make sure you are connected to the internet.";

	/** Presses OK on the device name dialog while no server answers, as with the network gone, until the app tells the user. */
	static void OkWithNoServer(AlertDialog name) throws Exception
	{
		// A port taken from a closed ServerSocket, so requests from the click below find nothing
		// listening. The finally block restores the real server even if the wait throws.
		System.setProperty("sharewiiz.server", Unreachable());
		try
		{
			name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			WaitFor(new HelperCondition()
			{
				public boolean Check()
				{
					return OFFLINE.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		finally
		{
			System.setProperty("sharewiiz.server", Server);
		}
		// WaitFor also returns on timeout, so the toast is asserted again here.
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		ProgressClosed();
	}

	@Test
	public void RegisterEndsInTheMainTabsWithTheDeviceSaved() throws Exception
	{
		SetupWizard setup = Wizard(2);
		Type(setup, R.id.etxtFirstName, "Ann");
		Type(setup, R.id.etxtLastName, "Lee");
		Type(setup, R.id.etxtEmail, "register@example.com");
		Type(setup, R.id.etxtPass, "secret");
		setup.findViewById(R.id.btnRegister).performClick();
		Dialog("Enter Device Name").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finished(setup);
		// Hands the wizard's result back to MainActivity, as Android would; it must then show four
		// tabs.
		shadowOf(main).receiveResult(wizard, 3156, null);
		assertEquals(4, main.getSupportActionBar().getTabCount());
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return ShareService.IsStarted();
			}
		});
		assertTrue(ShareService.IsStarted());

		// Clears the in-memory settings and reloads them from the file, so the assertions below
		// see what was saved.
		Config.Settings = null;
		Config.Load();
		assertEquals("register@example.com", Config.Settings.Email);
		assertEquals(client.GetUserAccountID("register@example.com", "secret"), Config.Settings.AccountID);
		SyteRa.DeviceInfo device = client.GetDevices(Config.Settings.Email, "secret", Config.Settings.AccountID).get(0);
		assertEquals(Config.Settings.DeviceID, device.DeviceID);
		assertNotNull(device.PushServiceRegistrationID);
	}

	@Test
	public void RegisterTellsWhenTheDeviceCannotBeAddedAndOkTriesAgain() throws Exception
	{
		SetupWizard setup = Wizard(2);
		Type(setup, R.id.etxtFirstName, "Ann");
		Type(setup, R.id.etxtLastName, "Lee");
		Type(setup, R.id.etxtEmail, "offline@example.com");
		Type(setup, R.id.etxtPass, "secret");
		setup.findViewById(R.id.btnRegister).performClick();
		AlertDialog name = Dialog("Enter Device Name");
		OkWithNoServer(name);
		// After the failed add, the name dialog stays open. OK, pressed again with the server
		// back, completes the registration.
		assertTrue(name.isShowing());
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finished(setup);
	}

	@Test
	public void LoginReusesTheDeviceOfTheSameName() throws Exception
	{
		String id = client.CreateNewAccount("Ann", "Lee", "login@example.com", PASSWORD, null);
		// The account already has a device named Phone, so typing that name below brings up the
		// device-exists prompt.
		String phone = client.AddDevice("login@example.com", PASSWORD, id, "Phone", "Android", null);
		SetupWizard setup = Wizard(1);
		Type(setup, R.id.userNameEditText, "login@example.com");
		Type(setup, R.id.passWordEditText, PASSWORD);
		setup.findViewById(R.id.loginButton).performClick();
		AlertDialog name = Dialog("Enter Device Name");
		((EditText) shadowOf(name).getView()).setText("Phone");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button reuses the existing device. The saved DeviceID is phone's, and the
		// account still has exactly one device.
		DeviceExists().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finished(setup);
		ProgressClosed();
		Config.Settings = null;
		Config.Load();
		assertEquals(id, Config.Settings.AccountID);
		assertEquals(phone, Config.Settings.DeviceID);
		assertEquals(1, client.GetDevices("login@example.com", PASSWORD, id).size());
	}

	@Test
	public void GuestAccountGoesOnAsARegistration() throws Exception
	{
		SetupWizard setup = Wizard(0);
		setup.findViewById(R.id.noaccount_button).performClick();
		Dialog("Guest Account").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog("Enter Device Name").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finished(setup);
		Config.Settings = null;
		Config.Load();
		// The guest path makes up its own email, ending in @guest.example, and a password that
		// later signs in.
		assertTrue(Config.Settings.Email.endsWith("@guest.example"));
		assertEquals(Config.Settings.AccountID, client.GetUserAccountID(Config.Settings.Email, Config.Settings.Password));
		assertEquals(Config.Settings.DeviceID, client.GetDevices(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID).get(0).DeviceID);
	}

	@Test
	public void RegisterRefusesEmptyFieldsAndATakenEmail() throws Exception
	{
		client.CreateNewAccount("Ann", "Lee", "taken@example.com", PASSWORD, null);
		SetupWizard setup = Wizard(2);
		Type(setup, R.id.etxtFirstName, "Ann");
		// A last name of a single space fails the field check before any request, so the toast
		// shows and no progress dialog opens.
		Type(setup, R.id.etxtLastName, " ");
		Type(setup, R.id.etxtEmail, "taken@example.com");
		Type(setup, R.id.etxtPass, "secret");
		setup.findViewById(R.id.btnRegister).performClick();
		assertEquals("One or more required fields are not valid", ShadowToast.getTextOfLatestToast());
		assertFalse(ProgressShowing());

		Type(setup, R.id.etxtLastName, "Lee");
		setup.findViewById(R.id.btnRegister).performClick();
		ProgressClosed();
		// With valid fields, the taken email gets the server's refusal, and AccountID stays empty.
		assertEquals("Account already exists. Please sign in.", ShadowToast.getTextOfLatestToast());
		assertEquals("", Config.Settings.AccountID);
	}

	@Test
	public void AWrongPasswordIsRefusedTheSecondFailureOffersAResetThenANewNameAddsTheDevice() throws Exception
	{
		client.CreateNewAccount("Ann", "Lee", "wrong@example.com", PASSWORD, null);
		SetupWizard setup = Wizard(1);
		Type(setup, R.id.userNameEditText, "wrong@example.com");
		Type(setup, R.id.passWordEditText, "nope");
		setup.findViewById(R.id.loginButton).performClick();
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return "Login failed. Please try again.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ProgressClosed();
		// After one wrong password, no account is saved.
		assertEquals("", Config.Settings.AccountID);
		// A second click with the same wrong password brings the reset offer. Accepting it starts
		// an activity whose data is the forgot-password address.
		setup.findViewById(R.id.loginButton).performClick();
		Dialog("Reset Password?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://app.example/forgotpassword.aspx", shadowOf(setup).getNextStartedActivity().getData().toString());
		ProgressClosed();

		Type(setup, R.id.passWordEditText, PASSWORD);
		setup.findViewById(R.id.loginButton).performClick();
		AlertDialog name = Dialog("Enter Device Name");
		((EditText) shadowOf(name).getView()).setText("Tablet");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finished(setup);
		ProgressClosed();
		// No device has that name, so Tablet becomes the account's first device.
		assertEquals("Tablet", client.GetDevices("wrong@example.com", PASSWORD, Config.Settings.AccountID).get(0).DeviceName);
	}

	@Test
	public void LoginTellsWhenTheDeviceCannotBeAdded() throws Exception
	{
		client.CreateNewAccount("Ann", "Lee", "nodevice@example.com", PASSWORD, null);
		SetupWizard setup = Wizard(1);
		Type(setup, R.id.userNameEditText, "nodevice@example.com");
		Type(setup, R.id.passWordEditText, PASSWORD);
		setup.findViewById(R.id.loginButton).performClick();
		OkWithNoServer(Dialog("Enter Device Name"));
		// The wizard stays open after the failed device add.
		assertFalse(setup.isFinishing());
	}

	@Test
	public void LoginAsAnotherNameAddsThatDevice() throws Exception
	{
		String id = client.CreateNewAccount("Ann", "Lee", "rename@example.com", PASSWORD, null);
		client.AddDevice("rename@example.com", PASSWORD, id, "Phone", "Android", null);
		SetupWizard setup = Wizard(1);
		Type(setup, R.id.userNameEditText, "rename@example.com");
		Type(setup, R.id.passWordEditText, PASSWORD);
		setup.findViewById(R.id.loginButton).performClick();
		AlertDialog name = Dialog("Enter Device Name");
		((EditText) shadowOf(name).getView()).setText("Phone");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The negative button on the device-exists prompt asks for another name. The renamed
		// device becomes the account's second device and is saved as this install's device.
		DeviceExists().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AlertDialog rename = Dialog("Rename Device");
		((EditText) shadowOf(rename).getView()).setText("Tablet");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finished(setup);
		ProgressClosed();
		assertEquals("Tablet", client.GetDevices("rename@example.com", PASSWORD, id).get(1).DeviceName);
		assertEquals(client.GetDevices("rename@example.com", PASSWORD, id).get(1).DeviceID, Config.Settings.DeviceID);
	}
}
