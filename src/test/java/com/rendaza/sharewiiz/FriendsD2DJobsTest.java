package com.rendaza.sharewiiz;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import SyteRa.BasicAES;
import SyteRa.D2DMessage;
import SyteRa.FriendInfo;
import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.ShareableObject;
import SyteRa.WaitingMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.FriendInviteActivity;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.QRScannerActivity;
import com.rendaza.sharewiiz.Activities.ShareActivity;
import com.rendaza.sharewiiz.Data.AndroidHostListener;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.UserSettings;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

/** J22–J25: friend invites by email and NFC, device to device by QR code, NFC tags and Wi-Fi Direct. */
public class FriendsD2DJobsTest extends AppTestBase
{
	static final Application app = RuntimeEnvironment.getApplication();

	/** A second device with its own account. Both devices live in this JVM; they share one notification list. */
	UserSettings OtherDevice(String email) throws Exception
	{
		UserSettings s = new UserSettings();
		s.AccountID = client.CreateNewAccount("Bob", "Ray", email, PASSWORD, null);
		s.Email = email;
		s.Password = PASSWORD;
		s.DeviceID = client.AddDevice(email, PASSWORD, s.AccountID, "Tablet", "Android", null);
		s.EulaAccepted = true;
		s.Notifications = Config.Settings.Notifications;
		return s;
	}

	/**
	 * Runs the other device's part with its settings in place and without this device's share window; this
	 * device takes in no message meanwhile. Returns once the threads the part started are done or waiting.
	 */
	static void OnOtherDevice(UserSettings other, ShareActivity window, Runnable part)
	{
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		UserSettings mine = Config.Settings;
		Config.Settings = other;
		if (window != null)
			Config.UnregisterInvokableActivity(window);
		try
		{
			part.run();
			WaitFor(new HelperCondition()
			{
				public boolean Check()
				{
					for (Thread t : Thread.getAllStackTraces().keySet())
						if (!before.contains(t) && t.getState() == Thread.State.RUNNABLE)
							return false;
					return true;
				}
			});
		}
		finally
		{
			Config.Settings = mine;
			if (window != null)
				Config.RegisterInvokableActivity(window);
		}
	}

	MainActivity Running(boolean nfc)
	{
		if (nfc)
		{
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
			ShadowNfcAdapter.setNfcHardwareExists(true);
		}
		MainActivity main = LaunchApp();
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return ShareService.Provider.AccountInfo != null;
			}
		});
		return main;
	}

	static ShareActivity Open(ShareableObject o)
	{
		ShareService.TryShowShareWindow(o, EditorActivity.class);
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	static Intent Menu(MainActivity main, int id)
	{
		main.onOptionsItemSelected(new ActionMenuItem(main, 0, id, 0, 0, ""));
		return shadowOf(main).getNextStartedActivity();
	}

	static void Toasted(final String text)
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** What the QR code on the screen says, once one is shown (a camera pointed at it reads the same). */
	static String Code(final ImageView view) throws Exception
	{
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return view.getDrawable() instanceof BitmapDrawable;
			}
		});
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)));
		return new QRCodeReader().decode(image, java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
	}

	/** An NDEF tag; service is the NFC service behind it (null: read only from its cached message). */
	static Tag NdefTag(NdefMessage cached, INfcTag service)
	{
		Bundle ndef = new Bundle();
		ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, cached);
		ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 512);
		ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
		ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
		return new Tag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 1, 0, service);
	}

	/** The tag holding the other device's pushed message (null: an empty tag), as the system hands it to ShareViaNfcActivity. */
	static ActivityController<ShareViaNfcActivity> NfcRead(String text)
	{
		NdefMessage m = text == null ? null : new NdefMessage(NdefRecord.createTextRecord("en", text));
		Intent found = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, NdefTag(m, null));
		return Robolectric.buildActivity(ShareViaNfcActivity.class, found).create();
	}

	static boolean HasFriend(String accountID)
	{
		for (FriendInfo f : ShareService.Provider.Friends)
			if (f.GetAccountID().equals(accountID))
				return true;
		return false;
	}

	@Test
	public void InviteByEmailReachesAMemberAndOffersTheInstallMailOtherwise() throws Exception
	{
		SignedIn("mail-a@example.com");
		UserSettings b = OtherDevice("mail-b@example.com");
		MainActivity main = Running(false);
		Intent open = Menu(main, R.id.main_menu_invite);
		assertEquals(FriendInviteActivity.class.getName(), open.getComponent().getClassName());
		FriendInviteActivity invite = Robolectric.buildActivity(FriendInviteActivity.class, open).setup().get();

		((EditText) invite.findViewById(R.id.activity_friend_invite_email_input)).setText(b.Email);
		invite.findViewById(R.id.activity_friend_invite_send_button).performClick();
		Toasted("Friend invite sent to Bob Ray.");
		WaitingMessage got = client.GetServerMessages(b.Email, PASSWORD, b.AccountID, b.DeviceID).get(0);
		assertEquals(WaitingMessage.MessageType.FriendInvite, got.GetMessageType());
		assertEquals(Config.Settings.AccountID, got.MessageContent.get("FriendRequestSenderAccountID"));

		((EditText) invite.findViewById(R.id.activity_friend_invite_email_input)).setText("nobody@example.com");
		invite.findViewById(R.id.activity_friend_invite_send_button).performClick();
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return "Invite Failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invite Failed", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Toasted("Invitation Sent Successfully!");
	}

	@Test
	public void InviteOverNfcIsAnsweredAndAcceptedSoBothAreFriends() throws Exception
	{
		SignedIn("nfc-a@example.com");
		final UserSettings b = OtherDevice("nfc-b@example.com");
		Running(false);
		FriendInviteActivity invite = Robolectric.buildActivity(FriendInviteActivity.class).setup().get();

		final ActivityController<ShareViaNfcActivity> read = NfcRead(Code((ImageView) invite.findViewById(R.id.action_friend_invite_barcode_image)));
		OnOtherDevice(b, null, new Runnable()
		{
			public void run()
			{
				read.start().resume();
			}
		});
		assertTrue(read.get().isFinishing());
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return HasFriend(b.AccountID);
			}
		});
		assertTrue(HasFriend(b.AccountID));
		assertEquals(Config.Settings.AccountID, client.GetFriends(b.Email, PASSWORD, b.AccountID).get(0).GetAccountID());
		invite.finish();
	}

	@Test
	public void ScannedShareCodeBringsTheShareToTheScanningDevice() throws Exception
	{
		SignedIn("scan-a@example.com");
		final UserSettings b = OtherDevice("scan-b@example.com");
		MainActivity main = Running(false);
		Note note = new Note();
		note.Title = "Scanned";
		note.Description = "handed over by QR code";
		final ShareActivity window = Open(note);
		final ImageView code = (ImageView) window.findViewById(R.id.etSMID);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return code.getDrawable() instanceof BitmapDrawable;
			}
		});

		// the other device: Scan Code from the main menu, its camera seeing the window's code
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(sound -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
		Intent scan = Menu(main, R.id.main_menu_scan);
		assertEquals(QRScannerActivity.class.getName(), scan.getComponent().getClassName());
		final QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
		SurfaceView surface = (SurfaceView) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(holder);
		final Camera camera = (Camera) Field(scanner, "camera");
		final byte[] frame = Frame(((BitmapDrawable) code.getDrawable()).getBitmap(), camera.getParameters().getPreviewSize());
		OnOtherDevice(b, window, new Runnable()
		{
			public void run()
			{
				shadowOf(camera).invokePreviewCallback(frame);
			}
		});
		assertTrue(scanner.isFinishing());

		// this device gets the target info and shares to the other device
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return shadowOf(window).getResultCode() == 12;
			}
		});
		assertEquals(12, shadowOf(window).getResultCode());

		// the scanning device polls quickly for a while after the scan: the share reaches its notifications
		AndroidHostListener mine = ShareService.Provider.host;
		final WaitingMessage[] got = new WaitingMessage[1];
		OnOtherDevice(b, window, new Runnable()
		{
			public void run()
			{
				ShareService.Provider.host = new AndroidHostListener(b.Email, PASSWORD, b.AccountID, b.DeviceID);
				ShareService.Provider.host.AddMessageEventHandler(ShareService.Provider);
				WaitFor(new HelperCondition()
				{
					public boolean Check()
					{
						return (got[0] = Received("Scanned")) != null;
					}
				});
			}
		});
		ShareService.Provider.host = mine;
		assertEquals("handed over by QR code", ((Note) got[0].AttachedSHObject).Description);
	}

	/** The notification holding a note of this title, once one arrived. */
	static WaitingMessage Received(String title)
	{
		for (WaitingMessage m : Config.Settings.Notifications.toArray(new WaitingMessage[0]))
			if (m.AttachedSHObject instanceof Note && title.equals(((Note) m.AttachedSHObject).Title))
				return m;
		return null;
	}

	static Object Field(Object o, String name) throws Exception
	{
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A grey camera frame (Y800) of the preview size with the code drawn in its middle. */
	static byte[] Frame(Bitmap code, Camera.Size size)
	{
		byte[] frame = new byte[size.width * size.height];
		Arrays.fill(frame, (byte) 255);
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				frame[(top + y) * size.width + left + x] = (byte) (code.getPixel(x, y) & 0xff);
		return frame;
	}

	@Test
	public void LongPressOnTheBeaconWritesItsLinkToATag() throws Exception
	{
		SignedIn("tag@example.com");
		Running(true);
		String[] id = new String[1];
		NdefMessage written = BeaconTag(Open(ReceiveJobsTest.NewNote("Tagged")), id, false);
		NdefRecord link = written.getRecords()[0];
		assertEquals("text/plain", link.toMimeType());
		assertEquals("http://beacon.example/sb/" + id[0], new String(link.getPayload(), "UTF-8"));
		assertEquals("com.rendaza.sharewiiz", new String(written.getRecords()[1].getPayload(), "UTF-8"));
	}

	@Test
	public void BeaconTagReachesAnNfcWindowAlreadyOnTop() throws Exception
	{
		SignedIn("ontop@example.com");
		Running(true);
		String[] id = new String[1];
		NdefMessage written = BeaconTag(Open(ReceiveJobsTest.NewNote("On top")), id, true);
		assertEquals("http://beacon.example/sb/" + id[0], new String(written.getRecords()[0].getPayload(), "UTF-8"));
	}

	@Test
	public void ClosingTheShareWindowTakesBackItsNfcMessage() throws Exception
	{
		SignedIn("push@example.com");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true); // NFC switched on: the share window pushes its code
		Running(true);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return ShareService.Provider.NFCHost != null;
			}
		});
		ShareActivity window = Open(ReceiveJobsTest.NewNote("Pushed"));
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(ShareService.ShareServiceInstance));
		assertNotNull(nfc.getNdefPushMessage());
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, window, "performDestroy");
		assertNull(nfc.getNdefPushMessage());
	}

	@Test
	public void TappingABeaconTagBringsItsShareIntoTheOtherDevicesNotifications() throws Exception
	{
		SignedIn("beacon-a@example.com");
		UserSettings b = OtherDevice("beacon-b@example.com");
		Running(true);
		ShareActivity window = Open(ReceiveJobsTest.NewNote("Beaconed"));
		final String[] id = new String[1];
		NdefMessage written = BeaconTag(window, id, false);
		ShareJobsTest.Send(window); // the share goes to the beacon
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return client.GetShareBeaconMessage(id[0]) != null;
			}
		});
		Intent tapped = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain").putExtra(NfcAdapter.EXTRA_TAG, NdefTag(written, null));
		final ActivityController<ShareViaNfcActivity> read = Robolectric.buildActivity(ShareViaNfcActivity.class, tapped).create();
		final WaitingMessage[] got = new WaitingMessage[1];
		OnOtherDevice(b, window, new Runnable()
		{
			public void run()
			{
				read.start().resume();
				WaitFor(new HelperCondition()
				{
					public boolean Check()
					{
						return (got[0] = Received("Beaconed")) != null;
					}
				});
			}
		});
		assertEquals("Beaconed there", ((Note) got[0].AttachedSHObject).Description);
	}

	/**
	 * J24: the window makes a ShareBeacon ID (put in id[0]) and a long press writes its link to a tag; returns what the tag
	 * holds. onTop: the tag comes as a new intent to an NFC window already on top (else it opens one).
	 */
	static NdefMessage BeaconTag(ShareActivity window, String[] id, boolean onTop) throws Exception
	{
		((CheckBox) window.findViewById(R.id.useWifiDirectCheckBox)).performClick();
		final ListView other = (ListView) window.findViewById(R.id.otherListView);
		other.performItemClick(null, Row(other, "Generate ShareBeacon ID"), 0);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return Row(other, "ShareBeacon ID = ") >= 0;
			}
		});
		int row = Row(other, "ShareBeacon ID = ");
		id[0] = String.valueOf(other.getItemAtPosition(row)).substring("ShareBeacon ID = ".length());
		other.getOnItemLongClickListener().onItemLongClick(other, null, row, row);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);

		final NdefMessage[] written = new NdefMessage[1];
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] { INfcTag.class }, (proxy, method, args) ->
		{
			if (method.getName().equals("ndefWrite"))
				written[0] = (NdefMessage) args[1];
			return method.getReturnType() == boolean.class ? true : method.getReturnType() == int.class ? 0 : null;
		});
		Intent tagged = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(ShareService.ShareServiceInstance)).getIntent()).getSavedIntent();
		// the tag as the system hands it over (with the NFC service behind it, which a parcel copy would lose)
		Tag tag = NdefTag(null, service);
		tag.setConnectedTechnology(TagTechnology.NDEF); // Robolectric's connect() leaves this to the NFC stack
		if (onTop)
		{
			// an empty tag read before left an NFC window open; the dispatch is single-top, so the tag goes to it
			// (paused, given the new intent, resumed, as Android does)
			ActivityController<ShareViaNfcActivity> open = NfcRead(null);
			assertFalse(open.start().resume().get().isFinishing());
			assertTrue(open.pause().newIntent(new Intent(tagged).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume().get().isFinishing());
			return written[0];
		}
		ActivityController<ShareViaNfcActivity> write = Robolectric.buildActivity(ShareViaNfcActivity.class, tagged).create();
		write.get().setIntent(new Intent(tagged).putExtra(NfcAdapter.EXTRA_TAG, tag));
		assertTrue(write.start().resume().get().isFinishing());
		return written[0];
	}

	static int Row(ListView list, String start)
	{
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(list.getItemAtPosition(i)).startsWith(start))
				return i;
		return -1;
	}

	/**
	 * Robolectric's Wi-Fi joins a network on reconnect() but hands out 127.0.0.1 as 0x7f000001, byte-reversed from
	 * the order Android keeps DhcpInfo in, which WifiDirectClient reads (it would take it for 1.0.0.127, off this
	 * machine): here the gateway is handed out as Android does.
	 */
	@Implements(WifiManager.class)
	public static class GroupWifiManager extends ShadowWifiManager
	{
		@Implementation
		protected boolean reconnect()
		{
			boolean joined = super.reconnect();
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.gateway = ByteBuffer.wrap(InetAddress.getLoopbackAddress().getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
			setDhcpInfo(dhcp);
			return joined;
		}
	}

	@Test
	public void WifiDirectTurnsWifiOnWithoutWaitingAndAGroupNotCreatedIsNotTakenForConnected() throws Exception
	{
		SignedIn("direct-off@example.com");
		Running(false);
		WifiManager wifi = (WifiManager) ShareService.ShareServiceInstance.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		final ShareActivity window = Open(ReceiveJobsTest.NewNote("Direct"));

		// "Show More Options", then "Use Wifi-Direct": Wi-Fi is turned on, and as soon as it is, P2P is set up
		CheckBox box = (CheckBox) window.findViewById(R.id.useWifiDirectCheckBox);
		box.performClick();
		long asked = System.currentTimeMillis();
		box.performClick();
		final Intent p2pOn = new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				try
				{
					return !shadowOf(app).getReceiversForIntent(p2pOn).isEmpty() && Field(window, "WDServer") != null;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});
		long took = System.currentTimeMillis() - asked;
		assertTrue("P2P set up " + took + " ms after the box was checked", took < 8000);
		assertTrue(wifi.isWifiEnabled());

		// the system reports P2P on, but it creates no group: the window gives up without the server having been connected
		WifiP2pManager p2p = (WifiP2pManager) ShareService.ShareServiceInstance.getSystemService(android.content.Context.WIFI_P2P_SERVICE);
		shadowOf(p2p).setNextActionFailure(WifiP2pManager.BUSY);
		WifiDirectServer server = (WifiDirectServer) Field(window, "WDServer");
		app.sendBroadcast(p2pOn);
		boolean connected = false;
		for (long end = System.currentTimeMillis() + 20000; Field(window, "WDServer") != null && System.currentTimeMillis() < end; )
		{
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			connected |= server.IsConnected;
			SyteRa.HelperTools.Sleep(20);
		}
		assertFalse(connected);
		Toasted("Failed to activate Wifi Direct");
	}

	@Test
	@org.robolectric.annotation.Config(shadows = GroupWifiManager.class)
	public void WifiDirectGroupCarriesTheFileToTheDeviceReadingItsCode() throws Exception
	{
		String account = SignedIn("direct-a@example.com");
		final UserSettings b = OtherDevice("direct-b@example.com");
		client.AddFriend("direct-a@example.com", PASSWORD, account, b.AccountID);
		Running(false); // the main window here stands for the other device's, where its transfer shows
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return ShareService.Provider.Friends.size() == 1;
			}
		});
		File local = new File(Config.GetNewTempFolder(), "direct.txt");
		Files.write(local.toPath(), "sent over the group".getBytes());
		SFile file = new SFile();
		file.FileName = "direct.txt";
		file.FileLength = local.length();
		file.setLocalFilePath(local.getPath());
		final ShareActivity window = Open(file);
		final ImageView code = (ImageView) window.findViewById(R.id.etSMID);
		final String first = Code(code);

		// "Show More Options", then "Use Wifi-Direct": the system reports P2P on, then the group this device owns
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		window.WifiDirectSocketPort = free.getLocalPort(); // a free port on this machine instead of the fixed one
		free.close();
		CheckBox box = (CheckBox) window.findViewById(R.id.useWifiDirectCheckBox);
		box.performClick();
		box.performClick();
		final Intent p2pOn = new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return !shadowOf(app).getReceiversForIntent(p2pOn).isEmpty();
			}
		});
		app.sendBroadcast(p2pOn);
		WifiP2pGroup group = new WifiP2pGroup();
		shadowOf(group).setNetworkName("DIRECT-xy-Phone");
		shadowOf(group).setPassphrase("p2p-secret");
		shadowOf(group).setIsGroupOwner(true);
		WifiP2pManager p2p = (WifiP2pManager) ShareService.ShareServiceInstance.getSystemService(android.content.Context.WIFI_P2P_SERVICE);
		shadowOf(p2p).setGroupInfo((WifiP2pManager.Channel) Field(Field(window, "WDServer"), "wifichannel"), group);
		app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				try
				{
					return !Code(code).equals(first);
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});

		// the code now carries what the other device's WifiDirectClient joins: the group and the listening port
		String shownCode = Code(code);
		D2DMessage shown = new com.google.gson.Gson().fromJson(BasicAES.decrypt(shownCode.substring(5), "YOUR_D2D_ENCRYPTION_KEY"), D2DMessage.class);
		assertEquals(D2DMessage.D2DMsgType.WifiDirect, shown.MsgType);
		assertEquals("DIRECT-xy-Phone", shown.Data.get("SSID"));
		assertEquals("p2p-secret", shown.Data.get("SSIDPassphrase"));
		assertEquals(String.valueOf(window.WifiDirectSocketPort), shown.Data.get("ListenPort"));

		// Send (to Bob): the group owner listens for the device that reads the code
		ListView friends = (ListView) window.findViewById(R.id.friendListView);
		friends.performItemClick(null, Row(friends, "Bob Ray"), 0);
		window.onOptionsItemSelected(new ActionMenuItem(window, 0, R.id.action_send_share, 0, 0, "Send"));
		final Object server = Field(window, "WDServer");
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				try
				{
					return Field(server, "welcomeSocket") != null;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});

		// Bob's device will join the group and connect to its gateway, the group owner: this machine and no other
		WifiManager wifi = (WifiManager) ShareService.ShareServiceInstance.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
		WifiConfiguration known = new WifiConfiguration();
		known.SSID = "\"DIRECT-xy-Phone\"";
		wifi.enableNetwork(wifi.addNetwork(known), true);
		wifi.reconnect();

		final ActivityController<ShareViaNfcActivity> read = NfcRead(shownCode);
		OnOtherDevice(b, window, new Runnable()
		{
			public void run()
			{
				read.start().resume();
			}
		});
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return Received() != null && shadowOf(window).getResultCode() == 12;
			}
		});
		assertEquals("sent over the group", new String(Files.readAllBytes(new File(Received().DownloadedFilePath).toPath())));
		assertNotEquals(local.getPath(), Received().DownloadedFilePath);
		assertEquals(12, shadowOf(window).getResultCode());
		boolean progress = false; // the transfer dialog (both devices here share the one AndroidTools keeps)
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			progress |= d instanceof WifiDirectDialog;
		assertTrue(progress);

		// sent again, to a device that takes the package's head and then drops out mid-file: not reported as sent
		Files.write(local.toPath(), new byte[16 << 20]); // the file has grown meanwhile
		window.onOptionsItemSelected(new ActionMenuItem(window, 0, R.id.action_send_share, 0, 0, "Send"));
		java.net.Socket reader = new java.net.Socket(InetAddress.getLoopbackAddress(), window.WifiDirectSocketPort);
		java.io.DataInputStream head = new java.io.DataInputStream(reader.getInputStream());
		byte[] length = new byte[4];
		head.readFully(length);
		head.readFully(new byte[HelperTools.GetIntFromByteArray(length)]);
		reader.setSoLinger(true, 0);
		reader.close();
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return "Failed to Send Message. Please Try Again.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("Failed to Send Message. Please Try Again.", ShadowToast.getTextOfLatestToast());

		// closing the window takes the group down and lets go of the P2P broadcasts
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, window, "performDestroy");
		WaitFor(new HelperCondition()
		{
			public boolean Check()
			{
				return shadowOf(app).getReceiversForIntent(p2pOn).isEmpty();
			}
		});
	}

	/** The file the other device took in over Wi-Fi Direct, once its notification is listed. */
	static SFile Received()
	{
		for (WaitingMessage m : new java.util.ArrayList<WaitingMessage>(Config.Settings.Notifications))
			if (m.AttachedSHObject instanceof SFile)
				return (SFile) m.AttachedSHObject;
		return null;
	}
}
