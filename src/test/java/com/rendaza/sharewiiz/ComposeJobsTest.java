/*
 * Takes a signed-in install from the share page of MainActivity, or from intents that other apps
 * send to MainActivity, into the editors. It then checks the object each editor hands to the share
 * window. No activity is launched by the system. Next reads the application's next started intent,
 * asserts its class, builds that screen, and first destroys any screens that are finishing.
 * SharedObject waits for the ShareActivity intent and reads the object posted for it through
 * Config's activity messages, without building the window. Menu choices go straight to
 * onOptionsItemSelected. Location fixes are fed to the shadow LocationManager, and a local
 * HttpServer serves the page whose title a shared link picks up.
 */
package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import SyteRa.BusinessCard;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.Link;
import SyteRa.Location;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.Site;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.rendaza.sharewiiz.Activities.ContactsActivity;
import com.rendaza.sharewiiz.Activities.CustomContactActivity;
import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.LocationActivity;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.ShareActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;
import com.sun.net.httpserver.HttpServer;

/**
 * J9 editor, J10 web site, J11 contacts, J13 location: from the share page (MainActivity's tab 1) to the share
 * window; J16: other apps' shares sent to MainActivity.
 */
public class ComposeJobsTest extends AppTestBase
{
	/**
	 * Set by Ready; the share page buttons are clicked on this activity.
	 */
	MainActivity main;

	@Before
	public void FreshProcess()
	{
		// the app's own reset of its process state (open screens, posted messages, the last fix), as in a new process
		Config.Cleanup();
	}

	/** A signed-in install with the main screen up and the service running. */
	void Ready(String name) throws Exception
	{
		// Creates the account and a device on the server and saves both in Config before the
		// launch reads them.
		SignedIn(name + "@example.com");
		main = LaunchApp();
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				// Waits up to 10 s until the running service's Provider has AccountInfo.
				return ShareService.Provider.AccountInfo != null;
			}
		});
	}

	/**
	 * Every screen built by Next, kept so later calls can destroy the ones that finished.
	 */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Ends the screens that finished, as Android does, then builds the one the app started last. */
	<T extends Activity> T Next(Class<T> screen)
	{
		// Screens that called finish are paused, stopped and destroyed here. The isDestroyed check
		// keeps a screen from being destroyed twice.
		for (ActivityController<?> c : screens)
			if (c.get().isFinishing() && !c.get().isDestroyed())
				c.pause().stop().destroy();
		// Takes the oldest unread started intent; a different screen class, or none, fails the
		// test here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c.get();
	}

	static void Menu(SherlockActivity screen, int item)
	{
		// A menu item carrying only the id is enough for the screen's menu handler, which picks
		// its action from the id.
		screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, item, 0, 0, ""));
	}

	static void Type(Activity screen, int field, String text)
	{
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Taps an item of the quick-action menu the share page showed last. */
	static void PopupItem(int item)
	{
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
	}

	/** Waits until the app starts a screen. */
	static void WaitForScreen()
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				// Peeks without consuming, so Next or SharedObject can still read the intent.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
	}

	/** Waits until the share window is asked for and returns the object it was given. */
	static Object SharedObject()
	{
		WaitForScreen();
		Intent window = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), window.getComponent().getClassName());
		// The window is not built. Its open-activity history is cleared, and the first object
		// posted for ShareActivity is returned.
		Config.ClearOpenActivityHistory(); // the share window is done with
		return Config.GetActivityMessage(ShareActivity.class)[0];
	}

	@Test
	public void J9_SharePageButtonsOpenTheEditorAndSaveOpensTheShareWindow() throws Exception
	{
		Ready("j9");
		// A saved business card, set before the Business Card button below is pressed.
		Config.Settings.SavedBusinessCard = new BusinessCard();
		Config.Settings.SavedBusinessCard.Name = "Ann Lee";
		int[] buttons = { R.id.documentsPageLinkButton, R.id.documentsPageEventButton, R.id.documentsPageSiteButton,
				R.id.documentsPageBusinessCardButton, R.id.documentsPageNoteButton };
		String[] titles = { "Link", "Event", "Website", "Business Card", "Note" };
		EditorActivity editor = null;
		for (int i = 0; i < buttons.length; i++)
		{
			// Cancels the previous editor before pressing the next button, so one editor closes as
			// each one opens.
			if (editor != null)
				Menu(editor, R.id.menu_cancel);
			main.findViewById(buttons[i]).performClick();
			editor = Next(EditorActivity.class);
			assertEquals(titles[i], editor.getSupportActionBar().getTitle().toString());
		}
		// The loop ends on the Note editor, whose title and message are filled and saved.
		Type(editor, R.id.txtNoteTitle, "Plan");
		Type(editor, R.id.txtMessage, "Meet at noon");
		Menu(editor, R.id.menu_save);
		Note shared = (Note) SharedObject();
		assertEquals("Plan", shared.Title);
		assertEquals("Meet at noon", shared.Description);
	}

	@Test
	public void SaveKeepsAnEntryThatFailsItsCheckAndOpensNoShareWindow() throws Exception
	{
		// An empty Link is posted for the editor to load, so saving fails the check and gives the
		// invalid-entry toast.
		Config.PostActivityMessage(EditorActivity.class, new Link());
		EditorActivity link = Robolectric.buildActivity(EditorActivity.class).setup().get();
		Menu(link, R.id.menu_save);
		ShadowLooper.idleMainLooper();
		assertEquals("Invalid entry.", ShadowToast.getTextOfLatestToast());

		// Opens the contacts screen through Config with no contacts, so its save gives the
		// empty-list toast.
		Config.OpenActivity(new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), RuntimeEnvironment.getApplication(), ContactsActivity.class);
		ContactsActivity contacts = Next(ContactsActivity.class);
		Menu(contacts, R.id.menu_save);
		ShadowLooper.idleMainLooper();
		assertEquals("No contacts entered.", ShadowToast.getTextOfLatestToast());
		assertFalse(link.isFinishing() || contacts.isFinishing());
		// Neither save started a screen, so no share window was asked for.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The dialog shown last, once the one with this title is up. */
	static AlertDialog Dialog(final String title)
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a missing title into "null" instead of throwing.
				return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, String.valueOf(shadowOf(d).getTitle()));
		return d;
	}

	@Test
	public void J10_SiteGetsItsAliasIsListedAndTheLimitOffersTheUpgrade() throws Exception
	{
		String other = client.CreateNewAccount("Cy", "Fox", "j10-other@example.com", PASSWORD, null);
		String taken = client.CreateSiteBeaconID("j10-other@example.com", PASSWORD, other);
		// Another account reserves the alias trips, so the first alias tried below is refused.
		client.CheckReserveSiteAlias("j10-other@example.com", PASSWORD, other, taken, "trips");
		Ready("j10");
		main.findViewById(R.id.documentsPageSiteButton).performClick();
		EditorActivity editor = Next(EditorActivity.class);
		Type(editor, R.id.txtNoteTitle, "Trips");
		Type(editor, R.id.txtMessage, "Photos from the road");

		// the server out of reach fails the site ID, then it refuses the post of a site deleted
		// meanwhile: each time Save is offered again
		ActionMenuItem save = new ActionMenuItem(editor, 0, R.id.menu_save, 0, 0, "");
		// With the server out of reach, the site-id request fails. The real server is restored
		// only after Returned is done with the save item.
		System.setProperty("sharewiiz.server", Unreachable());
		editor.onOptionsItemSelected(save);
		ShareJobsTest.Returned(save);
		System.setProperty("sharewiiz.server", Server);
		assertTrue(save.isEnabled());
		assertEquals("Unable to create website.", ShadowToast.getTextOfLatestToast());
		editor.onOptionsItemSelected(save);
		AlertDialog alias = Dialog("Create Site Alias?");
		// Deletes the site shown in the dialog from the server before the dialog is answered. The
		// post that follows is refused, and MySites stays empty.
		client.DeleteSite(Config.Settings.Email, PASSWORD, Config.Settings.AccountID, ((EditText) alias.findViewById(R.id.txtSiteBeaconID)).getText().toString());
		alias.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShareJobsTest.Returned(save);
		assertTrue(save.isEnabled());
		assertEquals(0, Config.Settings.MySites.size());
		editor.onOptionsItemSelected(save);

		alias = Dialog("Create Site Alias?");
		EditText field = (EditText) alias.findViewById(R.id.txtSiteBeaconID);
		String siteID = field.getText().toString();
		assertTrue(siteID.startsWith("S-"));
		// trips belongs to the other account, so the alias is refused and the alias dialog stays
		// usable for a second try.
		field.setText("trips");
		alias.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog("Alias Not Created").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// "my trips" is accepted. The server and the saved Site both hold it as mytrips, without
		// the space.
		field.setText("my trips");
		alias.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog("Website Created!");

		Site site = Config.Settings.MySites.get(0);
		assertEquals("mytrips", site.SiteAlias);
		assertEquals(siteID, client.ResolveSiteAliasToSBID(Config.Settings.Email, PASSWORD, Config.Settings.AccountID, "mytrips"));
		assertEquals(1, ((ListView) editor.findViewById(R.id.lstMySites)).getCount());
		// The site's beacon message on the server loads back as a Site named Trips.
		assertEquals("Trips", ((Site) ShareService.Provider.LoadShareableObject(client.GetShareBeaconMessage(siteID), null)).SiteName);
		Config.Settings = null;
		Config.Load();
		// Reloading from the file shows that the site id was saved, not only held in memory.
		assertEquals(siteID, Config.Settings.MySites.get(0).SiteBeaconID);

		Type(editor, R.id.txtNoteTitle, "Recipes");
		Type(editor, R.id.txtMessage, "Soups");
		Menu(editor, R.id.menu_save);
		// The account allows one site, so a second save brings the limit dialog. Its OK leads to
		// the upgrade offer, and no site is added.
		Dialog("Site Limit Reached").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog("Upgrade");
		assertEquals(1, Config.Settings.MySites.size());
		assertEquals(1, client.GetUserAccountInfo(Config.Settings.Email, PASSWORD, Config.Settings.AccountID).MaxAllowedSites);
	}

	/** Picks an item of the share page's contact menu: 0 My Card, 1 Contacts. */
	void ContactAction(int item)
	{
		// Opens the contact quick-action menu and taps the item by index.
		main.findViewById(R.id.documentsPageContactButton).performClick();
		PopupItem(item);
	}

	/** Picks "Add..." on one of the contact editor's spinners and fills the dialog that opens. */
	static void Add(CustomContactActivity editor, int spinner, String title, int field, String value)
	{
		IcsSpinner list = (IcsSpinner) editor.findViewById(spinner);
		// "Add..." is the last entry of each spinner, so selecting it opens that field's entry
		// dialog.
		list.setSelection(list.getCount() - 1);
		AlertDialog entry = Dialog(title);
		((EditText) entry.findViewById(field)).setText(value);
		entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void J11_ContactListWithACustomContactAddedAndEditedGoesToTheShareWindow() throws Exception
	{
		Ready("j11");
		ContactAction(0); // My Card: none yet, so the card editor is offered
		Dialog("Configure Contact Card").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitForScreen();
		CustomContactActivity editor = Next(CustomContactActivity.class);
		Type(editor, R.id.customcontact_name_text, "Ann Lee");
		Menu(editor, R.id.contact_stats_menu_create);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				// Waits until the saved card passes its own check, which means the card editor has
				// stored it.
				return Config.Settings.MeButtonContactCard.CheckVerify();
			}
		});
		// With a card saved, My Card goes straight to the share window with the card as the first
		// contact of a list.
		ContactAction(0);
		assertEquals("Ann Lee", ((ContactList) SharedObject()).Contacts.get(0).getDisplayName());

		ContactAction(1);
		ContactsActivity contacts = Next(ContactsActivity.class);
		contacts.findViewById(R.id.contactsPageCustomcontactButton).performClick();
		WaitForScreen();
		editor = Next(CustomContactActivity.class);
		Type(editor, R.id.customcontact_name_text, "Dana Park");
		// Fills one phone, email, address and IM through their entry dialogs, each found by its
		// title.
		Add(editor, R.id.customcontact_phone_spinner, "Enter Phone", R.id.entry_dialog_value, "555-0100");
		Add(editor, R.id.customcontact_email_spinner, "Enter Email", R.id.entry_dialog_value, "dana@example.com");
		Add(editor, R.id.customcontact_address_spinner, "Enter Address", R.id.address_entry_address, "1 Elm St");
		Add(editor, R.id.customcontact_im_spinner, "Enter IM", R.id.entry_dialog_value, "dana.park");
		Menu(editor, R.id.custom_contact_menu_create);
		WaitForScreen();
		contacts = Next(ContactsActivity.class);

		ListView rows = (ListView) contacts.findViewById(R.id.contactListView);
		assertEquals(1, rows.getCount());
		// a row unfolded by a tap and handed back by the list for a contact starts folded again
		View row = rows.getAdapter().getView(0, null, rows);
		row.performClick();
		row = rows.getAdapter().getView(0, row, rows);
		assertEquals(View.GONE, row.findViewById(R.id.ContactOtherInfo).getVisibility());
		assertEquals("More...", ((TextView) row.findViewById(R.id.MoreLabel)).getText().toString());
		// A long press offers a menu whose first item opens the contact in the card editor, filled
		// with its current values.
		rows.getAdapter().getView(0, null, rows).performLongClick();
		ShadowLooper.idleMainLooper();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		WaitForScreen();
		editor = Next(CustomContactActivity.class);
		assertEquals("Dana Park", ((EditText) editor.findViewById(R.id.customcontact_name_text)).getText().toString());
		Type(editor, R.id.customcontact_name_text, "Dana Lee");
		// A second number is added to the first, so the shared contact has two phone numbers.
		Add(editor, R.id.customcontact_phone_spinner, "Enter Phone", R.id.entry_dialog_value, "555-0199");
		Menu(editor, R.id.custom_contact_menu_create);
		WaitForScreen();
		contacts = Next(ContactsActivity.class);
		Menu(contacts, R.id.menu_save);

		// The edit replaced the contact instead of adding one, so the list still holds a single
		// contact.
		ContactList shared = (ContactList) SharedObject();
		assertEquals(1, shared.Contacts.size());
		Contact dana = shared.Contacts.get(0);
		assertEquals("Dana Lee", dana.getDisplayName());
		assertEquals(2, dana.PhoneNumbers.size());
		assertTrue(dana.Emails.containsKey("dana@example.com"));
		assertEquals("1 Elm St", dana.Addresses.get(0).StreetAddress);
		assertTrue(dana.IMs.containsKey("dana.park"));
	}

	static android.location.Location Fix(double latitude, double longitude)
	{
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(8);
		// Stamped with the current time, so the fix counts as fresh when it is first read.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void J13_MyLocationTakesTheFixThenARefreshedOneAndSaveOpensTheShareWindow() throws Exception
	{
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setLocationEnabled(true);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The first fix is fed before launch and reaches Config.LastKnownLocation, which is waited
		// for below.
		shadowOf(gps).simulateLocation(Fix(40.5, -74.25));
		Ready("j13");
		main.findViewById(R.id.documentsPageLocationButton).performClick();
		final LocationActivity editor = Next(LocationActivity.class);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return Config.LastKnownLocation != null;
			}
		});
		Button myLocation = (Button) editor.findViewById(R.id.locationButton_MyLocation);
		myLocation.performClick();
		assertEquals("40.5", ((EditText) editor.findViewById(R.id.editTextLatitude)).getText().toString());
		// The title comes from the signed-in account's name.
		assertEquals("Ann Lee's Location", ((EditText) editor.findViewById(R.id.editTextTitle)).getText().toString());

		HelperTools.Sleep(1100); // asked again later: the fix from the start is no longer fresh
		myLocation.performClick();
		HelperTools.Sleep(300);
		ShadowLooper.idleMainLooper();
		// The fresh fix arrives after the second request. The wait below holds until the longitude
		// field leaves the first fix's value.
		shadowOf(gps).simulateLocation(Fix(41.75, -73.5));
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return !"-74.25".equals(((EditText) editor.findViewById(R.id.editTextLongitude)).getText().toString());
			}
		});
		assertEquals("-73.5", ((EditText) editor.findViewById(R.id.editTextLongitude)).getText().toString());
		((CheckBox) editor.findViewById(R.id.checkBoxAddress)).setChecked(true);
		Type(editor, R.id.editTextAddress, "5 Lake Rd");
		Menu(editor, R.id.menu_save);

		Location shared = (Location) SharedObject();
		assertEquals("Ann Lee's Location", shared.Title);
		assertEquals("5 Lake Rd", shared.Address);
		assertEquals("41.75", shared.Latitude);
		// The map link is built from the refreshed coordinates and the title: q=41.75,-73.5
		// followed by the title in parentheses, with zoom 16.
		assertEquals("http://maps.google.com/maps?q=41.75,-73.5(Ann Lee's Location)&z=16", shared.Url);
		assertFalse(shared.getRequestRSVP());
	}

	@Test
	public void J13_CancelingTheWaitForAFirstFixLeavesTheFieldsAlone() throws Exception
	{
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setLocationEnabled(true);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // no fix yet
		Ready("j13c");
		main.findViewById(R.id.documentsPageLocationButton).performClick();
		LocationActivity editor = Next(LocationActivity.class);
		editor.findViewById(R.id.locationButton_MyLocation).performClick();
		HelperTools.Sleep(250);
		ShadowDialog.getLatestDialog().cancel(); // "Retrieving location..."
		ShadowLooper.idleMainLooper();
		shadowOf(gps).simulateLocation(Fix(40.5, -74.25));
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return Config.LastKnownLocation != null;
			}
		});
		HelperTools.Sleep(300);
		ShadowLooper.idleMainLooper();
		// The fix that arrived after the wait was canceled reaches Config but leaves the latitude
		// and title fields empty.
		assertEquals("", ((EditText) editor.findViewById(R.id.editTextLatitude)).getText().toString());
		assertEquals("", ((EditText) editor.findViewById(R.id.editTextTitle)).getText().toString());
	}

	@Test
	public void J16_SharesFromOtherAppsReachTheEditorWithTheirObjects() throws Exception
	{
		// A local web server on a free loopback port. Its page title holds a line break, extra
		// spaces and an HTML entity.
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/trip", x ->
		{
			byte[] page = "<html><head><title>Lake\n  Trip &amp; Notes</title></head></html>".getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		web.start();
		String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/trip";
		SignedIn("j16@example.com");
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at " + url);
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, share).setup();
		StartService(app.get());
		// Before SkipEditorWindow is cleared, the URL in the shared text reaches the share window
		// directly, as a Link.
		assertEquals(url, ((Link) SharedObject()).URL);

		Config.Settings.SkipEditorWindow = false; // the settings page's "skip the editor" unchecked
		// The same share delivered again to the running MainActivity, now with the editor no
		// longer skipped.
		app.newIntent(share);
		final EditorActivity link = Next(EditorActivity.class);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				// Waits for the page title to be fetched into the message field; the web server
				// stops only after that.
				return ((EditText) link.findViewById(R.id.txtMessage)).length() > 0;
			}
		});
		web.stop(0);
		Menu(link, R.id.menu_save);
		Link shared = (Link) SharedObject();
		assertEquals(url, shared.URL);
		// The title arrives with the line break and extra spaces collapsed to single spaces and
		// &amp; decoded.
		assertEquals("Lake Trip & Notes", shared.Description);

		SpannableString styled = new SpannableString("Buy milk and eggs"); // styled text, as a notes app shares it
		// Bold span on the first three characters; the editor keeps only the plain text.
		styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
		app.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, styled));
		EditorActivity note = Next(EditorActivity.class);
		assertEquals("Note", note.getSupportActionBar().getTitle().toString());
		assertEquals("Buy milk and eggs", ((EditText) note.findViewById(R.id.txtMessage)).getText().toString());
		Menu(note, R.id.menu_cancel);

		// A vCard with a typed and an untyped phone number, served through the shadow content
		// resolver for this content URI.
		Uri card = Uri.parse("content://com.android.contacts/contacts/as_vcard/0r1-2B");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(card,
				new ByteArrayInputStream(("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Rita Gomez\r\nTEL;TYPE=CELL:555-0123\r\nTEL:555-0199\r\n"
						+ "ADR:;;1 Elm St;Springfield;;;\r\nEND:VCARD\r\n").getBytes("UTF-8")));
		app.newIntent(new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, card));
		ContactsActivity contacts = Next(ContactsActivity.class);
		Contact rita = (Contact) ((ListView) contacts.findViewById(R.id.contactListView)).getAdapter().getItem(0);
		assertEquals("Rita Gomez", rita.getDisplayName());
		assertEquals("Mobile", rita.PhoneNumbers.get("555-0123"));
		assertEquals("Other", rita.PhoneNumbers.get("555-0199")); // a number without a type
		assertEquals("1 Elm St", rita.Addresses.get(0).StreetAddress);

		File dir = Files.createTempDirectory("j16").toFile();
		ArrayList<Uri> files = new ArrayList<Uri>();
		for (String name : new String[] { "a.txt", "b.txt" })
		{
			Files.write(new File(dir, name).toPath(), name.getBytes("UTF-8"));
			files.add(Uri.fromFile(new File(dir, name)));
		}
		// Two files shared together are saved as a single SFile named SharedFiles.zip with one
		// entry per file.
		app.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
		EditorActivity file = Next(EditorActivity.class);
		Menu(file, R.id.menu_save);
		SFile zip = (SFile) SharedObject();
		assertEquals("SharedFiles.zip", zip.FileName);
		try (ZipFile entries = new ZipFile(zip.getLocalFilePath()))
		{
			assertEquals(2, entries.size());
		}
	}
}
