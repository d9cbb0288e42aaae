/*
 * Holds the app's process-wide state in static fields and persists the user settings, share
 * history, friend-recommender data and saved site passwords to files under the external-storage
 * app folder. Load resets the runtime state through Cleanup, reads each file with its own recovery
 * path and then fills in defaults. Save writes everything back while holding the Settings lock,
 * and the methods that change notifications or history call it. Alongside the saved data it keeps
 * in-memory registries: file transfers keyed by id and operation, one pending device-to-device
 * message per email, open-activity timestamps that block duplicate launches, and per-class
 * activity registrations and message queues. Background threads post usage stats and sync deleted
 * notifications to the server, and KillApp and RestartApp tear the process down.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.BasicAES;
import SyteRa.D2DMessage;
import SyteRa.FileTransferTracker;
import SyteRa.FileTransferTracker.FileOperation;
import SyteRa.FileTransferTracker.TransferStatus;
import SyteRa.FriendRecommender;
import SyteRa.HelperTools;
import SyteRa.Location;
import SyteRa.SFile;
import SyteRa.SWUserServiceConnector;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;
import SyteRa.WaitingMessage;
import SyteRa.WaitingMessage.MessageType;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cedarsoftware.util.io.JsonReader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools.AppEventType;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Config {

    public static final boolean Debugging = false;
    public static final boolean BringMainActivityToFrontOnException = false;
    public static final int WifiDirectBufferSize = 1024;

    /**
     * Starts at class-load time, so an event that is not forced within the first 5000 ms after
     * loading is only cached, not posted.
     */
    public static long LastStatPostTime = java.lang.System.currentTimeMillis();
    /**
     * PostStatsThread clears CachedEvents once the current time is more than 600000 ms past this
     * value.
     */
    public static long LastEventCacheClearTime = java.lang.System.currentTimeMillis();
    public static boolean TempDisableLocationTracking = false;
    public static boolean DisableBugReporting = false;
    /**
     * Cleanup resets this to null.
     */
    public static Location LastKnownLocation = null;
    public static int MaximumMemoryAvailable;
    /**
     * -1 means no update has been recorded yet, and Cleanup restores -1.
     */
    public static Long LastNotificationUpdateTime = (long) -1;
    public static long LastAccountInfoUpdateTime = (long) -1;

    /**
     * Cleanup sets this to null, and Load then rebuilds it from the friend file or as a new
     * FriendRecommender.
     */
    public static FriendRecommender SmartFriendHelper = null;

    /**
     * Keyed by "<key>:<operation>", so one key can hold a download tracker and an upload tracker
     * at once. Being a LinkedHashMap, it keeps the order in which trackers were added.
     */
    private static LinkedHashMap<String, FileTransferTracker> TransferringFiles = new LinkedHashMap<String, FileTransferTracker>();
    /**
     * Maps each activity class to the time it was last opened through OpenActivity or
     * OpenActivityForResult.
     */
    private static HashMap<Class, Date> OpenActivities = new HashMap<Class, Date>();
    /**
     * Lock object that serialises PostStatsThread runs, so CachedEvents and LastStatPostTime are
     * only changed by one stats thread at a time.
     */
    static Object StatsPosting = new Object();
    /**
     * Events collected between posts. Each post sends the whole list, and the list is emptied only
     * on the 10-minute rule in PostStatsThread.
     */
    static List<AndroidTools.AppEventType> CachedEvents = new ArrayList<AndroidTools.AppEventType>();

    /**
     * Stays null until Load runs. Save and the notification and history methods lock on this
     * object, so they need Load to have run first.
     */
    public static UserSettings Settings = null;
    /**
     * Maps a class name to its registered instances. RegisterInvokableActivity keeps at most one
     * instance per name.
     */
    private static HashMap<String, ArrayList<ISWActivity>> InvokableActivities = new HashMap<String, ArrayList<ISWActivity>>();
    /**
     * Per-class-name queue of posted messages, which GetActivityMessage drains.
     */
    private static HashMap<String, ArrayList<Object>> ActivityMessages = new HashMap<String, ArrayList<Object>>();
    /**
     * Holds at most one waiting message per recipient email.
     */
    private static HashMap<String, D2DMessage> PendingD2DMessages = new HashMap<String, D2DMessage>();
    /**
     * Written to disk encrypted by Save and replaced by a fresh map in Load.
     */
    public static HashMap<String, String> SavedSitePasswords = new HashMap<String, String>();

    /**
     * Load reads from this path, while Save writes through GetSettingsFilePath; both name
     * Settings.dat under the app folder.
     */
    private static String getSettingsFilePath() {
        return Environment.getExternalStorageDirectory() + "/ShareWiiz/Settings.dat";
    }

    /**
     * Encrypted JSON map of saved site passwords, kept next to Settings.dat.
     */
    private static String getSitePasswordDBFilePath() {
        return Environment.getExternalStorageDirectory() + "/ShareWiiz/EDatabase.dat";
    }

    // json-io reads "@type" names through SavedTypesClassLoader, which loads only the types the saved files hold
    private static Map<String, Object> GetJsonReaderArgs() {
        // Builds a new map and a new loader on each call, so no loader state is shared between
        // reads.
        Map<String, Object> Args = new HashMap<String, Object>();
        Args.put(JsonReader.CLASSLOADER, new SavedTypesClassLoader());
        return Args;
    }

    // Used for collecting analytics
    public static void TryPostStats(final Activity pActivity, final AndroidTools.AppEventType pAppEvent, final boolean pForceSendToServer) {
        // Returns at once; the event is cached and possibly posted on a new thread, so callers on
        // the UI thread are not blocked by the network call.
        new Thread(new PostStatsThread(new Object[]{pActivity, pAppEvent}, pForceSendToServer)).start();
    }

    // Offers the upgrade to a paid account. No store is wired into this build, so nothing is bought
    // here: the window says so and the account stays as it is.
    public static void ShowUpgradeWindow(Activity pActivity) {
        AndroidTools.CreateInfoDialog(pActivity, "Upgrade", "Upgrading is not available in this version of ShareWiiz.", true, "OK", null).show();
    }

    /**
     * Writes the settings file, one file per history item, the friend-recommender file and the
     * site-password file, in that order. Every failure is swallowed, so a caller cannot tell
     * whether anything was written.
     */
    public static void Save() {
        try {
            // Writes class metadata and runtime types, so fields declared as base types come back
            // as their concrete classes on Load. Properties the class lacks are ignored rather
            // than failing the read.
            GensonBuilder builder = new GensonBuilder().failOnMissingProperty(false).useClassMetadata(true).useRuntimeType(true);
            Genson genson = builder.create();
            Gson gson = new Gson();
            // The lock is taken on Settings before the null check below. A null Settings makes
            // this line throw, the outer catch swallows it, and nothing at all is saved.
            synchronized (Settings) {
                File SettingsFile = new File(GetSettingsFilePath());
                File AppFolderFile = new File(GetAppFolderPath());
                // Creates the app folder and the Data folder first, because WriteStringToFile
                // targets paths inside them.
                if (!AppFolderFile.exists()) {
                    AppFolderFile.mkdirs();
                }
                File DataFolderFile = new File(GetDataFilePath());
                if (!DataFolderFile.exists()) {
                    DataFolderFile.mkdirs();
                }

                if (Settings != null) {

                    // Up to three attempts; only an exception in the settings write or the
                    // notification loop leads to another attempt.
                    int saveAttempts = 3;
                    while (saveAttempts > 0) {
                        try { // Save settings file
                            // Rebuilds the map from each notification's id to its attached object,
                            // so the attachments travel inside the settings file and Load can
                            // reattach them.
                            Settings.NotificationSHObjects = new HashMap<String, ShareableObject>();
                            for (WaitingMessage note : Settings.Notifications) {
                                Settings.NotificationSHObjects.put(note.GetWaitingMsgID(), note.AttachedSHObject);
                            }
                            // The settings JSON is encrypted with BasicAES before writing, and
                            // Load must decrypt it with the same key string.
                            HelperTools.WriteStringToFile(BasicAES.encrypt(genson.serialize(Settings), "SETTINGS_ENCRYPTION_KEY"), new File(GetSettingsFilePath()));

                            // Each history item goes to Data/<UniqueID>, and a failing item is
                            // skipped on its own. A bad item therefore neither stops the other
                            // items nor causes a retry of the settings file.
                            for (SavedSHObject SavedObject : Settings.History) {
                                try { // Save Profile History Items
                                    String ObjStr = genson.serialize(SavedObject);
                                    if (!HelperTools.IsNullOrWhiteSpace(ObjStr)) {
                                        HelperTools.WriteStringToFile(ObjStr, new File(GetDataFilePath() + "/" + SavedObject.UniqueID));
                                    }
                                } catch (Exception eh) {
                                }
                            }

                            // Leaves the retry loop after the first attempt that completes.
                            break;
                        } catch (Exception ex) {
                        }

                        saveAttempts--;
                    }

                }

                // Saved once, outside the retry loop, whatever happened to the settings write.
                try { // Save smart friend file
                    if (SmartFriendHelper != null) {
                        HelperTools.WriteStringToFile(SmartFriendHelper.SaveSettings(), new File(GetSmartFriendFilePath()));
                    }
                } catch (Exception ex) {
                }

                // The password map is serialised with Gson and then encrypted, which is the
                // counterpart of the decrypting read in Load.
                try { // Save site password file
                    if (SavedSitePasswords != null) {
                        HelperTools.WriteStringToFile(BasicAES.encrypt(gson.toJson(SavedSitePasswords), "SITE_PASSWORDS_ENCRYPTION_KEY"), new File(getSitePasswordDBFilePath()));
                    }
                } catch (Exception ex) {
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the whole saved state from disk, then patches missing or out-of-range values, so
     * after it returns Settings and its lists are non-null.
     */
    public static void Load() {
        String JsonValue = "";

        // Runs first because Cleanup nulls SmartFriendHelper, and the steps below then rebuild it.
        Cleanup();

        try { // Loading Settings file
            File LoadFile = new File(getSettingsFilePath());
            // A missing or empty settings file is skipped, leaving Settings to the default step
            // below.
            if (LoadFile.exists() && LoadFile.length() > 0) {
                JsonValue = BasicAES.decrypt(HelperTools.GetStringFromFile(LoadFile), "SETTINGS_ENCRYPTION_KEY");

                GensonBuilder builder = new GensonBuilder().failOnMissingProperty(false).useClassMetadata(true).useRuntimeType(true);
                Genson genson = builder.create();

                // Chooses the reader by content: text carrying "@type" markers goes to json-io
                // through the restricted loader, and anything else goes to Genson.
                if (!JsonValue.contains("\"@type\":")) { // json-io output carries "@type" markers
                    Settings = genson.deserialize(JsonValue, UserSettings.class);
                } else {
                    Settings = (UserSettings) JsonReader.jsonToJava(JsonValue, GetJsonReaderArgs());
                }

                // Only ShareRequestData notifications get an attachment. It comes from the saved
                // map when present, and is otherwise asked of ShareService.Provider.
                for (WaitingMessage note : Settings.Notifications) {
                    if (note.GetMessageType() == WaitingMessage.MessageType.ShareRequestData) { // Notification item is a received object
                        if (Settings.NotificationSHObjects.containsKey(note.GetWaitingMsgID())) {
                            note.AttachedSHObject = Settings.NotificationSHObjects.get(note.GetWaitingMsgID());
                        } else {
                            note.AttachedSHObject = ShareService.Provider.LoadShareableObject(note, null);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // On any failure Settings keeps whatever value it had, possibly a partly restored one;
            // a null is replaced just below.
            String s = ex.getMessage();
        }

        if (Settings == null) {
            Settings = new UserSettings();
        }

        try { // Loading previously downloaded sharable objects
            GensonBuilder builder = new GensonBuilder().failOnMissingProperty(false).useClassMetadata(true).useRuntimeType(true);
            Genson genson = builder.create();

            File ProfileFolder = new File(GetDataFilePath());
            if (ProfileFolder.exists()) {
                // History files are read only when the settings file brought no history, so a
                // non-empty saved list takes priority over the Data folder.
                if (Settings.History == null || Settings.History.size() == 0) {
                    Settings.History = new ArrayList<SavedSHObject>();

                    // If listFiles returns null, the loop throws, and the outer catch leaves
                    // History as an empty list.
                    for (File file : ProfileFolder.listFiles()) {
                        try {
                            if (file.isFile()) {
                                SavedSHObject HistoryItem;
                                String ObjStr = HelperTools.GetStringFromFile(file);

                                // Uses the same format check as the settings file, applied per
                                // item.
                                if (!ObjStr.contains("\"@type\":")) { // json-io output carries "@type" markers
                                    HistoryItem = genson.deserialize(ObjStr, SavedSHObject.class);
                                } else {
                                    HistoryItem = (SavedSHObject) JsonReader.jsonToJava(ObjStr, GetJsonReaderArgs());
                                }

                                // Null results are dropped, and a file that fails to parse is
                                // skipped on its own without stopping the rest.
                                if (HistoryItem != null) {
                                    Settings.History.add(HistoryItem);
                                }
                            }
                        } catch (Exception ex) {
                            String s = ex.getMessage();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        try { // Loading SmartFriendHelper object
            File SmartFriendFile = new File(GetSmartFriendFilePath());
            if (SmartFriendFile.exists()) {
                // Any read failure is swallowed and falls through to the null check below.
                SmartFriendHelper = FriendRecommender.LoadSettings(HelperTools.GetStringFromFile(SmartFriendFile));
            }
        } catch (Exception ex) {
        }

        // Guarantees a recommender even when the file is missing or unreadable.
        if (SmartFriendHelper == null) {
            SmartFriendHelper = new FriendRecommender();
        }

        try { // loads saved site passwords database
            File DBFile = new File(getSitePasswordDBFilePath());
            if (DBFile.exists()) {
                Gson gson = new Gson();
                String EncryptedSJson = HelperTools.GetStringFromFile(DBFile);
                // The TypeToken subclass supplies the full Map<String, String> type that Gson
                // needs to parse the object into string values.
                java.lang.reflect.Type MapType = new SitePasswordsTypeToken().getType();
                Map<String, String> MapItem = gson.fromJson(BasicAES.decrypt(EncryptedSJson, "SITE_PASSWORDS_ENCRYPTION_KEY"), MapType);
                // Replaces the current map only once decryption and parsing have succeeded, so on
                // failure the earlier map is kept.
                SavedSitePasswords = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : MapItem.entrySet()) {
                    SavedSitePasswords.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception ex) {
            String s = ex.getMessage();
        }

        if (SavedSitePasswords == null) {
            SavedSitePasswords = new HashMap<String, String>();
        }

        // The version is taken from the installed package only when the settings carry none. If
        // the lookup fails or returns blank, "1.0.x.x" is used instead.
        if (HelperTools.IsNullOrWhiteSpace(Settings.AppVersion)) {
            try {
                Settings.AppVersion = ShareService.ShareServiceInstance.getPackageManager()
                        .getPackageInfo(ShareService.ShareServiceInstance.getPackageName(), 0).versionName;
            } catch (Exception ex) {
                Settings.AppVersion = "";
            }

            if (HelperTools.IsNullOrWhiteSpace(Settings.AppVersion)) {
                Settings.AppVersion = "1.0.x.x";
            }
        }

        // These defaults run last, so they also cover settings read from older files that lack
        // these fields.
        if (Settings.Notifications == null) {
            Settings.Notifications = new ArrayList<WaitingMessage>();
        }
        if (Settings.History == null) {
            Settings.History = new ArrayList<SavedSHObject>();
        }
        if (Settings.MySites == null) {
            Settings.MySites = new ArrayList<>();
        }

        if (Settings.PendingShares == null) {
            Settings.PendingShares = new HashMap<>();
        }

        // Any refresh rate below 5000, including an unset 0, is replaced by 1800000.
        if (Settings.RefreshRate < 5000) {
            Settings.RefreshRate = 1800000;
        }

        // Only negative sizes are reset; 0 is kept as it stands.
        if (Settings.MaxFileAutoDownloadSize < 0) {
            Settings.MaxFileAutoDownloadSize = 1000000;
        }
    }

    /**
     * Shuts down in steps that each sit in their own try, so one failing step does not stop the
     * later ones. It does not call Save, so unsaved changes are lost.
     */
    public static void KillApp(MainActivity MainActivityToKill) {
        // Wake locks are released first, before the process is killed with them still held.
        try {
            if (ShareService.Provider != null) {
                ShareService.Provider.ReleaseWakeLock();
                ShareService.Provider.ReleaseWifiDirectWakeLock();
            }
        } catch (Exception ex) {
        }

        // Closing the activity also removes its OpenActivities entry; its parent, if any, is
        // closed the same way.
        if (MainActivityToKill != null) {
            try {
                CloseActivity(MainActivityToKill);
                CloseActivity(MainActivityToKill.getParent());
            } catch (Exception ex) {
            }
        }

        // Resets the in-memory registries before the activity and service are stopped.
        Cleanup();

        try {
            if (MainActivity.MainActivityInstance != null) {
                MainActivity.MainActivityInstance.finish();
            }
        } catch (Exception ex) {
        }

        try {
            if (ShareService.ShareServiceInstance != null) {
                ShareService.ShareServiceInstance.stopSelf();
            }
        } catch (Exception ex) {
        }

        // Kills the process. System.exit below is reached only if this call returns.
        try {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        } catch (Exception ex) {
        }

        try {
            System.exit(0);
        } catch (Exception ex) {
        }
    }

    /**
     * Schedules a fresh launch of MainActivity and then kills the process. Without an activity to
     * schedule from, it only kills the app.
     */
    public static void RestartApp(MainActivity MainActivityToKill) {
        if (MainActivityToKill != null) {
            try {
                AlarmManager mgr = (AlarmManager) MainActivityToKill.getSystemService(Context.ALARM_SERVICE);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code, so repeated restarts leave one scheduled launch.
                PendingIntent intent = PendingIntent.getActivity(MainActivityToKill, 137891,
                        new Intent(MainActivityToKill, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
                // The alarm is held by the system AlarmManager, so it still fires 500 ms later,
                // after this process is gone.
                mgr.set(AlarmManager.RTC, java.lang.System.currentTimeMillis() + 500, intent);
            } catch (Exception ex) {
            }
        }
        // Runs even if scheduling failed, in which case the app simply exits.
        KillApp(MainActivityToKill);
    }

    /**
     * Resets only runtime state. Settings, SavedSitePasswords and CachedEvents are left untouched,
     * and the maps are replaced by new instances rather than cleared.
     */
    public static void Cleanup() {
        try {
            LastKnownLocation = null;
            LastNotificationUpdateTime = (long) -1;
            MaximumMemoryAvailable = 0;
            SmartFriendHelper = null;
            TransferringFiles = new LinkedHashMap<String, FileTransferTracker>();
            PendingD2DMessages = new HashMap<String, D2DMessage>();
            ActivityMessages = new HashMap<String, ArrayList<Object>>();
            InvokableActivities = new HashMap<String, ArrayList<ISWActivity>>();
            OpenActivities = new HashMap<Class, Date>();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns a copy of the notifications in reverse order. Since new notifications are appended,
     * a list [A, B, C] comes back as [C, B, A], newest first.
     */
    public static ArrayList<WaitingMessage> GetSortedNotificationsList() {
        ArrayList<WaitingMessage> SortedNotes = new ArrayList<WaitingMessage>();
        for (WaitingMessage Note : Settings.Notifications) {
            SortedNotes.add(Note);
        }
        Collections.reverse(SortedNotes);

        return SortedNotes;
    }

    private static String GetSmartFriendFilePath() {
        return GetAppFolderPath() + "/History.dat"; // file name does not refer to history item
    }

    public static String GetDataFilePath() {
        return GetAppFolderPath() + "/Data";
    }

    /**
     * Save writes the settings file through this method.
     */
    public static String GetSettingsFilePath() {
        return GetAppFolderPath() + "/Settings.dat";
    }

    public static String GetAppFolderPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ShareWiiz";
    }

    /**
     * Uses the download path from the user settings once they exist, and falls back to Downloads
     * in the app folder before Load.
     */
    public static String GetDownloadFolderPath() {
        if (Settings != null) {
            return Settings.GetDownloadsFilePath();
        } else {
            return GetAppFolderPath() + "/Downloads";
        }
    }

    /**
     * Resolves to the same folder as GetDownloadFolderPath, with the same fallback.
     */
    private static String GetUploadFolderPath() {
        if (Settings != null) {
            return Settings.GetDownloadsFilePath();
        } else {
            return GetAppFolderPath() + "/Downloads";
        }
    }

    // Used for creating a non-generic folder to store new files
    public static String GetNewTempFolder() {
        // The folder is named after the current time using a 12-hour clock with no AM/PM marker.
        // Calls in the same second, or exactly twelve hours apart, therefore get the same folder.
        // Creation failures are ignored and the path is returned anyway.
        Date Today = new Date();
        SimpleDateFormat Formatter = new SimpleDateFormat("MM-dd-yyyy h-mm-ss");
        String DateFolder = Formatter.format(Today);
        String FullPath = GetDownloadFolderPath() + "/" + DateFolder;
        File NewDir = new File(FullPath);
        try {
            if (!NewDir.exists()) {
                NewDir.mkdirs();
            }
        } catch (Exception ex) {
        }
        return FullPath;
    }

    /**
     * Only the parent folder is created, not the file. pExtension is appended as given, so it must
     * include its own dot.
     */
    public static String GetNewTempFile(String pFilePath, String pExtension) {
        Date Today = new Date();
        SimpleDateFormat Formatter = new SimpleDateFormat("MM-dd-yyyy h-mm-ss");
        String FileName = Formatter.format(Today);
        String FullPath = pFilePath + "/" + FileName + pExtension;
        File NewDir = new File(pFilePath);
        try {
            if (!NewDir.exists()) {
                NewDir.mkdirs();
            }
        } catch (Exception ex) {
        }
        return FullPath;
    }

    /**
     * Fixed DCIM subfolder, created on demand; the returned path ends with a slash.
     */
    public static String GetTempShareWiizDCIMFolder() {
        String FullPath = Environment.getExternalStorageDirectory() + "/DCIM/ShareWiiz/";
        File NewDir = new File(FullPath);
        try {
            if (!NewDir.exists()) {
                NewDir.mkdirs();
            }
        } catch (Exception ex) {
        }
        return FullPath;
    }

    /**
     * Same naming rule as GetNewTempFolder, but under the upload folder path.
     */
    public static String GetTempUploadFolder() {
        Date Today = new Date();
        SimpleDateFormat Formatter = new SimpleDateFormat("MM-dd-yyyy h-mm-ss");
        String DateFolder = Formatter.format(Today);
        String FullPath = GetUploadFolderPath() + "/" + DateFolder;
        File NewDir = new File(FullPath);
        try {
            if (!NewDir.exists()) {
                NewDir.mkdirs();
            }
        } catch (Exception ex) {
        }
        return FullPath;
    } // Use for file upload

    // Manages pending D2D messages
    public static void PushD2DMessage(String pReceipientEmail, D2DMessage pMsg) {
        // The first message per recipient wins, and later pushes for the same email are dropped
        // until PullD2DMessage takes that one out.
        synchronized (PendingD2DMessages) {
            if (!PendingD2DMessages.containsKey(pReceipientEmail)) {
                PendingD2DMessages.put(pReceipientEmail, pMsg);
            }
        }
    }

    /**
     * Removes and returns the message for this email. It returns null for a blank email or when
     * nothing is waiting.
     */
    public static D2DMessage PullD2DMessage(String pUserEmail) {
        D2DMessage Msg = null;
        synchronized (PendingD2DMessages) {
            if (!HelperTools.IsNullOrWhiteSpace(pUserEmail)) {
                if (PendingD2DMessages.containsKey(pUserEmail)) {
                    Msg = PendingD2DMessages.get(pUserEmail);
                    PendingD2DMessages.remove(pUserEmail);
                }
            }
        }
        return Msg;
    }

    /**
     * A duplicate key-and-operation pair keeps the existing tracker. A null tracker fails when
     * building the key, and that failure is swallowed.
     */
    public static void AddToTransferringFiles(String pKey, FileTransferTracker pFileItem) {
        synchronized (TransferringFiles) {
            try {
                // For example, key "abc" with a Download tracker is stored as "abc:Download".
                String fullKey = pKey + ":" + pFileItem.Operation.toString();
                if (!TransferringFiles.containsKey(fullKey)) {
                    TransferringFiles.put(fullKey, pFileItem);
                }
            } catch (Exception ex) {
            }
        }
    }

    public static FileTransferTracker FindTransferringFile(SFile pFileItem) {
        synchronized (TransferringFiles) {
            try {
                for (FileTransferTracker t : TransferringFiles.values()) {
                    // Matches by reference, so an equal but distinct SFile object is not found.
                    if (pFileItem == t.TransferFile) {
                        return t;
                    }
                }
            } catch (Exception ex) {
            }
            return null;
        }
    }

    /**
     * Looks the tracker up before removing it, so the caller gets back the removed tracker, or
     * null when none was stored.
     */
    public static FileTransferTracker RemoveTransferringFile(String pKey, FileTransferTracker.FileOperation pOp) {
        synchronized (TransferringFiles) {
            try {
                FileTransferTracker File = GetFileTransferTracker(pKey, pOp);
                if (File == null) {
                    return null;
                }
                TransferringFiles.remove(pKey + ":" + pOp.toString());
                return File;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Builds the same "<key>:<operation>" form as AddToTransferringFiles.
     */
    public static FileTransferTracker GetFileTransferTracker(String pKey, FileTransferTracker.FileOperation pOp) {
        synchronized (TransferringFiles) {
            try {
                return TransferringFiles.get(pKey + ":" + pOp.toString());
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * Returns a snapshot in insertion order, so callers can iterate it without holding the lock.
     */
    public static ArrayList<FileTransferTracker> GetFileTransfers() {
        synchronized (TransferringFiles) {
            return new ArrayList<FileTransferTracker>(TransferringFiles.values());
        }
    }

    /**
     * Appends the messages and saves only when at least one was added. Save takes the same
     * Settings lock again, which Java allows on the same thread.
     */
    public static void addNotificationMsgs(ArrayList<WaitingMessage> pMessages) {
        synchronized (Settings) {
            Settings.Notifications.addAll(pMessages);

            if (pMessages.size() > 0) {
                Save();
            }
        }
    }

    /**
     * Removes the notification, saves, cleans up its downloaded file when no history item still
     * uses it, and then tells the server unless pSkipSync is set.
     */
    public static void removeNotificationMsg(final WaitingMessage pMsg, boolean pSkipSync) {
        synchronized (Settings) {
            try {
                // Save runs before the file cleanup, so the notification is gone from disk even if
                // the cleanup fails.
                Settings.Notifications.remove(pMsg);
                Save();

                // Attempt to delete the downloaded temp file if exists
                if (pMsg.AttachedSHObject instanceof SFile) {
                    SFile SFileItem = (SFile) pMsg.AttachedSHObject;
                    // A file that is also in the share history is kept, because the history item
                    // still points at it.
                    if (FindHistoryItem(SFileItem) == null) { // make sure file is not part of share history
                        synchronized (TransferringFiles) {
                            // Holds the transfer lock across lookup, abort and removal, so no
                            // other thread can add or remove this tracker in between.
                            FileTransferTracker TransferTracker = GetFileTransferTracker(SFileItem.UniqueTempFolderUrl, FileTransferTracker.FileOperation.Download);
                            if (TransferTracker != null) {
                                try {
                                    // Only a live, in-progress transfer is aborted, but the
                                    // tracker is removed and the file deleted in any case.
                                    if (TransferTracker.HandlingThread.isAlive() && TransferTracker.GetTransferStatus() == FileTransferTracker.TransferStatus.InProgress) {
                                        TransferTracker.Abort();
                                    }
                                } catch (Exception ex) {
                                }
                                Config.RemoveTransferringFile(SFileItem.UniqueTempFolderUrl, FileTransferTracker.FileOperation.Download);
                                ServiceProvider.DeleteStorageFile(SFileItem);
                            }
                        }
                    } else if (HelperTools.IsNullOrWhiteSpace(((SFile) pMsg.AttachedSHObject).DownloadedFilePath)) {
                        if (FindHistoryItem((SFile) pMsg.AttachedSHObject) == null) {
                            ServiceProvider.DeleteStorageFile((SFile) pMsg.AttachedSHObject);
                        }
                    }
                }
            } catch (Exception ex) {
            }

            // The sync runs on its own thread, so the caller does not wait for the server.
            if (!pSkipSync) {
                // Sync deleted messages with server
                new Thread(new SyncDeletedNotificationThread(pMsg)).start();
            }
        }
    }

    /**
     * Matches by reference on AttachedItem. It does no locking itself, so callers are expected to
     * hold the Settings lock.
     */
    public static SavedSHObject FindHistoryItem(ShareableObject pItem) {
        for (SavedSHObject obj : Settings.History) {
            if (obj.AttachedItem == pItem) {
                return obj;
            }
        }
        return null;
    }

    /**
     * After adding, the whole history is re-sorted newest first and saved; an empty list changes
     * nothing and skips both.
     */
    public static void addHistoryItems(ArrayList<SavedSHObject> pItems) {
        synchronized (Settings) {
            Settings.History.addAll(pItems);

            if (pItems.size() > 0) {
                Collections.sort(Settings.History, new NewestHistoryFirstComparator());
                Save();
            }
        }
    }

    /**
     * Removes and saves, then stops and deletes a tracked download of the item's file. There is no
     * notification check here, unlike removeNotificationMsg.
     */
    public static void removeHistoryItem(SavedSHObject pItem) {
        synchronized (Settings) {
            Settings.History.remove(pItem);
            Save();

            if (pItem.AttachedItem instanceof SFile) {
                SFile SFileItem = (SFile) pItem.AttachedItem;
                synchronized (TransferringFiles) {
                    FileTransferTracker TransferTracker = GetFileTransferTracker(SFileItem.UniqueTempFolderUrl, FileTransferTracker.FileOperation.Download);
                    if (TransferTracker != null) {
                        try {
                            if (TransferTracker.HandlingThread.isAlive() && TransferTracker.GetTransferStatus() == FileTransferTracker.TransferStatus.InProgress) {
                                TransferTracker.Abort();
                            }
                        } catch (Exception ex) {
                        }
                        Config.RemoveTransferringFile(SFileItem.UniqueTempFolderUrl, FileTransferTracker.FileOperation.Download);
                        ServiceProvider.DeleteStorageFile(SFileItem);
                    }
                }
            }

        }
    }

    // Invokable activities - manages the activities that are allowed to be opened, and reacting to events
    private static void AddOpenActivity(Class pClass) throws Exception {
        // Blocks a second launch of the same class within 30000 ms of the last one. For example,
        // an open at t followed by another at t+10 s throws, while one at t+31 s replaces the old
        // entry and succeeds.
        synchronized (OpenActivities) {
            if (OpenActivities.containsKey(pClass)) {
                // Math.abs measures the gap either way, so a clock that moved backwards still
                // counts as elapsed time.
                long TimeDifference = Math.abs(OpenActivities.get(pClass).getTime() - new Date().getTime());
                if (TimeDifference > 30000) {
                    try {
                        OpenActivities.remove(pClass);
                    } catch (Exception ex) {
                    }
                } else {
                    throw new Exception("Activity is already open"); // Trying to launch a new activity that's already open
                }
            }
            OpenActivities.put(pClass, new Date());
        }
    }

    /**
     * True only while the class was opened within the last 5000 ms; this is narrower than the
     * 30000 ms launch block.
     */
    public static boolean IsAllowedActivityOpen(Class pClass) {
        synchronized (OpenActivities) {
            if (OpenActivities.containsKey(pClass)) {
                long TimeDifference = Math.abs(OpenActivities.get(pClass).getTime() - new Date().getTime());
                if (TimeDifference > 5000) {
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * AddOpenActivity throws before anything starts, so a blocked launch never reaches
     * StartActivitySimple and the caller gets the exception.
     */
    public static void OpenActivity(Intent pIntent, Context pContext, Class pClass) throws Exception {
        AddOpenActivity(pClass);
        Config.StartActivitySimple(pContext, pIntent);
    }

    /**
     * The class is marked open before starting. If startActivityForResult fails, the error is
     * swallowed and the class still stays blocked for 30000 ms.
     */
    public static void OpenActivityForResult(Intent pIntent, Activity pActivity, Class pClass, int RequestCode) throws Exception {
        AddOpenActivity(pClass);
        try {
            pActivity.startActivityForResult(pIntent, RequestCode);
        } catch (Exception ex) {
        }
    }

    /**
     * Clears the class's open entry so it can be launched again at once, then finishes the
     * instance.
     */
    public static void CloseActivity(Activity pInstance) {
        try {
            RemoveOpenActivity(pInstance.getClass());
        } catch (Exception ex) {
        }
        try {
            pInstance.finish();
        } catch (Exception ex) {
        }
    }

    /**
     * The message is delivered after the activity is closed, to whichever instance of pClass is
     * registered.
     */
    public static void CloseActivityAndInvoke(Activity pInstance, Class pClass, String pMessageType, Object[] pArgs) {
        CloseActivity(pInstance);
        SendActivityMsg(pClass, pMessageType, pArgs);
    }

    /**
     * Forgets every recorded open time, so any class can be launched again immediately.
     */
    public static void ClearOpenActivityHistory() {
        OpenActivities.clear();
    }

    private static void RemoveOpenActivity(Class pClass) {
        synchronized (OpenActivities) {
            try {
                OpenActivities.remove(pClass);
            } catch (Exception ex) {
            }
        }
    }

    public static void CleanupSettings() {
        // Iterates over a copy, so entries can be removed from the original list inside the loop.
        ArrayList<String> AlreadyDeletedDirs = new ArrayList<String>(Config.Settings.AlreadyDeletedDirs);
        for (String UniqueTempFolderURL : AlreadyDeletedDirs) {
            // The flag starts true and becomes false when any history item or notification
            // references this folder URL.
            boolean DirIsInUse = true;

            for (SavedSHObject obj : Config.Settings.History) {
                if (obj.AttachedItem instanceof SFile && TextUtils.equals(((SFile) obj.AttachedItem).UniqueTempFolderUrl, UniqueTempFolderURL)) {
                    DirIsInUse = false;
                }
            }

            for (WaitingMessage Note : Settings.Notifications) {
                if (Note.AttachedSHObject != null && Note.AttachedSHObject instanceof SFile &&
                        TextUtils.equals(((SFile) Note.AttachedSHObject).UniqueTempFolderUrl, UniqueTempFolderURL)) {
                    DirIsInUse = false;
                }
            }

            if (DirIsInUse) {
                // Removes the URL when no history item or notification refers to it, and keeps
                // URLs that are still referenced.
                Config.Settings.AlreadyDeletedDirs.remove(UniqueTempFolderURL);
            }
        }
    }

    // Used for activity invoking; messages are delivered to the registered invokable activities

    public static void RegisterInvokableActivity(ISWActivity pActivity) {
        // Keyed by class name, so instances of the same class share one list.
        synchronized (InvokableActivities) {
            if (!InvokableActivities.containsKey(pActivity.getClass().getName())) {
                InvokableActivities.put(pActivity.getClass().getName(), new ArrayList<ISWActivity>());
            }
            // An instance is added only when the list is empty, so a second instance stays
            // unregistered until the first is unregistered.
            if (InvokableActivities.get(pActivity.getClass().getName()).size() == 0) {
                InvokableActivities.get(pActivity.getClass().getName()).add(pActivity);
            }

            // A MainActivity also becomes the global MainActivityInstance, which KillApp later
            // finishes.
            if (pActivity instanceof MainActivity) {
                MainActivity.MainActivityInstance = ((MainActivity) pActivity);
            }
        }
    }

    /**
     * Unknown classes or instances are ignored.
     */
    public static void UnregisterInvokableActivity(ISWActivity pActivity) {
        synchronized (InvokableActivities) {
            if (InvokableActivities.containsKey(pActivity.getClass().getName())) {
                InvokableActivities.get(pActivity.getClass().getName()).remove(pActivity);
            }
        }
    }

    public static void SendActivityMsg(Class pClass, String pMessageType, Object... pArgs) {
        // The receivers are copied under the lock and called outside it, so a handler can register
        // or unregister activities without changing the list being iterated.
        ArrayList<ISWActivity> Activities = new ArrayList<ISWActivity>();
        synchronized (InvokableActivities) {
            if (InvokableActivities.containsKey(pClass.getName())) {
                for (ISWActivity sisw : InvokableActivities.get(pClass.getName())) {
                    Activities.add(sisw);
                }
            }
        }

        // Each failing receiver is logged and skipped, so the rest still get the message.
        for (ISWActivity A : Activities) {
            try {
                A.SendMessage(pMessageType, pArgs);
            } catch (Exception ex) {
                Log.e("Send Message Exception", ex.toString());
            }
        }
    }

    /**
     * Queues the message for the class name even if no activity of that class is registered yet,
     * so it waits until GetActivityMessage is called.
     */
    public static void PostActivityMessage(Class pClass, Object pMessageType) {
        synchronized (ActivityMessages) {
            if (!ActivityMessages.containsKey(pClass.getName())) {
                ActivityMessages.put(pClass.getName(), new ArrayList<Object>());
            }
            ActivityMessages.get(pClass.getName()).add(pMessageType);
        }
    }

    /**
     * Returns all queued messages in posting order and empties the queue. An unknown class gets an
     * empty array.
     */
    public static Object[] GetActivityMessage(Class pClass) {
        synchronized (ActivityMessages) {
            if (!ActivityMessages.containsKey(pClass.getName())) {
                return new Object[0];
            }
            Object[] messageArray = ActivityMessages.get(pClass.getName()).toArray();
            ActivityMessages.get(pClass.getName()).clear();
            return messageArray;
        }
    }

    /**
     * True only while at least one instance of the class is registered.
     */
    public static boolean CheckInvokableActivityRunning(Class pClass) {
        synchronized (InvokableActivities) {
            if (InvokableActivities.containsKey(pClass.getName()) && InvokableActivities.get(pClass.getName()).size() > 0) {
                return true;
            }
            return false;
        }
    }

    public static void StartActivitySimple(Context pContext, Intent pIntent) {
        try {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
            // context. Only the ShareService context gets it here, and start failures are
            // swallowed.
            if (pContext instanceof ShareService) {
                pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            pContext.startActivity(pIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Class loader handed to json-io when Config reads a file with "@type" markers: it loads the app's own
     * types and the java.lang / java.util types they hold, and refuses any other name. json-io asks the
     * thread's class loader again after a ClassNotFoundException, so a refused name throws an unchecked
     * exception instead; json-io then reads that object as a map, without loading the named class.
     */
    private static final class SavedTypesClassLoader extends ClassLoader {
        SavedTypesClassLoader() {
            // The parent is the app's own loader, so accepted names resolve exactly as they
            // normally would.
            super(Config.class.getClassLoader());
        }

        @Override
        public Class<?> loadClass(String pName) throws ClassNotFoundException {
            // The package is the text before the last dot; a name with no dot yields an empty
            // package. For example, "java.util.HashMap" gives "java.util", while
            // "java.util.concurrent.X" gives "java.util.concurrent" and is refused.
            String Package = pName.substring(0, Math.max(pName.lastIndexOf('.'), 0));
            // Whole package prefixes are accepted for the app's own types, including nested
            // classes such as "SyteRa.WaitingMessage$MessageType". Only the exact packages
            // java.lang and java.util are accepted from the JDK.
            if (pName.startsWith("SyteRa.") || pName.startsWith("com.rendaza.sharewiiz.") || Package.equals("java.lang") || Package.equals("java.util")) {
                return super.loadClass(pName);
            }
            throw new SecurityException("Not a type of the saved files: " + pName);
        }
    }

    /**
     * Caches one app event and, when the rules below allow, sends all cached events with the
     * user's device id, name and email through SWUserServiceConnector.
     */
    private static final class PostStatsThread extends SmartThread {
        final boolean forceSendToServer;

        PostStatsThread(Object[] SmartThreadArgs, final boolean pForceSendToServer) {
            super(SmartThreadArgs);
            this.forceSendToServer = pForceSendToServer;
        }

        @Override
        public void run() {
            // Holds the lock for the whole run, so concurrent TryPostStats calls cache and post
            // one after another.
            synchronized (Config.StatsPosting) {
                try {
                    long CurrentTime = java.lang.System.currentTimeMillis();
                    // The arguments arrive in the order TryPostStats packs them: the activity
                    // first, then the event.
                    Activity MyActivity = (Activity) Args[0];
                    AndroidTools.AppEventType CachedEvent = (AndroidTools.AppEventType) Args[1];

                    // The event is cached even when no post is due, so it goes out with the next
                    // post.
                    Config.CachedEvents.add(CachedEvent);

                    // Post stats if forced, or 5 seconds have passed since last data post.
                    if (forceSendToServer || (Math.abs(CurrentTime - Config.LastStatPostTime) > 5000)) {

                        // The post time is updated before sending, so a failed send still holds
                        // off the next unforced post for 5000 ms.
                        Config.LastStatPostTime = CurrentTime;

                        // Ping back Trace stats on the server for statistics collection
                        String Email = "", Name = "";
                        String DeviceUUID = AndroidTools.GetUniqueDeviceID(MyActivity);
                        DeviceProfile Profile = new DeviceProfile();
                        DeviceProfile.UserProfile UserInfo = DeviceProfile.getUserProfile(MyActivity);
                        try {
                            Email = UserInfo.possibleEmails().get(0);
                        } catch (Exception ex) {
                        }
                        try {
                            Name = UserInfo.possibleNames().get(0);
                        } catch (Exception ex) {
                        }

                        // Precedence for the email: the settings email first, otherwise the first
                        // email from the device profile.
                        if (Config.Settings != null && !HelperTools.IsNullOrWhiteSpace(Config.Settings.Email)) {
                            Email = Config.Settings.Email;
                        }

                        // The account display name, when set, overrides the name from the device
                        // profile.
                        if (ShareService.ShareServiceInstance != null && ShareService.Provider != null && ShareService.Provider.AccountInfo != null) {
                            if (!HelperTools.IsNullOrWhiteSpace(ShareService.Provider.AccountInfo.DisplayName)) {
                                Name = ShareService.Provider.AccountInfo.DisplayName;
                            }
                        }

                        if (HelperTools.IsNullOrWhiteSpace(Email)) {
                            // With no email available at all, a random one is built, so every post
                            // carries a non-blank email.
                            Email = UUID.randomUUID().toString() + "@failed.fileshare.example";
                        }

                        // A blank name is sent as a fixed default name.
                        String userName = HelperTools.IsNullOrWhiteSpace(Name) ? "ShareWiiz User" : Name;

                        List<String> eventTypeNames = new ArrayList<String>();
                        // Each event is sent by its enum name with an "Android." prefix.
                        for (AndroidTools.AppEventType EventType : Config.CachedEvents) {
                            eventTypeNames.add("Android." + EventType.name());
                        }

                        // Clear the cache if it's been 10 minutes since the last clear
                        if (Math.abs(CurrentTime - Config.LastEventCacheClearTime) > 600000) {
                            // The list was already copied into eventTypeNames above, so events
                            // cleared here are still part of this send.
                            Config.CachedEvents.clear();
                        }

                        SWUserServiceConnector Connector = new SWUserServiceConnector("STATS_SERVICE_KEY");
                        Connector.SendStats(DeviceUUID, userName, Email, eventTypeNames);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Load uses this token to parse the decrypted password JSON.
     */
    private static final class SitePasswordsTypeToken extends TypeToken<Map<String, String>> {
    } // Subclass keeps the generic map type available to Gson at runtime

    /**
     * Tells the server a notification was deleted, retrying until the call succeeds.
     */
    private static final class SyncDeletedNotificationThread extends SmartThread {
        SyncDeletedNotificationThread(Object... SmartThreadArgs) {
            super(SmartThreadArgs);
        }

        @Override
        public void run() {
            boolean msgSent = false;
            // There is no attempt limit: the thread retries every 5000 ms for as long as the call
            // keeps throwing.
            while (!msgSent) {
                try {
                    WaitingMessage msg = (WaitingMessage) Args[0];
                    // Credentials are read from Settings on each attempt, so a change between
                    // attempts is picked up.
                    ShareService.Provider.host.GetClient().SyncNotification(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, Config.Settings.DeviceID, msg.getShareID(), "Delete");
                    msgSent = true;
                } catch (Exception ex) {
                    HelperTools.Sleep(5000);
                }
            }
        }
    }

    /**
     * Sorts by ArrivalTime with the newest first.
     */
    private static final class NewestHistoryFirstComparator implements Comparator<SavedSHObject> {
        public int compare(final SavedSHObject pObjA, final SavedSHObject pObjB) {
            int Result = 0;
            try {
                // Negating compareTo reverses the order, so a later time sorts earlier. If either
                // time is missing or fails, the pair compares as equal.
                Result = pObjA.ArrivalTime.getDateObject().compareTo(pObjB.ArrivalTime.getDateObject()) * -1;
            } catch (Exception ex) {
            }
            return Result;
        }
    }
}
