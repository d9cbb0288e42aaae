/*
 * Drives the share window (ShareActivity) under Robolectric from opening to delivery. Each test
 * first calls Friends to sign in and link the accounts, then opens the window with Open as the
 * editor would, and taps rows and menu items through the static helpers. It then checks what
 * reached the friend, the tablet, a beacon or the captured console output. Friends replaces
 * System.out with a stream that copies every byte into recorded, which Recorded searches by regex,
 * and the @After method restores it and destroys every window Open kept in the static windows
 * list. Some tests point the sharewiiz.server property at Unreachable() and restore Server in a
 * finally block, so later tests reach the server again.
 */
package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import SyteRa.BasicAES;
import SyteRa.DeviceInfo;
import SyteRa.EmailAddressItem;
import SyteRa.HelperCondition;
import SyteRa.IMobileStorageConnector;
import SyteRa.Location;
import SyteRa.Note;
import SyteRa.PendingShareRequest;
import SyteRa.SFile;
import SyteRa.SWTools;
import SyteRa.ShareableObject;
import SyteRa.Site;
import SyteRa.SiteObjectInfo;
import SyteRa.WaitingMessage;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.QRDisplayActivity;
import com.rendaza.sharewiiz.Activities.ShareActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidDropboxConnector;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

/** J14 share window, J15 file share, J27 Dropbox storage: from the share window to what the other side gets. */
public class ShareJobsTest extends AppTestBase
{
	/**
	 * Set by Friends, which each test calls first, so these always hold the current test's
	 * accounts and device IDs.
	 */
	String email, friendEmail, friendID, friendDevice, otherDevice;
	final PrintStream out = System.out;
	/**
	 * StringBuffer's methods are synchronized, so printing threads can append while Recorded reads
	 * it.
	 */
	final StringBuffer recorded = new StringBuffer();
	/**
	 * Static because the static Open helper adds to it; it is cleared after every test so no
	 * window outlives its test.
	 */
	static final ArrayList<ActivityController<ShareActivity>> windows = new ArrayList<ActivityController<ShareActivity>>();

	/** This install's account with a second device, and a friend with one device; the service running. */
	void Friends(String name) throws Exception
	{
		// A random UUID makes every run's address new on the server, e.g.
		// "j14-<uuid>@example.com".
		email = name + "-" + UUID.randomUUID() + "@example.com";
		// Derived from the unique address above, so the friend's account is unique per run too.
		friendEmail = "friend-" + email;
		String me = SignedIn(email);
		// A second device of the same account; its ID is what the "Tablet" row sends to and what
		// Received later polls.
		otherDevice = client.AddDevice(email, PASSWORD, me, "Tablet", "Android", null);
		friendID = client.CreateNewAccount("Bob", "Ray", friendEmail, PASSWORD, null);
		friendDevice = client.AddDevice(friendEmail, PASSWORD, friendID, "Phone", "Android", null);
		// The friendship is made before LaunchApp so the service's first load already sees it.
		client.AddFriend(email, PASSWORD, me, friendID);
		LaunchApp();
		// Two devices means this install's own device plus the tablet; the friend's phone belongs
		// to the friend's account and is not counted.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return ShareService.Provider.Friends.size() == 1 && ShareService.Provider.Devices.size() == 2;
			}
		});
		// what the stand-in server records (mail) is kept for the test to read
		System.setOut(new PrintStream(new OutputStream()
		{
			// Each byte is appended as one char, so patterns given to Recorded only match reliably
			// on ASCII text; the byte also still goes to the real console.
			public void write(int b)
			{
				recorded.append((char) b);
				out.write(b);
			}
		}, true));
	}

	/**
	 * Runs after every test, including a failed one, so the next test starts with the real
	 * System.out and no open windows.
	 */
	@After
	public void RestoreOutAndCloseWindows()
	{
		System.setOut(out);
		for (ActivityController<ShareActivity> w : windows)
			w.destroy(); // a finished window goes away as on a phone (its D2D wait ends)
		// The list is static, so without this clear the next test would destroy these windows
		// again.
		windows.clear();
	}

	/**
	 * Its Title and Description are the values the tests look for on the receiving side.
	 */
	static Note Hello()
	{
		Note note = new Note();
		note.Title = "Hello";
		note.Description = "from the share window";
		return note;
	}

	/** Opens the share window with the object the way the editor does. */
	static ShareActivity Open(ShareableObject o)
	{
		// This call starts an activity instead of returning one, so the started intent is taken
		// from the application shadow and built with setup(), which runs the window through
		// create, start and resume with the same extras.
		ShareService.TryShowShareWindow(o, EditorActivity.class);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		windows.add(Robolectric.buildActivity(ShareActivity.class, intent).setup());
		// The controller just added is last in the list.
		return windows.get(windows.size() - 1).get();
	}

	/**
	 * Compares the string form of each adapter item by prefix, so "ShareBeacon ID = " finds the
	 * row whose ID follows it; returns -1 when no row matches.
	 */
	static int Row(ShareActivity window, int list, String prefix)
	{
		ListView view = (ListView) window.findViewById(list);
		for (int i = 0; i < view.getCount(); i++)
			if (String.valueOf(view.getAdapter().getItem(i)).startsWith(prefix))
				return i;
		return -1;
	}

	static void Tap(ShareActivity window, int list, String row)
	{
		int i = Row(window, list, row);
		// Fails with the missing row's name instead of clicking position -1.
		assertTrue("no row " + row, i >= 0);
		((ListView) window.findViewById(list)).performItemClick(null, i, i);
	}

	static AlertDialog LongPress(ShareActivity window, int list, String row)
	{
		ListView view = (ListView) window.findViewById(list);
		// The listener is called directly with a null view and id 0; the dialog it shows is read
		// back as the latest one.
		view.getOnItemLongClickListener().onItemLongClick(view, null, Row(window, list, row), 0);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void Click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Runs work that the button handler posted to the main thread before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	static void Send(ShareActivity window)
	{
		// The menu item carries action_send_share, as the action bar would deliver it; nothing
		// waits here, so callers wait afterwards with Received, NextStarted or Returned.
		window.onOptionsItemSelected(new ActionMenuItem(window, 0, R.id.action_send_share, 0, 0, "Send"));
	}

	/** The "Show More Options" box of a first share window brings up email, SMS, ShareBeacon and QR code. */
	static void MoreOptions(ShareActivity window)
	{
		((CheckBox) window.findViewById(R.id.useWifiDirectCheckBox)).performClick();
	}

	static Intent NextStarted()
	{
		// A one-element array lets the anonymous condition hand its result out; each Check call
		// takes one intent off the queue, so earlier started intents must already have been taken.
		final Intent[] next = new Intent[1];
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Waits for the server's messages to a device and returns them. */
	ArrayList<WaitingMessage> Received(final String mail, final String account, final String device)
	{
		// Messages accumulate across polls, and an exception from GetServerMessages only means the
		// next poll tries again.
		final ArrayList<WaitingMessage> got = new ArrayList<WaitingMessage>();
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				try
				{
					got.addAll(client.GetServerMessages(mail, PASSWORD, account, device));
				}
				catch (Exception e)
				{
				}
				return !got.isEmpty();
			}
		});
		return got;
	}

	/** Waits for a record of the stand-in server (30 s: a share by SMS first waits 10 s for the SMS app). */
	String Recorded(String pattern)
	{
		// reset(recorded) in the loop re-reads the buffer each pass, because it keeps growing
		// while the app runs.
		Matcher m = Pattern.compile(pattern).matcher(recorded);
		for (long end = System.currentTimeMillis() + 30000; !m.reset(recorded).find() && System.currentTimeMillis() < end;)
			WaitFor(new HelperCondition() { public boolean Check() { return false; } });
		// If nothing matched before the deadline, the last find() failed and group(1) throws
		// IllegalStateException, which fails the test here.
		return m.group(1);
	}

	ShareableObject AtBeacon(String beacon) throws Exception
	{
		// The message kept under the beacon ID is loaded with no password.
		return ShareService.Provider.LoadShareableObject(client.GetShareBeaconMessage(beacon), null);
	}

	@Test
	public void NoteGoesToFriendAndOtherDevice() throws Exception
	{
		Friends("j14");
		ShareActivity window = Open(Hello());
		// One friend and one of the account's own devices are picked, so a single Send must reach
		// two targets.
		Tap(window, R.id.friendListView, "Bob Ray");
		Tap(window, R.id.deviceListView, "Tablet");
		Send(window);

		// The friend's copy is read with the friend's credentials and device.
		WaitingMessage atFriend = Received(friendEmail, friendID, friendDevice).get(0);
		assertEquals("from the share window", ((Note) ShareService.Provider.LoadShareableObject(atFriend, null)).Description);
		WaitingMessage atTablet = Received(email, Config.Settings.AccountID, otherDevice).get(0);
		assertEquals("Hello", ((Note) ShareService.Provider.LoadShareableObject(atTablet, null)).Title);
		// The window finishes itself after a successful send; the wait lets that happen before the
		// assertion.
		WaitFor(new HelperCondition() { public boolean Check() { return window.isFinishing(); } });
		assertTrue(window.isFinishing());
	}

	@Test
	public void ProtectedShareNeedsThePassword() throws Exception
	{
		Friends("j14p");
		ShareActivity window = Open(Hello());
		((CheckBox) window.findViewById(R.id.usePasswordCheckBox)).performClick();
		// Ticking the password box shows a dialog whose whole view is the EditText filled in next.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("secret");
		Click(ask, DialogInterface.BUTTON_POSITIVE);
		Tap(window, R.id.friendListView, "Bob Ray");
		Send(window);

		WaitingMessage m = Received(friendEmail, friendID, friendDevice).get(0);
		Config.Settings.AccountID = friendID; // read as the friend's app does
		// Without the password, and with a wrong one, loading returns null; only "secret" gives
		// back the note.
		assertNull(ShareService.Provider.LoadShareableObject(m, null));
		assertNull(ShareService.Provider.LoadShareableObject(m, "guess"));
		assertEquals("Hello", ((Note) ShareService.Provider.LoadShareableObject(m, "secret")).Title);
	}

	/** Ticks "Send by Email" (to pal@example.org) and "Send by SMS", then sends. */
	static void SendByEmailAndSms(ShareActivity window)
	{
		// The typed address is confirmed with the neutral button, which closes the picker.
		Tap(window, R.id.otherListView, "Send by Email");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) picker.findViewById(R.id.writeEmail)).setText("pal@example.org");
		Click(picker, DialogInterface.BUTTON_NEUTRAL);
		Tap(window, R.id.otherListView, "Send by SMS");
		Send(window);
	}

	@Test
	public void EmailAndSmsCarryABeaconLink() throws Exception
	{
		Friends("j14e");
		ShareActivity window = Open(Hello());
		MoreOptions(window);
		// one address added in the picker, then one picked from the address book
		Tap(window, R.id.otherListView, "Send by Email");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) picker.findViewById(R.id.writeEmail)).setText("pal@example.org");
		// The add button puts the typed address in the list before the address book is opened.
		picker.findViewById(R.id.addEmailButton).performClick();
		picker.findViewById(R.id.importEmailButton).performClick();
		// Any column asked of this cursor returns cara's address, so the contact lookup after the
		// pick yields it.
		Uri cara = Uri.parse("content://com.android.contacts/data/7");
		shadowOf(window.getContentResolver()).setCursor(cara, new BaseCursor()
		{
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return "cara@example.org"; }
		});
		// NextStarted returns the contact-pick intent, and the result comes back as if the user
		// chose this contact.
		shadowOf(window).receiveResult(NextStarted(), Activity.RESULT_OK, new Intent().setData(cara));
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		Tap(window, R.id.otherListView, "Send by SMS");
		Send(window);

		// The SMS goes out as an ACTION_SEND intent with a link; the beacon ID is the text after
		// its last '/'.
		Intent sms = NextStarted();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		String link = sms.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("Hello", ((Note) AtBeacon(link.substring(link.lastIndexOf('/') + 1))).Title);
		// The email to pal is recorded as a SendSBEmail line whose ShareBeaconID starts with "E-",
		// and that beacon must hold the note.
		assertEquals("Hello", ((Note) AtBeacon(Recorded("SendSBEmail: \\{.*ShareBeaconID=(E-\\w+).*TargetEmail=pal@example.org"))).Title);
		// The address from the address book gets its own email as well.
		assertEquals("cara@example.org", Recorded("SendSBEmail: \\{.*TargetEmail=(cara@example.org)"));
	}

	@Test
	public void TextOnlyObjectGoesAsTextByEmailAndSms() throws Exception
	{
		Friends("j14t");
		Location place = new Location(Config.Settings.AccountID);
		place.Title = "Harbour";
		place.Url = "http://maps.example/?q=harbour";
		ShareActivity window = Open(place);
		MoreOptions(window);
		SendByEmailAndSms(window);

		// A location goes as plain text rather than a beacon link: the SMS text is "Location Name:
		// " plus the title, a newline, then the URL.
		assertEquals("Location Name: Harbour\nhttp://maps.example/?q=harbour", NextStarted().getStringExtra(Intent.EXTRA_TEXT));
		// By email the same location goes as a native message whose link text is the title.
		assertEquals("http://maps.example/?q=harbour", Recorded("SendNativeEmail: \\{.*NativeMsg=<a href=\"([^\"]*)\">Harbour"));
	}

	@Test
	public void BeaconRowAndQrCodePostTheShare() throws Exception
	{
		Friends("j14b");
		final ShareActivity window = Open(Hello());
		MoreOptions(window);
		Tap(window, R.id.otherListView, "Generate ShareBeacon ID");
		// The beacon row appears only after the ID comes back, so the test waits for it.
		WaitFor(new HelperCondition() { public boolean Check() { return Row(window, R.id.otherListView, "ShareBeacon ID = ") >= 0; } });
		ListView other = (ListView) window.findViewById(R.id.otherListView);
		// substring(17) drops the 17-character prefix "ShareBeacon ID = ", leaving the ID alone.
		String beacon = String.valueOf(other.getAdapter().getItem(Row(window, R.id.otherListView, "ShareBeacon ID = "))).substring(17);
		Tap(window, R.id.otherListView, "QR Code");

		Intent qr = NextStarted();
		assertEquals(QRDisplayActivity.class.getName(), qr.getComponent().getClassName());
		// The window hands the link to the QR page as an activity message, so it is read from
		// Config rather than from the intent.
		String link = (String) Config.GetActivityMessage(QRDisplayActivity.class)[0];
		assertTrue(link.endsWith("/" + beacon));
		assertEquals("Hello", ((Note) AtBeacon(beacon)).Title);
		// Posted again before the page is built, so the page finds the link when it is created.
		Config.PostActivityMessage(QRDisplayActivity.class, link);
		QRDisplayActivity page = Robolectric.buildActivity(QRDisplayActivity.class, qr).setup().get();
		// A drawable in the image view shows the QR code was rendered from the link.
		assertNotNull(((ImageView) page.findViewById(R.id.qrcodeimagehash)).getDrawable());
	}

	@Test
	public void SiteListsTheSharedNote() throws Exception
	{
		Friends("j14s");
		final Site site = new Site();
		site.SiteName = "Club";
		site.SiteOwnerAccountID = Config.Settings.AccountID;
		// The site gets a beacon ID from the server, and PerformShare publishes it under that
		// beacon before it is listed in MySites.
		site.SiteBeaconID = client.CreateSiteBeaconID(email, PASSWORD, Config.Settings.AccountID);
		ShareActivity.PerformShare(site, site.SiteBeaconID, "", null);
		Config.Settings.MySites.add(site);
		ShareActivity window = Open(Hello());
		// Ticking the site row makes the site a target of the send.
		Tap(window, R.id.sitesListView, "Club");
		Send(window);

		// The site at the beacon is reloaded until it lists exactly one object, the shared note.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				try
				{
					return ((Site) AtBeacon(site.SiteBeaconID)).SiteObjects.size() == 1;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});
		assertEquals("Hello", ((Note) ((Site) AtBeacon(site.SiteBeaconID)).SiteObjects.get(0).AttachedObject).Title);
	}

	@Test
	public void ProtectedSiteFarDownTheListAsksItsPassword() throws Exception
	{
		Friends("j14q");
		// Eight sites put the protected one, index 7, past the rows the list shows.
		for (int i = 0; i < 8; i++)
		{
			Site site = new Site();
			site.SiteName = "Site " + i;
			site.SiteBeaconID = "S-SITE00" + i;
			site.SiteOwnerAccountID = friendID; // the friend's sites, kept here as the account's data is brought up to date
			Config.Settings.MySites.add(site);
		}
		Site club = Config.Settings.MySites.get(7);
		// The stored hash is made from the beacon ID and "club-pw", and is what the password
		// dialog is checked against.
		club.HashedSitePassword = SWTools.HashPassword(club.SiteBeaconID, "club-pw", -1);
		club.SitePassword = "club-pw";
		club.SiteObjects = new ArrayList<SiteObjectInfo>(Arrays.asList(new SiteObjectInfo(Hello())));
		Config.Settings.MySites.set(7, Site.DeserializeFromJson(Site.SerializeToJson(club))); // as saved: locked
		ShareActivity window = Open(Hello());
		ListView sites = (ListView) window.findViewById(R.id.sitesListView);

		// the eighth row, below the six the list shows: Cancel leaves it unchecked
		sites.performItemClick(null, 7, 7);
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// After Cancel the row must stay unchecked.
		assertFalse(sites.isItemChecked(7));
		// the right password checks it and opens the site's objects
		sites.performItemClick(null, 7, 7);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("club-pw");
		Click(ask, DialogInterface.BUTTON_POSITIVE);
		assertTrue(sites.isItemChecked(7));
		// After the right password the site in MySites holds its objects again, the note first.
		assertEquals("Hello", ((Note) Config.Settings.MySites.get(7).SiteObjects.get(0).AttachedObject).Title);
	}

	/** Waits (20 s at most: a share by SMS waits 10 s for the SMS app) until the window hands the send button back. */
	static void Returned(final ActionMenuItem send)
	{
		// The loop stops as soon as the button is enabled; after two rounds it returns anyway and
		// the caller's assertion decides.
		for (int i = 0; i < 2 && !send.isEnabled(); i++)
			WaitFor(new HelperCondition() { public boolean Check() { return send.isEnabled(); } });
	}

	/**
	 * Compared exactly with the toast text, so it must match the window's message character for
	 * character.
	 */
	static final String NOT_SENT = "Message not sent. If problem persists, restart the app through the Settings.";

	@Test
	public void FailedSharesAreNotReportedAsSent() throws Exception
	{
		Friends("j14f");
		// the tablet is removed (on the tablet) while the window lists it: the one target fails
		ShareActivity window = Open(Hello());
		Tap(window, R.id.deviceListView, "Tablet");
		// The device is removed on the server after its row was ticked, so the row is still listed
		// but the one target fails.
		client.DeleteDevice(email, PASSWORD, Config.Settings.AccountID, otherDevice);
		// The test keeps this item to watch isEnabled: the window turns it off while sending and
		// hands it back when it is done.
		ActionMenuItem send = new ActionMenuItem(window, 0, R.id.action_send_share, 0, 0, "Send");
		window.onOptionsItemSelected(send);
		Returned(send);
		assertTrue(send.isEnabled());
		assertEquals(NOT_SENT, ShadowToast.getTextOfLatestToast());

		// the server can't be reached: neither the email nor the SMS goes out
		String unreachable = Unreachable();
		for (String row : new String[] { "Send by Email", "Send by SMS" })
		{
			window = Open(Hello());
			MoreOptions(window);
			Tap(window, R.id.otherListView, row);
			if (row.equals("Send by Email"))
			{
				AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
				((EditText) picker.findViewById(R.id.writeEmail)).setText("pal@example.org");
				Click(picker, DialogInterface.BUTTON_NEUTRAL);
			}
			send = new ActionMenuItem(window, 0, R.id.action_send_share, 0, 0, "Send");
			// Set only now, after the email picker, so those steps still reach the working server;
			// the finally block restores it even when the send throws.
			System.setProperty("sharewiiz.server", unreachable);
			try
			{
				window.onOptionsItemSelected(send);
				Returned(send);
			}
			finally
			{
				System.setProperty("sharewiiz.server", Server);
			}
			assertEquals(row, NOT_SENT, ShadowToast.getTextOfLatestToast());
			// A failed send leaves the window open so the user can try again.
			assertFalse(row, window.isFinishing());
		}
	}

	@Test
	public void WindowOpenedOfflineTakesTheSmsChoice() throws Exception
	{
		Friends("j14o");
		Site club = new Site();
		club.SiteName = "Club";
		club.SiteOwnerAccountID = friendID;
		Config.Settings.MySites.add(club); // a friend's site kept here, not listed while offline
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored later in the test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network the window is opened offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final ShareActivity window = Open(Hello());
		MoreOptions(window);
		Tap(window, R.id.otherListView, "Send by SMS");
		ActionMenuItem send = new ActionMenuItem(window, 0, R.id.action_send_share, 0, 0, "Send");
		window.onOptionsItemSelected(send);
		Returned(send);
		assertEquals("Sharing unsuccessful. Internet connection not available.", ShadowToast.getTextOfLatestToast());

		// back online, the same window sends it
		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The same window and send item are reused; no new window is opened.
		window.onOptionsItemSelected(send);
		String link = NextStarted().getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("Hello", ((Note) AtBeacon(link.substring(link.lastIndexOf('/') + 1))).Title);
		Returned(send);
		assertEquals("Message Sent Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void DevicesAreRenamedAndDeletedButNotThisOne() throws Exception
	{
		Friends("j14d");
		ShareActivity window = Open(Hello());
		// In the long-press menu item 0 renames and item 1 deletes; "Phone" is the row the later
		// check treats as the device in use.
		shadowOf(LongPress(window, R.id.deviceListView, "Phone")).clickOnItem(0);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Desk");
		Click(rename, DialogInterface.BUTTON_POSITIVE);
		shadowOf(LongPress(window, R.id.deviceListView, "Phone")).clickOnItem(1);
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// An extra idle lets the refusal toast get posted before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("You cannot delete the device you are using!", ShadowToast.getTextOfLatestToast());
		shadowOf(LongPress(window, R.id.deviceListView, "Tablet")).clickOnItem(1);
		Click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		final ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				devices.clear();
				devices.addAll(client.GetDevices(email, PASSWORD, Config.Settings.AccountID));
				// Polls the server until only one device is left and it carries the new name.
				return devices.size() == 1 && "Desk".equals(devices.get(0).DeviceName);
			}
		});
		assertEquals(1, devices.size());
		assertEquals(Config.Settings.DeviceID, devices.get(0).DeviceID);
		assertEquals("Desk", devices.get(0).DeviceName);
	}

	@Test
	public void SecondShareWindowInvitesAddressBookContacts() throws Exception
	{
		Friends("j14i");
		// One contact is put in the helper's address list, so the invite list shows a single row.
		Config.SmartFriendHelper.EmailAddresses = new ArrayList<EmailAddressItem>(Arrays.asList(new EmailAddressItem("Cara", "cara@example.org")));
		// A count of 1 makes the coming Open count as a second opening, which shows the invitation
		// dialog.
		Config.Settings.OpenShareWindowCount = 1;
		Open(Hello());
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup content = (ViewGroup) shadowOf(invite).getView();
		// The contact list is the last child of the dialog's view.
		ListView contacts = (ListView) content.getChildAt(content.getChildCount() - 1);
		contacts.performItemClick(null, 0, 0);
		Click(invite, DialogInterface.BUTTON_POSITIVE);

		assertEquals("cara@example.org;", Recorded("SendInviteEmail: \\{.*RecipientEmail=([^,}]*)"));

		// with the user service out of reach they don't go out, and the user is told so
		Config.Settings.OpenShareWindowCount = 1;
		Open(Hello());
		invite = ShadowAlertDialog.getLatestAlertDialog();
		content = (ViewGroup) shadowOf(invite).getView();
		((ListView) content.getChildAt(content.getChildCount() - 1)).performItemClick(null, 0, 0);
		// Switched only after the dialog is showing, so just the invitation send meets the
		// unreachable server.
		System.setProperty("sharewiiz.server", Unreachable());
		try
		{
			Click(invite, DialogInterface.BUTTON_POSITIVE);
			WaitFor(new HelperCondition() { public boolean Check() { return ShadowToast.getTextOfLatestToast().startsWith("Invitations not sent."); } });
		}
		finally
		{
			System.setProperty("sharewiiz.server", Server);
		}
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Invitations not sent."));
	}

	@Test
	public void FileGoesUpInEncryptedPartsAndComesDownWhole() throws Exception
	{
		Friends("j15");
		// 800001 bytes from seed 15 give the same data each run; three parts means ChunkSize*2 <
		// 800001 <= ChunkSize*3, so ChunkSize is between 266667 and 400000.
		final byte[] data = new byte[800001];
		new Random(15).nextBytes(data);
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.bin");
		Files.write(local.toPath(), data);
		SFile file = new SFile();
		file.FileName = "photo.bin";
		file.Description = "a photo";
		file.setLocalFilePath(local.getPath());
		ShareActivity window = Open(file);
		Tap(window, R.id.friendListView, "Bob Ray");
		Send(window);

		final SFile got = (SFile) ShareService.Provider.LoadShareableObject(Received(friendEmail, friendID, friendDevice).get(0), null);
		assertEquals(3, got.NumFileParts);
		// The storage connector is chosen from the folder URL.
		final IMobileStorageConnector storage = ServiceProvider.GetStorage(got.UniqueTempFolderUrl);
		// Parts are numbered from 0, so File.part2 is the last of three; the test waits until it
		// has been uploaded.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				try
				{
					return storage.ContainsFile(got.UniqueTempFolderUrl, "File.part2");
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});
		// parts are cut at the chunk size and stored encrypted with the file's key
		byte[] part1 = storage.DownloadFile(got.UniqueTempFolderUrl, "File.part1", 30);
		// File.part1 must decrypt with the file's key to bytes ChunkSize up to 2*ChunkSize of the
		// original; 30 is the timeout argument of DownloadFile.
		assertArrayEquals(Arrays.copyOfRange(data, (int) got.ChunkSize, 2 * (int) got.ChunkSize), BasicAES.decryptRaw(part1, got.EncryptionKey));

		// Downloading through the provider must put the parts back together as the original bytes.
		assertArrayEquals(data, Download(got));
	}

	@Test
	public void FileBySmsKeepsItsFolderWithTheBeacon() throws Exception
	{
		Friends("j15s");
		File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "list.txt");
		Files.write(local.toPath(), "milk, bread".getBytes());
		SFile file = new SFile();
		file.FileName = "list.txt";
		file.setLocalFilePath(local.getPath());
		ShareActivity window = Open(file);
		MoreOptions(window);
		Tap(window, R.id.otherListView, "Send by SMS");
		Send(window);

		String link = NextStarted().getStringExtra(Intent.EXTRA_TEXT);
		// The beacon ID is the text after the link's last '/'.
		String beacon = link.substring(link.lastIndexOf('/') + 1);
		SFile got = (SFile) AtBeacon(beacon);
		// the beacon names the folder its file parts are in (the account's used space and their clean-up go by it)
		assertEquals(Arrays.asList(got.UniqueTempFolderUrl), client.GetAllShareBeaconIDs(email, PASSWORD, Config.Settings.AccountID).get(beacon).getValue());
	}

	byte[] Download(final SFile file) throws Exception
	{
		// The download runs in a thread kept in DownloadThreads under this file; once that entry
		// is gone, the file at DownloadedFilePath is read.
		ShareService.Provider.DownloadSFile(file);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return !ServiceProvider.DownloadThreads.containsKey(file);
			}
		});
		return Files.readAllBytes(new File(file.DownloadedFilePath).toPath());
	}

	@Test
	public void PartsFollowTheFileSize() throws Exception
	{
		// Pairs of {file length, expected parts}: 1000 bytes give 1 part, 1151400 give 4, 2000000
		// give 20 and 100000000 give 32.
		long[][] cases = { { 1000, 1 }, { 1151400, 4 }, { 2000000, 20 }, { 100000000, 32 } };
		for (long[] c : cases)
		{
			File f = File.createTempFile("parts", ".bin");
			try (RandomAccessFile r = new RandomAccessFile(f, "rw"))
			{
				// Only the length matters to PrepareForUpload here, so the file is set to that
				// size without writing anything.
				r.setLength(c[0]);
			}
			SFile file = new SFile();
			file.setLocalFilePath(f.getPath());
			ServiceProvider.PrepareForUpload(file);
			assertEquals(c[0], file.FileLength);
			assertEquals("parts of " + c[0], c[1], file.NumFileParts);
			// The length must need exactly NumFileParts chunks; for 2000000 in 20 parts this means
			// ChunkSize is between 100000 and 105263.
			assertTrue(file.ChunkSize * (file.NumFileParts - 1) < c[0] && c[0] <= file.ChunkSize * file.NumFileParts);
			f.delete();
		}
	}

	@Test
	public void DropboxShareDownloadsThroughTheConnector() throws Exception
	{
		Friends("j27");
		byte[] data = new byte[500000];
		new Random(27).nextBytes(data);
		SFile file = new SFile();
		file.FileName = "clip.bin";
		file.Description = "from the other side";
		file.FileLength = data.length;
		// The chunk size is computed the same way as for uploads; NumFileParts is set to 2 by
		// hand, which covers all 500000 bytes only if ChunkSize is at least 250000.
		file.ChunkSize = ServiceProvider.CalculateFileChunkSize(data.length);
		file.NumFileParts = 2;
		// The folder ID names the dropbox storage, and from it GetStorage picks the connector.
		file.UniqueTempFolderUrl = SWTools.BuildStorageUniqueFolderID(UUID.randomUUID().toString().replace("-", ""), "dropbox", "none");
		IMobileStorageConnector dropbox = ServiceProvider.GetStorage(file.UniqueTempFolderUrl);
		assertTrue(dropbox instanceof AndroidDropboxConnector);
		// File.part0 and File.part1 are written encrypted with the file's key; Math.min cuts the
		// last part at the end of the data.
		for (int p = 0; p < 2; p++)
			dropbox.CreateFile(file.UniqueTempFolderUrl, "File.part" + p, BasicAES.encryptRaw(
					Arrays.copyOfRange(data, p * (int) file.ChunkSize, Math.min(data.length, (p + 1) * (int) file.ChunkSize)), file.EncryptionKey));
		// each way of reading a part that never comes gives up at its timeout (1 s) while the folder is there
		final int[] failed = new int[1];
		// The calls run on a daemon thread joined for at most 20 s, so one that never returns
		// cannot hang the test or keep the JVM alive.
		Thread wait = new Thread(new Runnable()
		{
			public void run()
			{
				// Each of the three ways of reading is tried on File.part2, which was never
				// written.
				for (int call = 0; call < 3; call++)
					try
					{
						if (call == 0)
							dropbox.DownloadFile(file.UniqueTempFolderUrl, "File.part2", 1);
						else if (call == 1)
							dropbox.GetDownloadStream(file.UniqueTempFolderUrl, "File.part2", 1);
						else
							dropbox.DownloadFile(file.UniqueTempFolderUrl, "File.part2", 1, 1024);
					}
					catch (Exception e)
					{
						failed[0]++;
					}
			}
		});
		wait.setDaemon(true);
		wait.start();
		wait.join(20000);
		// All three must have thrown; join gives the thread's count to this thread once the thread
		// has ended.
		assertEquals(3, failed[0]);
		PendingShareRequest request = new PendingShareRequest(UUID.randomUUID().toString(), file);
		// Sent as the friend, from the friend's phone to this account's tablet, so Received later
		// reads it under the tablet.
		client.GenericShareData(friendEmail, PASSWORD, request.RequestID, friendID, friendDevice, Config.Settings.AccountID, otherDevice,
				"BasicShare", request.GetEncryptedData(""), UUID.randomUUID().toString(), request.UsedStorageDirs, null);

		SFile got = (SFile) ShareService.Provider.LoadShareableObject(Received(email, Config.Settings.AccountID, otherDevice).get(0), null);
		// The tablet's copy must download back to the original bytes.
		assertArrayEquals(data, Download(got));
	}
}
