/*
 * Robolectric tests for shares that reach this device from another account, checked from the
 * running service through to the screens that show them. Each test signs in through the base class
 * and keeps the returned account id in Me. Account creates the sending side in Other, and Send,
 * Upload and Storage act as that sender against the server. The test then drives the service with
 * Receive until Config.Settings.Notifications holds the expected count, and works the screens that
 * follow. Started and Next take started screens from Robolectric's queue in order, and the @After
 * hook holds the next test until running downloads have finished.
 */
package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import SyteRa.BasicAES;
import SyteRa.BusinessCard;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.DateTime;
import SyteRa.DeviceInfo;
import SyteRa.Event;
import SyteRa.FileTransferTracker;
import SyteRa.FileTransferTracker.TransferStatus;
import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.IDisplayable;
import SyteRa.Link;
import SyteRa.Location;
import SyteRa.Note;
import SyteRa.PendingShareRequest;
import SyteRa.SFile;
import SyteRa.ShareWiizFileServer;
import SyteRa.ShareableObject;
import SyteRa.SWTools;
import SyteRa.WaitingMessage;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.FilesActivity;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.MySharesActivity;
import com.rendaza.sharewiiz.Activities.NotificationClickedActivity;
import com.rendaza.sharewiiz.Activities.PreviewActivity;
import com.rendaza.sharewiiz.Activities.SHViewerActivity;
import com.rendaza.sharewiiz.Activities.ShareActivity;
import com.rendaza.sharewiiz.Activities.TransfersActivity;
import com.rendaza.sharewiiz.Data.BrowserListItem;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.NotificationListViewItem;
import com.rendaza.sharewiiz.Data.SavedSHObject;
import com.rendaza.sharewiiz.Data.SharesListViewItem;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

/** J17-J21, J26: shares sent to this device by another account, from the running service to the screens that show them. */
public class ReceiveJobsTest extends AppTestBase
{
	/**
	 * Account id returned by SignedIn. It is the target of every Send and the account argument of
	 * client calls made for this user.
	 */
	String Me;
	/**
	 * Set per test by Account. Send reads all three slots as the sender's credentials, and Storage
	 * reads the first two.
	 */
	String[] Other; // email, account, device

	/**
	 * Registers a fresh sender account named Bo Ray, which is the name the tray later shows, e.g.
	 * "You have a new message from Bo Ray". It returns the email, account id and device id in the
	 * order Send and Storage index them.
	 */
	String[] Account(String name) throws Exception
	{
		// A random UUID keeps each email unique, so accounts created by earlier runs on the same
		// server never collide.
		String email = name + "-" + UUID.randomUUID() + "@example.com";
		String id = client.CreateNewAccount("Bo", "Ray", email, PASSWORD, null);
		// The device id goes in slot 2; Send passes it as the sending device.
		return new String[] { email, id, client.AddDevice(email, PASSWORD, id, "Tablet", "Android", null) };
	}

	/** The other side shares an object to this account, with a password when one is given. */
	void Send(String[] from, String to, ShareableObject obj, String password) throws Exception
	{
		// Wraps the object in a request with a random id. The same request supplies the encrypted
		// payload and the storage dirs it used.
		PendingShareRequest request = new PendingShareRequest(UUID.randomUUID().toString(), obj);
		// The sender's email, account id and device id come from slots 0 to 2. Tests pass "" as
		// the password for an open share. A second random UUID fills the argument that follows the
		// payload.
		client.GenericShareData(from[0], PASSWORD, request.RequestID, from[1], from[2], to, null, "BasicShare",
				request.GetEncryptedData(password), UUID.randomUUID().toString(), request.UsedStorageDirs, null);
	}

	/** The other side puts a file's bytes on the file server, encrypted as the app's upload encrypts them. */
	SFile Upload(String[] from, String name, byte[] data) throws Exception
	{
		// Builds a one-part SFile whose chunk is the whole file. For example, "tiny file" gives
		// FileLength = ChunkSize = 9 with NumFileParts = 1, so part 0 holds every byte.
		SFile file = new SFile();
		file.FileName = name;
		file.Description = "a file";
		file.FileLength = file.ChunkSize = data.length;
		file.NumFileParts = 1;
		// The random UUID gives each upload its own folder on the file server.
		file.UniqueTempFolderUrl = SWTools.BuildStorageUniqueFolderID(UUID.randomUUID().toString(), "sharewiizfileserver", "none");
		// Part 0 is encrypted with the SFile's own EncryptionKey, which travels inside the share.
		// The receiver can therefore decrypt it, unless a test overwrites this part with a
		// different key.
		Storage(from).CreateFile(file.UniqueTempFolderUrl, "File.part0", BasicAES.encryptRaw(data, file.EncryptionKey));
		return file;
	}

	/**
	 * Asks the server for the account's storage connector info. Slots 2 and 3 of the reply feed
	 * the file server client, and only the account's email and id are read.
	 */
	ShareWiizFileServer Storage(String[] account) throws Exception
	{
		String[] info = client.GetStorageConnectorInfo(account[0], PASSWORD, account[1]);
		return new ShareWiizFileServer(info[2], info[3]);
	}

	/** A download ends by saving the settings: let it end before the next test loads its own. */
	@After
	public void DownloadsEnded()
	{
		// Polls until no live thread has any stack frame from a class ending in
		// DownloadSFileThread.
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				// All threads are scanned, because downloads run on the app's own threads and not
				// on the test thread.
				for (Thread t : Thread.getAllStackTraces().keySet())
					for (StackTraceElement frame : t.getStackTrace())
						if (frame.getClassName().endsWith("DownloadSFileThread"))
							return false;
				return true;
			}
		});
	}

	/**
	 * J17 main path. Two shares queued before launch arrive in the first poll, the small file is
	 * fetched, and further shares arrive through the repeating alarm and then through a push
	 * broadcast.
	 */
	@Test
	public void ServicePollsTurnsMessagesIntoNotificationsFetchesSmallFilesAndSendsPushID() throws Exception
	{
		// The email is kept because PushID needs it to list this account's devices.
		final String email = "j17-" + UUID.randomUUID() + "@example.com";
		Me = SignedIn(email);
		Other = Account("j17b");
		// Both shares are queued before LaunchApp, so the start-up poll finds them together.
		Send(Other, Me, NewNote("Hello"), "");
		Send(Other, Me, Upload(Other, "small.txt", "tiny file".getBytes()), "");
		LaunchApp(); // the service polls once at the start
		final NotificationManager tray = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Both messages are summed into one tray notification, so the count of tray items is 1
		// while the notification count is 2.
		WaitFor(new HelperCondition() { public boolean Check() { return shadowOf(tray).getAllNotifications().size() == 1; } });
		assertEquals(2, Config.Settings.Notifications.size());
		assertEquals("You have 2 new messages.", shadowOf(shadowOf(tray).getAllNotifications().get(0)).getContentText());
		// Find picks the notification whose attachment is an SFile; that file is then fetched with
		// no user action.
		final SFile got = (SFile) Find(SFile.class).AttachedSHObject;
		// The file is complete once the saved file's length equals FileLength, which is 9 here.
		WaitFor(new HelperCondition() { public boolean Check() { return got.DownloadedFilePath != null && new File(got.DownloadedFilePath).length() == got.FileLength; } });
		assertEquals("tiny file", new String(Files.readAllBytes(new File(got.DownloadedFilePath).toPath())));

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm tick = null;
		// Picks the alarm whose saved intent action is "sample". If none exists, tick stays null
		// and the next line fails.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
			if ("sample".equals(shadowOf(a.operation).getSavedIntent().getAction()))
				tick = a;
		// The repeating interval must equal the refresh rate in the settings.
		assertEquals(Config.Settings.RefreshRate, tick.interval);
		final PendingIntent poll = tick.operation;
		Send(Other, Me, NewNote("Ticked"), "");
		// Firing the alarm's PendingIntent stands in for the timer. Receive repeats it until a
		// third notification is held.
		Receive(3, new Runnable() { public void run() { try { poll.send(); } catch (PendingIntent.CanceledException e) { throw new AssertionError(e); } } });

		// Waits until the server's record for this device carries a push registration id.
		WaitFor(new HelperCondition() { public boolean Check() { return PushID(email) != null; } });
		// Under Robolectric, register() returns the id the app stored, so the two must match.
		assertEquals(GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register(), PushID(email));
		Send(Other, Me, NewNote("Pushed"), "");
		// A c2dm RECEIVE broadcast in the app's category acts as an incoming push. Receive repeats
		// it until the fourth notification is held.
		Receive(4, new Runnable() { public void run() { RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.rendaza.sharewiiz")); } });
	}

	/**
	 * J17 size limit. The limit is 10 bytes, so the 9-byte file is fetched and the 10-byte file is
	 * not, which shows the comparison is strictly less than.
	 */
	@Test
	public void OnlyFilesSmallerThanTheSetSizeAreFetchedOnArrival() throws Exception
	{
		Me = SignedIn("j17s-" + UUID.randomUUID() + "@example.com");
		Other = Account("j17s");
		Config.Settings.MaxFileAutoDownloadSize = 10;
		Send(Other, Me, Upload(Other, "nine.txt", "123456789".getBytes()), "");
		Send(Other, Me, Upload(Other, "ten.txt", "1234567890".getBytes()), "");
		LaunchApp();
		Receive(2);
		// Arrival order between the two shares is not fixed, so the files are told apart by
		// FileLength.
		SFile first = (SFile) Config.Settings.Notifications.get(0).AttachedSHObject, second = (SFile) Config.Settings.Notifications.get(1).AttachedSHObject;
		final SFile nine = first.FileLength == 9 ? first : second;
		WaitFor(new HelperCondition() { public boolean Check() { return nine.DownloadedFilePath != null && new File(nine.DownloadedFilePath).length() == 9; } });
		assertEquals(9, new File(nine.DownloadedFilePath).length());
		// The 10-byte file is never fetched, so its DownloadedFilePath stays null.
		assertNull((first == nine ? second : first).DownloadedFilePath);
	}

	/**
	 * J17 sync. A delete made by another device of the same account removes the notification here,
	 * and a friend invite arrives as a notification of its own.
	 */
	@Test
	public void ADeleteOnAnotherDeviceRemovesTheNotificationHereAndAnInviteBecomesOne() throws Exception
	{
		final String email = "j17n-" + UUID.randomUUID() + "@example.com";
		Me = SignedIn(email);
		// Notification sync is switched on locally and written to the server. The server needs the
		// setting to forward deletes.
		Config.Settings.SavedAccountInfo.EnableNotificationSync = true;
		client.UpdateAccountSettings(email, PASSWORD, Me, Config.Settings.SavedAccountInfo);
		// A second device of this same account; its delete is sent with SyncNotification below.
		String tablet = client.AddDevice(email, PASSWORD, Me, "Tablet", "Android", null);
		Other = Account("j17n");
		Send(Other, Me, NewNote("Keep"), "");
		Send(Other, Me, NewNote("Gone"), "");
		LaunchApp();
		Receive(2);
		WaitFor(new HelperCondition() { public boolean Check() { return "You have 2 new messages.".equals(Tray()); } });
		// Iterates over a copy, because the service thread can change Notifications while the loop
		// runs.
		for (WaitingMessage m : new ArrayList<WaitingMessage>(Config.Settings.Notifications))
			if (m.getTitle().equals("Gone"))
				client.SyncNotification(email, PASSWORD, Me, tablet, m.getShareID(), "Delete");
		// the tray follows: of the two messages it showed, one is left
		WaitFor(new HelperCondition() { public boolean Check() { ShareService.ForceCheckNewMsgs(); return "You have a new message from Bo Ray".equals(Tray()); } });
		assertEquals(1, Config.Settings.Notifications.size());
		assertEquals("You have a new message from Bo Ray", Tray());
		// The invite carries no shared object, so Find(null) matches it.
		client.InviteFriend(Other[0], PASSWORD, Other[1], Other[2], email, "Hi");
		WaitFor(new HelperCondition() { public boolean Check() { ShareService.ForceCheckNewMsgs(); return Find(null) != null; } });
		// The notifications are now the kept note and the invite.
		assertEquals(2, Config.Settings.Notifications.size());
		assertEquals("Keep", Find(Note.class).getTitle());
		assertEquals(WaitingMessage.MessageType.FriendInvite, Find(null).GetMessageType());
	}

	/**
	 * J18 notifications tab. It checks newest-first order, long-press Delete here and on the
	 * server, Share Again, and the empty label.
	 */
	@Test
	public void NotificationsTabListsNewestFirstDeletesHereAndOnServerAndSharesAgain() throws Exception
	{
		String email = "j18-" + UUID.randomUUID() + "@example.com";
		Me = SignedIn(email);
		String tablet = client.AddDevice(email, PASSWORD, Me, "Tablet", "Android", null);
		Other = Account("j18b");
		MainActivity main = LaunchApp();
		// Shares are sent one at a time after launch, with a receive in between, so "First" is
		// known to be older than "Second".
		Send(Other, Me, NewNote("First"), "");
		Receive(1);
		Send(Other, Me, NewNote("Second"), "");
		Receive(2);
		final ListView list = (ListView) main.findViewById(R.id.notificationlist);
		WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() == 2; } });
		assertEquals(2, list.getAdapter().getCount());
		// Newest first: "Second" arrived last and sits at row 0.
		assertEquals("Second", ((NotificationListViewItem) list.getAdapter().getItem(0)).getTitle());

		// Row 1 is "First". Dialog item 1 is Delete.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Delete
		WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() == 1; } });
		assertEquals("Second", Config.Settings.Notifications.get(0).getTitle());
		HelperTools.Sleep(1000); // the delete reaches the server on its own thread; it drops the share from the tablet's queue
		// The tablet's server queue still holds "Second", which shows that only the deleted share
		// was dropped.
		List<WaitingMessage> tabletQueue = client.GetServerMessages(email, PASSWORD, Me, tablet);
		assertEquals(1, tabletQueue.size());
		assertEquals(Config.Settings.Notifications.get(0).getShareID(), tabletQueue.get(0).getShareID());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Dialog item 0 is Share Again. It should start ShareActivity with the note posted as its
		// message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Share Again
		final ShadowActivity shadow = shadowOf(main);
		WaitFor(new HelperCondition() { public boolean Check() { return shadow.peekNextStartedActivity() != null; } });
		assertEquals(ShareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// NewNote sets Description to the title plus " there", which gives "Second there".
		assertEquals("Second there", ((Note) Config.GetActivityMessage(ShareActivity.class)[0]).Description);

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Deleting the last row empties the list and brings back the "No New Notifications" label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Delete the last one
		WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() == 0; } });
		TextView label = (TextView) main.findViewById(R.id.notify_label);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("No New Notifications", label.getText().toString());
	}

	/**
	 * J18 file share again. With an auto-download size of 0 nothing is fetched, and ShareAgain
	 * opens the share window on the copy already in storage.
	 */
	@Test
	public void SharingAFileAgainOpensTheShareWindowWithItsStoredCopyAndLeavesTheStorageDeletable() throws Exception
	{
		Me = SignedIn("j18f-" + UUID.randomUUID() + "@example.com");
		Other = Account("j18f");
		// Setting 0 keeps any download from starting, so the storage copy is not touched before
		// ShareAgain.
		Config.Settings.MaxFileAutoDownloadSize = 0;
		LaunchApp();
		final SFile sent = Upload(Other, "s.txt", "abc".getBytes());
		Send(Other, Me, sent, "");
		Receive(1);
		ShareService.Provider.ShareAgain(Config.Settings.Notifications.get(0).AttachedSHObject);
		WaitFor(new HelperCondition() { public boolean Check() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; } });
		Started(ShareActivity.class);
		// The share window gets the same storage folder, so the file is reshared without uploading
		// it again.
		assertEquals(sent.UniqueTempFolderUrl, ((SFile) Config.GetActivityMessage(ShareActivity.class)[0]).UniqueTempFolderUrl);
		Thread cleanup = new Thread(new Runnable() { public void run() { ServiceProvider.DeleteStorageFile(sent); } }); // as a finished download does
		cleanup.start();
		// Waits up to 5 seconds. A thread still alive afterwards means DeleteStorageFile blocked,
		// and the test fails.
		cleanup.join(5000);
		assertFalse(cleanup.isAlive());
	}

	/**
	 * J19 password share. The tray item opens the preview, the prompt rejects a wrong password,
	 * and the right one saves to My Shares and starts the download.
	 */
	@Test
	public void TrayNotificationOpensPreviewThatAsksThePasswordThenSavesToMySharesAndDownloads() throws Exception
	{
		Me = SignedIn("j19-" + UUID.randomUUID() + "@example.com");
		Other = Account("j19b");
		Send(Other, Me, Upload(Other, "photo.jpg", "jpeg bytes".getBytes()), "open sesame");
		LaunchApp(); // the service's first poll brings the share; a later poll with nothing new would clear the tray's item
		// The trigger does nothing, so only the start-up poll counts.
		Receive(1, new Runnable() { public void run() { } });
		// The share is locked by its password, so the object stays undecoded until it is entered.
		assertNull(Config.Settings.Notifications.get(0).AttachedSHObject);
		final NotificationManager tray = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		WaitFor(new HelperCondition() { public boolean Check() { return shadowOf(tray).getAllNotifications().size() == 1; } });
		Notification shown = shadowOf(tray).getAllNotifications().get(0);
		assertEquals("You have a new message from Bo Ray", shadowOf(shown).getContentText());

		// The activity is built from the intent saved in the notification's contentIntent, as a
		// tap on the tray item would start it.
		Robolectric.buildActivity(NotificationClickedActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
		PreviewActivity preview = Next(PreviewActivity.class);
		// The wrong password is rejected with a toast. Save then raises the prompt again for the
		// right password.
		Password("wrong");
		assertEquals("Incorrect password.", ShadowToast.getTextOfLatestToast());
		preview.onOptionsItemSelected(new ActionMenuItem(preview, 0, R.id.action_save, 0, 0, "Save"));
		Password("open sesame");
		// A successful save removes the notification, closes the preview and puts the file at
		// History[0].
		assertEquals(0, Config.Settings.Notifications.size());
		assertTrue(preview.isFinishing());
		final SFile saved = (SFile) Config.Settings.History.get(0).AttachedItem;
		assertEquals("photo.jpg", saved.FileName);
		WaitFor(new HelperCondition() { public boolean Check() { return saved.DownloadedFilePath != null && new File(saved.DownloadedFilePath).length() == saved.FileLength; } });
		assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(saved.DownloadedFilePath).toPath())));
	}

	/**
	 * J19 view file. The 16-byte file is over the 4-byte limit, so it is only fetched after the
	 * "Download File?" dialog is confirmed.
	 */
	@Test
	public void ViewFileAsksThenDownloadsAFileLargerThanTheAutoDownloadSize() throws Exception
	{
		Me = SignedIn("j19v-" + UUID.randomUUID() + "@example.com");
		Other = Account("j19v");
		// "larger than four" is 16 bytes, which is above 4, so no fetch starts on arrival.
		Config.Settings.MaxFileAutoDownloadSize = 4;
		MainActivity main = LaunchApp();
		Send(Other, Me, Upload(Other, "big.txt", "larger than four".getBytes()), "");
		Receive(1);
		final SFile file = (SFile) Config.Settings.Notifications.get(0).AttachedSHObject;
		PreviewActivity preview = OpenRow(main, 0);
		preview.findViewById(R.id.previewMessageViewFileButton).performClick();
		WaitFor(new HelperCondition() { public boolean Check() { AlertDialog d = ShadowAlertDialog.getLatestAlertDialog(); return d != null && "Download File?".equals(shadowOf(d).getTitle()); } });
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WaitFor(new HelperCondition() { public boolean Check() { return file.DownloadedFilePath != null && new File(file.DownloadedFilePath).length() == file.FileLength; } });
		assertEquals("larger than four", new String(Files.readAllBytes(new File(file.DownloadedFilePath).toPath())));
	}

	/**
	 * J19 invite. The preview offers "Accept", reports a failure while the server is unreachable,
	 * re-enables the action, and succeeds once the server is back.
	 */
	@Test
	public void PreviewAcceptsAFriendInvite() throws Exception
	{
		final String email = "j19i-" + UUID.randomUUID() + "@example.com";
		Me = SignedIn(email);
		Other = Account("j19i");
		MainActivity main = LaunchApp();
		client.InviteFriend(Other[0], PASSWORD, Other[1], Other[2], email, "Be my friend");
		Receive(1);
		PreviewActivity preview = OpenRow(main, 0);
		MenuBuilder menu = new MenuBuilder(preview);
		// The menu is inflated and prepared by hand to read the title the preview gives the save
		// item for an invite.
		preview.getSupportMenuInflater().inflate(R.menu.activity_file_info, menu);
		preview.onPrepareOptionsMenu(menu);
		assertEquals("Accept", menu.findItem(R.id.action_save).getTitle());
		// The server property points at an unreachable address; the finally block restores Server
		// so later steps and tests reach the real server.
		System.setProperty("sharewiiz.server", Unreachable()); // the network is down
		try
		{
			preview.onOptionsItemSelected(menu.findItem(R.id.action_save));
			WaitFor(new HelperCondition() { public boolean Check() { return "Unable to accept the invite.".equals(ShadowToast.getTextOfLatestToast()); } });
		}
		finally
		{
			System.setProperty("sharewiiz.server", Server);
		}
		assertEquals("Unable to accept the invite.", ShadowToast.getTextOfLatestToast());
		// After the failure the progress dialog must be closed, and the menu item enabled again so
		// Accept can be retried.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(menu.findItem(R.id.action_save).isEnabled());
		preview.onOptionsItemSelected(menu.findItem(R.id.action_save)); // once more, with the network back
		WaitFor(new HelperCondition() { public boolean Check() { return Config.Settings.Notifications.isEmpty(); } });
		// Acceptance shows on the server: this account's first friend is the sender's account.
		assertEquals(Other[1], client.GetFriends(email, PASSWORD, Me).get(0).GetAccountID());
	}

	/**
	 * J19 event RSVP. Accept sends an EventReply to the host's device queue, and Delete then drops
	 * the notification and closes the preview.
	 */
	@Test
	public void PreviewSendsAnEventsRSVPToItsHostAndDeletes() throws Exception
	{
		Me = SignedIn("j19e-" + UUID.randomUUID() + "@example.com");
		Other = Account("j19e");
		MainActivity main = LaunchApp();
		Event party = new Event(true);
		party.Name = "Party";
		// Host account and device are set to the sender, so the reply is addressed to the sender's
		// device queue.
		party.HostAccountID = Other[1];
		party.HostDeviceID = Other[2];
		party.RequestRSVP = true;
		Send(Other, Me, party, "");
		Receive(1);
		PreviewActivity preview = OpenRow(main, 0);
		preview.findViewById(R.id.previewEventReplyButton).performClick();
		// Reply dialog item 0 is Accept.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Accept
		WaitFor(new HelperCondition() { public boolean Check() { return "Reply sent.".equals(ShadowToast.getTextOfLatestToast()); } });
		List<WaitingMessage> host = client.GetServerMessages(Other[0], PASSWORD, Other[1], Other[2]);
		// The reply is read back from the host device's first queued message and must name this
		// event and the Accept response.
		Event.EventReply reply = (Event.EventReply) ShareableObject.Load(host.get(0).GetAttachedContent().Data);
		assertEquals(party.GetEventID(), reply.getTargetIdentifier());
		assertEquals(Event.EventResponse.Accept, reply.Responder.EType);

		preview.onOptionsItemSelected(new ActionMenuItem(preview, 0, R.id.action_delete, 0, 0, "Delete"));
		assertEquals(0, Config.Settings.Notifications.size());
		assertTrue(preview.isFinishing());
	}

	/**
	 * J19 device secret. Both shares use the device secret as their password. Only the one from a
	 * device of this same account is opened with it; the other account's share stays locked.
	 */
	@Test
	public void OwnAccountsSharesOpenWithTheDeviceSecretOthersWaitForThePassword() throws Exception
	{
		String email = "j19s-" + UUID.randomUUID() + "@example.com";
		Me = SignedIn(email);
		// Sets the secret this device uses to open shares from its own account.
		Config.Settings.DeviceShareSecret = "device secret";
		// The same account on a second device serves as the sender for "Mine".
		String[] tablet = { email, Me, client.AddDevice(email, PASSWORD, Me, "Tablet", "Android", null) };
		Other = Account("j19s");
		LaunchApp();
		Send(tablet, Me, NewNote("Mine"), "device secret");
		Send(Other, Me, NewNote("Theirs"), "device secret");
		Receive(2);
		// "Mine" was decoded with the device secret.
		assertEquals("Mine", ((Note) Find(Note.class).AttachedSHObject).Title);
		// The other account's share still has no attachment, so Find(null) matches it.
		assertEquals(Other[1], Find(null).SenderAccountID);
	}

	/**
	 * J20 My Shares. It covers listing, the File filter, opening the viewer, resharing with the
	 * local path, and deleting with the local file.
	 */
	@Test
	public void MySharesListsFiltersOpensResharesAndDeletesWithTheLocalFile() throws Exception
	{
		SignedIn("j20-" + UUID.randomUUID() + "@example.com");
		File local = new File(Config.GetNewTempFolder(), "a.txt");
		Files.write(local.toPath(), "abc".getBytes());
		SFile file = new SFile();
		file.FileName = "a.txt";
		file.Description = "saved file";
		file.FileLength = 3;
		file.DownloadedFilePath = local.getPath();
		SavedSHObject memo = new SavedSHObject(NewNote("Memo"));
		// The memo is dated 60 000 ms earlier, so the file sorts first at row 0.
		memo.ArrivalTime = new DateTime(new Date(System.currentTimeMillis() - 60000));
		Config.addHistoryItems(new ArrayList<SavedSHObject>(Arrays.asList(memo, new SavedSHObject(file))));
		MainActivity main = LaunchApp();
		final ListView shares = (ListView) main.findViewById(R.id.listView1);
		WaitFor(new HelperCondition() { public boolean Check() { return shares.getAdapter() != null && shares.getAdapter().getCount() == 2; } });
		assertEquals("a.txt", ((SharesListViewItem) shares.getAdapter().getItem(0)).getTitle());

		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.main_menu_filter, 0, 0, ""));
		AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
		// Filter item 3 is File, which leaves one row.
		shadowOf(filters).clickOnItem(3); // File
		filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, shares.getAdapter().getCount());

		shares.performItemClick(null, 0, 0);
		SHViewerActivity viewer = Next(SHViewerActivity.class);
		assertEquals("a.txt", ((TextView) viewer.findViewById(R.id.file_name)).getText().toString());
		viewer.onOptionsItemSelected(new ActionMenuItem(viewer, 0, R.id.menu_save, 0, 0, "Share"));
		ShadowLooper.idleMainLooper();
		assertEquals(ShareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The share window gets the saved file's local path, so it can reshare without a new
		// download.
		assertEquals(local.getPath(), ((SFile) Config.GetActivityMessage(ShareActivity.class)[0]).getLocalFilePath());

		shares.performItemClick(null, 0, 0);
		viewer = Next(SHViewerActivity.class);
		viewer.onOptionsItemSelected(new ActionMenuItem(viewer, 0, R.id.menu_cancel, 0, 0, "Delete"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // also from the phone
		ShadowLooper.idleMainLooper();
		// Confirming the delete removes the local file and its history entry, leaving only the
		// memo.
		assertFalse(local.exists());
		assertEquals(1, Config.Settings.History.size());
		assertTrue(viewer.isFinishing());
	}

	/**
	 * J20 race. A tap made while the list is rebuilt on its own thread, or right after its filter
	 * is reset, opens the row the screen shows.
	 */
	@Test
	public void MySharesOpensTheRowTappedWhileTheListIsRebuiltOrItsFilterReset() throws Exception
	{
		SignedIn("j20r-" + UUID.randomUUID() + "@example.com");
		Link docs = new Link();
		docs.URL = "http://example.com/";
		docs.Description = "Docs";
		SavedSHObject memo = new SavedSHObject(NewNote("Memo"));
		memo.ArrivalTime = new DateTime(new Date(System.currentTimeMillis() - 60000));
		Config.addHistoryItems(new ArrayList<SavedSHObject>(Arrays.asList(memo, new SavedSHObject(docs))));
		MainActivity main = LaunchApp();
		final ListView shares = (ListView) main.findViewById(R.id.listView1);
		WaitFor(new HelperCondition() { public boolean Check() { return shares.getAdapter() != null && shares.getAdapter().getCount() == 2; } });

		// a share is saved: the list is rebuilt on its own thread, and a row is tapped before the screen shows the new list
		Config.addHistoryItems(new ArrayList<SavedSHObject>(Arrays.asList(new SavedSHObject(NewNote("Newest")))));
		Config.SendActivityMsg(MySharesActivity.class, "RefreshHistoryListView", new Object[0]);
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this is
		// page 2, the My Shares tab.
		Object tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":2");
		// Polls the tab's ItemList through reflection, up to 500 times at 20 ms each (about 10 s),
		// until the new share is in its data while the adapter still shows the old list.
		for (int i = 0; i < 500 && ((List<?>) ReflectionHelpers.getField(tab, "ItemList")).size() < 3; i++)
			HelperTools.Sleep(20);
		// The screen still shows memo and Docs with Docs first, so row 0 must open Docs and not
		// the newer note.
		assertEquals("Docs", Opened(shares, 0));
		WaitFor(new HelperCondition() { public boolean Check() { return shares.getAdapter().getCount() == 3; } });

		main.onOptionsItemSelected(new ActionMenuItem(main, 0, R.id.main_menu_filter, 0, 0, ""));
		AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
		// Filter item 4 is Link, which leaves only Docs.
		shadowOf(filters).clickOnItem(4); // Link
		filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The reset runs without idling the looper, so the tap comes before the screen redraws.
		Config.SendActivityMsg(MySharesActivity.class, "ResetFilteredList", new Object[0]);
		assertEquals("Docs", Opened(shares, 0));
	}

	/** Taps a row of my shares and returns the title of the share it opens. */
	static String Opened(ListView shares, int row)
	{
		shares.performItemClick(null, row, 0);
		// The last posted message is the one this tap sent; earlier entries can be left over from
		// previous taps.
		Object[] posted = Config.GetActivityMessage(SHViewerActivity.class);
		return ((IDisplayable) ((SavedSHObject) posted[posted.length - 1]).AttachedItem).getTitle();
	}

	/**
	 * Every shareable kind must open in the viewer without closing it. An event resharing attempt
	 * shows a toast instead, and a plain ShareableObject makes the viewer finish.
	 */
	@Test
	public void ViewerOpensEachKindAndKeepsAnEventItsHostLockedFromResharing()
	{
		Link link = new Link();
		link.URL = "http://example.com/";
		Location place = new Location();
		place.Address = "1 Main St";
		Contact person = new Contact();
		person.FirstName = "Cy";
		Event party = new Event(true);
		party.Name = "Party";
		for (ShareableObject kind : new ShareableObject[] { new SFile(), link, place, person, new ContactList(), new BusinessCard(), NewNote("Memo"), party })
		{
			// Each kind is posted as the viewer's message before a new viewer is built to read it.
			Config.PostActivityMessage(SHViewerActivity.class, new SavedSHObject(kind));
			SHViewerActivity viewer = Robolectric.buildActivity(SHViewerActivity.class).setup().get();
			assertFalse(kind.getClass().getSimpleName(), viewer.isFinishing());
			if (kind == party)
			{
				// The event is created without enabling resharing; Share must show the toast and
				// leave the viewer open.
				viewer.onOptionsItemSelected(new ActionMenuItem(viewer, 0, R.id.menu_save, 0, 0, "Share"));
				assertEquals("The host has disabled re-sharing of this event.", ShadowToast.getTextOfLatestToast());
				assertFalse(viewer.isFinishing());
			}
		}
		Config.PostActivityMessage(SHViewerActivity.class, new SavedSHObject(new ShareableObject())); // a kind it has no page for
		assertTrue(Robolectric.buildActivity(SHViewerActivity.class).setup().get().isFinishing());
	}

	/**
	 * J21 download transfer. The part is garbled so the download stays in progress; the test
	 * cancels it, repairs the part, and checks that Restart completes it and clears the row.
	 */
	@Test
	public void TransfersShowsARunningDownloadCancelsAndRestartsIt() throws Exception
	{
		Me = SignedIn("j21-" + UUID.randomUUID() + "@example.com");
		Other = Account("j21");
		byte[] data = "transfer me".getBytes();
		SFile sent = Upload(Other, "t.bin", data);
		ShareWiizFileServer storage = Storage(Other);
		// Overwrites part 0 with data encrypted under another key, so decryption fails and the
		// download keeps retrying.
		storage.CreateFile(sent.UniqueTempFolderUrl, "File.part0", BasicAES.encryptRaw(data, "not the file's key")); // garbled: the download keeps retrying it
		LaunchApp();
		Send(Other, Me, sent, "");
		Receive(1);
		final SFile got = (SFile) Config.Settings.Notifications.get(0).AttachedSHObject;
		Config.SendActivityMsg(MainActivity.class, "OpenTransferPage", new Object[0]);
		TransfersActivity transfers = Next(TransfersActivity.class);
		final ListView list = (ListView) transfers.findViewById(R.id.transfers_list);
		WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() == 1; } });
		final FileTransferTracker download = (FileTransferTracker) list.getAdapter().getItem(0);
		assertEquals(TransferStatus.InProgress, download.GetTransferStatus());
		// Child 2 of the row view holds the status line, which starts at 0%.
		assertTrue(((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(2)).getText().toString().startsWith("Download - In Progress - 0%"));

		list.performItemClick(null, 0, 0);
		// Item 0 is Cancel on a running download; on an aborted one, the same slot is Restart.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Cancel
		WaitFor(new HelperCondition() { public boolean Check() { return download.GetTransferStatus() == TransferStatus.Aborted; } });
		assertEquals(TransferStatus.Aborted, download.GetTransferStatus());

		// Part 0 is written again under the file's real key, so the restart can succeed.
		storage.CreateFile(sent.UniqueTempFolderUrl, "File.part0", BasicAES.encryptRaw(data, sent.EncryptionKey));
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Restart
		// The dialog is taken right after Restart is clicked, because it is the latest dialog only
		// at that point.
		final android.app.Dialog restarting = ShadowDialog.getLatestDialog(); // "Restarting..."
		WaitFor(new HelperCondition() { public boolean Check() { return new File(got.DownloadedFilePath).length() == got.FileLength; } });
		assertEquals("transfer me", new String(Files.readAllBytes(new File(got.DownloadedFilePath).toPath())));
		WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() == 0; } });
		assertEquals(0, list.getAdapter().getCount());
		WaitFor(new HelperCondition() { public boolean Check() { return !restarting.isShowing(); } });
		assertFalse(restarting.isShowing());
	}

	/**
	 * J21 upload transfer. Remove deletes a canceled upload's server folder and history entry;
	 * Restart sends the other upload to storage.
	 */
	@Test
	public void TransfersRemovesAnUploadWithItsServerCopyAndRestartsAnother() throws Exception
	{
		String email = "j21u-" + UUID.randomUUID() + "@example.com";
		Me = SignedIn(email);
		// Storage reads only email and id, so a two-slot array is enough for this account.
		ShareWiizFileServer storage = Storage(new String[] { email, Me });
		LaunchApp();
		SFile dropped = CanceledUpload("x.txt", "remove me");
		// Puts some bytes in the folder so there is a server copy for Remove to delete.
		storage.CreateFile(dropped.UniqueTempFolderUrl, "File.part0", new byte[16]);
		Config.addHistoryItems(new ArrayList<SavedSHObject>(Arrays.asList(new SavedSHObject(dropped))));
		SFile again = CanceledUpload("r.txt", "restart me");
		Config.SendActivityMsg(MainActivity.class, "OpenTransferPage", new Object[0]);
		final ListView list = (ListView) Next(TransfersActivity.class).findViewById(R.id.transfers_list);
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Remove
		WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() == 1; } });
		assertFalse(storage.ContainsStorageItem(dropped.UniqueTempFolderUrl));
		assertEquals(0, Config.Settings.History.size());

		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Restart: the upload waits its turn (20 s) first
		// Up to four rounds of WaitFor cover the 20-second wait before the restarted upload runs.
		for (int i = 0; i < 4 && list.getAdapter().getCount() > 0; i++)
			WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() == 0; } });
		// Reads part 0 back and decrypts it with the upload's own key, which should give the
		// original text.
		assertEquals("restart me", new String(BasicAES.decryptRaw(storage.DownloadFile(again.UniqueTempFolderUrl, "File.part0", 30), again.EncryptionKey)));
	}

	/**
	 * J26 file browser. It opens a folder, checks a file and selects it, and the editor then gets
	 * that file as an SFile.
	 */
	@Test
	public void FileBrowserOpensFoldersAndHandsTheChosenFileToTheEditor() throws Exception
	{
		SignedIn("j26-" + UUID.randomUUID() + "@example.com");
		File docs = new File(Environment.getExternalStorageDirectory(), "Docs");
		docs.mkdirs();
		// "numbers" is 7 bytes, which is the FileLength checked at the end.
		Files.write(new File(docs, "report.txt").toPath(), "numbers".getBytes());
		MainActivity main = LaunchApp();
		main.findViewById(R.id.documentsPageFileButton).performClick();
		ComposeJobsTest.PopupItem(3); // Camera, Photos, Videos, Files
		// The browser is built from the intent the app started, so it has the extras the app gave
		// it.
		ActivityController<FilesActivity> browser = Robolectric.buildActivity(FilesActivity.class, Started(FilesActivity.class)).setup();
		ListView list = (ListView) browser.get().findViewById(R.id.listViewLocalFiles);
		// The info view opens the folder; the check box then marks the file.
		Row(list, "Docs").findViewById(R.id.file_browseriteminfo).performClick();
		Row(list, "report.txt").findViewById(R.id.file_browserlistcheck).performClick();
		browser.get().onOptionsItemSelected(new ActionMenuItem(browser.get(), 0, R.id.menuItemSelect, 0, 0, "Select"));
		assertTrue(browser.get().isFinishing());
		// The browser is taken through its end-of-life steps so its result reaches the main
		// screen, which then starts the editor.
		browser.pause().stop().destroy();
		// The main looper is idled on every check so the posted start of the editor can run.
		WaitFor(new HelperCondition() { public boolean Check() { ShadowLooper.idleMainLooper(); return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; } });
		Started(EditorActivity.class);
		SFile chosen = (SFile) Config.GetActivityMessage(EditorActivity.class)[0];
		assertEquals("report.txt", chosen.FileName);
		assertEquals(7, chosen.FileLength);
		assertEquals(new File(docs, "report.txt").getPath(), chosen.getLocalFilePath());
	}

	/** The row of the file browser showing this name. */
	static View Row(ListView list, String name)
	{
		// Each matching row's view is built fresh with getView, so the returned row is not the one
		// on screen. A name that is not listed fails with an AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((BrowserListItem) list.getAdapter().getItem(i)).getName().equals(name))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError(name + " is not listed");
	}

	/** An upload the user canceled, registered as the share window's upload registers it. */
	static SFile CanceledUpload(String name, String content) throws Exception
	{
		// The file is written first, so PrepareForUpload finds real content at the local path.
		File local = new File(Config.GetNewTempFolder(), name);
		Files.write(local.toPath(), content.getBytes());
		SFile file = new SFile();
		file.FileName = name;
		file.Description = "";
		file.DownloadedFilePath = "";
		file.setLocalFilePath(local.getPath());
		// Gives the file the storage folder and key that the later lines and the test read.
		ServiceProvider.PrepareForUpload(file);
		// The tracker is given a new Thread that is never started, so the upload stays idle until
		// Restart.
		FileTransferTracker upload = new FileTransferTracker(file, FileTransferTracker.FileOperation.Upload, new Thread());
		// Sets the service's provider as the tracker's update handler.
		upload.OnDownloadUpdate = ShareService.Provider;
		// Registering the tracker under its storage folder is what puts it on the transfers
		// screen.
		Config.AddToTransferringFiles(file.UniqueTempFolderUrl, upload);
		upload.Abort();
		return file;
	}

	/** Clicks a row of the notifications tab and returns the preview it opens. */
	static PreviewActivity OpenRow(MainActivity main, int row)
	{
		final ListView list = (ListView) main.findViewById(R.id.notificationlist);
		// Waits for at least one row, since notifications reach the list on another thread.
		WaitFor(new HelperCondition() { public boolean Check() { return list.getAdapter().getCount() > 0; } });
		list.performItemClick(null, row, 0);
		return Next(PreviewActivity.class);
	}

	/** Builds the screen of that kind the app started last. */
	static <T extends Activity> T Next(Class<T> screen)
	{
		// setup() takes the new screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, Started(screen)).setup().get();
	}

	/** The intent of the screen of that kind the app started last. */
	static Intent Started(final Class screen)
	{
		// A one-slot array carries the result out of the anonymous condition, which can only read
		// final locals.
		final Intent[] found = new Intent[1];
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				// Each started intent of another screen is taken off the queue and dropped, so
				// later calls see only newer starts.
				for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
					if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
						found[0] = next;
				return found[0] != null;
			}
		});
		if (found[0] == null)
			throw new AssertionError(screen.getSimpleName() + " was not started");
		return found[0];
	}

	/** Types into the password prompt on screen and presses OK. */
	static void Password(String text)
	{
		// The latest dialog is taken to be the password prompt, and its view to be the text field.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(text);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller checks toasts or
		// state.
		ShadowLooper.idleMainLooper();
	}

	/** Asks the running service to poll until this many notifications are held. */
	static void Receive(int count)
	{
		// A forced poll is the default trigger.
		Receive(count, new Runnable() { public void run() { ShareService.ForceCheckNewMsgs(); } });
	}

	/** Repeats a trigger (a poll skips while the last one is still being handled) until this many notifications are held. */
	static void Receive(final int count, final Runnable trigger)
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				trigger.run();
				// Equality is required, so a count that overshoots keeps failing until WaitFor
				// gives up. The assert below then reports the mismatch.
				return Config.Settings.Notifications.size() == count;
			}
		});
		assertEquals(count, Config.Settings.Notifications.size());
	}

	/** The text of the notification the tray shows, null when there is none. */
	static String Tray()
	{
		List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// getContentText returns a CharSequence; String.valueOf turns it into a String for
		// comparison.
		return shown.isEmpty() ? null : String.valueOf(shadowOf(shown.get(0)).getContentText());
	}

	String PushID(String email)
	{
		// This device is matched through the DeviceID in the settings. The result is null when the
		// device is missing or has no registration yet.
		for (DeviceInfo d : client.GetDevices(email, PASSWORD, Config.Settings.AccountID))
			if (d.DeviceID.equals(Config.Settings.DeviceID))
				return d.PushServiceRegistrationID;
		return null;
	}

	static Note NewNote(String title)
	{
		Note note = new Note();
		note.Title = title;
		// For example, "Memo" gives the description "Memo there".
		note.Description = title + " there";
		return note;
	}

	static WaitingMessage Find(Class type)
	{
		// Iterates over a copy, because the service can change the list meanwhile. A null type
		// matches the first message with no decoded attachment, such as an invite or a share still
		// waiting for its password.
		for (WaitingMessage m : new ArrayList<WaitingMessage>(Config.Settings.Notifications))
			if (type == null ? m.AttachedSHObject == null : type.isInstance(m.AttachedSHObject))
				return m;
		return null;
	}
}
