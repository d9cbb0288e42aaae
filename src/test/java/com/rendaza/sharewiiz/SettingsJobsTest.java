/*
 * Robolectric tests that drive the settings screen, its dialogs and the business and contact card
 * screens through their widgets, then check the stored configuration. Most tests open
 * MainActivity, pick Settings from its menu and build the started SettingsActivity. The helpers
 * idle the main looper after each click so that posted dialogs and handlers have run before the
 * next step reads them. To confirm that a value was saved rather than only held in memory, a test
 * leaves the screen, sets Config.Settings to null and calls Config.Load.
 */
package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import SyteRa.HelperCondition;
import SyteRa.SWTools;
import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rendaza.sharewiiz.Activities.BusinessCardActivity;
import com.rendaza.sharewiiz.Activities.CustomContactActivity;
import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.SettingsActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

/** J5 preferences, J6 account space, J7 guest upgrade, sign out, restart, exit, J8 feedback and legal pages (all from MainActivity's menu), J12 business and contact cards. */
public class SettingsJobsTest extends AppTestBase
{
	/**
	 * Set by OpenSettings or LaunchApp; SettingsFromTheMenu and the contact card test read the
	 * activities it started.
	 */
	MainActivity main;

	SettingsActivity OpenSettings()
	{
		main = LaunchApp();
		return SettingsFromTheMenu();
	}

	SettingsActivity SettingsFromTheMenu()
	{
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.main_menu_settings, 0, 0, ""));
		// getNextStartedActivity consumes the intent that the menu click queued, and setup() runs
		// the new activity up to resumed.
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static Preference Pref(SettingsActivity settings, int key)
	{
		// Preferences are looked up by the key string resource, so a key missing from the screen
		// yields null.
		return settings.findPreference(settings.getString(key));
	}

	static void Click(SettingsActivity settings, int key)
	{
		Pref(settings, key).performClick(settings.getPreferenceScreen());
		// Idling runs any dialog the click posted, so Latest finds it.
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog Latest()
	{
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void Press(AlertDialog dialog, int button, String text)
	{
		// A null text leaves the dialog's view as it is; otherwise the view must be an EditText or
		// the cast fails.
		if (text != null)
			((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void PreferencesLoadFromTheSettingsAndAreSavedOnLeaving() throws Exception
	{
		SignedIn("prefs@example.com");
		Config.Settings.RefreshRate = 300000;
		Config.Settings.MaxFileAutoDownloadSize = 5000000;
		Config.Settings.ShowNotifications = false;
		SettingsActivity settings = OpenSettings();
		ListPreference refresh = (ListPreference) Pref(settings, R.string.PreferenceRefreshKey);
		EditTextPreference size = (EditTextPreference) Pref(settings, R.string.PreferenceMaxFileAutoDownloadSizeKey);
		CheckBoxPreference notify = (CheckBoxPreference) Pref(settings, R.string.PreferenceShowNotBarNoti);
		assertEquals("300000", refresh.getValue());
		// Sizes are shown in units of 1,000,000 bytes, so 5000000 appears as "5".
		assertEquals("5", size.getEditText().getText().toString());
		assertFalse(notify.isChecked());
		assertTrue(((CheckBoxPreference) Pref(settings, R.string.PreferenceIncludeContacts)).isChecked());
		assertEquals("prefs@example.com", Pref(settings, R.string.PreferenceAccountEmailKey).getSummary());
		// A regular signed-in account has no upgrade entry; only the guest test below finds one.
		assertNull(Pref(settings, R.string.PreferenceUpgradeAccount));

		// Setting the list value directly skips its dialog but still goes through saving on
		// leaving.
		refresh.setValue("60000");
		Click(settings, R.string.PreferenceMaxFileAutoDownloadSizeKey);
		size.getEditText().setText("2.5");
		// Pressing with null text keeps the "2.5" typed above, which is stored as 2.5 × 1,000,000
		// = 2500000.
		Press(Latest(), AlertDialog.BUTTON_POSITIVE, null);
		notify.setChecked(true);
		// The box starts checked, so this click turns contact inclusion off.
		Click(settings, R.string.PreferenceIncludeContacts);
		Click(settings, R.string.PreferenceDeviceSecretKey);
		Press(Latest(), AlertDialog.BUTTON_POSITIVE, "s3cret");
		settings.onBackPressed();

		// Clearing the settings forces Load to read what onBackPressed wrote.
		Config.Settings = null;
		Config.Load();
		assertEquals(60000, Config.Settings.RefreshRate);
		assertEquals(2500000, Config.Settings.MaxFileAutoDownloadSize);
		assertTrue(Config.Settings.ShowNotifications);
		assertFalse(Config.Settings.IncludeContactsInFriendList);
		assertEquals("s3cret", Config.Settings.DeviceShareSecret);
	}

	@Test
	public void AFractionalSizeIsKeptAndACancelledSizeIsNotSaved() throws Exception
	{
		SignedIn("size@example.com");
		Config.Settings.MaxFileAutoDownloadSize = 2500000;
		SettingsActivity settings = OpenSettings();
		EditTextPreference size = (EditTextPreference) Pref(settings, R.string.PreferenceMaxFileAutoDownloadSizeKey);
		Click(settings, R.string.PreferenceMaxFileAutoDownloadSizeKey);
		// 2500000 is shown back as "2.5", so the fraction survives a round trip.
		assertEquals("2.5", size.getEditText().getText().toString());
		size.getEditText().setText("9");
		// Cancelling must discard the typed "9".
		Press(Latest(), AlertDialog.BUTTON_NEGATIVE, null);
		settings.onBackPressed();

		Config.Settings = null;
		Config.Load();
		assertEquals(2500000, Config.Settings.MaxFileAutoDownloadSize);
	}

	@Test
	public void DeviceSecretAndHideIconPromptsRevertTheirBoxWhenCancelled() throws Exception
	{
		SignedIn("secret@example.com");
		Config.Settings.DeviceShareSecret = "old";
		SettingsActivity settings = OpenSettings();
		CheckBoxPreference secret = (CheckBoxPreference) Pref(settings, R.string.PreferenceDeviceSecretKey);
		// The box is checked because a non-empty secret, "old", is stored.
		assertTrue(secret.isChecked());
		Click(settings, R.string.PreferenceDeviceSecretKey);
		// Unchecking clears the secret at once, with no prompt.
		assertEquals("", Config.Settings.DeviceShareSecret);
		Click(settings, R.string.PreferenceDeviceSecretKey);
		// A blank secret is refused with a toast.
		Press(Latest(), AlertDialog.BUTTON_POSITIVE, " ");
		assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
		Click(settings, R.string.PreferenceDeviceSecretKey);
		Press(Latest(), AlertDialog.BUTTON_NEGATIVE, null);
		// Cancelling the prompt leaves the box unchecked, as it was before the click.
		assertFalse(secret.isChecked());

		CheckBoxPreference icon = (CheckBoxPreference) Pref(settings, R.string.PreferenceAppIconKey);
		assertFalse(icon.isChecked());
		Click(settings, R.string.PreferenceAppIconKey);
		// Changing the icon setting needs a restart, so the app asks first; cancelling keeps the
		// old state.
		assertEquals("Restart App", shadowOf(Latest()).getTitle());
		Press(Latest(), AlertDialog.BUTTON_NEGATIVE, null);
		assertFalse(icon.isChecked());
	}

	@Test
	public void DownloadsDirectoryIsCheckedBeforeTheRestartPrompt() throws Exception
	{
		SignedIn("downloads@example.com");
		SettingsActivity settings = OpenSettings();
		// A real directory is needed for the accepted case; the two cases before it are rejected.
		java.io.File dir = new java.io.File(Config.GetAppFolderPath(), "Mine");
		dir.mkdirs();
		Click(settings, R.string.PreferenceDownloadsDirectoryKey);
		AlertDialog path = Latest();
		assertEquals(Config.Settings.GetDownloadsFilePath(), ((EditText) shadowOf(path).getView()).getText().toString());
		// A path that does not exist is refused and the dialog stays open for another try.
		Press(path, AlertDialog.BUTTON_POSITIVE, dir + "/none");
		assertEquals("Directory does not exist.", ShadowToast.getTextOfLatestToast());
		// The settings file exists but is a file, not a directory.
		Press(path, AlertDialog.BUTTON_POSITIVE, Config.GetSettingsFilePath());
		assertEquals("Specified path is not a directory.", ShadowToast.getTextOfLatestToast());
		Press(path, AlertDialog.BUTTON_POSITIVE, dir.getPath());
		// A valid directory closes the path dialog and opens the restart prompt.
		assertFalse(path.isShowing());
		AlertDialog restart = Latest();
		assertEquals("Restart Required", shadowOf(restart).getTitle());
		Press(restart, AlertDialog.BUTTON_NEGATIVE, null);
		// Declining the restart leaves the old downloads path in place.
		assertNotEquals(dir.getPath(), Config.Settings.GetDownloadsFilePath());
	}

	@Test
	public void AccountSpaceShowsTheSizeOfTheSharesStored() throws Exception
	{
		String account = SignedIn("space@example.com");
		String folder = SWTools.BuildStorageUniqueFolderID(UUID.randomUUID().toString(), "sharewiizfileserver", "none");
		main = LaunchApp();
		// 3 × 512 × 1024 = 1,572,864 bytes, which is 1.5 MB when a megabyte is 1,048,576 bytes, as
		// the summary shows.
		ServiceProvider.GetStorage(folder).CreateFile(folder, "File.part0", new byte[3 * 512 * 1024]);
		String beacon = client.CreateShareBeaconID("space@example.com", PASSWORD, account);
		// Sharing the folder through a beacon ties it to the account, so its size counts toward
		// the account space.
		client.GenericShareData("space@example.com", PASSWORD, "r", account, Config.Settings.DeviceID, beacon, null, "ShareBeacon", "{}", "s", Arrays.asList(folder), null);
		final SettingsActivity settings = SettingsFromTheMenu();
		// The summary is filled in asynchronously and stays null until then.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return Pref(settings, R.string.PreferenceAccountSpace).getSummary() != null;
			}
		});
		assertEquals("1.5/50.0 MB (click for more info)", Pref(settings, R.string.PreferenceAccountSpace).getSummary());
	}

	@Test
	public void GuestUpgradeToATakenEmailIsRefused() throws Exception
	{
		// Another account already owns this email, so the upgrade must fail.
		client.CreateNewAccount("Ann", "Lee", "owner@example.com", PASSWORD, null);
		String guest = UUID.randomUUID() + "@guest.example";
		// The signed-in user is a temporary guest account, so the upgrade entry is present.
		SignedIn(guest, client.CreateNewTempAccount("ShareWiiz", "Guest", guest, PASSWORD));
		SettingsActivity settings = OpenSettings();
		Click(settings, R.string.PreferenceUpgradeAccount);
		AlertDialog email = Latest();
		assertEquals("Email Address", shadowOf(email).getTitle());
		Press(email, AlertDialog.BUTTON_POSITIVE, "owner@example.com");
		// The email dialog leads to a password dialog; the request is sent only after both are
		// answered.
		Press(Latest(), AlertDialog.BUTTON_POSITIVE, "newpass");
		// The refusal comes back asynchronously as a new dialog.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return "Account Already Exists".equals(shadowOf(Latest()).getTitle());
			}
		});
		assertEquals("Account Already Exists", shadowOf(Latest()).getTitle());
		assertEquals(guest, Config.Settings.Email);
		// The guest keeps the same account ID after the refused upgrade.
		assertEquals(Config.Settings.AccountID, client.GetUserAccountID(guest, PASSWORD));

		// sign out, restart and exit each ask first; their confirmations end the process (Config.RestartApp/KillApp)
		int[] keys = { R.string.PreferenceSignOutKey, R.string.RestartKey, R.string.ExitKey };
		for (int key : keys)
		{
			Click(settings, key);
			Press(Latest(), AlertDialog.BUTTON_NEGATIVE, null);
		}
		// Each dialog was cancelled, so the settings screen is still open and the user is still
		// signed in.
		assertFalse(settings.isFinishing());
		assertEquals(guest, Config.Settings.Email);
	}

	@Test
	public void FeedbackReachesTheUserServiceAndTheLegalPagesShowTheirAssets() throws Exception
	{
		SignedIn("feedback@example.com");
		SettingsActivity settings = OpenSettings();
		int[] keys = { R.string.EULAKey, R.string.TermsKey, R.string.PrivacyPolicyKey };
		String[] pages = { "eula.htm", "termsandconditions.htm", "privacypolicy.htm" };
		// keys and pages are matched by index.
		for (int i = 0; i < keys.length; i++)
		{
			Click(settings, keys[i]);
			WebView page = (WebView) shadowOf(Latest()).getView();
			assertEquals("file:///android_asset/" + pages[i], shadowOf(page).getLastLoadedUrl());
			// The asset must exist and open; read returns the first byte, so a result above zero
			// means it is not empty.
			assertTrue(settings.getAssets().open(pages[i]).read() > 0);
		}

		PrintStream out = System.out;
		final ByteArrayOutputStream server = new ByteArrayOutputStream();
		// The feedback call's record is checked by capturing standard output, which the test waits
		// to see.
		System.setOut(new PrintStream(server, true));
		try
		{
			Click(settings, R.string.PreferenceInAppFeedbackKey);
			// Blank feedback is refused before anything is sent.
			Press(Latest(), AlertDialog.BUTTON_POSITIVE, " ");
			assertEquals("Invalid entry.", ShadowToast.getTextOfLatestToast());
			Click(settings, R.string.PreferenceInAppFeedbackKey);
			Press(Latest(), AlertDialog.BUTTON_POSITIVE, "Works well");
			assertEquals("Thanks for the feedback!", ShadowToast.getTextOfLatestToast());
			WaitFor(new HelperCondition()
			{
				public boolean Check()
				{
					return server.toString().contains("Recorded SendFeedback");
				}
			});
		}
		finally
		{
			// Restoring System.out in finally keeps a failed wait from leaving output captured for
			// later tests.
			System.setOut(out);
		}
		// Starting at the record marker keeps earlier output out of the field checks.
		String recorded = server.toString().substring(server.toString().indexOf("Recorded SendFeedback"));
		assertTrue(recorded, recorded.contains("FeedbackMsg=Works well") && recorded.contains("AccountID=" + Config.Settings.AccountID));
	}

	@Test
	public void BusinessCardFromTheSharePageIsPreviewedAndSaved() throws Exception
	{
		SignedIn("card@example.com");
		main = LaunchApp();
		// With no card saved, the button asks to configure one instead of opening the editor.
		main.findViewById(R.id.documentsPageBusinessCardButton).performClick();
		AlertDialog ask = Latest();
		assertEquals("Configure Business Card", shadowOf(ask).getTitle());
		Press(ask, AlertDialog.BUTTON_POSITIVE, null);
		BusinessCardActivity card = Robolectric.buildActivity(BusinessCardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		card.findViewById(R.id.businessCardPreviewButton).performClick();
		// Previewing an empty card is refused.
		assertEquals("Invalid entry.", ShadowToast.getTextOfLatestToast());
		((EditText) card.findViewById(R.id.businessCardPageName)).setText("Ann Lee");
		((EditText) card.findViewById(R.id.businessCardPageCompany)).setText("Acme");
		card.findViewById(R.id.businessCardPreviewButton).performClick();
		AlertDialog preview = Latest();
		assertEquals("Acme", ((TextView) shadowOf(preview).getView().findViewById(R.id.BiscardView_Company)).getText().toString());
		// The neutral button closes the preview without leaving the card screen.
		Press(preview, AlertDialog.BUTTON_NEUTRAL, null);

		card.onBackPressed();
		AlertDialog leave = Latest();
		assertEquals("Exit Without Saving", shadowOf(leave).getTitle());
		Press(leave, AlertDialog.BUTTON_NEGATIVE, null);
		// Cancelling the "Exit Without Saving" prompt keeps the unsaved card open.
		assertFalse(card.isFinishing());
		card.onOptionsItemSelected(new ActionMenuItem(card, 0, R.id.menu_businessCardPage_save, 0, 0, ""));
		// Saving from the menu stores the card and closes the screen.
		assertTrue(card.isFinishing());
		Config.Settings = null;
		Config.Load();
		assertEquals("Ann Lee", Config.Settings.SavedBusinessCard.Name);
		assertEquals("Acme", Config.Settings.SavedBusinessCard.Company);

		main.findViewById(R.id.documentsPageBusinessCardButton).performClick();
		// Once a card is saved, the same button opens EditorActivity instead of the configure
		// prompt.
		assertEquals(EditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ContactCardFromSettingsIsStoredAsTheMeCardAndSaved() throws Exception
	{
		SignedIn("mecard@example.com");
		SettingsActivity settings = OpenSettings();
		Click(settings, R.string.BusinessCardSettingsMenuKey);
		// The business card entry opens BusinessCardActivity directly from settings.
		assertEquals(BusinessCardActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Click(settings, R.string.ContactCardSettingsMenuKey);
		// The contact card editor is started from main, not settings, and only after asynchronous
		// work, hence the wait.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		CustomContactActivity editor = Robolectric.buildActivity(CustomContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) editor.findViewById(R.id.customcontact_name_text)).setText("Ann Lee");
		editor.onOptionsItemSelected(new ActionMenuItem(editor, 0, R.id.contact_stats_menu_create, 0, 0, ""));
		// The card is stored asynchronously after the create item is chosen.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return Config.Settings.MeButtonContactCard != null;
			}
		});
		assertEquals("Contact card saved.", ShadowToast.getTextOfLatestToast());
		settings.onBackPressed();
		Config.Settings = null;
		Config.Load();
		assertEquals("Ann Lee", Config.Settings.MeButtonContactCard.getDisplayName());
	}
}
