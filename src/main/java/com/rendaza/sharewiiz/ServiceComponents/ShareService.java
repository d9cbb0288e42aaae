package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.AutoResetEvent;
import SyteRa.BasicAES;
import SyteRa.HelperTools;
import SyteRa.Link;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Activities.ContactsActivity;
import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.NotificationClickedActivity;
import com.rendaza.sharewiiz.Activities.ShareActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ZipTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This is the main service for the ShareWiiz application.
 */
public class ShareService extends Service {
	/**
	 * The service type "_p2pShare._tcp" used to identify our service in
	 * the network.
	 */
	public static final String SERVICE_TYPE = "_p2pShare._tcp";

	/**
	 * Key under which the id of the last shown notification is kept.
	 */
	private static final int NOTIFICATION_ID = 12345;
	private static HashMap<String, Integer> NotificationIdList;

	/**
	 * Intent extra flag asking the service to initialize the provider with the
	 * saved account information when it is started.
	 */
	public static final String INITIALIZE_PROVIDER = "com.rendaza.sharewiiz.ServiceComponents.ShareService.initalizeprovider";

	/**
	 * Object used to lock on while creating the singleton ServiceProvider
	 * instance.
	 */
	private static Object ServiceCreationLock = new Object();

	/**
	 * Notification ID used to uniquely identify our service notification.
	 */
	private static int SERVICE_NOTIFICATION_ID = 54123;
	private static NotificationManager notifyManager;

	/**
	 * Single instance for the ShareService
	 */
	public static ShareService ShareServiceInstance = null;

	/**
	 * An AutoResetEvent that is signalled once the NotificationService has
	 * been created.
	 */
	public static AutoResetEvent NotificationServiceCreateEvent = new AutoResetEvent(false);

	public static ActivityManager activityManager;

	/**
	 * The instance of the ServiceProvider objected used to provide all the
	 * functionality of the ShareService.
	 */
	public static ServiceProvider Provider = null;

	/**
	 * Object used to lock on while retrieving initialization status of the
	 * ShareService.
	 */
	private static Object ServiceLock = new Object();

	/**
	 * Boolean flag indicating if the ShareService is initialized yet.
	 */
	private static boolean initialized = false;

	public static boolean IsForeground = false;

	/**
	 * Quick check method to determine if the ShareService is still initializing
	 * or has finished initialization.
	 * 
	 * @return True if the service has finished initializing, false otherwise.
	 */
	public static boolean IsInitialized()
	{
		synchronized (ServiceLock)
		{
			return initialized;
		}
	}

	/**
	 * Sets the initialize status of the service to the given initialization
	 * status value.
	 * 
	 * @param InitStatus The new initialization value for the service.
	 */
	private static void SetInitializeStatus(boolean InitStatus)
	{
		synchronized (ServiceLock)
		{
			initialized = InitStatus;
		}
	}

	/**
	 * Boolean value representing if the service has been started already or
	 * not.
	 */
	private static boolean started = false;

	/**
	 * Quick check method to determine if the ShareService is started or not.
	 * 
	 * @return True if the service is started, false otherwise.
	 */
	public static boolean IsStarted()
	{
		synchronized (ServiceLock)
		{
			return started;
		}
	}

	/**
	 * Sets the started status of the ShareService.
	 * 
	 * @param StartStatus The boolean value for the start status of the service
	 *            to be set to.
	 */
	private static void SetStartedStatus(boolean StartStatus)
	{
		synchronized (ServiceLock)
		{
			started = StartStatus;
		}
	}

	/**
	 * Object used to lock on while getting or setting the current application
	 * status of the application
	 */
	private static Object AppStatusLock = new Object();

	/**
	 * Current status value that represents the application of ShareWiiz
	 */
	private static ApplicationStatus AppStatus = ApplicationStatus.Ready;

	/**
	 * Gets the current application status of the ShareWiiz application
	 * 
	 * @return An enumeration that represents the current status of the
	 *         application.
	 */
	public static ApplicationStatus GetAppStatus()
	{
		synchronized (AppStatusLock)
		{
			return AppStatus;
		}
	}

	/**
	 * Sets the new status of the ShareWiiz application
	 * 
	 * @param newStatus An enumeration that represents the new current status of
	 *            the ShareWiiz application
	 */
	public static void SetAppStatus(ApplicationStatus newStatus)
	{
		synchronized (AppStatusLock)
		{
			AppStatus = newStatus;
		}
	}

	/* Binder handed to clients that bind to this service */
	private final IBinder mBinder = new ShareServiceBinder(this);

	// Random number generator
	private final Random mGenerator = new Random();

	/**
	 * This is the binder class object to create an binding with the activities
	 */
	public static class ShareServiceBinder extends Binder
	{
		private final ShareService service;

		public ShareServiceBinder(ShareService service)
		{
			this.service = service;
		}

		public ShareService getService()
		{
			return service;
		}
	}

	/**
	 * Method used to bind to the sharewiiz service
	 */
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Returns a random number generated with this object
	 * 
	 * @return A random integer number
	 */
	public int getRandomNumber()
	{
		return mGenerator.nextInt(100);
	}

	/**
	 * On creation of ShareWizz the single instance of the service will be set
	 */
	public void onCreate()
	{
		ShareServiceInstance = this;
	}

	/**
	 * This call will be made if the task for the service is removed.
	 */

	public void onTaskRemoved(Intent rootIntent)
	{

		try
		{
			AlarmManager alarmService=(AlarmManager)this.ShareServiceInstance.getSystemService(Context.ALARM_SERVICE);
				Intent intent=new Intent(this.ShareServiceInstance.getApplicationContext(), ShareService.class);

				intent.setAction(ShareService.class.getName());
				intent.putExtra(INITIALIZE_PROVIDER, true);
				PendingIntent restartIntent=PendingIntent.getService(getApplicationContext(),185891,intent,PendingIntent.FLAG_ONE_SHOT);
				//following line should restart your service after 1 second
				AlarmManager aManager = (AlarmManager)this.getApplicationContext().getSystemService(Service.ALARM_SERVICE);
				aManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartIntent);

		} catch (Exception exc) {}

		super.onTaskRemoved(rootIntent);

	}

	/**
	 * Initializes the service on its first start; later starts skip the
	 * initialization.
	 */
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		synchronized (ServiceCreationLock)
		{
			/*
			 * The first check that needs to be done is to see if the service is
			 * already initialized for some reason. Even though its not yet
			 * completely clear if this is even possible, this is a good
			 * safeguard.
			 */

			if (!IsInitialized())
			{
				if (ShareServiceInstance == null)
					ShareServiceInstance = this; // Create the ShareService
				// instance
				if (Config.Settings == null)
					Config.Load(); // Check and assign the Settings settings.

				/**
				 * Getting the activity memory class limitation for usage
				 */
				activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

				Provider = new ServiceProvider(); // Initialize our service
				// provider

				/**
				 * We will hide the app icon based on if the setting is set to hide the app
				 * icon.  On API level 16 and above no service notification is posted, but
				 * below API level 16 we use the method of creating the "fake" notification
				 * hack with the NotificationService.
				 */
				if (Config.Settings.HideAppIcon) {
					if (android.os.Build.VERSION.SDK_INT >= 16) {
						PostRunningServiceNotification(true);
					} else {
						Thread thread = new Thread(new SmartThread() {
							public void run() {
								Config.SendActivityMsg(MainActivity.class, "Start Fake Service");
								try {
									ShareService.NotificationServiceCreateEvent.waitOne(10L * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (NotificationService.NotificationServiceInstance != null) {
									startForeground(NotificationService.FakeIconID, new Notification());
									NotificationService.NotificationServiceInstance.KillService();
								}
							}
						});
						thread.start();
					}
				}
				else {
					//Need to post a notification that service is running
					PostRunningServiceNotification(false);
				}

				// Assign the maximum memory available to the config
				Config.MaximumMemoryAvailable = activityManager.getMemoryClass();

				/**
				 * Set the initialization status of the service.
				 */
				SetInitializeStatus(true);

				try {
					boolean initializeProvider = intent.getBooleanExtra(INITIALIZE_PROVIDER, false);
					if (initializeProvider) {
						if (Config.Settings.SavedAccountInfo != null && !(HelperTools.IsNullOrWhiteSpace(Config.Settings.AccountID) || HelperTools.IsNullOrWhiteSpace(Config.Settings.Email) || HelperTools.IsNullOrWhiteSpace(Config.Settings.Password))) {
							Provider.AccountInfo = Config.Settings.SavedAccountInfo;
							StartServices(this);
						} else {
							stopSelf();
						}
					}
				} catch (Exception ex) {}
			}
		}

		return Service.START_STICKY;
	}

	/**
	 * The "PostRunningServiceNotification" routine posts the service notification so the user knows
	 * services are running.
	 *
	 * @param hide - true if no notification should be posted
	 */
	private void PostRunningServiceNotification(boolean hide) {
		if (!hide) {
			NotificationCompat.Builder mBuilder = new
					NotificationCompat.Builder(this);
			mBuilder.setContentTitle("ShareWiiz");
			mBuilder.setContentText("Service is running.");
			mBuilder.setSmallIcon(R.drawable.ic_stat_share_wiiz);
			mBuilder.setOngoing(true);

			// Creates an explicit intent for an Activity in your app
			Intent resultIntent = new Intent(ShareServiceInstance, MainActivity.class);

			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			PendingIntent contentIntent = PendingIntent.getActivity(ShareServiceInstance, 0, resultIntent, 0);
			mBuilder.setContentIntent(contentIntent);
			Notification notification = mBuilder.getNotification();

			startForeground(SERVICE_NOTIFICATION_ID, notification);
		}
	}

	/**
	 * Called when the system is running very low on memory
	 */
	public void onLowMemory()
	{
		System.gc();
		super.onLowMemory();
	}

	/**
	 * Method used to start services
	 */

	public static void StartServices(Context ctx)
	{
		if (!IsStarted())
		{
			try
			{
				/**
				 * Initialize the ServiceProvider with the given context that
				 * was sent to this method.
				 */
				Provider.Initialize(ctx);

				// Initialize the notify manager
				InitializeNotifyManager(ctx);

				/**
				 * Set the flag to indicate that the service has been stated
				 */
				SetStartedStatus(true);
			} catch (Exception e)
			{
				System.out.println("Error: " + e.getMessage());
			}
		}
	}

	/**
	 * Function that is called when the service calls for a destroy method
	 */
	public void onDestroy()
	{
		synchronized (this)
		{
			try
			{
				Provider.Cleanup();
				Config.Save();
				initialized = false;
				SetStartedStatus(false);
				stopForeground(true);
				Provider = null;
				super.onDestroy();

			}
			catch (Exception e)
			{
				Log.e("Service Error", e.toString());
			}
		}

	}

	/**
	 * onNewIntent is for the service having an opportunity to obtain a new
	 * intent
	 */
	public void onNewIntent(final Intent intent)
	{
	}

	/**
	 * Method used to prompt for force polling the server for new messages
	 */
	public static void ForceCheckNewMsgs()
	{
		try
		{
			if (ShareService.Provider != null)
			{
				if (ShareService.Provider.host != null)
				{
					ShareService.Provider.host.ForcePolling();
				}
			}
		} catch (Exception ex)
		{
		}
	}

	/**
	 * Function used to process an external share like files or selecte from the
	 * share dialog
	 * 
	 * @param currentActivity The current activity used to resolve shared uris
	 * @param extras The specified extras
	 * @param action The action of the intent
	 */
	public static void ProcessExternalShare(Activity currentActivity, Bundle extras, String action)
	{

	if (Intent.ACTION_SEND_MULTIPLE.equals(action))
		{
			if (extras.containsKey(Intent.EXTRA_STREAM))
			{
				ArrayList<Uri> uris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);

				PerformMultipleExternalShare(currentActivity, uris);
			}
		} else if (Intent.ACTION_SEND.equals(action))
		{
			ShareService context = ShareService.ShareServiceInstance;
			/* ********************* Start the EditorActivity ***************** */
			if (extras.containsKey(Intent.EXTRA_STREAM))
			{
				Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
				String srtUri = uri.toString();

				File f = GetFileFromUri(currentActivity, uri);
				if (f != null)
				{
					if (f.exists())
					{
						/* Create SFile */
						SFile newFile = new SFile();
						newFile.Description = "";
						newFile.FileName = f.getName();
						newFile.FileLength = f.length();
						newFile.setLocalFilePath(f.getPath());
						/* Now try to show the editor message */

						/* Create the new intent for the activity */
						Intent editorIntent = new Intent(context, EditorActivity.class);

						// Post a messages to the editor activity
						Config.PostActivityMessage(EditorActivity.class, newFile);

						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start an activity from outside an activity
						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // This specified that we don't want an open animation for our intent

						try
						{
							if (Config.Settings.SkipEditorWindow)
							{
								TryShowShareWindow(newFile, EditorActivity.class);
							} else
							{
								Config.OpenActivity(editorIntent, context, EditorActivity.class);
							}
						} catch (Exception ex)
						{
							Log.e("Error", ex.toString());
							// Ignore
						}
					}
				} else
				{
					if (srtUri.contains("content:/") && srtUri.contains("com.android.contact") && srtUri.contains("vcard"))
					{
						// Contacts contains content:///SOMETHING and
						// com.android.contact
						try
						{

							// Start a content resolver
							ContentResolver cr = ShareServiceInstance.getContentResolver();
							InputStream inputStream = null;
							try
							{
								inputStream = cr.openInputStream(uri);
							} catch (Exception ex)
							{

							}
							StringBuffer fileContent = new StringBuffer("");

							try
							{
								int ch;
								while ((ch = inputStream.read()) != -1)
									fileContent.append((char) ch);
							} catch (Exception ex)
							{

							}

							String data = new String(fileContent);

							Intent intent = new Intent(context, ContactsActivity.class);

							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start an activity from outside an activity
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // This specified that we don't want an open animation for our intent

							if (Config.Settings.SkipEditorWindow)
							{
								TryShowShareWindow(ServiceProvider.GetContactFromVCardString(data), ContactsActivity.class);
							} else
							{
								// Post a message for the Contacts activity
								Config.PostActivityMessage(ContactsActivity.class, ServiceProvider.GetContactFromVCardString(data));

								Config.OpenActivity(intent, context, ContactsActivity.class);
							}
						} catch (Exception ex)
						{
							// Ingore
						}
					}
				}
				/* ********************* STRING/TEXT INTENT ********************* */
			} else if (extras.containsKey(Intent.EXTRA_TEXT))
			{
				// Process Link, since none of the other queries pan out, this
				// must be some type
				// of string.
				Object data = extras.get(Intent.EXTRA_TEXT);
				String text = data == null ? null : data.toString(); // styled text comes as a CharSequence

				if (text != null)
				{

					/* Extract link from string */
					if (text.contains("http://"))
					{
						int start = text.indexOf("http://");
						int end = text.indexOf(" ", start + 1);
						if (end == -1)
						{
							end = text.length();
						}
						text = text.substring(start, end);
					} else if (text.contains("https://"))
					{
						int start = text.indexOf("https://");
						int end = text.indexOf(" ", start + 1);
						if (end == -1)
						{
							end = text.length();
						}
						text = text.substring(start, end);
					}

					try
					{

						// Create a URL
						URL url = new URL(text); // Throws a MalformedURLException
													// if the text is not a link

						// The text is a valid URL, so share it as a link.
						Link newLink = new Link();
						newLink.URL = url.toString();
						newLink.Description = "";

						/* Now try to show the editor message */

						/* Create the new intent for the activity */
						Intent editorIntent = new Intent(context, EditorActivity.class);
						// The activity has not called yet, so we will save the
						// message to the post activity and retrieve it when the
						// activity is created.
						Config.PostActivityMessage(EditorActivity.class, newLink);

						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start an activity from outside an activity
						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // This specified that we don't want an open animation for our intent

						try
						{
							if (Config.Settings.SkipEditorWindow)
							{
								TryShowShareWindow(newLink, EditorActivity.class);
							} else
							{
								Config.OpenActivity(editorIntent, context, EditorActivity.class);
							}
						} catch (Exception ex)
						{
							Log.e("Error", ex.toString());
							// Ignore
						}
					} catch (MalformedURLException urlE)
					{
						// The string is not a valid website link.
						// Create a new Note object with description to be the
						// string
						// The title is guessed from the text.
						Note saveNote = new Note();
						saveNote.Description = text;
						saveNote.Title = Note.GuessNoteTitle(text);

						/* Now try to show the editor message */

						/* Create the new intent for the activity */
						Intent editorIntent = new Intent(context, EditorActivity.class);
						// The activity has not called yet, so we will save the
						// message to the post activity and retrieve it when the
						// activity is created.
						Config.PostActivityMessage(EditorActivity.class, saveNote);

						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start an activity from outside an activity
						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // This specified that we don't want an open animation for our intent

						try
						{
							if (Config.Settings.SkipEditorWindow)
							{
								TryShowShareWindow(saveNote, EditorActivity.class);
							} else
							{
								Config.OpenActivity(editorIntent, context, EditorActivity.class);
							}
						} catch (Exception ex)
						{
							Log.e("Error", ex.toString());
							// Ignore
						}
					}

				}

			}
		}
	}

	/**
	 * Method used to start a multiple intent share request by the user
	 * 
	 * @param context The activity used to resolve the uris
	 * @param uris The shared uris
	 */
	private static void PerformMultipleExternalShare(Activity context, ArrayList<Uri> uris)
	{
		/** EXTRACT ALL PATHs */
		if (uris.size() > 0)
		{
			// We are dealing with a file intent (EXTRA_STREAM set)
			// Try to zip the file and then add it to the list
			if (GetFileFromUri(context, uris.get(0)) != null)
			{
				ArrayList<File> listOfFiles = new ArrayList<File>();
				for (Uri uriNext : uris)
				{
					File f = GetFileFromUri(context, uriNext);
					if (f != null)
					{
						listOfFiles.add(f);
					}
				}

				AndroidTools.ShowProgressDialog(ShareService.ShareServiceInstance, "Compressing...", false, null);
				String uniqueTempFolder = Config.GetAppFolderPath() + "/Temp/" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
				File tempFolder = new File(uniqueTempFolder);
				if (!tempFolder.exists())
				{
					tempFolder.mkdirs();
				}
				String saveFilePath = uniqueTempFolder + "/SharedFiles.zip";

				String[] listOfFilePaths = new String[listOfFiles.size()];
				for (int i = 0; i < listOfFiles.size(); i++)
				{
					listOfFilePaths[i] = listOfFiles.get(i).getPath();
				}

				try
				{
					ZipTools.Zip(listOfFilePaths, saveFilePath);
					File fZip = new File(saveFilePath);
					if (fZip.exists())
					{
						// Create SFile Object
						SFile newFile = new SFile();
						newFile.Description = "";
						newFile.FileName = fZip.getName();
						newFile.setLocalFilePath(fZip.getPath());
						newFile.FileLength = fZip.length();

						Intent editorIntent = new Intent(ShareService.ShareServiceInstance, EditorActivity.class);

						// The activity has not called yet, so we will save the
						// message to the post activity and retrieve it when the
						// activity is created.
						Config.PostActivityMessage(EditorActivity.class, newFile);

						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed to start an activity from outside an activity
						editorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // This specified that we don't want an open animation for our intent

						try
						{
							if (Config.Settings.SkipEditorWindow)
							{
								TryShowShareWindow(newFile, EditorActivity.class);
							} else
							{
								Config.OpenActivity(editorIntent, ShareService.ShareServiceInstance, EditorActivity.class);
							}
						} catch (Exception ex)
						{
							Log.e("Error", ex.toString());
							// Ignore
						}

					} else
					{
						AndroidTools.CloseProgressDialog();
					}
				} catch (Exception ex)
				{
					// Zip File
					Log.e("Files Activity Error: error zipping files", ex.toString());
					AndroidTools.CloseProgressDialog();
				}

			} else
			{
				if (uris.get(0).toString().contains("content:/"))
				{
					// Content uris that cannot be resolved to a file are not handled
				}
			}
		}
	}

	/**
	 * Gets a File object for the file specified by the given uri. Content uris
	 * are resolved through the content resolver.
	 * 
	 * @param currentActivity
	 *            The current activity (context) that we may need to
	 *            access system level application methods from
	 * @param uri
	 *            The uri to use to access the file
	 * @return A file that matches the uri, NULL otherwise or when it is one of
	 *         this app's private files
	 */
	public static File GetFileFromUri(Activity currentActivity, Uri uri)
	{
		try
		{
			String path = uri.toString();
			if (!path.contains("content:/"))
			{
				if (path.contains("file:/"))
				{
					path = path.replace("file:/", "");
				}
				
				String decodedPath = URLDecoder.decode(path, "UTF-8");
				
				return OutsideAppData(currentActivity, new File(decodedPath));

			}
			else
			{
				String realPath = getRealPathFromURI(currentActivity, uri);
				if(realPath != null)
				{
					return OutsideAppData(currentActivity, new File(realPath));
					
				}
			}
		} catch (Exception ex)
		{

		}
		return null;
	}

	/**
	 * A file another app shares in may not be one of this app's private files.
	 * 
	 * @return The file, NULL when it lies in this app's data directory
	 */
	private static File OutsideAppData(Context context, File file) throws IOException
	{
		String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
		return (file.getCanonicalPath() + File.separator).startsWith(dataDir) ? null : file;
	}

	/**
	 * Gets the public device ID that uniquely identifies this device to the
	 * ShareWiiz network.
	 * 
	 * @return The public device ID.
	 */
	public static String GetDevicePublicID() throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		String ID = Config.Settings.DeviceID;

		return "SWWD-" + BasicAES.encrypt(ID, "DEVICE_ID_KEY_PLACEHOLDER");
	}

	/**
	 * Gets the devices mac address of this device.
	 */
	public static String GetMacAddress()
	{
		// Get the devices MAC address
		WifiManager wifiManager = (WifiManager) ShareServiceInstance.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/*
	 * Method used to get the path from an internal stream uri path
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Method used to show a notification for the ShareService class
	 * 
	 * @param message The message of the notification
	 * 
	 * @return The generated notification id
	 */
	public static int ShowNotification(String message)
	{
		Intent notificationIntent = new Intent(ShareServiceInstance, NotificationClickedActivity.class);

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		return ShowNotification(ShareServiceInstance, "ShareWiiz", message, R.drawable.ic_launcher_notification, notificationIntent, true);
	}

	/**
	 * Method used to show an android notification by the service
	 * 
	 * @param ctx The context used to show the notification
	 * @param title The title of the notification
	 * @param message The message of the notification
	 * @param icon The small icon of the notification
	 * @param intent The intent started when the notification is clicked
	 * @param hideOnClick Whether the notification is removed when clicked
	 * @return The notification id shown
	 */
	@SuppressWarnings("deprecation")
	public static int ShowNotification(Context ctx, String title, String message, int icon, Intent intent, boolean hideOnClick)
	{
		// The service was not yet initialize for notifications, or a null
		// context was used, don't notification
		if (ctx == null)
		{
			return -1;
		}

		if (!Config.Settings.ShowNotifications)
		{
			return 0;
		}

		if (notifyManager == null)
		{
			InitializeNotifyManager(ctx);
		}

		// If the notification exists, then cancel it.

		try
		{
			if (NotificationIdList.containsKey(String.valueOf(NOTIFICATION_ID)))
			{
				notifyManager.cancel(NotificationIdList.get(String.valueOf(NOTIFICATION_ID)));
			}
		} catch (Exception exc)
		{
			// Ignore
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setSmallIcon(icon);
		builder.setAutoCancel(hideOnClick);

		if (intent != null)
			builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, 0));

		Notification noty = builder.getNotification();

		// Pick a random id that is not in use yet
		int id = 0;
		do
		{
			id = (int) (Math.random() * 10000);
		} while (NotificationIdList.containsValue(id));

		NotificationIdList.put(String.valueOf(NOTIFICATION_ID), id);

		notifyManager.notify(id, noty);
		return id;
	}

	public static void SynchronousBringMainActivityToFront(Context ctx, int timeOut){

		try {
			BringMainActivityToFront(ShareServiceInstance, null);
			while ((!Config.CheckInvokableActivityRunning(MainActivity.class) || MainActivity.MainActivityInstance == null || !MainActivity.IsVisible) && timeOut > 0) {
				Thread.sleep(500);
				timeOut = timeOut - 500;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Method used to bring the main activity to the front.
	 */
	public static void BringMainActivityToFront(Context ctx, int[] flags)
	{
		Intent intent = null;

		try
		{
			if (MainActivity.MainActivityInstance == null)
			{
				intent = new Intent(ctx, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				if (flags != null)
				{
					try
					{
						for (int flag : flags)
						{
							intent.addFlags(flag);
						}
					} catch (Exception ex)
					{
						// Ignore
					}
				}
			} else
			{

				intent = new Intent(ctx, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				if (flags != null)
				{
					try
					{
						for (int flag : flags)
						{
							intent.addFlags(flag);
						}
					} catch (Exception ex)
					{
						// Ignore
					}
				}

				// The main activity exists, so open it from its own context
				try
				{
					Config.OpenActivity(intent, MainActivity.MainActivityInstance.getApplicationContext(), MainActivity.class);
				} catch (Exception ex)
				{
					Log.e("Error", ex.toString());
				}
				return;
			}
		} catch (Exception ex)
		{
			return;
		}

		try
		{

			if (ShareServiceInstance != null && IsInitialized() && IsStarted())
			{
				Config.OpenActivity(intent, ShareServiceInstance.getApplicationContext(), MainActivity.class);
			} else
			{
				Config.OpenActivity(intent, ctx, MainActivity.class);
			}

		} catch (Exception ex)
		{
			Log.e("Error", ex.toString());
		}
	}

	/**
	 * Cancels all the notification that's in the list
	 */
	public static void CancelAllNotifications()
	{
		if (notifyManager != null)
		{
			for (Map.Entry<String, Integer> entry : NotificationIdList.entrySet())
			{
				CancelNotification(entry.getValue());
			}
			NotificationIdList.clear();

			notifyManager.cancelAll();
		}
	}

	/**
	 * Cancels a notification by an id
	 * 
	 * @param id The id of the notification
	 */
	public static void CancelNotification(int id)
	{
		try
		{
			if (notifyManager != null)
			{
				notifyManager.cancel(id);
			}
		} catch (Exception ex)
		{
			// Ignore
		}
	}

	/**
	 * Initializes the android notification manager for the ShareWiiz service
	 * 
	 * @param ctx The context used to retrieve the system's notification
	 *            manager.
	 */
	@SuppressWarnings("unchecked")
	private static void InitializeNotifyManager(Context ctx)
	{
		notifyManager = (NotificationManager) ctx.getSystemService(Service.NOTIFICATION_SERVICE);
		NotificationIdList = new HashMap<String, Integer>();
	}

	public static void TryShowShareWindow(ShareableObject newObject, Class originClass)
	{
		try
		{
			ShareableObject tempPopup = ShareableObject.Load(newObject.Save());

			// Set the temp objects filepath if it has any.
			if (newObject instanceof SFile)
			{
				((SFile) tempPopup).setLocalFilePath(((SFile) newObject).getLocalFilePath());
				((SFile) tempPopup).UniqueTempFolderUrl = "";
			}

			if (MainActivity.MainActivityInstance != null && Config.CheckInvokableActivityRunning(MainActivity.class))
			{
				Intent intent = new Intent(MainActivity.MainActivityInstance, ShareActivity.class);
				// The activity has not called yet, so we will save the message
				// to the
				// post activity and retrieve it when the activity is created.
				Config.PostActivityMessage(ShareActivity.class, tempPopup);
				Config.PostActivityMessage(ShareActivity.class, originClass);

				try
				{
					Config.OpenActivity(intent, MainActivity.MainActivityInstance, ShareActivity.class);
				} catch (Exception ex)
				{
					Log.e("Error", ex.toString());
					// Ingore
				}

			} else if (ShareServiceInstance != null)
			{
				Intent intent = new Intent(ShareServiceInstance, ShareActivity.class);
				// The activity has not called yet, so we will save the message
				// to the
				// post activity and retrieve it when the activity is created.
				Config.PostActivityMessage(ShareActivity.class, tempPopup);
				Config.PostActivityMessage(ShareActivity.class, originClass);

				try
				{
					Config.OpenActivity(intent, ShareServiceInstance, ShareActivity.class);
				} catch (Exception ex)
				{
					Log.e("Error", ex.toString());
					// Ingore
				}
			}

		} catch (Exception ex)
		{

		}
	}

}
