/*
 * Runs the background side of a device-to-device sharing client: a polling host listener feeds
 * LoadWaitingMessages. That method sorts each batch into notification syncs, replies, updates and
 * displayable shares, starts small downloads and raises tray notifications. Two endless threads
 * started by Initialize wake on the UpdateAccountData and CheckNotifications events to refresh
 * account, friend, device and site data and to re-poll messages. Files move through a storage
 * connector chosen by folder URL as numbered encrypted parts sized by CalculateFileChunkSize.
 * Parts download in parallel under a memory-based semaphore and upload under a single-permit one.
 * NFC payloads, Wi-Fi Direct socket transfers, address-book import and export, vCard parsing and
 * the legal dialogs share the same static connector map, download map and wake locks.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.AutoResetEvent;
import SyteRa.BasicAES;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.D2DMessage;
import SyteRa.D2DMessage.D2DMsgType;
import SyteRa.DeviceInfo;
import SyteRa.EmailAddressItem;
import SyteRa.FileTransferTracker;
import SyteRa.FileTransferTracker.FileOperation;
import SyteRa.FileTransferTracker.TransferStatus;
import SyteRa.FriendInfo;
import SyteRa.HelperTools;
import SyteRa.ICallbackTracker;
import SyteRa.IGenericEventHandler;
import SyteRa.IMobileStorageConnector;
import SyteRa.IReply;
import SyteRa.IReplyTracker;
import SyteRa.IReplyable;
import SyteRa.IStorageConnector;
import SyteRa.ITargetInfo;
import SyteRa.IUpdatable;
import SyteRa.Link;
import SyteRa.Location;
import SyteRa.Note;
import SyteRa.PendingShareRequest;
import SyteRa.RepositoryTypes;
import SyteRa.SFile;
import SyteRa.SWTools;
import SyteRa.ShareTargetInfo;
import SyteRa.ShareWiizClient;
import SyteRa.ShareableObject;
import SyteRa.Site;
import SyteRa.UserAccountSettings;
import SyteRa.WaitingMessage;
import SyteRa.WaitingMessage.MessageType;
import SyteRa.WifiDirectTransferTracker;
import SyteRa.WifiDirectTransferTracker.TransferOperation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.MySharesActivity;
import com.rendaza.sharewiiz.Activities.ShareActivity;
import com.rendaza.sharewiiz.Activities.TransfersActivity;
import com.rendaza.sharewiiz.Data.AndroidHostListener;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.SavedSHObject;
import com.rendaza.sharewiiz.Data.ShareTarget;
import com.rendaza.sharewiiz.Data.WifiDirectPackage;
import com.rendaza.sharewiiz.IUIEventHandler;
import com.rendaza.sharewiiz.NfcTransfer;
import com.rendaza.sharewiiz.QRCodeEncoder;
import com.rendaza.sharewiiz.WifiDirectClient;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

public class ServiceProvider implements IGenericEventHandler
{
	/**
	 * Default part size in bytes, used by CalculateFileChunkSize for files from 1,151,401 to
	 * 3,151,401 bytes; a 2,000,000-byte file therefore gets 20 parts of 100,000 bytes.
	 */
	private static final int DefaultFileChunkSize = 100000;
	private static final int UploadRetryCount = 3;
	/**
	 * Lazily built map from repository type to connector; GetStorageConnectors rebuilds it
	 * whenever it is null or empty, so a failed first fetch is retried on the next call.
	 */
	static HashMap<RepositoryTypes, IStorageConnector> SupportedStorageConnectors = null;	
	/**
	 * Fair single-permit semaphore that makes DeleteStorageFile calls run one at a time across
	 * threads.
	 */
	public static Semaphore StorageFileDeletionLock = new Semaphore(1, true); 

	/**
	 * Builds the map on first use from the connector info the server returns for the signed-in
	 * account: elements 0 and 1 configure the first connector, elements 2 and 3 the second, each
	 * stored under its own repository type. A failure in the call or a constructor is swallowed
	 * and the map keeps whatever was put before it. An empty map makes the next call try again,
	 * but a map holding only the first connector is returned as is.
	 */
	public static HashMap<RepositoryTypes, IStorageConnector> GetStorageConnectors()
	{
		if (SupportedStorageConnectors == null || SupportedStorageConnectors.size() == 0)
		{
			SupportedStorageConnectors = new HashMap<RepositoryTypes, IStorageConnector>();
			try
			{
				String[] RepoInfo = ShareService.Provider.host.GetClient().GetStorageConnectorInfo(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
				AndroidDropboxConnector Dbc = new AndroidDropboxConnector(RepoInfo[0], RepoInfo[1]);
				SupportedStorageConnectors.put(Dbc.getRepositoryType(), Dbc);
				
				AndroidShareWiizFileServer SWFS = new AndroidShareWiizFileServer(RepoInfo[2], RepoInfo[3]);
				SupportedStorageConnectors.put(SWFS.getRepositoryType(), SWFS);
			}
			catch (Exception e) { }
		}
		return SupportedStorageConnectors;
	}
	
	/**
	 * Returns the connector serving the given folder URL only if it implements the mobile
	 * interface; a lookup failure or a connector without that interface yields null.
	 * PartialDownload and UploadPart call this per part, and CheckUpdateAccountInfo treats a
	 * non-null result for an empty URL as the sign that storage is usable.
	 */
	public static IMobileStorageConnector GetStorage(String UniqueTempFolderUrl) 
	{
        IMobileStorageConnector selectedStorageConnector = null;
        try
        {
    		IStorageConnector ic = SWTools.FindStorageConnector(GetStorageConnectors(), UniqueTempFolderUrl); 
        	if (!(ic instanceof IMobileStorageConnector))
        	{
        		throw new Exception("Incompatible Connector");
        	}
        	selectedStorageConnector = (IMobileStorageConnector) ic;
        } 
        catch (Exception e) { }
        return selectedStorageConnector;
    }
	
	/**
	 * Must run before the provider is used. It sizes the thread limits, then starts the host
	 * listener with this object as its event handler, so OnEvent fires on new messages. It starts
	 * the two endless refresh threads, sets up NFC and the wake locks, and schedules the recurring
	 * service alarm.
	 */
	public void Initialize(Context SComponentContext)
	{
		// The limits only drop when the core count times 8 is below them; any count of one or more
		// gives at least 8, which is not below the defaults of 4 uploads and 8 downloads, so they
		// then stay unchanged.
		int processorCountOffset = (GetProcessorCoreCount() * 8);
		if (processorCountOffset < MaxDownloadThreadCount)
		{
			MaxDownloadThreadCount = processorCountOffset;
		}
		if (processorCountOffset < MaxUploadThreadCount)
		{
			MaxUploadThreadCount = processorCountOffset;
		}
		// The listener is built from the saved credentials and device ID, so Config.Settings must
		// already hold them; its poll interval is the refresh rate cast to int.
		host = new AndroidHostListener(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, Config.Settings.DeviceID);
		host.PollInterval = (int)Config.Settings.RefreshRate;
		host.AddMessageEventHandler(this); 
		host.StartListener();
		ShareService.ForceCheckNewMsgs();
		CheckInitializeStorageConnector();
		
		// Both worker threads start before the wake locks below are created; the wake-lock helpers
		// check for a null lock, so an early call from them does nothing.
		AccountDataUpdateThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
            	CheckUpdateAccountInfo();
            }
        });
        AccountDataUpdateThread.start();
		
        CheckNotificationsThread = new Thread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	CheckUpdateNotifications();
            }
        }); 
        CheckNotificationsThread.start();
		CheckInitializeNFC();
		
		// Partial wake locks keep the CPU running with the screen off; if creation fails the field
		// stays null and the hold and release helpers skip it.
		PowerManager pm = (PowerManager) ShareService.ShareServiceInstance.getSystemService(Context.POWER_SERVICE);
	    try
	    {
	    	TransferWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ShareWiiz Transfer WakeLock"); 
	    }
	    catch (Exception e) { }
	    
	    try
	    {
	    	WifiDirectWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ShareWiiz Wifi Direct WakeLock"); 
	    }
	    catch (Exception e) { }
	    
	    CheckValidateInitializeAlarm();
	}
	
	/**
	 * Registers an inexact repeating alarm that starts ShareService every half hour with the
	 * provider flag extra set to true. ELAPSED_REALTIME does not wake a sleeping device, so the
	 * alarm is delivered at its next wake. FLAG_CANCEL_CURRENT cancels an existing matching
	 * PendingIntent with the same request code, so after repeated Initialize calls only the newest
	 * one can fire. Any failure is ignored.
	 */
	private void CheckValidateInitializeAlarm()
	{		
		Intent intent = null;
		try
		{
			AlarmManager alarmManager = (AlarmManager) ShareService.ShareServiceInstance.getSystemService(Context.ALARM_SERVICE);
			intent = new Intent(ShareService.ShareServiceInstance.getApplicationContext() , ShareService.class);
			intent.setAction("com.rendaza.sharewiiz.ServiceComponents.ShareService"); 
			intent.putExtra("com.rendaza.sharewiiz.ServiceComponents.ShareService.initalizeprovider", true);
			
			// Every half hour
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, PendingIntent.getService(ShareService.ShareServiceInstance, 185891, intent,
	                PendingIntent.FLAG_CANCEL_CURRENT));
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * CheckUpdateAccountInfo replaces these three on every refresh pass and copies non-null
	 * results into the saved settings.
	 */
	public UserAccountSettings AccountInfo;
	public ArrayList<DeviceInfo> Devices = new ArrayList<DeviceInfo>();
	public ArrayList<FriendInfo> Friends = new ArrayList<FriendInfo>();

	/**
	 * Wakes CheckUpdateAccountInfo before RefreshRate elapses; TempIncreasePollingFrequency and
	 * friend invites received over NFC set it.
	 */
	public AutoResetEvent UpdateAccountData = new AutoResetEvent(true);
	/**
	 * Waited on by CheckUpdateNotifications between message polls; without a set() the loop wakes
	 * after RefreshRate.
	 */
	public AutoResetEvent CheckNotifications = new AutoResetEvent(false);
	private Thread AccountDataUpdateThread;
	private Thread CheckNotificationsThread;
	
	/**
	 * Created in Initialize; GetAllWaitingMessages drains its message queue, and its GetClient()
	 * is the server client used across this class.
	 */
	public AndroidHostListener host;
	public NfcTransfer NFCHost;
	
	public PowerManager.WakeLock TransferWakeLock;
	public PowerManager.WakeLock WifiDirectWakeLock;
	private Object WakelockLock = new Object(); 
	/**
	 * Acquires with a timeout in milliseconds and only when the lock is not already held, so a
	 * second transfer starting meanwhile does not extend it. DownloadFile and UploadFile pass file
	 * length over 1000, at least 30 and at most 30 minutes. All four helpers share one lock
	 * object, so a hold and a release cannot interleave.
	 */
	public void HoldWakeLock(int HoldTime)
	{
		try
		{
			synchronized (WakelockLock)
			{
				if (TransferWakeLock != null && !TransferWakeLock.isHeld())
				{
					TransferWakeLock.acquire(HoldTime); 
				}
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Releases only when held, so a call after the timeout expired, or a second call, does
	 * nothing.
	 */
	public void ReleaseWakeLock()
	{
		try
		{
			synchronized (WakelockLock)
			{
				if (TransferWakeLock != null && TransferWakeLock.isHeld())
				{
					TransferWakeLock.release();
				}
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Holds the Wi-Fi Direct lock for up to 4,200,000 ms, which is 70 minutes; with reference
	 * counting off, one release frees it whatever the number of acquires.
	 */
	public void HoldWifiDirectWakeLock()
	{
		try
		{
			synchronized (WakelockLock)
			{
				if (WifiDirectWakeLock != null && !WifiDirectWakeLock.isHeld())
				{		
					WifiDirectWakeLock.setReferenceCounted(false);
					WifiDirectWakeLock.acquire(4200000);
				}
			}
		}
		catch (Exception e) { }
	}
	
	public void ReleaseWifiDirectWakeLock()
	{
		try
		{
			synchronized (WakelockLock)
			{
				if (WifiDirectWakeLock != null && WifiDirectWakeLock.isHeld())
				{
					WifiDirectWakeLock.release();
				}
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Creates the NFC host once, only when the device reports NFC enabled; synchronizing on this
	 * keeps concurrent callers from creating two. A failed setup leaves the field null, so a later
	 * call tries again.
	 */
	public void CheckInitializeNFC()
	{
		synchronized (this)
		{
			if (NFCHost == null)
			{
				try
				{
					if(NfcTransfer.isNfcDeviceEnabled(ShareService.ShareServiceInstance))
					{
						NFCHost = new NfcTransfer(ShareService.ShareServiceInstance);
						NFCHost.initializeNfcTransfer(ShareActivity.class);
					}
				}
				catch (Exception e) 
				{
					NFCHost = null;
				}
			}
		}
	}
	
	/**
	 * The three steps share one try, so an exception from stopping the listener skips the two
	 * releases after it.
	 */
	public void Cleanup()
	{
		try
		{
			host.StopListener();
			ReleaseWakeLock();
			ReleaseWifiDirectWakeLock();
		}
		catch (Exception e) { }
	}
	
	/**
	 * True only when Google Play services reports SUCCESS; every other status gives false.
	 */
	public static boolean IsGooglePlayServicesAvailable(Context context)
	{
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) 
        {
            return true;
        }
        else
        {
        	return false;
        }
    }
	
	/**
	 * Shows the licence asset in a non-cancelable dialog. AcceptDeclineEvents[0] and [1] replace
	 * the default Accept and Decline actions; a null array, a shorter array or a null entry keeps
	 * the default for that button. The default Accept records acceptance and the current version
	 * name and saves settings; the default Decline uses KillAppOnClickListener. With
	 * ShowAcceptDecline false only an OK button that does nothing is shown.
	 */
	public static void ShowEULA(final Activity activity, boolean ShowAcceptDecline, final DialogInterface.OnClickListener[] AcceptDeclineEvents) 
	{
		String versionName = "";
		try
		{
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (Exception e) 
		{
			// The activity is asked to close, yet the dialog below is still built on it, with an
			// empty version in the title.
			Config.CloseActivity(activity);
		}
	    final String eulaTitle = "ShareWiiz v" + versionName; 

	    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle(eulaTitle);
	    builder.setCancelable(false);
	    // Returning true consumes every key; because the dialog is not cancelable, Home and Back
	    // dismissing it here are the only key exits.
	    builder.setOnKeyListener(new DialogInterface.OnKeyListener() { 
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
				}
				return true;
			}
		});
	    final WebView eulaWebView = new WebView(activity);  
	    // LOAD_NO_CACHE makes the web view read the asset afresh rather than from a cached copy.
	    eulaWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    eulaWebView.loadUrl("file:///android_asset/eula.htm");
	    builder.setView(eulaWebView);

	    if (ShowAcceptDecline)
	    {
	    	if (AcceptDeclineEvents != null && AcceptDeclineEvents.length > 0 && AcceptDeclineEvents[0] != null)
	    	{
	    		builder.setPositiveButton("Accept", AcceptDeclineEvents[0]);
	    	}
	    	else
	    	{
	    		// Copied into a final local so the anonymous listener can capture it.
	    		final String EulaVersion = versionName;
	    		builder.setPositiveButton("Accept", new DialogInterface.OnClickListener()
	    		{
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) 
	    			{
	    				Config.Settings.EulaAccepted = true;
	    				Config.Settings.LastVersionOpen = EulaVersion;
	    				Config.Save();
	    				dialog.dismiss();
	    			}
	    		});
	    	}
	    	if (AcceptDeclineEvents != null && AcceptDeclineEvents.length > 1 && AcceptDeclineEvents[1] != null)
	    	{
	    		builder.setNegativeButton("Decline", AcceptDeclineEvents[1]);
	    	}
	    	else
	    	{
	    		builder.setNegativeButton("Decline", new KillAppOnClickListener(activity));
	    	}
	    }
	    else
	    {
	    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int whichButton) 
	    		{
	    			//Do nothing!
	    		}
	    	});
	    }
	    builder.show();
	}
	
	/**
	 * Same layout as ShowEULA with a single OK button, showing the terms asset.
	 */
	public static void ShowTermsAndConditions(final Activity activity)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle("ShareWiiz Terms and Conditions");
	    builder.setCancelable(false);
	    builder.setOnKeyListener(new DialogInterface.OnKeyListener() { 
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
				}
				return true;
			}
		});
	    final WebView eulaWebView = new WebView(activity);  
	    eulaWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    eulaWebView.loadUrl("file:///android_asset/termsandconditions.htm");
	    builder.setView(eulaWebView);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		//Do nothing!
	    	}
	    });
	    builder.show();
	}
	
	/**
	 * Same as ShowTermsAndConditions, for the privacy policy asset.
	 */
	public static void ShowPrivacyPolicy(final Activity activity)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle("ShareWiiz Privacy Policy");
	    builder.setCancelable(false);
	    builder.setOnKeyListener(new DialogInterface.OnKeyListener() { 
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss();
				}
				return true;
			}
		});
	    final WebView eulaWebView = new WebView(activity);  
	    eulaWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    eulaWebView.loadUrl("file:///android_asset/privacypolicy.htm");
	    builder.setView(eulaWebView);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	{
	    		//Do nothing!
	    	}
	    });
	    builder.show();
	}
	
	public static void SetActivityTitle(Context context, ActionBar actionBar, String titleText)
	{
		// A color resource read as a string gives #AARRGGBB text; dropping three characters
		// removes '#' and the alpha digits and '#' is added back, so "#ff33aa00" becomes
		// "#33aa00".
		String col = "#" + context.getResources().getString(R.color.sharewiizgreen).substring(3);
		actionBar.setTitle(Html.fromHtml("<font color='" + col + "'>" + titleText + "</font>"));
	}
	
	private static void CheckInitializeStorageConnector()
	{
		Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run() 
            {
            	try
            	{
            		
            	}
            	catch (Exception e) { }
            }
        });
		thread.start();
	}
	
	/**
	 * Runs the close on the main activity's UI thread when that activity exists, otherwise on the
	 * calling thread; all failures are swallowed.
	 */
	private void CloseAllProgressDialogs()
	{
		try
		{
			if (MainActivity.MainActivityInstance != null)
			{
				MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
				{					
					@Override
					public void run() 
					{
						try
						{
							AndroidTools.CloseProgressDialog();
						}
						catch (Exception e) { }
						AndroidTools.CloseProgressDialog();
					}
				});
			}
			else
			{
				AndroidTools.CloseProgressDialog();
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Brings the main activity forward first, then shows the dialog on its UI thread when it
	 * exists, otherwise directly with the service context.
	 */
	private void ShowProgressDialog(final String DialogText)
	{
		try
		{
			ShareService.BringMainActivityToFront(ShareService.ShareServiceInstance, null);
			if (MainActivity.MainActivityInstance != null)
			{
				MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
				{					
					@Override
					public void run() 
					{
						AndroidTools.ShowProgressDialog(ShareService.ShareServiceInstance, DialogText, false, null);
					}
				});
			}
			else
			{
				AndroidTools.ShowProgressDialog(ShareService.ShareServiceInstance, DialogText, false, null);
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Receives one share over an open Wi-Fi Direct socket. The framing is a 4-byte length, then
	 * that many bytes of a serialized package whose "WaitingMessage" entry is JSON; for a file
	 * share the raw file bytes follow. An encrypted payload is decrypted with the "Password" entry
	 * of the D2D message and stored back as SharedObjectData before the object is loaded. Returns
	 * the message, or null after any error, which shows a "Transfer Error." toast.
	 */
	public WaitingMessage RetrieveViaWifiDirect(D2DMessage SourceMessage, WifiDirectClient TheClient, Socket S)
	{
		WaitingMessage LoadedMsg = null;
		InputStream is = null;
		Boolean Abort = false;
		try
		{
			is = S.getInputStream();
			AndroidTools.ShowWifiDirectDialog(MainActivity.MainActivityInstance, "Initiating Transfer...", false, null);
			// The 4-byte prefix gives the length of the body read next.
			byte[] LengthBuffer = HelperTools.BlockingRead(is, 4, Abort);
			int MsgLength = HelperTools.GetIntFromByteArray(LengthBuffer);
			Type msgType = new TypeToken<WifiDirectPackage>(){}.getType();
			byte[] Buffer = HelperTools.BlockingRead(is, MsgLength, Abort);
			WifiDirectPackage DeserializedObject = (WifiDirectPackage) HelperTools.DeserializeFromBinary(Buffer, msgType);
			
			Gson gson = new Gson();
			LoadedMsg = gson.fromJson(DeserializedObject.Data.get("WaitingMessage"), WaitingMessage.class);
			String LoadedData = "";
			if (LoadedMsg.GetAttachedContent().IsEncrypted())
			{
				LoadedData = BasicAES.decrypt(LoadedMsg.GetAttachedContent().Data, SourceMessage.Data.get("Password"));
			}
			else
			{
				LoadedData = LoadedMsg.GetAttachedContent().Data;
			}
			LoadedMsg.MessageContent.remove("SharedObjectData");
			LoadedMsg.MessageContent.put("SharedObjectData", LoadedData);
			ShareableObject o = LoadShareableObject(LoadedMsg, "");
			LoadedMsg.AttachedSHObject = o;
			
			if (o instanceof SFile)
			{
				WifiDirectTransferTracker wdt = new WifiDirectTransferTracker(o, TransferOperation.Receive);
				final SFile TheFile = (SFile) o;
				// Flag shared with the cancel listener, which runs on another thread; the listener
				// sets it once, so repeated cancels show the "Canceling Transfer..." dialog a
				// single time.
				final RBoolean TransferCanceled = new RBoolean();
				TransferCanceled.Value = false;
				AndroidTools.ShowWifiDirectDialog(MainActivity.MainActivityInstance, TheFile.FileName, null, TransferOperation.Receive, true, new DialogInterface.OnCancelListener()
				{					
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						if (!TransferCanceled.Value)
						{
							TransferCanceled.Value = true;
							AndroidTools.ShowProgressDialog(ShareService.ShareServiceInstance, "Canceling Transfer...", false, null);
						}
					}
				});
				// Each received file goes into a fresh temp folder from Config under its own file
				// name.
				TheFile.DownloadedFilePath = new File(Config.GetNewTempFolder(), TheFile.FileName).toString();
				FileOutputStream filesOut = new FileOutputStream(TheFile.DownloadedFilePath);
				long TotalBytesWritten = 0;
				long ProgressInterval = 0;
				long TotalBytes = 0;
		        TotalBytes  = TheFile.FileLength;
		        // Picks how many bytes pass between progress refreshes. The first three tests are
		        // separate ifs and each later match overwrites the earlier one, so any file of
		        // 104,857,600 bytes or more ends with a hundredth: 2,000,000,000 bytes passes all
		        // four and gets 20,000,000. Smaller files use a fiftieth, a thirty-seventh or a
		        // twenty-fifth by band, and anything under 26,214,400 bytes a tenth, so 10,000,000
		        // bytes refreshes about every 1,000,000.
		        if (TotalBytes >= 1048576000) // > 1000 megs
		        {
		        	ProgressInterval = TotalBytes / 400;
		        }
		        if (TotalBytes >= 524288000)
		        {
		        	ProgressInterval = TotalBytes / 200;
		        }
		        if (TotalBytes >= 262144000)
		        {
		        	ProgressInterval = TotalBytes / 125;
		        }
		        if (TotalBytes >= 104857600)
		        {
		        	ProgressInterval = TotalBytes / 100;
		        }
		        else if (TotalBytes >= 52428800)
		        {
		        	ProgressInterval = TotalBytes / 50;
		        }
		        else if (TotalBytes >= 39321600)
		        {
		        	ProgressInterval = TotalBytes / 37;
		        }
		        else if (TotalBytes >= 26214400) {
		        	ProgressInterval = TotalBytes / 25;
		        }
		        else 
		        {
		        	ProgressInterval = TotalBytes / 10;
		        }
		        
		        MainActivity.MainActivityInstance.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						AndroidTools.ShowWifiDirectDialog(MainActivity.MainActivityInstance, "", null, TransferOperation.Receive, true, null);
					}
				});
		        
				long CumulativeProgress = 0;
		        byte[] bytes;
		        // Reads blocks of up to 8192 bytes until the announced length is consumed; a
		        // 20,000-byte file reads 8192, 8192 and 3616.
		        int bytesremaining = (int) TheFile.FileLength;
			    while (bytesremaining > 0)
				{
			    	int bytestoread = 8192;
			    	if (bytesremaining < 8192)
			    	{
			    		bytestoread = bytesremaining;
			    	}
			        bytes = HelperTools.BlockingRead(is, bytestoread, Abort);
			        bytesremaining -= bytestoread;
			        TotalBytesWritten += (long)bytestoread;
			        wdt.SetTransferedLength(TotalBytesWritten);
			        
		        	CumulativeProgress += bytestoread;
					// Progress is pushed once the bytes since the last refresh exceed the
					// interval, and on the final block.
					if (CumulativeProgress > ProgressInterval || TotalBytesWritten == TotalBytes)
					{
						AndroidTools.ShowWifiDirectDialog(MainActivity.MainActivityInstance, "", wdt, TransferOperation.Receive, true, null);
						CumulativeProgress = 0;
					}
			        filesOut.write(bytes);
			        filesOut.flush();
			        if (TotalBytesWritten >= TheFile.FileLength)
					{
						break;
					}
					// The cancel flag is checked only after the current block is written and
					// flushed, so the partial file stays on disk when the loop ends early.
					if (TransferCanceled.Value)
					{
						AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, "Transfer canceled.", Toast.LENGTH_LONG);
						break;
					}
				}
			    MainActivity.MainActivityInstance.runOnUiThread(new Runnable() {
					
					@Override
					public void run() 
					{
						AndroidTools.CloseProgressDialog();
					}
				});
			    filesOut.close();
			    // The completion dialog appears only when the loop finished without a cancel.
			    if (!TransferCanceled.Value)
				{
			    	MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
			    	{
			            public void run() 
			            {
			                AndroidTools.ShowWifiDirectDialog(MainActivity.MainActivityInstance, "Transfer Completed.", null, null, true, null);
			            }
			        });
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a malformed frame or a decryption error, lands here; the null
			// return makes HandleReceivedWifiDirectMsg store nothing.
			MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
        	{
                public void run() 
                {
        			AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, "Transfer Error.", Toast.LENGTH_LONG);
                }
        	});
			LoadedMsg = null;
		}
		try
		{
			if (is != null)
			{
				is.close();
			}
			is.close();
		}
		catch (Exception e) { }
		// Clears any dialog still open, on the UI thread.
		MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
    	{
            public void run() 
            {
            	CloseAllProgressDialogs();
            }
        });
		return LoadedMsg;
	}
	
	/**
	 * Handles a Wi-Fi Direct offer received over NFC. It holds the Wi-Fi Direct wake lock, reads
	 * the group SSID, passphrase and port from the message, connects, pulls the share with
	 * RetrieveViaWifiDirect and stores it as a notification. After the attempt the client is
	 * disconnected and cleaned up and the wake lock released. A missing or non-numeric port fails
	 * the parse and takes the "Connection failed." path.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	final void HandleReceivedWifiDirectMsg(D2DMessage msg)
	{
		try
		{
			HoldWifiDirectWakeLock();
		}
		catch (Exception e) { }
		WifiDirectClient Wdc = null;
		try
		{
			String SSID = msg.Data.get("SSID");
			String Password = msg.Data.get("SSIDPassphrase");
			int Port = Integer.parseInt(msg.Data.get("ListenPort"));
			int Wait = 2000;
			// Waits up to 2000 ms in 50 ms steps, 40 checks, for the main activity, because the
			// dialogs below are shown on it; if it never appears the code goes on anyway.
			while (MainActivity.MainActivityInstance == null && Wait > 0)
			{
				Thread.sleep(50);
				Wait -= 50;
			}
			if (MainActivity.MainActivityInstance != null)
			{
				MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						AndroidTools.CloseProgressDialog();
					}
				});
			}
			AndroidTools.ShowWifiDirectDialog(MainActivity.MainActivityInstance, "Connecting...", false, null);
			Wdc = new WifiDirectClient(ShareService.ShareServiceInstance, SSID, Password);
			Socket S = Wdc.Connect(Port);
			if (S != null)
			{
				WaitingMessage LoadedMsg = RetrieveViaWifiDirect(msg, Wdc, S);
				if (LoadedMsg != null)
				{
					// The message is saved as a notification directly; the list is then emptied,
					// so LoadWaitingMessages does not add it again and the registered handlers are
					// called with an empty list.
					ArrayList<WaitingMessage> NewList = new ArrayList<WaitingMessage>();
					NewList.add(LoadedMsg);
					Config.addNotificationMsgs(NewList);
					NewList.clear();
					LoadWaitingMessages(NewList);
				}
			}
		}
		catch (Exception e) 
		{
			AndroidTools.ShowToastMsg(MainActivity.MainActivityInstance, "Connection failed.", Toast.LENGTH_LONG);
			HelperTools.Sleep(500);
		}
		if (Wdc != null)
		{
			try
			{
				Wdc.Disconnect();
				Wdc.Cleanup();
			}
			catch (Exception e) { }
		}
		try
		{
			if (MainActivity.MainActivityInstance != null)
			{
				MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						AndroidTools.CloseProgressDialog();
					}
				});
			}
		}
		catch (Exception e) { }
		ReleaseWifiDirectWakeLock();
	}
	
	/**
	 * Encodes the text as a QR code bitmap of the given dimension; returns null when encoding
	 * fails.
	 */
	public static Bitmap CreateBarcodeIdentifier(String ContentToEncode, int DimensionSize)
	{
		Bitmap Barcode = null;
    	QRCodeEncoder QE = new QRCodeEncoder(ContentToEncode, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), DimensionSize);
    	try 
    	{
    		Barcode = QE.encodeAsBitmap();
    	} 
    	catch (WriterException e) { }
		return Barcode;
	}
	
	/**
	 * The URI's last path segment must be the contact ID, which CreateContact parses.
	 */
	public Contact GetContact(Uri ThePhoneOrContactUri, ContentResolver CR)
	{
		return CreateContact(ThePhoneOrContactUri, CR);
	}
	
	/**
	 * Reads name, phones, emails, postal addresses and IM handles in five parallel threads. Each
	 * thread writes different fields of the shared Contact, and all five are joined before
	 * returning, so the result is complete when the call ends. A query that throws inside one
	 * thread ends only that thread; the other fields are still filled.
	 */
	public Contact CreateContact(Uri contactUri, ContentResolver cr) 
	{
		final long ContactID = ContentUris.parseId(contactUri);
		final ContentResolver Resolver = cr;
		final Contact TheContact = new Contact(ContactID);
		Thread[] ListOfThreads = new Thread[5];
		
		ListOfThreads[0] = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				TheContact.setDisplayName(getContactName(null, Resolver, ContactID));
				FillNameFromContact(null, Resolver, ContactID, TheContact);
			}
		});
		ListOfThreads[0].start();
		
		ListOfThreads[1] = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				TheContact.PhoneNumbers = getListOfPhoneNumbers(null, Resolver, ContactID);
			}
		});
		ListOfThreads[1].start();
		
		ListOfThreads[2] = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				TheContact.Emails = getListOfEmails(null, Resolver, ContactID);
			}
		});
		ListOfThreads[2].start();
		
		ListOfThreads[3] = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				TheContact.Addresses = getListOfAddresses(null, Resolver, ContactID);
			}
		});
		ListOfThreads[3].start();
		
		ListOfThreads[4] = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				TheContact.IMs = getListOfIMs(null, Resolver, ContactID);
			}
		});
		ListOfThreads[4].start();
		
		for (Thread thr : ListOfThreads)
		{
			try
			{
				thr.join();
			}
			catch (Exception e) { }
		}
		
		return TheContact;
	}
	
	/**
	 * Takes the display name from the first phone row of the contact, so a contact with no phone
	 * number gets an empty name.
	 */
	final String getContactName(final Cursor cursor, ContentResolver cr, long contactId) 
	{
	   	try
	   	{
		    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		              new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		    if (phones.moveToFirst()) 
		    {
		        return phones.getString(0);
		    }
	   	}
	   	catch (Exception e) { }
		return "";
	}
	
	/**
	 * Queries the contact's data rows of the structured-name MIME type, whose DATA2 and DATA3
	 * columns hold given and family name; when several name rows exist, the last one read wins.
	 */
	final void FillNameFromContact(final Cursor cursor, ContentResolver cr, long contactId, Contact ContactToFill) 
	{
	   	try
	   	{
			Uri Lookupuri = ContactsContract.Contacts.CONTENT_URI;
			Uri uri = ContentUris.withAppendedId(Lookupuri, contactId);       
			uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
			String Mime = "vnd.android.cursor.item/name";
			String Selection  = "mimetype=?";
			Cursor c = cr.query(uri, null, Selection, new String[] {Mime}, null);
			
			String FirstName = "";
			String LastName = "";
			while ( c.moveToNext() ) 
			{
				FirstName = c.getString(c.getColumnIndex(Data.DATA2));
				LastName = c.getString(c.getColumnIndex(Data.DATA3));
				ContactToFill.FirstName = FirstName;
				ContactToFill.LastName = LastName;
			}
			c.close();
	   	}
	   	catch (Exception e) { }
	}
	
	/**
	 * Collects IM handles keyed by handle, so duplicates collapse. The DATA2 value is parsed as an
	 * int and mapped through the IM table; a value with no branch is kept as its number in text. A
	 * null DATA2 makes parseInt throw, which ends the loop and returns the entries read so far.
	 */
	final HashMap<String, String> getListOfIMs(final Cursor cursor, ContentResolver cr, long contactId) 
	{
		HashMap<String, String> Result = new HashMap<String, String>();
	   	try
	   	{
			String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String nameItemType = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE;
			String[] params = new String[] {String.valueOf(contactId), nameItemType};
			
			Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
			
			if(c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					String IMAddress = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA1));
					String IMAddrType = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA2));
					Result.put(IMAddress, GetStringFromAndroidInfoType("IM", Integer.parseInt(IMAddrType)));
				}	
			}
	   	}
	   	catch (Exception e) { }
	   	return Result;
	}
	
	/**
	 * Collects non-empty addresses keyed by address with their type label; there is no try here,
	 * so a failing query throws to the caller, which in CreateContact ends only the email thread.
	 */
	final HashMap<String, String> getListOfEmails(final Cursor cursor, ContentResolver cr, long contactId) 
	{
		HashMap<String, String> Result = new HashMap<String, String>();
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI , //Uri to query
			    new String[]{ContactsContract.CommonDataKinds.Email.DATA1, ContactsContract.CommonDataKinds.Email.TYPE}, //Columns to return
			    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,        //Columns to filter by
			    null,             //Values to filter by
			    null);
			
			if(c.getCount() > 0)
			{
				while (c.moveToNext())
				{
					String EmailAddress = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
					String EmailAddrType = String.valueOf(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA2)));
					if (EmailAddress != null && !EmailAddress.equals(""))
				   	{
						if (EmailAddrType == null)
						{
							EmailAddrType = "3";
						}
						Result.put(EmailAddress, GetStringFromAndroidInfoType("Email", Integer.parseInt(EmailAddrType)));
				   	}
				}	
			}
			return Result;
	}
	
	/**
	 * Same pattern as getListOfEmails; a number listed twice keeps the label of the last row read.
	 */
	final HashMap<String, String> getListOfPhoneNumbers(final Cursor cursor, ContentResolver cr, long contactId) 
	{
		HashMap<String, String> Result = new HashMap<String, String>();
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI , //Uri to query
            new String[]{ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.TYPE}, //Columns to return
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,        //Columns to filter by
            null,             //Values to filter by
            null);
		
		if(c.getCount() > 0)
		{
			while (c.moveToNext())
			{
				String PhoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
				String PhoneType = String.valueOf(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2)));
				if (PhoneNumber != null && !PhoneNumber.equals(""))
				{
					if (PhoneType == null)
					{
						PhoneType = "7";
					}
					Result.put(PhoneNumber, GetStringFromAndroidInfoType("Phone", Integer.parseInt(PhoneType)));
				}
			}	
		}
		return Result;	
	}
	
	/**
	 * Lists every non-empty email address in the address book for CheckUpdateEmailAddresses. Rows
	 * whose display name has no '@' sort first, then by display name, then by address ignoring
	 * case, so entries saved under a bare address come last. Duplicates are dropped by
	 * EmailAddressItem equality.
	 */
	public ArrayList<EmailAddressItem> GetAllContactsEmails() 
	{
		ArrayList<EmailAddressItem> names = new ArrayList<EmailAddressItem>();
		ContentResolver cr = ShareService.ShareServiceInstance.getContentResolver();
		String[] projection = new String[] 
		{
		    ContactsContract.CommonDataKinds.Email._ID,
		    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
		    ContactsContract.CommonDataKinds.Email.PHOTO_ID,
		    ContactsContract.CommonDataKinds.Email.DATA1,
		    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
		};
		String selection = ContactsContract.CommonDataKinds.Email.DATA1 + " NOT LIKE ''";
		String[] selectionArgs = null;
		Cursor c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArgs, "CASE WHEN display_name NOT LIKE '%@%' THEN 1 ELSE 2 END, display_name, data1 COLLATE NOCASE");
		if (c.moveToFirst()) 
		{
		    do 
		    {
		         String emlName = c.getString(1);
		         String emlAddress = c.getString(3);
		         EmailAddressItem NewEmailItem = new EmailAddressItem(emlName, emlAddress);
		         if (!names.contains(NewEmailItem))
		         {
		        	 names.add(NewEmailItem);
		         }
		    } while (c.moveToNext());
		}
		c.close();
		return names;
	}
	
	/**
	 * The projection order fixes the indexes read below: 0 street, 1 city, 2 region, 3 postcode, 4
	 * country, 5 type.
	 */
	final ArrayList<SyteRa.Address> getListOfAddresses(final Cursor cursor, ContentResolver cr, long contactId) 
	{
		ArrayList<SyteRa.Address> Result = new ArrayList<SyteRa.Address>();
		
		String[] projection = new String[] {
				StructuredPostal.STREET,
				StructuredPostal.CITY,
				StructuredPostal.REGION,
				StructuredPostal.POSTCODE,
				StructuredPostal.COUNTRY,
				StructuredPostal.TYPE,
		};
		Cursor c =cr.query(StructuredPostal.CONTENT_URI, projection, StructuredPostal.CONTACT_ID + " = " + contactId, null, null);
		if(c.getCount() > 0)
		{
			while (c.moveToNext())
			{	
				SyteRa.Address addObj = new SyteRa.Address();
				addObj.StreetAddress = c.getString(0);
				addObj.City = c.getString(1);
				addObj.State = c.getString(2);
				addObj.ZipCode = c.getString(3);
				addObj.Country = c.getString(4);
				addObj.Type = GetStringFromAndroidInfoType("Address", c.getInt(5));
				Result.add(addObj);
			}
		}
		return Result;
	}
		
	/**
	 * Shows the dialog on the calling thread, then saves each contact on a background thread and
	 * closes the dialog when all are done; a failing contact shows a toast and the loop continues
	 * with the next.
	 */
	public static void SaveContactsToAddressBook(final Activity activity, final ArrayList<Contact> ThePeople)
	{
		AndroidTools.ShowProgressDialog(activity, "Saving Contacts...", false, null);
		(new Thread(new Runnable()
		{
			public void run()
			{
				for (Contact P : ThePeople)
				{
					SaveContactToPhone(activity, P);
				}
				AndroidTools.CloseProgressDialog();
			}
		})).start();
	}
	
	public static void SaveContactsToAddressBook(final Activity activity, final ContactList ThePeople)
	{
		SaveContactsToAddressBook(activity, ThePeople.Contacts);
	}
	
	/**
	 * Inserts a raw contact, then one data row per phone, email, address and IM tied to the new
	 * raw contact ID, then the name rows. Labels go back to platform type codes through
	 * GetAndroidInfoType, so an unknown label is stored as -1. An exception stops the remaining
	 * inserts, keeps the rows already written and shows the exception text in a toast.
	 */
	static void SaveContactToPhone(Context context, Contact ThePerson) 
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.DISPLAY_NAME, ThePerson.getDisplayName());
			Uri rawContactUri = context.getContentResolver().insert(
		            RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			GetContactId(context, rawContactId);
			
			for (Map.Entry<String, String> PhoneNum : ThePerson.PhoneNumbers.entrySet()) 
			{
				values.clear();
			    values.put(Phone.NUMBER, PhoneNum.getKey());
			    values.put(Phone.TYPE, GetAndroidInfoType("Phone", PhoneNum.getValue()));
			    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    context.getContentResolver().insert(Data.CONTENT_URI, values);
			}
			
			for (Map.Entry<String, String> EmailEntry : ThePerson.Emails.entrySet()) 
			{
				values.clear();
				// API levels above 10 write Email.ADDRESS, older ones Email.DATA.
				if (Build.VERSION.SDK_INT > 10)
			    {
			    	values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, EmailEntry.getKey());
			    }
			    else
			    {
			    	values.put(ContactsContract.CommonDataKinds.Email.DATA, EmailEntry.getKey());
			    }
			    values.put(ContactsContract.CommonDataKinds.Email.TYPE, GetAndroidInfoType("Email", EmailEntry.getValue()));
			    values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    context.getContentResolver().insert(Data.CONTENT_URI, values);
			}
			
			for (SyteRa.Address Addr : ThePerson.Addresses)
			{
				values.clear();
				values.put(StructuredPostal.STREET, Addr.StreetAddress);
				values.put(StructuredPostal.CITY, Addr.City);
				values.put(StructuredPostal.REGION, Addr.State);
				values.put(StructuredPostal.COUNTRY, Addr.Country);
				values.put(StructuredPostal.POSTCODE, Addr.ZipCode);
				values.put(StructuredPostal.TYPE, GetAndroidInfoType("Address", Addr.Type));
				values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    context.getContentResolver().insert(Data.CONTENT_URI, values);
			}
			
			for (Map.Entry<String, String> im : ThePerson.IMs.entrySet())
			{
				values.clear();
				values.put(Im.DATA1, im.getKey());
				// The handle is stored with the generic OTHER type, and the contact's label
				// becomes the protocol code instead.
				values.put(Im.TYPE, Im.TYPE_OTHER);
				values.put(Im.PROTOCOL, GetAndroidInfoType("IM", im.getValue()));
				values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			    values.put(Data.RAW_CONTACT_ID, rawContactId);
			    context.getContentResolver().insert(Data.CONTENT_URI, values);
			}
			
			values.clear();
			values.put(Data.MIMETYPE, Data.CONTENT_TYPE);
			values.put(StructuredName.DISPLAY_NAME, ThePerson.getDisplayName());
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			context.getContentResolver().insert(Data.CONTENT_URI, values);
			
			// The structured-name row carries the display name of the new contact.
			values.clear();
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, ThePerson.getDisplayName());
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		catch (Exception e)
		{
			AndroidTools.ShowToastMsg(context, e.toString(), Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * Maps a category ("phone", "email", "address" or "im", in any case) and a label to a platform
	 * type code. The label is trimmed and upper-cased, so ("Phone", " mobile ") gives TYPE_MOBILE,
	 * and IM "OTHER" maps to the custom protocol. An unknown category or label returns -1; a null
	 * label throws.
	 */
	private static int GetAndroidInfoType(String Type, String TypeValue)
	{
		String lType = Type.toLowerCase().trim();
		TypeValue = TypeValue.toUpperCase().trim();
		
		if (lType.equals("phone"))
		{
			if (TypeValue.equals("MOBILE"))
			{
				return Phone.TYPE_MOBILE;
			}
			else if (TypeValue.equals("WORK"))
			{
				return Phone.TYPE_WORK;
			}
			else if (TypeValue.equals("HOME"))
			{
				return Phone.TYPE_HOME;
			}
			else if (TypeValue.equals("MAIN"))
			{
				return Phone.TYPE_MAIN;
			}
			else if (TypeValue.equals("WORK FAX"))
			{
				return Phone.TYPE_FAX_WORK;
			}
			else if (TypeValue.equals("HOME FAX"))
			{
				return Phone.TYPE_FAX_HOME;
			}
			else if (TypeValue.equals("PAGER"))
			{
				return Phone.TYPE_PAGER;
			}
			else if (TypeValue.equals("OTHER"))
			{
				return Phone.TYPE_OTHER;
			}
		}
		else if (lType.equals("email"))
		{
			if (TypeValue.equals("HOME"))
			{
				return ContactsContract.CommonDataKinds.Email.TYPE_HOME;
			}
			else if (TypeValue.equals("WORK"))
			{
				return ContactsContract.CommonDataKinds.Email.TYPE_WORK;
			}
			else if (TypeValue.equals("OTHER"))
			{
				return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
			}
		}
		else if (lType.equals("address"))
		{
			if (TypeValue.equals("HOME"))
			{
				return StructuredPostal.TYPE_HOME;
			}
			else if (TypeValue.equals("WORK"))
			{
				return StructuredPostal.TYPE_WORK;
			}
			else if (TypeValue.equals("OTHER"))
			{
				return StructuredPostal.TYPE_OTHER;
			}
		}
		else if (lType.equals("im"))
		{
			if (TypeValue.equals("AIM"))
			{
				return Im.PROTOCOL_AIM;
			}
			else if (TypeValue.equals("WINDOWS LIVE"))
			{
				return Im.PROTOCOL_MSN;
			}
			else if (TypeValue.equals("YAHOO"))
			{
				return Im.PROTOCOL_YAHOO;
			}
			else if (TypeValue.equals("SKYPE"))
			{
				return Im.PROTOCOL_SKYPE;
			}
			else if (TypeValue.equals("QQ"))
			{
				return Im.PROTOCOL_QQ;
			}
			else if (TypeValue.equals("GOOGLE TALK"))
			{
				return Im.PROTOCOL_GOOGLE_TALK;
			}
			else if (TypeValue.equals("ICQ"))
			{
				return Im.PROTOCOL_ICQ;
			}
			else if (TypeValue.equals("JABBER"))
			{
				return Im.PROTOCOL_JABBER;
			}
			else if (TypeValue.equals("OTHER"))
			{
				return Im.PROTOCOL_CUSTOM;
			}
		}
		return -1; //Other
	}
	
	/**
	 * Reverse of GetAndroidInfoType with the same upper-case labels, so a round trip returns the
	 * original code. A code with no branch comes back as its decimal text: phone TYPE_CAR, 9,
	 * gives "9", which maps back to -1.
	 */
	private static String GetStringFromAndroidInfoType(String Type, int TypeValue)
	{
		String lType = Type.toLowerCase().trim();
		
		if (lType.equals("phone"))
		{
			if (TypeValue == Phone.TYPE_MOBILE)
			{
				return "MOBILE";
			}
			else if (TypeValue == Phone.TYPE_WORK)
			{
				return "WORK";
			}
			else if (TypeValue == Phone.TYPE_HOME)
			{
				return "HOME";
			}
			else if (TypeValue == Phone.TYPE_MAIN)
			{
				return "MAIN";
			}
			else if (TypeValue == Phone.TYPE_FAX_WORK)
			{
				return "WORK FAX";
			}
			else if (TypeValue == Phone.TYPE_FAX_HOME)
			{
				return "HOME FAX";
			}
			else if (TypeValue == Phone.TYPE_PAGER)
			{
				return "PAGER";
			}
			else if (TypeValue == Phone.TYPE_OTHER)
			{
				return "OTHER";
			}
		}
		else if (lType.equals("email"))
		{
			if (TypeValue == ContactsContract.CommonDataKinds.Email.TYPE_HOME)
			{
				return "HOME";
			}
			else if (TypeValue == ContactsContract.CommonDataKinds.Email.TYPE_WORK)
			{
				return "WORK";
			}
			else if (TypeValue == ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
			{
				return "OTHER";
			}
		}
		else if (lType.equals("address"))
		{
			if (TypeValue == StructuredPostal.TYPE_HOME)
			{
				return "HOME";
			}
			else if (TypeValue == StructuredPostal.TYPE_WORK)
			{
				return "WORK";
			}
			else if (TypeValue == StructuredPostal.TYPE_OTHER)
			{
				return "OTHER";
			}
		}
		else if (lType.equals("im"))
		{
			if (TypeValue == Im.PROTOCOL_AIM)
			{
				return "AIM";
			}
			else if (TypeValue == Im.PROTOCOL_MSN)
			{
				return "WINDOWS LIVE";
			}
			else if (TypeValue == Im.PROTOCOL_YAHOO)
			{
				return "YAHOO";
			}
			else if (TypeValue == Im.PROTOCOL_SKYPE)
			{
				return "SKYPE";
			}
			else if (TypeValue == Im.PROTOCOL_QQ)
			{
				return "QQ";
			}
			else if (TypeValue == Im.PROTOCOL_GOOGLE_TALK)
			{
				return "GOOGLE TALK";
			}
			else if (TypeValue == Im.PROTOCOL_ICQ)
			{
				return "ICQ";
			}
			else if (TypeValue == Im.PROTOCOL_JABBER)
			{
				return "JABBER";
			}
			else if (TypeValue == Im.PROTOCOL_CUSTOM)
			{
				return "OTHER";
			}
		}
		return String.valueOf(TypeValue);
	}
	
	/**
	 * Returns the aggregate contact ID for a raw contact ID, or -1 when no row matches or the
	 * query fails; the cursor is closed in every case.
	 */
	private static long GetContactId(Context context, long RawContactID) 
	{
	    Cursor cursor = null;
	    try
	    {
	        cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
	        		new String[] { RawContacts.CONTACT_ID },
	        		RawContacts._ID + "=" + RawContactID, null, null);
	        if (cursor.moveToFirst()) 
	        {
	            // Uses the first matching row only
	            return cursor.getLong(cursor.getColumnIndex(RawContacts.CONTACT_ID));
	        }
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	    	if (cursor != null)
	    	{
	    		cursor.close();
	    	}
	    }
	    return -1L;
	}
	
	/**
	 * Builds the site list from two sources. Each site beacon ID from the server is resolved to
	 * its beacon message and kept only if the payload loads as a Site; an error stops the scan but
	 * keeps sites already found. Saved passwords are applied by beacon ID. Sites in the saved
	 * MySites list owned by another account are then appended, and because CheckUpdateAccountInfo
	 * writes the result back to MySites they carry over between refreshes.
	 */
	public static ArrayList<Site> GetAllUserSites()
	{
		ArrayList<Site> Result = new ArrayList<Site>();
		try
		{
			Map<String, ?> Beacons = ShareService.Provider.host.GetClient().GetAllSiteBeaconIDs(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
			for (String S : Beacons.keySet())
			{
				WaitingMessage WM = ShareService.Provider.host.GetClient().GetShareBeaconMessage(S);
				ShareableObject LoadedObject = ShareableObject.Load(WM.GetAttachedContent().Data);
				if (!(LoadedObject instanceof Site))
				{
					continue;
				}
				Result.add((Site) LoadedObject);
			}
		}
		catch (Exception e) 
		{
		}
		for (Site si : Result)
		{
			try
			{
				if (Config.SavedSitePasswords.containsKey(si.SiteBeaconID))
				{
					si.SitePassword = Config.SavedSitePasswords.get(si.SiteBeaconID);
				}
			}
			catch (Exception e) { }
		}
		if (Config.Settings != null && Config.Settings.MySites != null)
		{
			for (Site S : Config.Settings.MySites)
			{
				if (!HelperTools.IsNullOrWhiteSpace(S.SiteOwnerAccountID) && !(S.SiteOwnerAccountID.equals(Config.Settings.AccountID)))
				{
					Result.add(S);
				}
			}
		}
		return Result;
	}
	
	/**
	 * Re-sends callback-tracker shares, drains every queued host message, then processes them as
	 * one batch.
	 */
	public void LoadWaitingMessages()
	{
		UpdateICallbackTrackerObjects();	
		ArrayList<WaitingMessage> WaitingMsgs = GetAllWaitingMessages();
		LoadWaitingMessages(WaitingMsgs);
	}
	
	/**
	 * Processes a batch in place, changing the caller's list. Completion and sync messages are
	 * consumed first, and a batch that only synced redraws the tray. Each remaining message is
	 * paired with a D2D record stored by OnNFCReceive and its object loaded. Replies and updates
	 * go to saved objects and leave the batch. The rest become notifications, go to every handler
	 * and the tray, while paired messages are opened on a separate thread.
	 */
	public void LoadWaitingMessages(ArrayList<WaitingMessage> WaitingMsgs)
	{
		ArrayList<String> NotificationIdentifiersToRemove = new ArrayList<String>();
		ArrayList<WaitingMessage> CopyWaitingMsgs = new ArrayList<WaitingMessage>(WaitingMsgs);
		for (WaitingMessage WM : CopyWaitingMsgs)
		{
			// Completion messages are consumed without further effect.
			if (WM.GetMessageType() == MessageType.ShareRequestCompleted)
			{
				try
				{
					if (WM.MessageContent.containsKey("RequestID"))
					{
						WM.MessageContent.get("RequestID").trim();
					}
				}
				catch (Exception e) { }
				WaitingMsgs.remove(WM);
			}
			else if (WM.GetMessageType() == MessageType.NotificationSync)
			{
				try
				{
					// A sync message names the share ID of a notification to drop: it is removed
					// from the saved list, remembered for the tray refresh, and removed from this
					// batch too. When several entries share the ID, the last one found in each
					// loop is the one removed.
					if (WM.MessageContent.containsKey("NotificationShareID"))
					{
						WaitingMessage NotificationToRemove = null;
						String OriginalShareID = WM.MessageContent.get("NotificationShareID").trim();
						for (WaitingMessage WT :  Config.Settings.Notifications)
						{
							if (WT.getShareID().equals(OriginalShareID))
							{
								NotificationToRemove = WT;
							}
						}
						if (NotificationToRemove != null)
						{
							Config.removeNotificationMsg(NotificationToRemove, true);
							NotificationIdentifiersToRemove.add(NotificationToRemove.getShareID());
						}
	
						for (WaitingMessage WT : WaitingMsgs)
						{
							if (WT.getShareID().equals(OriginalShareID))
							{
								NotificationToRemove = WT;
							}
						}
						if (NotificationToRemove != null)
						{
							WaitingMsgs.remove(NotificationToRemove);
						}
					}
				}
				catch (Exception e) { }
				WaitingMsgs.remove(WM);
			}
		}
		// A batch that only removed notifications refreshes the tray with those still shown
		if (WaitingMsgs.size() == 0 && NotificationIdentifiersToRemove.size() > 0)
		{
			// Redraws the tray from the previously shown IDs minus those just synced, using the
			// saved notifications that carry them.
			ArrayList<WaitingMessage> AlreadyDisplayedMsgs = new ArrayList<WaitingMessage>();
			for (String f : NotificationIdentifiersToRemove)
			{
				if (LastDisplayedWMIDs.contains(f))
				{
					LastDisplayedWMIDs.remove(f);
				}
			}
			for (String s : LastDisplayedWMIDs)
			{
				for (WaitingMessage wx : Config.Settings.Notifications)
				{
					if (wx.getShareID().equals(s))
					{
						AlreadyDisplayedMsgs.add(wx);
					}
				}
			}
			ShowUpdateAndroidNotifications(AlreadyDisplayedMsgs);
		}
		
		// Final so the background thread started below can read it.
		final ArrayList<WaitingMessage> DisplayableMsgs = new ArrayList<WaitingMessage>();
		CopyWaitingMsgs = new ArrayList<WaitingMessage>(WaitingMsgs);
		for (WaitingMessage WaitingM : CopyWaitingMsgs)
		{
			String RequestID = "";
			
			if (WaitingM.MessageContent.containsKey("OriginalRequestID"))
			{
				RequestID = WaitingM.MessageContent.get("OriginalRequestID");
			}
			
			// The record is looked up by OriginalRequestID, or an empty string when the message
			// has none; OnNFCReceive stores such records under the incoming RequestID, and the
			// record's EncryptionKey decrypts the payload.
			D2DMessage Dm = Config.PullD2DMessage(RequestID);
			if (Dm != null)
			{
				DisplayableMsgs.add(WaitingM);
				if (WaitingM.GetMessageType() == MessageType.ShareRequestData)
				{
					// Paired messages are later opened by OnD2DMessageReceived; a file below
					// MaxFileAutoDownloadSize starts downloading right away.
					WaitingM.AttachedSHObject = LoadShareableObject(WaitingM, Dm.Data.get("EncryptionKey"));
					if (WaitingM.AttachedSHObject instanceof SFile)
					{
						SFile DownloadFile = (SFile) WaitingM.AttachedSHObject;
						if (DownloadFile.FileLength < Config.Settings.MaxFileAutoDownloadSize)
						{
							AsynchrnousDownload(WaitingM.AttachedSHObject);
						}
					}
				}
			}
			else
			{
				// Unpaired share data is loaded with no key, so encrypted content opens only when
				// it came from this account and the device secret applies; otherwise
				// AttachedSHObject stays null and the message skips the reply and update pass.
				if (WaitingM.GetMessageType() == MessageType.ShareRequestData)
				{	
					if (WaitingM.AttachedSHObject == null)
					{
						WaitingM.AttachedSHObject = LoadShareableObject(WaitingM, null);
					}
					
					if (WaitingM.AttachedSHObject != null)
					{
						if (WaitingM.AttachedSHObject instanceof SFile)
						{
							SFile DownloadFile = (SFile) WaitingM.AttachedSHObject;
							if ((DownloadFile.FileLength / 1000) < Config.Settings.MaxFileAutoDownloadSize)
							{
								AsynchrnousDownload(DownloadFile);
							}
						}							
					}
				}
			}
		}
		
		//Handle replies and updates...
		CopyWaitingMsgs = new ArrayList<WaitingMessage>(WaitingMsgs);
		for (WaitingMessage WaitingM : CopyWaitingMsgs)
		{
			if (WaitingM.AttachedSHObject != null)
			{
				if (WaitingM.AttachedSHObject instanceof IReplyable)
				{
					try
					{
						IReplyable ReplayableObject = (IReplyable) WaitingM.AttachedSHObject;
						// Objects asking for an automatic reply get one built with this account's
						// display name, sent as a basic share to the reply's target account and
						// device under a fresh request ID; a failure just skips the reply.
						boolean AutoReply = ReplayableObject.GetAutoReply();
						if (AutoReply)
						{
							IReply Reply = ReplayableObject.CreateAutoReply(ShareService.Provider.AccountInfo.DisplayName, Config.Settings.AccountID);
							if (Reply instanceof ShareableObject)
							{
								ShareableObject TempShareableObject = (ShareableObject) Reply;
								PendingShareRequest PendingRequest = new PendingShareRequest(UUID.randomUUID().toString(), TempShareableObject);
								ShareService.Provider.host.GetClient().GenericShareData(Config.Settings.Email, Config.Settings.Password, 
										PendingRequest.RequestID, Config.Settings.AccountID, Config.Settings.DeviceID, Reply.GetTargetAccountID(), 
										Reply.GetTargetDeviceID(), "BasicShare", PendingRequest.GetEncryptedData(""), 
										UUID.randomUUID().toString(), PendingRequest.UsedStorageDirs, null);
							}
						}
					}
					catch (Exception e) { }
				}
				// A reply goes to the first saved history tracker whose tracked object has the
				// reply's target identifier, and the history view is refreshed. The reply leaves
				// the batch even when nothing matches, so it never becomes a notification unless
				// an exception occurs first.
				if (WaitingM.AttachedSHObject instanceof IReply)
				{
					try
					{
						IReplyTracker TheReplyableObject = null;
						for (SavedSHObject SSO : Config.Settings.History)
						{
							if (SSO.AttachedItem instanceof IReplyTracker)
							{
								if (((IReplyTracker) SSO.AttachedItem).GetAttachedRelyableObject().getIdentifier().equals(((IReply)WaitingM.AttachedSHObject).getTargetIdentifier()))
								{
									TheReplyableObject = (IReplyTracker) SSO.AttachedItem;
									break;
								}
							}
						}
						if (TheReplyableObject != null)
						{
							TheReplyableObject.PostReply((IReply) WaitingM.AttachedSHObject);
							Config.SendActivityMsg(MySharesActivity.class, "RefreshHistoryListView", new Object[0]);
						}
						WaitingMsgs.remove(WaitingM);
					}
					catch (Exception e) 
					{
					}
				}
				else if (WaitingM.AttachedSHObject instanceof IUpdatable)
				{
					// An update is looked up in history, then among saved notifications, by
					// identifier; it leaves the batch only when a target is found, so an update
					// without a target stays as a notification.
					IUpdatable TheUpdatableObject = null;
					try
					{
						for (SavedSHObject SSO : Config.Settings.History)
						{
							if (SSO.AttachedItem instanceof IUpdatable)
							{
								if (((IUpdatable) SSO.AttachedItem).getIdentifier().equals(((IUpdatable)WaitingM.AttachedSHObject).getIdentifier()))
								{
									TheUpdatableObject = (IUpdatable) SSO.AttachedItem;
									break;
								}
							}
						}
						if (TheUpdatableObject == null)
						{
							for (WaitingMessage WN : Config.Settings.Notifications)
							{
								ShareableObject SHObj = WN.AttachedSHObject;
								if (SHObj != null)
								{
									if (SHObj instanceof IUpdatable)
									{
										if (((IUpdatable) SHObj).getIdentifier().equals(((IUpdatable)WaitingM.AttachedSHObject).getIdentifier()))
										{
											TheUpdatableObject = (IUpdatable) SHObj;
											break;
										}
									}
								}
							}
						}
					}
					catch (Exception e)
					{
					}
					if (TheUpdatableObject != null)
					{
						TheUpdatableObject.PostUpdate((IUpdatable) WaitingM.AttachedSHObject);
						Config.SendActivityMsg(MySharesActivity.class, "RefreshHistoryListView", new Object[0]);
						WaitingMsgs.remove(WaitingM);
					}
				}
			}
		}
		
		// Survivors are saved before handlers and the tray see them; one handler throwing does not
		// stop the others.
		Config.addNotificationMsgs(WaitingMsgs);
		
		for (IUIEventHandler h : eventHandlers)
		{
			try
			{
				h.OnNewMessages(WaitingMsgs);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		// Opening paired shares may wait up to 3000 ms for the main activity, so it runs off the
		// calling thread.
		if (DisplayableMsgs.size() > 0)
		{
			(new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try
					{
						OnD2DMessageReceived(DisplayableMsgs);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			})).start();
		}
		ShowUpdateAndroidNotifications(WaitingMsgs);
	}
	
	/**
	 * The message shown when exactly one displayable message arrived; reset to null on every call,
	 * so it is null for empty or multi-message batches.
	 */
	public WaitingMessage LastShownTrayNotificationItem = null;
	private void ShowUpdateAndroidNotifications(List<WaitingMessage> WaitingMsgs)
	{
		LastShownTrayNotificationItem = null;
		// With an empty list or notifications turned off, the tray and LastDisplayedWMIDs are left
		// as they were.
		if (WaitingMsgs.size() > 0 && Config.Settings.ShowNotifications)
		{
			LastDisplayedWMIDs.clear();
			int DisplayableCt = 0;
			for (WaitingMessage WM : WaitingMsgs)
			{
				// Completion, information and share-target-info messages are neither counted nor
				// remembered as shown.
				if (!(WM.GetMessageType() == MessageType.ShareRequestCompleted || WM.GetMessageType() == MessageType.Information || WM.GetMessageType() == MessageType.ShareTargetInfo))
				{
					LastDisplayedWMIDs.add(WM.getShareID());
					DisplayableCt++;
				}
			}
			// The text uses the size of the whole list, so three messages of which one is
			// informational read "You have 3 new messages."
			if (DisplayableCt > 1)
			{
				ShareService.ShowNotification("You have " + WaitingMsgs.size() + " new messages.");
				try
				{
					Vibrator v = (Vibrator) ShareService.ShareServiceInstance.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(500);
				}
				catch (Exception e) { }
			}
			else if (DisplayableCt == 1)
			{
				try
				{
					Vibrator v = (Vibrator) ShareService.ShareServiceInstance.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(500);
				}
				catch (Exception e) { }
				String NotificationText = "";
				WaitingMessage WM = WaitingMsgs.get(0);
				LastShownTrayNotificationItem = WM;
				// Messages this account sent to itself get text by object type, with the SFile
				// test a separate if and other object types leaving the text empty; messages from
				// others name the sender.
				if (WM.SenderAccountID.compareTo(Config.Settings.AccountID) == 0)
				{
					if (WM.AttachedSHObject != null)
					{
						if (WM.AttachedSHObject instanceof Link)
						{
							NotificationText = "New Link Received. Tap open it.";
						}
						else if (WM.AttachedSHObject instanceof Note)
						{
							NotificationText = "New Note Received. Tap to copy it.";
						}
						if (WM.AttachedSHObject instanceof SFile)
						{
							NotificationText = "New File Received. Tap to open it.";
						}
					}
					else
					{
						NotificationText = "You have a new ShareWiiz message.";
					}
				}
				else
				{
					NotificationText = "You have a new message from " + WM.getSenderDisplayName();
				}
				ShareService.ShowNotification(NotificationText);
			}
		}
	}
	
	/**
	 * Makes sure the service is up, waiting up to 3000 ms, then acts on the batch only when
	 * auto-open is on. The first Link or Location opens its URL and ends the loop. A contact list
	 * asks whether to save it and the loop goes on. The first file ends the loop: an existing
	 * full-length local copy is opened, otherwise the transfers screen opens and a download
	 * starts. A file at or above MaxFileAutoDownloadSize is neither opened nor downloaded here.
	 */
	final void OnD2DMessageReceived(ArrayList<WaitingMessage> messages)
	{
		try
		{
			if (ShareService.ShareServiceInstance == null || ShareService.IsInitialized() == false)
			{
				ShareService.SynchronousBringMainActivityToFront(ShareService.ShareServiceInstance, 3000);
			}
			if (Config.Settings.AutoOpenD2DMessages)
			{
				for (WaitingMessage msg : messages)
				{
					ShareableObject o = msg.AttachedSHObject;
					if (o instanceof Link)
					{
						Link myLink = (Link) msg.AttachedSHObject;
						Config.SendActivityMsg(MainActivity.class, "OpenUrl", new Object[] {myLink.URL});
						break;
					}
					else if (o instanceof Location)
					{
						Location L = (Location) msg.AttachedSHObject;
						Config.SendActivityMsg(MainActivity.class, "OpenUrl", new Object[] {L.Url});
						break;
					}
					else if (o instanceof ContactList)
					{
						ShareService.SynchronousBringMainActivityToFront(ShareService.ShareServiceInstance, 3000);
						if (MainActivity.MainActivityInstance != null)
						{
							final ContactList finalList = (ContactList) msg.AttachedSHObject;
							MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
							{
								@Override
								public void run() 
								{
									DialogInterface.OnClickListener SaveEvent = new DialogInterface.OnClickListener() 
						            {
						                public void onClick(DialogInterface dialog, int which) 
						                {
						                	SaveContactsToAddressBook(MainActivity.MainActivityInstance, finalList);
						                	dialog.dismiss();
						                }
						            };
									
									DialogInterface.OnClickListener CancelEvent = new DialogInterface.OnClickListener() 
						            {
						                public void onClick(DialogInterface dialog, int which) 
						                {
						                	dialog.dismiss();
						                }
						            };
									AndroidTools.CreateYesNoDialog(MainActivity.MainActivityInstance, "Received Contact List", "Contact List Information Received. Save to Address Book?", new String[] {"Save", "Cancel"}, new DialogInterface.OnClickListener[] {SaveEvent, CancelEvent}).show();
								}
							});
						}
					}
					else if (o instanceof SFile)
					{
						ShareService.SynchronousBringMainActivityToFront(ShareService.ShareServiceInstance, 3000);
						final SFile sfile = (SFile) msg.AttachedSHObject;
						if (sfile.FileLength < Config.Settings.MaxFileAutoDownloadSize)
						{
							// The local copy counts as complete only when its length equals the
							// announced file length.
							if (!HelperTools.IsNullOrWhiteSpace(sfile.DownloadedFilePath) && new File(sfile.DownloadedFilePath).exists() && new File(sfile.DownloadedFilePath).length() == sfile.FileLength)
							{
								File LocalFile = new File(sfile.DownloadedFilePath);
								AndroidTools.OpenFile(ShareService.ShareServiceInstance, LocalFile);
							}
							else
							{
								try
								{
									Config.OpenActivity(new Intent(MainActivity.MainActivityInstance, TransfersActivity.class), MainActivity.MainActivityInstance, TransfersActivity.class);
								}
								catch (Exception e) { }
								Thread DownloadThread = new Thread(new Runnable()
								{
									@Override
									public void run() 
									{
										DownloadSFile(sfile);
									}
								});
								DownloadThread.start();
							}
						}
						break;
					}
				}	
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a background download only for files under the auto-download size; DownloadSFile
	 * itself skips files already downloading or already on disk.
	 */
	public void AsynchrnousDownload(ShareableObject SO)
	{
		try
		{
			if (SO instanceof SFile)
			{
				final SFile sfile = (SFile) SO;
				if (sfile.FileLength < Config.Settings.MaxFileAutoDownloadSize)
				{
					Thread DownloadThread = new Thread(new Runnable()
					{
						@Override
						public void run() 
						{
							DownloadSFile(sfile);
						}
					});
					DownloadThread.start();
				}	
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Static lock so concurrent drains from the polling thread and host events do not interleave
	 * their reads of the host queue.
	 */
	private static Object GetMessagesListLock = new Object();
	/**
	 * Takes messages until the host returns null, keeping the order it hands them out.
	 */
	private ArrayList<WaitingMessage> GetAllWaitingMessages()
	{	
		CheckInitializeStorageConnector();
		ArrayList<WaitingMessage> Result = new ArrayList<WaitingMessage>();
		WaitingMessage WaitMsg = null;
		synchronized (GetMessagesListLock)
		{
			while ((WaitMsg = host.GetNextMessage()) != null)
			{
				Result.add(WaitMsg);
			}
		}
		return Result;
	}
	
	/**
	 * Returns the message's share object or null. Encrypted content from this same account uses
	 * the device share secret, overriding any passed key; other encrypted content needs a
	 * non-blank Key; plain content is loaded as is. A wrong key or a parse failure is swallowed
	 * and gives null.
	 */
	public ShareableObject LoadShareableObject(WaitingMessage CurMsg, String Key)
	{
		ShareableObject SO = null;
		try
		{
			if (CurMsg.GetAttachedContent().IsEncrypted())
			{
				String DeviceSecret = Config.Settings.DeviceShareSecret;
				if (CurMsg.SenderAccountID.equals(Config.Settings.AccountID))
				{
					Key = DeviceSecret;
				}
				if (!HelperTools.IsNullOrWhiteSpace(Key))
				{
					SO = ShareableObject.Load(BasicAES.decrypt(CurMsg.GetAttachedContent().Data, Key));
				}
			}
			else
			{
				SO = ShareableObject.Load(CurMsg.GetAttachedContent().Data);
			}
		}
		catch (Exception e) { }
		return SO;
	}
	
	/**
	 * Share IDs counted in the last tray update; ShowUpdateAndroidNotifications refills it and
	 * LoadWaitingMessages prunes synced IDs from it.
	 */
	private static ArrayList<String> LastDisplayedWMIDs = new ArrayList<String>();
	
	/**
	 * Returns an empty string when the device has no Bluetooth adapter.
	 */
	@SuppressWarnings("unused")
	private String getBluetoothMacAddress() 
	{
	    String bluetoothMacAddress = "";
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (mBluetoothAdapter == null)
	    {
	        return bluetoothMacAddress;
	    }
	    bluetoothMacAddress = mBluetoothAdapter.getAddress();
	    return bluetoothMacAddress;
	}

	/**
	 * Builds a geo URI and opens it. With both coordinates the query repeats them encoded, so lat
	 * "40.1", lng "-3.2" and title T give "geo:40.1,-3.2?q=40.1%2C-3.2(T)&z=16"; otherwise the
	 * encoded address is searched around 0,0, also at zoom 16. A location with neither coordinates
	 * nor an address only shows a toast.
	 */
	public static void ViewLocationOnGoogleMaps(final Context context, final Location theLocation)
	{
		boolean HasCoordinates = true;
		String Lng = theLocation.Longitude.trim();
		String Lat = theLocation.Latitude.trim();
		
		if (HelperTools.IsNullOrWhiteSpace(Lng) || HelperTools.IsNullOrWhiteSpace(Lat))
		{
			HasCoordinates = false;
			if (HelperTools.IsNullOrWhiteSpace(theLocation.Address))
			{
				AndroidTools.ShowToastMsg(context, "Not enough information. Navigation is not available.", Toast.LENGTH_LONG);
				return;
			}
		}
		
		String RequestString = "";
		
		if (HasCoordinates)
		{
			RequestString += "geo:" + Lat + "," + Lng;
			RequestString += "?q=" + Uri.encode(Lat + "," + Lng) + "(" + theLocation.getTitle().trim() + ")";
			RequestString += "&z=16";
		}
		else
		{
			RequestString += "geo:0,0";
			RequestString += "?q=" + Uri.encode(theLocation.Address).replace("\r", "").replace("\n", ",");
			RequestString += "&z=16";
		}
		
		Uri NearbyLocationsURI = Uri.parse(RequestString);
		
		try
		{
			// The first intent names the maps app component explicitly; if that is not installed
			// the same intent without a component lets any geo handler answer, and only when none
			// exists is the user asked to install one.
			Intent nearbyLocationsIntent = new Intent(Intent.ACTION_VIEW, NearbyLocationsURI);
            nearbyLocationsIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            Config.StartActivitySimple(context, nearbyLocationsIntent);
		}
		catch (ActivityNotFoundException ex)
		{
			try
			{
				Intent nearbyLocationsIntent = new Intent(Intent.ACTION_VIEW, NearbyLocationsURI);
				Config.StartActivitySimple(context, nearbyLocationsIntent);
			}
			catch (ActivityNotFoundException innerEx)
			{
				   AndroidTools.ShowToastMsg(context, "Please install a maps application", Toast.LENGTH_LONG);
			}
		}
	}
	
	//Used for supporting a VCard
	@SuppressWarnings("static-access")
	public static Contact GetContactFromVCardString(String VCardText)
	{
		// Parses the first vCard in the text. Each TYPE parameter is lower-cased, has its first
		// "x-" removed and its first letter capitalized, and is kept only if the matching resource
		// array lists it, else "Other". Any exception, including an invalid card, ends parsing and
		// returns the contact filled up to that point, possibly empty.
		Contact NewContact = new Contact();
	    	try
	    	{
	    		VCard Card = Ezvcard.parse(VCardText).first();
	    		NewContact.setDisplayName(Card.getFormattedName().getValue());
	    		
	    		List<String> EmailTypes = Arrays.asList(ShareService.ShareServiceInstance.getResources().getStringArray(R.array.EmailTypes)); 
	    		List<String> PhoneTypes = Arrays.asList(ShareService.ShareServiceInstance.getResources().getStringArray(R.array.PhoneTypes)); 
	    		List<String> IMTypes = Arrays.asList(ShareService.ShareServiceInstance.getResources().getStringArray(R.array.InstantMessageTypes)); 
	    		
	    		String EmailType = "";
	    		for (Email E : Card.getEmails())
				{
	    			if (E == null)
	    			{
	    				continue;
	    			}
	    			EmailType = "";
					if (E.getParameters() == null || E.getParameters().size() <= 0)
					{
					}
					else
					{
						// For example TYPE "WORK" becomes "Work" before the list check.
						EmailType = E.getParameter("TYPE").toLowerCase().replaceFirst("x-", "");
						EmailType = EmailType.substring(0, 1).toUpperCase() + EmailType.substring(1); //Capitalize first letter
					}
					if (EmailType.length() == 0 || !EmailTypes.contains(EmailType))
					{
						EmailType = "Other";
					}
					NewContact.Emails.put(E.getValue(), EmailType);
				}
	    		
	    		String PhoneNumberType = "";
	    		for (Telephone t : Card.getTelephoneNumbers())
				{
	    			if (t == null)
	    			{
	    				continue;
	    			}
	    			PhoneNumberType = "";
	    			if (t.getParameter("TYPE") == null)
					{
						
					}
	    			else
	    			{
	    				PhoneNumberType = t.getParameter("TYPE").toLowerCase().replaceFirst("x-", "");
	    				PhoneNumberType = PhoneNumberType.substring(0, 1).toUpperCase() + PhoneNumberType.substring(1); //Capitalize first letter
	    				// vCard CELL and FAX map onto the "Mobile" and "Work Fax" labels before
	    				// the list check.
	    				if (PhoneNumberType.equals("Cell"))
    					{
	    					PhoneNumberType = "Mobile";
    					}
	    				if (PhoneNumberType.equals("Fax"))
	    				{
	    					PhoneNumberType = "Work Fax";
	    				}
	    			}
	    			if (PhoneNumberType.length() == 0 || !PhoneTypes.contains(PhoneNumberType))
					{
						PhoneNumberType = "Other";
					}
					NewContact.PhoneNumbers.put(t.getText(), PhoneNumberType);
				}
	    		
	    		String AddressType = "";
	    		for (Address VAddr : Card.getAddresses())
				{
	    			if (VAddr == null)
	    			{
	    				continue;
	    			}
	    			AddressType = VAddr.getTypes().isEmpty() ? "" : VAddr.getTypes().iterator().next().getValue().toLowerCase().replaceFirst("x-", "");
	    			if (VAddr.getParameters() == null || VAddr.getParameters().size() <= 0)
	    			{
	    				
	    			}
	    			else
	    			{
	    				AddressType = VAddr.getParameter("TYPE");
	    				AddressType = AddressType.substring(0, 1).toUpperCase() + AddressType.substring(1); //Capitalize first letter
	    			}
	    			if (AddressType.length() == 0 || !EmailTypes.contains(AddressType))
					{
						
					}
	    	
	    			SyteRa.Address newAddr = new SyteRa.Address();
	    			newAddr.StreetAddress = VAddr.getStreetAddress();
	    			newAddr.City = VAddr.getLocality();
	    			newAddr.State = VAddr.getRegion();
	    			newAddr.Country= VAddr.getCountry();
	    			newAddr.ZipCode= VAddr.getPostalCode();
	    			// The stored type is the first TYPE value as written in the card, or "Other"
	    			// when there is none.
	    			newAddr.Type = VAddr.getTypes().isEmpty() ? "Other" : VAddr.getTypes().iterator().next().getValue();
	    			NewContact.Addresses.add(newAddr);
				}
	    		
	    		String IMType = "";
	    		// An IM whose protocol can't be read gets "Other", one whose handle can't be read
	    		// is skipped, and since the handle is the map key two IMs with the same handle
	    		// keep the later one.
	    		for (Impp VImpp : Card.getImpps())
				{
	    			boolean Fail = false;
	    			String Proto = null;
	    			try
	    			{
	    				Proto = VImpp.getProtocol();
	    			}
	    			catch (Exception e)
	    			{
	    				Fail = true;
	    			}
	    			if (Fail)
	    			{
	    				Proto = "Other";
	    			}
	    			String Handle;
	    			try
	    			{
	    				Handle = VImpp.getHandle();
	    			}
	    			catch (Exception e)
	    			{
	    				continue;
	    			}
	    			// An empty protocol string makes substring throw, which ends the whole parse
	    			// through the outer catch.
	    			IMType = Proto.substring(0, 1).toUpperCase() + Proto.substring(1); //Capitalize first letter
	    			if (!IMTypes.contains(IMType))
	    			{
	    				IMType = "Other";
	    			}
	    			
					NewContact.IMs.put(Handle, IMType);
				}
	    	}
	    	catch (Exception InvalidVCard)
	    	{
			}
	    	return NewContact;
	}	
	
	/**
	 * Delivered as a "ShowMsg" activity message to MainActivity rather than shown here.
	 */
	public void ShowToastMsg(String message)
	{
		Config.SendActivityMsg(MainActivity.class, "ShowMsg", new Object[] {message});
	}
	
	/**
	 * On a new thread: marks the app as connecting, signals an account refresh, runs PollingThread
	 * for Duration, then restores the listener's interval to RefreshRate and restarts it;
	 * exceptions end the thread silently.
	 */
	public void TempIncreasePollingFrequency(final int Duration)
	{
		 Thread thread = new Thread(new Runnable()
	        {
	            @Override
	            public void run() 
	            {
	            	try
	            	{
	            		ShareService.SetAppStatus(ApplicationStatus.Connecting);
	            		UpdateAccountData.set(); //Will trigger an update of account info
	            		new PollingThread(ServiceProvider.this, Duration).execute();
	            		host.PollInterval = (int)Config.Settings.RefreshRate;
						host.StartListener();
	            	}
	            	catch (Exception e) { }
	            }
	        });
	        thread.start();
	}
	
	/**
	 * Asks the server to delete a file's storage folder once per folder URL, serialized by
	 * StorageFileDeletionLock. The URL is recorded before the request, so a folder whose request
	 * failed is not requested again; settings cleanup runs whether or not a request was made.
	 */
	public static void DeleteStorageFile(SFile FileToDelete)
	{
		try
		{
			StorageFileDeletionLock.acquire();
		}
		catch (InterruptedException e) { }
		try
		{
			if (Config.Settings.AlreadyDeletedDirs == null)
			{
				Config.Settings.AlreadyDeletedDirs = new ArrayList<String>();
			}
			if (!Config.Settings.AlreadyDeletedDirs.contains(FileToDelete.UniqueTempFolderUrl))
			{
				try
				{
					ArrayList<String> URLs = new ArrayList<String>();
					URLs.add(FileToDelete.UniqueTempFolderUrl);
					Config.Settings.AlreadyDeletedDirs.add(FileToDelete.UniqueTempFolderUrl);
					ShareService.Provider.host.GetClient().DeleteStorageFile(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, Config.Settings.DeviceID, URLs);
				}
				catch (Exception e) { }
			}
			Config.CleanupSettings();
		}
		catch (Exception e) { }
		try
		{
			StorageFileDeletionLock.release();
		}
		catch (Exception e) { }
	}

	/**
	 * Host callback registered in Initialize: a transfer tracker is forwarded to the transfers
	 * screen as a progress update, any other sender triggers a full message load.
	 */
	@Override
	public void OnEvent(Object Sender, Object EventArgs)
	{
		if (Sender instanceof FileTransferTracker)
		{
			Config.SendActivityMsg(TransfersActivity.class, "UpdateTransfer", new Object[] {Sender});
		}
		else
		{
			try
			{
				LoadWaitingMessages();
			}
			catch (Exception e) { }
		}
	}
	
	/**
	 * Restarts a download from scratch. A Gson round trip makes an independent SFile copy; then
	 * the transfer record, the DownloadThreads entry and the partial file are removed. The last
	 * two are needed because DownloadSFile(SFile) returns early when either the map entry or the
	 * local file exists.
	 */
	public void DownloadSFile(FileTransferTracker transferTracker)
	{	
        Gson gson = new Gson();
		Type sFileType = new TypeToken<SFile>(){}.getType();
		String commandBytes = gson.toJson(transferTracker.TransferFile);
		SFile sFile = gson.fromJson(commandBytes, sFileType);
		Config.RemoveTransferringFile(transferTracker.TransferFile.UniqueTempFolderUrl, FileOperation.Download);
        try
        {
        	DownloadThreads.remove(transferTracker.TransferFile);
        }
        catch (Exception e) { }
        try
        {
        	File DownloadedFilePath = new File(transferTracker.TransferFile.DownloadedFilePath);
        	if (DownloadedFilePath.exists())
        	{
        		DownloadedFilePath.delete();
        	}
        }
        catch (Exception e) { }
		DownloadSFile(sFile);
	}
	
	/**
	 * Files with a started download thread, keyed by SFile equality and shared across providers;
	 * DownloadSFile(SFile) checks and fills it under the map's monitor.
	 */
	public static HashMap<SFile, Thread> DownloadThreads = new HashMap<SFile, Thread>();
	/**
	 * Starts DownloadSFileThread unless the file is already in DownloadThreads or its
	 * DownloadedFilePath exists; check and insert happen under one monitor, so two callers cannot
	 * both start a thread.
	 */
	public void DownloadSFile(final SFile File)
	{
		try
		{
			synchronized (DownloadThreads)
			{
				if (DownloadThreads.containsKey(File) || (!HelperTools.IsNullOrWhiteSpace(File.DownloadedFilePath) && (new File(File.DownloadedFilePath).exists())))
				{
					return;
				}
				Thread DownloadThread = new Thread(new DownloadSFileThread(this, File));
				DownloadThreads.put(File, DownloadThread);
				DownloadThread.start();
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Downloads every part of a file into SavePath. Short-lived threads fetch parts, at most the
	 * memory-based count at once through a semaphore, and write them at their own offsets. A part
	 * that fails or is skipped stays in PartIndexes for the next pass, until none remain, an abort
	 * is requested or time runs out. The tracker ends Completed, Aborted or Failed, with the
	 * exception text stored on the registered tracker after a failure.
	 */
	final void DownloadFile(final SFile File, final String SavePath, final FileTransferTracker Tracker)
	{
		// One unit per 1000 bytes, at least 30 and at most 1,800,000, also used as the wake-lock
		// time in ms; elapsed whole seconds are compared against it below, so a 10,000,000-byte
		// file allows 10,000 seconds.
		int TimeoutMS = (int) (File.FileLength / 1000);
		if (TimeoutMS < 30)
		{
			TimeoutMS = 30;
		}
		if (TimeoutMS > 1000 * 60 * 30)
		{
			TimeoutMS = 1000 * 60 * 30;
		}
		HoldWakeLock(TimeoutMS);
		
		long StartTime = System.currentTimeMillis();
		// Without any storage connector the method returns before creating the file.
		if (GetStorageConnectors() == null || GetStorageConnectors().size() == 0)
		{
			return;
		}
		List<Thread> threads = new ArrayList<Thread>();
		Exception DownloadException;
		try
		{
			final RInt FailedPartIndex = new RInt();
			FailedPartIndex.Value = -1;
			
			File SaveFile = new File(SavePath);
			SaveFile.getParentFile().mkdirs(); 
			SaveFile.createNewFile();
			// The thread count is sized by the average part, file length over part count.
			int Threads = GetDownloadThreadCountByMemory(File.FileLength / File.NumFileParts);
			// Caps concurrent part downloads; threads beyond the permit count wait in acquire.
			final Semaphore sem = new Semaphore(Threads);
			// Read by this loop and changed by worker threads, which remove finished parts under
			// its monitor.
			final ArrayList<Integer> PartIndexes = new ArrayList<Integer>();
			for (int i = 0; i < File.NumFileParts; i++)
			{
				PartIndexes.add(i);
			}
			while (PartIndexes.size() > 0)
			{
				Collections.sort(PartIndexes);
				long CurTime = System.currentTimeMillis();
				long Diff = (CurTime - StartTime) / 1000;
				if (Diff > TimeoutMS)
				{
					throw new Exception("Download Failed: Timeout!");
				}
				if (Tracker.AbortRequested)
				{
					break;
				}
				
				// A thread is created for every remaining part; after the first, each start waits
				// GetTimeDelay ms.
				for (int x = 0; x < PartIndexes.size() && !Tracker.AbortRequested; x++)
				{
					final int PartFinal = PartIndexes.get(x);
					final RBoolean Breturned = new RBoolean();
					Thread th = new Thread(new Runnable()
					{
						@Override
						public void run() 
						{
							try
							{
								// An interrupted acquire gives up the part without releasing, so
								// the permit count stays correct.
								sem.acquire();
							}
							catch (InterruptedException e)
							{
								return;
							}
							try
							{
								if (Tracker.AbortRequested)
								{
									return;
								}
								FailedPartIndex.Value = PartFinal;
								// Null means an abort was requested; the part stays listed and
								// nothing is written.
								byte[] PartData = PartialDownload(File, PartFinal, Tracker);
								if (PartData == null)
								{
									return;
								}
								// parts are cut at ChunkSize (UploadPartThread)
								long Offset = File.ChunkSize * (long) PartFinal;
								// Each thread opens its own RandomAccessFile, so parallel writes
								// share no file pointer; the long cast in the offset keeps part
								// 700 at 3,151,401 bytes, 2,205,980,700, from overflowing int.
								RandomAccessFile OutFile = new RandomAccessFile(SavePath, "rw");
								try
								{
									OutFile.seek(Offset);
									OutFile.write(PartData);
								}
								finally
								{
									OutFile.close();
								}
								// Removes by Integer value, because the int overload of remove
								// would treat PartFinal as a position.
								synchronized (PartIndexes)
								{
									PartIndexes.remove(Integer.valueOf(PartFinal));
								}
								if (!Breturned.Value)
								{
									Tracker.IncrementCompletedFileParts();
								}
								FailedPartIndex.Value = -1;
							}
							catch (Exception e) { }
							finally
							{
								// The permit is returned whether the part succeeded, failed or was
								// skipped for abort.
								sem.release();
							}
						}
					});
					if (x > 0)
					{
						Thread.sleep(GetTimeDelay(File.FileLength / File.NumFileParts));
					}
					th.start();
					threads.add(th);
					// Once more than MaxDownloadThreadCount threads have started, the loop waits
					// for all of them and runs a garbage collection before starting more, bounding
					// how many part buffers are alive at once.
					if (threads.size() > MaxDownloadThreadCount)
					{
						for (Thread t : threads)
						{
							t.join();
						}
						threads.clear();
						try { System.gc(); } catch (Exception e) { }
					}
				}
				
				//Wait for threads to finish
				for (Thread t : threads)
				{
					t.join();
				}
				// An abort seen after the pass marks the tracker Aborted, and the next pass stops
				// at its abort check.
				if (Tracker.AbortRequested)
				{
					threads.clear();
					Tracker.SetTransferStatus(TransferStatus.Aborted);
				}
			}
			if (Tracker.AbortRequested)
			{
				threads.clear();
			}
			else
			{
				if (PartIndexes.size() > 0)
				{
					throw new Exception("Unexpected Download Failure!");
				}
				threads.clear();
				Tracker.SetTransferStatus(TransferStatus.Completed);
			}
			DownloadException = null;
		}
		catch (Exception ex)
		{
			DownloadException = ex;
			// An exception during an abort is not treated as a failure and leaves no exception
			// text.
			if (Tracker.GetTransferStatus() != TransferStatus.Aborted)
			{
				Tracker.SetTransferStatus(TransferStatus.Failed);
			}
			else
			{
				DownloadException = null;
			}
		}
		
		try
		{
			System.gc();
		}
		catch (Exception e) { }
		if (DownloadException != null)
		{
			Config.GetFileTransferTracker(File.UniqueTempFolderUrl, FileOperation.Download).ExceptionInfo = DownloadException.toString();
		}
		
		// On abort any thread still alive in the current list is stopped, then the wake lock taken
		// at the start is released.
		if (Tracker.AbortRequested)
		{
			Tracker.SetTransferStatus(TransferStatus.Aborted);
			for (Thread t : threads)
            {
                try
                {
                    if (t.isAlive())
                    {
                        t.stop();
                    }
                }
                catch (Exception e) { }
            }
		}
		ReleaseWakeLock();
	}
	
	/**
	 * Fetches and decrypts one part, named "File.part" plus its number as UploadPart writes it.
	 * Every part is ChunkSize bytes except the last, which holds the remainder: 1,000,000 bytes at
	 * 351,401 per chunk gives 351,401, 351,401 and 297,198. The request timeout is part size over
	 * 1000, at least 30.
	 */
	final byte[] PartialDownload(SFile File, Integer PartNum, FileTransferTracker Tracker)
	{
		// parts are cut at ChunkSize, the last one takes the rest (UploadPartThread)
		int FileChunkSize = (int) File.ChunkSize;
		if (File.NumFileParts - 1 == PartNum)
		{
			FileChunkSize = (int) (File.FileLength - File.ChunkSize * PartNum);
		}
		int TimeoutMS = FileChunkSize / 1000;
		if (TimeoutMS < 30)
		{
			TimeoutMS = 30;
		}
		
		byte[] PartData = null;
		// Up to three attempts, sleeping 2000, 4000 then 6000 ms after a failed one. The fourth
		// pass sets the result to null, so exhausted retries, and a decrypt that returns null
		// without throwing, end in the exception below; an abort returns null instead.
		for (int i = 0; ; i++)
		{
			if (i < 3)
			{
				try
				{
					if (Tracker.AbortRequested)
					{
						return null;
					}
					InputStream is = ServiceProvider.GetStorage(File.UniqueTempFolderUrl).GetDownloadStream(File.UniqueTempFolderUrl, "File.part" + PartNum, TimeoutMS);
					PartData = BasicAES.AndroidDecryptRaw(File.EncryptionKey, is, FileChunkSize);
				}
				catch (Exception e)
				{
					HelperTools.Sleep((i + 1) * 2000);
					continue;
				}
			}
			else
			{
				PartData = null;
			}
			// A null result or exhausted retries ends the download with an exception
			if (PartData == null)
			{
				// SneakyThrow never returns; the throw in front only tells the compiler this path
				// ends.
				throw SneakyThrow(new Exception("Download Failed"));
			}
			return PartData;
		}
	}
	
	/**
	 * The cast to T is erased at run time, so the original checked exception leaves unchanged
	 * while the compiler infers an unchecked T at the call site and demands no throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException SneakyThrow(Throwable Thrown) throws T
	{
		throw (T) Thrown;
	}
	
	/**
	 * Single-permit semaphores, one per direction; UploadFile holds the upload one from before its
	 * tracker lookup until each of its exits, so uploads run one at a time.
	 */
	private static Semaphore DownloadTransferSemaphore = new Semaphore(1);
	private static Semaphore UploadTransferSemaphore = new Semaphore(1);
	
	/**
	 * Blocks until the slot for the chosen direction is free; an interrupted wait is swallowed and
	 * returns without a permit.
	 */
	final void WaitForTransferThread(boolean Download)
	{
		try
		{	
			if (Download)
			{
				DownloadTransferSemaphore.acquire();
			}
			else
			{
				UploadTransferSemaphore.acquire();
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Must pair with a WaitForTransferThread in the same direction; an extra release would add a
	 * second permit.
	 */
	final void ReleaseTransferThread(boolean Download)
	{
		try
		{	
			if (Download)
			{
				DownloadTransferSemaphore.release();
			}
			else
			{
				UploadTransferSemaphore.release();
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * About 5 ms per 1,048,576 bytes of part: a 351,401-byte part waits 1 ms, a 3,151,401-byte
	 * part 15 ms, and the 1000 ms cap is reached near 209,715,200 bytes.
	 */
	private int GetTimeDelay(long PartSize)
	{
		int DelayMS = (int)(4.76837158203125e-06 * PartSize);
		if (DelayMS > 1000)
		{
			DelayMS = 1000;
		}
		return DelayMS; // Returns milliseconds (e.g. 1000 = 1 second)
	}
	
	/**
	 * Free memory minus a 1 MiB buffer, divided by the part size, minus two, capped at
	 * MaxDownloadThreadCount and never below 1. With 46,137,344 bytes free and 500,000-byte parts,
	 * 45,088,768 / 500,000 is 90.2, giving 88, then 8 at the default cap.
	 */
	private int GetDownloadThreadCountByMemory(long PartSize)
	{
		double AvailableMem = GetAvailableMemory();
		double BufferSize = 1024 * 1024;
		double Result = (AvailableMem - BufferSize) / ((double)PartSize);
		int MaxThreads = Math.min((int)Result - 2, MaxDownloadThreadCount);
		if (MaxThreads >= 1)
		{
			return MaxThreads;
		}
		return 1;
	}
	
	/**
	 * Reserves two part sizes per thread and subtracts nothing: 46,137,344 bytes free with
	 * 3,151,401-byte parts gives 45,088,768 / 6,302,802 = 7.15, so 7, capped at 4 by default.
	 */
	private int GetUploadThreadCountByMemory(long PartSize)
	{
		double AvailableMem = GetAvailableMemory();
		double BufferSize = 1024 * 1024;
		double Result = (AvailableMem - BufferSize) / ((double)(2L * PartSize));
		int MaxThreads = Math.min((int)Result, MaxUploadThreadCount);
		if (MaxThreads >= 1)
		{
			return MaxThreads;
		}
		return 1;
	}
	
	/**
	 * Multiplies the rounded-up ratio of speed to part size by 4 and caps it: 1,000,000 with
	 * 300,000-byte parts gives ceil(3.33) = 4, times 4 = 16, capped to 8.
	 */
	@SuppressWarnings("unused")
	private int GetThreadCountByInternetSpeed(double InternetSpeed, long PartSize)
	{
		int MaxThreads = (int)Math.ceil(InternetSpeed / PartSize) * 4;
		MaxThreads = Math.min(MaxThreads, MaxDownloadThreadCount);
		if (MaxThreads >= 1)
		{
			return MaxThreads;
		}
		return 1;
	}
	
	/**
	 * Budget in bytes. Total PSS is in KiB and the int division by 1024 truncates to whole MiB,
	 * which is subtracted from Config.MaximumMemoryAvailable, the memory class in MiB set by
	 * CheckUpdateAccountInfo. A class of 64 with 20,480 KiB in use gives 44 MiB, 46,137,344 bytes.
	 * A budget below the 1 MiB buffer makes the thread helpers fall back to 1.
	 */
	private double GetAvailableMemory()
	{
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		double UsedMemory = memoryInfo.getTotalPss() / 1024;
		double DalFreeMemory = Config.MaximumMemoryAvailable - UsedMemory;
		DalFreeMemory = DalFreeMemory * 1024d * 1024d;
		return DalFreeMemory;
	}

	/**
	 * The pattern matches names like cpu0 or cpu12 only, so entries such as cpufreq and cpuidle
	 * are not counted; if the directory can't be listed the count stays 1.
	 */
	private int GetProcessorCoreCount()
	{
		// Counts the cpuN entries of the system cpu directory
		class CpuFilter implements FileFilter
		{
	        @Override
	        public boolean accept(File pathname) {
	            if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }
		}
		int Count = 1;
		try
		{
			Count = new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length;
		}
		catch (Exception e) { }
		return Count;
	}
	
	/**
	 * Files under 1,151,401 bytes use 351,401, so 1,000,000 bytes makes 3 parts. Files up to
	 * 3,151,401 bytes use the 100,000 default, so 3,000,000 bytes makes 30 parts. Larger files
	 * divide by 20, so 10,000,000 bytes gives 500,000, but the size never exceeds 3,151,401, so
	 * 100,000,000 bytes makes 32 parts.
	 */
	public static int CalculateFileChunkSize(long FileLength)
	{
		int FileChunkSize = DefaultFileChunkSize;
		if (FileLength < 1151401L)
		{
			FileChunkSize = 351401;
		}
		if (FileLength > 3151401L)
		{
			// Limit the number of parts to 20
			FileChunkSize = (int) (FileLength / 20);
		}
		if (FileChunkSize > 3151401)
		{
			FileChunkSize = 3151401;
		}
  		return FileChunkSize;
	}
	
	/**
	 * Gives the file a fresh storage folder ID built from a random UUID, and records its length,
	 * part size and part count, which UploadFile, DownloadFile and PartialDownload rely on. The
	 * count rounds up, so 1,000,000 bytes at 351,401 gives 3, and an empty file gives 0 parts.
	 */
	public static void PrepareForUpload(SFile FileToUpload)
	{
		FileToUpload.UniqueTempFolderUrl = SWTools.BuildStorageUniqueFolderID(UUID.randomUUID().toString(), "sharewiizfileserver", "none");
		long FileLength = new File(FileToUpload.getLocalFilePath()).length();
		int FileChunkSize = CalculateFileChunkSize(FileLength);
		FileToUpload.ChunkSize = FileChunkSize;
		FileToUpload.FileLength = FileLength;
		FileToUpload.NumFileParts = (int) Math.ceil(((double)FileLength / (double)FileToUpload.ChunkSize));
	}
	
	/**
	 * Writes one part and confirms it by asking the connector whether the file now exists. Returns
	 * false on abort, on a missing file after the write, or on any swallowed exception.
	 */
	static boolean UploadPart(SFile File, int PartNum, byte[] PartData, FileTransferTracker Tracker)
	{
		boolean UploadResult = false;
		String FileName = "File.part" + PartNum;
		try
		{
			if (!Tracker.AbortRequested)
			{
				IMobileStorageConnector con = ServiceProvider.GetStorage(File.UniqueTempFolderUrl);
				con.CreateFile(File.UniqueTempFolderUrl, FileName, PartData);
				if (con.ContainsFile(File.UniqueTempFolderUrl, FileName))
				{
					UploadResult = true;
				}
				else
				{
					throw new Exception("Upload failed!");
				}
			}
		}
		catch (Exception e) 
		{

		}
		return UploadResult;
	}	
	
	/**
	 * Works on a Gson copy of the tracker's file; UploadFile(SFile, ...) looks the registered
	 * tracker up again through Config by folder URL.
	 */
	public void UploadFile(FileTransferTracker Tracker, AutoResetEvent UploadQueueEvent)
	{	
        Gson gson = new Gson();
		Type sFileType = new TypeToken<SFile>(){}.getType();
		String commandBytes = gson.toJson(Tracker.TransferFile);
		SFile sFile = gson.fromJson(commandBytes, sFileType);
		sFile.setLocalFilePath(Tracker.TransferFile.getLocalFilePath()); // not saved with the file; Tracker stays registered for UploadFile
		UploadFile(sFile, UploadQueueEvent);
	}
	
	/**
	 * First waits up to 20,000 ms on the optional queue event and returns if its Tag is false. It
	 * then holds the wake lock and upload slot and finds the registered tracker; without one it
	 * releases both and returns. Each pass starts an UploadPartThread per remaining part, gated by
	 * the semaphore, and joins them. Leftover parts are retried while time allows; otherwise the
	 * upload fails, notifies and releases its locks. Success drops the transfer record and cleans
	 * temp copies.
	 */
	public void UploadFile(SFile Target, AutoResetEvent UploadQueueEvent) 
	{
		long StartTime = System.currentTimeMillis();
		try
		{
			if (UploadQueueEvent != null)
			{
				UploadQueueEvent.waitOne(20000);
				if (UploadQueueEvent.Tag != null && (Boolean) UploadQueueEvent.Tag == false)
				{
					return;
				}
			}
		}
		catch (Exception e) 
		{
			e.getMessage();
		}
		
		// File length over 1000, at least 30; only the wake-lock time is capped at 30 minutes.
		int TimeoutMS = (int) (Target.FileLength / 1000);
		if (TimeoutMS < 30)
		{
			TimeoutMS = 30;
		}
		
		int WakelockTime = TimeoutMS;
		if (WakelockTime > 1000 * 60 * 30)
		{
			WakelockTime = 1000 * 60 * 30;
		}
		HoldWakeLock(WakelockTime);
		
		WaitForTransferThread(false);
		
		try
		{
			final FileTransferTracker Tracker = Config.GetFileTransferTracker(Target.UniqueTempFolderUrl, FileOperation.Upload);
			if (Tracker == null)
			{
				ReleaseTransferThread(false);
				ReleaseWakeLock();
				return;
			}
			Tracker.SetTransferStatus(TransferStatus.InProgress);
			Tracker.SetCompletedFileParts(0);
			Tracker.HandlingThread = Thread.currentThread();
			
			List<Thread> threads = new ArrayList<Thread>();
			
			// The memory-based count is held to at most one, so the semaphore below gets a single
			// permit.
			int Threads = GetUploadThreadCountByMemory(ServiceProvider.CalculateFileChunkSize(Target.FileLength));
			
			if (Threads > 1)
			{
				Threads = 1;
			}
			
			final Object RandomAccessFileLock = new Object();
			
			final FileInputStream fil = new FileInputStream(Target.getLocalFilePath());
			final FileChannel Channel = fil.getChannel();
			
			final Semaphore sem = new Semaphore(Threads);
			
			// Compared with elapsed milliseconds, so a 10,000,000-byte file may keep retrying for
			// 1,000,000 ms.
			final long MaxUploadTimeSeconds = Target.FileLength / 10;
			
			final ArrayList<Integer> PartsList = new ArrayList<Integer>();
			for (int i = 0; i < Target.NumFileParts; i++)
			{
				PartsList.add(i);
			}
			
			Threads = Threads > 5 ? 5 : Threads;
			do
			{
				// Numeric order, so each pass uploads the remaining parts in ascending order.
				Collections.sort(PartsList, new Comparator<Object>()
				{
					@Override
					public int compare(Object lhs, Object rhs)
					{
						if (lhs == null || rhs == null)
						{
							return 0;
						}
						return Integer.parseInt(lhs.toString()) - Integer.parseInt(rhs.toString());
					}
				});
				Object[] Parts = PartsList.toArray();
				for (Object TempObj : Parts)
				{
					if (Tracker.AbortRequested)
					{
						break;
					}
				
					final Integer CurPart = Integer.parseInt(TempObj.toString());
					
					// The loop waits here whenever no permit is free.
					sem.acquire();
					// the part is read, encrypted with the file's key (the download decrypts it) and uploaded
					Thread th = new Thread(new UploadPartThread(this, new Object[] { CurPart, sem, PartsList, Tracker }, Target, RandomAccessFileLock, Channel, Tracker));
					synchronized(threads)
					{
						threads.add(th);
					}
					th.start();
				}
				
				for (Thread t : threads)
				{
					t.join();
				}
				try
				{
					System.gc();
				}
				catch (Exception e) { }
				// Parts still listed after a pass are retried after a 5000 ms pause while the time
				// budget lasts.
				if (PartsList.size() > 0)
				{
					Threads--;
					Threads = Threads <= 1 ? 1 : Threads;
					threads.clear();
					long Diff = System.currentTimeMillis() - StartTime;
					// Retry the remaining parts while there is time left
					if (Diff < MaxUploadTimeSeconds)
					{
						HelperTools.Sleep(5000);
						continue;
					}
				}
				if (Tracker.AbortRequested)
            	{
					Tracker.SetTransferStatus(TransferStatus.Aborted);
            		break;
            	}
				// Out of time with parts left, the upload throws and takes the failure path.
				if (PartsList.size() > 0)
				{
					throw new Exception("Upload Failed");
				}
				Tracker.SetTransferStatus(TransferStatus.Completed);
			}
			while (PartsList.size() > 0);
			
			fil.close();
			
			// An aborted upload only notifies; a completed one also drops its transfer record.
			if (Tracker.AbortRequested)
			{
				Tracker.SetTransferStatus(TransferStatus.Aborted);
				ShareService.ShowNotification("Upload Aborted for " + Target.FileName + ".");
			}
			else
			{
				Tracker.SetTransferStatus(TransferStatus.Completed);
				Config.RemoveTransferringFile(Target.UniqueTempFolderUrl, FileOperation.Upload);
			}
		}
		catch (Exception e)
		{
			// The failure path logs, notifies by file name and releases the slot and wake lock,
			// skipping temp cleanup.
			Log.e("Error", e.getMessage());
        	String ErrorMsg = "Upload Aborted for " + Target.FileName + ".";
        	ShareService.ShowNotification(ErrorMsg);
        	
        	ReleaseTransferThread(false);
        	ReleaseWakeLock();
        	return;
		}
		
		//Delete temp file if necessary
		try
		{
			// A local copy inside the app's Temp folder is deleted once the share screen has
			// closed, checked every 200 ms; files outside Temp are left alone. Empty subfolders of
			// Temp are then removed, one level deep.
			String TempPath = Config.GetAppFolderPath() + "/Temp/";
			if (Target.getLocalFilePath().toLowerCase().contains(TempPath.toLowerCase()))
			{
				while (Config.CheckInvokableActivityRunning(ShareActivity.class))
				{
					Thread.sleep(200);
				}
				File TheFile = new File(Target.getLocalFilePath());
				TheFile.delete();
			}
			
			//Delete temp folders
			File TFolder = new File(TempPath);
			for (String FS : TFolder.list())
			{
				File Fl = new File(TempPath + "/" + FS);
				if (Fl.isDirectory())
				{
					if (Fl.list().length == 0)
					{
						Fl.delete();
					}
				}
			}
		}
    	catch (Exception e) { }
		
		try
		{
			System.gc();
		}
		catch (Exception e) { }
		
		ReleaseTransferThread(false);
		ReleaseWakeLock();
	}
	
	/**
	 * Re-polls messages each time the event is signalled or RefreshRate elapses, swallowing every
	 * error so the loop keeps running; if the initial reset fails the loop never starts.
	 */
	public void CheckUpdateNotifications()
	{
		try
		{
			CheckNotifications.reset();
		}
		catch (Exception e)
		{
			return;
		}
		while (true)
		{
			try
			{
				CheckNotifications.waitOne(Config.Settings.RefreshRate);
				ShareService.ForceCheckNewMsgs();
	            LoadWaitingMessages();
			}
			catch (Exception e) { }
		}
	}
	
	/**
	 * Each round waits on UpdateAccountData or RefreshRate, then runs a full refresh: contact
	 * emails on a side thread, account info, friends, sites and devices with 2000 ms pauses
	 * between server calls, then memory class, readiness status and push registration. An "Invalid
	 * Login: Unauthorized" error clears the saved credentials and restarts the app; other errors
	 * wait 1000 ms and retry.
	 */
	public void CheckUpdateAccountInfo()
	{
		try
		{
			UpdateAccountData.set();
			UpdateICallbackTrackerObjects();
			
			while (true)
			{
				UpdateAccountData.waitOne(Config.Settings.RefreshRate);
				// Repeats until the break at its end, so one pass must run without throwing before
				// the outer loop waits again.
				while (true)
				{
					try
					{
						Thread emailUpdateThread = new Thread(new Runnable(){
							@Override
							public void run() {
								CheckUpdateEmailAddresses();
							}
						});
						emailUpdateThread.start();
						
						ShareWiizClient client = new ShareWiizClient();
						// A null result keeps the previous saved info, moves the status to
						// connecting, and the rest of the pass still runs.
						AccountInfo = client.GetUserAccountInfo(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
						if (AccountInfo != null)
						{
							AccountInfo.AccountID = Config.Settings.AccountID;
							AccountInfo.Email = Config.Settings.Email;
							AccountInfo.Password = Config.Settings.Password;
							Config.Settings.SavedAccountInfo = AccountInfo;
						}
						if (AccountInfo == null)
						{
							ShareService.SetAppStatus(ApplicationStatus.Connecting);
						}
						
						HelperTools.Sleep(2000);
						Friends = host.GetClient().GetFriends(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
						if (Friends != null)
						{
							Config.Settings.SavedFriendsList = Friends;
						}
						
						HelperTools.Sleep(2000);
						ArrayList<Site> UserSites = GetAllUserSites();
						if (UserSites != null)
						{
							Config.Settings.MySites = new ArrayList<Site>(UserSites);
						}
						
						HelperTools.Sleep(2000);
						Devices = host.GetClient().GetDevices(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
						if (Devices != null)
						{
							Config.Settings.SavedDevicesList = Devices;
						}
						
						if (ShareService.activityManager != null)
						{
							// Memory class in MiB, the budget GetAvailableMemory works from.
							Config.MaximumMemoryAvailable = ShareService.activityManager.getMemoryClass();
						}
						
						// Leaves the connecting state only once a mobile storage connector can be
						// found.
						if (GetStorage("") != null && (ShareService.GetAppStatus() == ApplicationStatus.Connecting))
						{
							ShareService.SetAppStatus(ApplicationStatus.Ready);
						}
						
						// Push registration runs on its own thread, so this pass does not wait for
						// it.
						new Thread(new Runnable(){
							@Override public void run(){
								new PushRegistrationThread(ServiceProvider.this).execute();
							}
						}).start();
						
						break;
					} 
					catch (Exception e) 
					{
						if (e.getMessage() != null && e.getMessage().contains("Invalid Login: Unauthorized"))
						{
							try
							{
								if (MainActivity.MainActivityInstance != null)
								{
									AndroidTools.ShowToastMsg(MainActivity.MainActivityInstance, "Unauthorized: Invalid Login Detected. Signing out...", Toast.LENGTH_LONG);
								}
							}
							catch (Exception ex) { }
							HelperTools.Sleep(1000);
							Config.Settings.Password = "";
							Config.Settings.Email = "";
							Config.Settings.AccountID = "";
							Config.Save();
							Config.RestartApp(MainActivity.MainActivityInstance);
						}
						HelperTools.Sleep(1000);
					}
				}
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * Adds address-book emails not yet in the saved list, judging duplicates by EmailAddressItem
	 * equality, and saves; errors are swallowed.
	 */
	public void CheckUpdateEmailAddresses()
	{
		try
		{
			if (Config.SmartFriendHelper.EmailAddresses == null)
			{
				Config.SmartFriendHelper.EmailAddresses = new ArrayList<EmailAddressItem>();
			}
			ArrayList<EmailAddressItem> EmailAddresses = GetAllContactsEmails();
			for (EmailAddressItem s : EmailAddresses)
			{
				if (!Config.SmartFriendHelper.EmailAddresses.contains(s))
				{
					Config.SmartFriendHelper.EmailAddresses.add(s);
				}
			}
			Config.SmartFriendHelper.SaveSettings();
		}
		catch (Exception e) { }
	}
	
	private static final String PUSH_SERVICE_SENDER_ID = "YOUR_GCM_SENDER_ID"; // GCM Project Number
 	private static GoogleCloudMessaging googlePushService;
	/**
	 * Blank means not yet registered; a failed registration leaves it blank, so the next call
	 * tries again.
	 */
	private String cachedPushServiceRegistrationID = "";
 	/**
 	 * Returns the push registration ID, registering only while no ID is cached; calls are
 	 * serialized on a static lock. Each registration uses a fresh messaging instance that is
 	 * closed afterwards. Returns null when registration throws.
 	 */
 	public String GetGCMDeviceID()
 	{
 		synchronized(gcmAccessLock)
 		{
	 	 	 String gcmRegID = null;
	 	     Context ctx = ShareService.ShareServiceInstance;
	 	     try {
	 	          if (!HelperTools.IsNullOrWhiteSpace(cachedPushServiceRegistrationID)) {
	 	               gcmRegID = cachedPushServiceRegistrationID;
	 	          } else {
	 	               if (googlePushService == null) {
	 	                    googlePushService = GoogleCloudMessaging.getInstance(ctx);
	 	               }
	 	               cachedPushServiceRegistrationID = googlePushService.register(PUSH_SERVICE_SENDER_ID);
	 	               googlePushService.close();
	 	               googlePushService = null;
	 	               gcmRegID = cachedPushServiceRegistrationID;
	 	          }
	 	     } catch (Exception e) {
	 	     }
	 	     return gcmRegID;
 		}
 	}
 	
 	private static Object gcmAccessLock = new Object();
	
	/**
	 * Upper bounds for concurrent part threads; Initialize may only lower them and the
	 * memory-based helpers never exceed them.
	 */
	private static int MaxUploadThreadCount = 4;
	private static int MaxDownloadThreadCount = 8;
	
	/**
	 * For each callback tracker in history, re-sends its pending request to each friend or device
	 * target with the tracker's share password. Targets of other kinds are skipped, and a failing
	 * tracker does not stop the rest. LoadWaitingMessages and CheckUpdateAccountInfo call it
	 * before processing.
	 */
	@SuppressWarnings("unchecked")
	public static void UpdateICallbackTrackerObjects()
	{
		try
		{
			ArrayList<ICallbackTracker> CTrackers = new ArrayList<ICallbackTracker>();
			for (SavedSHObject SSO : Config.Settings.History)
			{
				if (SSO.AttachedItem instanceof ICallbackTracker)
				{
					CTrackers.add((ICallbackTracker) SSO.AttachedItem);
				}
			}
			
			for (ICallbackTracker CT : (ArrayList<ICallbackTracker>)CTrackers.clone())
			{
				try
				{
					//Make a share
					ShareableObject TheTrackedObjectRequest = CT.GetPostShareRequests();
					if (TheTrackedObjectRequest instanceof Location) //Handle location request 
					{
						
					}

					for (ITargetInfo TI : CT.GetTargets())
					{
						if (TI instanceof FriendInfo)
						{
							ShareActivity.PerformShare(TheTrackedObjectRequest, new ShareTarget((FriendInfo) TI), null, CT.GetSharePassword(), null);
						}
						else if (TI instanceof DeviceInfo)
						{
							ShareActivity.PerformShare(TheTrackedObjectRequest, new ShareTarget((DeviceInfo) TI), null, CT.GetSharePassword(), null);
						}
					}
					
				}
				catch (Exception e) { }
			}
		}
		catch (Exception e) { }
	}
	
	/* Event Handlers */
	public void RegisterEventHandler(IUIEventHandler Handler)
	{
		// Registered handlers receive every processed batch from LoadWaitingMessages; a handler
		// added twice runs twice.
		eventHandlers.add(Handler);
	}
	
	public void UnregisterEventHandler(IUIEventHandler Handler)
	{
		try
		{
			eventHandlers.remove(Handler);
		}
		catch (Exception e) { }
	}
	
    private ArrayList<IUIEventHandler> eventHandlers = new ArrayList<IUIEventHandler>();
    // Pour avoir une reference sur une value dans une classe interne
    public class RBoolean
	{
		/**
		 * An inner, non-static class, so it is created only inside instance methods such as
		 * RetrieveViaWifiDirect and DownloadFile.
		 */
		public boolean Value = false;
	}
    
    public class RInt
	{
		/**
		 * Left mutable so every holder of this instance sees each change.
		 */
		public int Value = 0;
	}

    /**
     * Long version of RInt, for values that may exceed the int range.
     */
    public class RLong
	{
		public long Value = 0;
	}
    
    /**
     * Handles text read over NFC and returns true when it was recognised; nothing happens while
     * the share screen is open. Text starting with the five-asterisk header is decrypted into a
     * D2D message and stored under its RequestID for LoadWaitingMessages to pair with. It is then
     * dispatched by type: share-target info is answered, Wi-Fi Direct offers are received on a new
     * thread, friend invites are accepted. Text with a beacon address has its prefix stripped and
     * the rest fetched as a beacon ID.
     */
    public boolean OnNFCReceive(String neardata)
	{
		boolean Result = false;
		try
		{
			String MagicHeader = "*****";
			String CurrentData = neardata;
			
			if (Config.CheckInvokableActivityRunning(ShareActivity.class))
			{
				return Result;
			}
			// Text shorter than five characters throws in substring and is reported as false.
			if (CurrentData.substring(0, 5).equals(MagicHeader))
			{
				String Content = CurrentData.substring(5, CurrentData.length());
				String DecryptedMessage = BasicAES.decrypt(Content, "YOUR_D2D_ENCRYPTION_KEY");
				Gson gson = new Gson();
				final D2DMessage InMsg = gson.fromJson(DecryptedMessage, D2DMessage.class);
				if (InMsg.Data.containsKey("RequestID"))
				{
					Config.PushD2DMessage(InMsg.Data.get("RequestID"), InMsg);
				}
				// The answer pairs the requesting account and device from the message with this
				// account and device.
				if (InMsg.MsgType == D2DMsgType.ShareTargetInfo)
				{
					final ShareTargetInfo STI = new ShareTargetInfo();
					STI.RequestingAccountNumber = InMsg.Data.get("RequestingAccountNumber");
					STI.RequestingDeviceID = InMsg.Data.get("RequestingDeviceID");
					STI.TargetAccountNumber = Config.Settings.AccountID;
					STI.TargetDeviceID = Config.Settings.DeviceID;
					Thread NfcThread = new Thread(new Runnable()
		            {
		                @Override
		                public void run() 
		                {
		                	try
		                	{
		                		new SendShareTargetInfoThread(ServiceProvider.this, STI).execute();
		                	}
		                	catch (Exception e) { }
		                }
		            });
					NfcThread.start();
				}
				else if (InMsg.MsgType == D2DMsgType.WifiDirect)
				{
					// The Wi-Fi Direct dialogs are shown on the main activity, so it is brought
					// up, and a Wi-Fi scan starts before connecting.
					if (MainActivity.MainActivityInstance == null)
					{
						ShareService.BringMainActivityToFront(ShareService.ShareServiceInstance, null);
					}
					try
					{
						WifiManager mainWifi = (WifiManager) ShareService.ShareServiceInstance.getSystemService(Context.WIFI_SERVICE);
						mainWifi.startScan();
					}
					catch (Exception e) { }
					Thread WifiDirectThread = new Thread(new Runnable() 
					{
					    @Override
					    public void run() 
					    {
					    	HandleReceivedWifiDirectMsg(InMsg);
					    }
					});
					WifiDirectThread.start();
				}
				else if (InMsg.MsgType == D2DMsgType.FriendInvite)
				{
					ShareService.BringMainActivityToFront(ShareService.ShareServiceInstance.getApplicationContext(), null);
					String TheName = InMsg.Data.get("SenderName");
					final String TheEmail = InMsg.Data.get("SenderEmail");
					final String TheInvitePassKey = InMsg.Data.get("InvitePassKey");
					AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, "Adding " + TheName + " as a friend.", Toast.LENGTH_LONG);
					new Thread(new Runnable()
					{
						@Override
						public void run() 
						{
							try
							{
								new InviteFriendRunnable(ServiceProvider.this, TheEmail, TheInvitePassKey).run();
							}
							catch (Exception e) { }
						}
					}).start();
					// Polls faster for a Duration of 20000 and signals an account refresh, so the
					// new friend appears without waiting for RefreshRate.
					ShareService.Provider.TempIncreasePollingFrequency(20000);
					ShareService.Provider.UpdateAccountData.set();
				}
				// Any header message counts as handled, including one whose type matches no
				// branch.
				Result = true;
			}
			else if (CurrentData.replaceAll(" ", "").toLowerCase().contains("http://beacon-host.example/beacon/view.aspx?b=") || CurrentData.toLowerCase().replaceAll(" ", "").contains("http://beacon.example/sb/"))
			{
				// Both known prefixes and all spaces are removed, leaving the beacon ID.
				CurrentData = CurrentData.replaceAll(" ", "").replace("http://beacon-host.example/beacon/view.aspx?b=", "").replace("http://beacon.example/sb/", "").replaceAll(" ", "");
				new Thread(new ShareBeaconRetrieveRunnable(this, CurrentData)).start();
				Result = true;
			}
		}
		catch (Exception e)
		{
			e.toString();
			Result = false;
		}
		return Result;
	}

	/**
	 * Returns this device's entry from the last fetched device list by DeviceID, or null when the
	 * list is null or has no match.
	 */
	public DeviceInfo getDeviceInfo() {
		if (ShareService.Provider.Devices != null)
		{
			for (DeviceInfo DI : ShareService.Provider.Devices)
			{
				if (DI.DeviceID.equals(Config.Settings.DeviceID))
				{
					return DI;
				}
			}
		}	
		return null;
	}
	
	/**
	 * Calls OpenShareActivityThread's run on a new thread, so the caller does not wait.
	 */
	public void ShareAgain(final ShareableObject ObjectToShare) 
	{
		(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				new OpenShareActivityThread(ServiceProvider.this, ObjectToShare).run();
			}
		})).start();
	}
}
