/*
 * Lets the user choose where one shareable object goes and posts it there: listed friends and
 * contacts, the account's devices, saved sites, email, SMS, a ShareBeacon ID, a QR code or NFC
 * tap, or a Wi-Fi Direct peer. onCreate takes the object from the activity messages Config holds
 * for this class and checks that it may be shared. It then loads the two friend maps and calls
 * InitializeGUI, which builds the panels and calls ResetD2DMessage to publish the barcode and NFC
 * payload. The send menu item runs sendShare, which hands ordinary targets to ShareThread and runs
 * the Wi-Fi Direct path itself. File objects pass through ShareUploadFile before the static
 * PerformShare overloads call GenericShareData on the server client, sharing the static
 * ShareActivityInstance, ShareID and AlreadySentTargets.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.AutoResetEvent;
import SyteRa.BasicAES;
import SyteRa.D2DMessage;
import SyteRa.EmailAddressItem;
import SyteRa.FileTransferTracker.FileOperation;
import SyteRa.FriendEmailInfo;
import SyteRa.FriendInfo;
import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.IDisplayable;
import SyteRa.IGenericEventHandler;
import SyteRa.PendingShareRequest;
import SyteRa.SFile;
import SyteRa.SWTools;
import SyteRa.SerializableContent;
import SyteRa.ShareResponseInfo;
import SyteRa.ShareResponseInfo.ShareStatus;
import SyteRa.ShareableObject;
import SyteRa.Site;
import SyteRa.SiteObjectInfo;
import SyteRa.WaitingMessage;
import SyteRa.WaitingMessage.MessageType;
import SyteRa.WifiDirectTransferTracker;
import SyteRa.WifiDirectTransferTracker.TransferOperation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.rendaza.sharewiiz.CustomPanel;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.ShareTarget;
import com.rendaza.sharewiiz.Data.WifiDirectPackage;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.SearchableListDialog;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools.AppEventType;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider.RBoolean;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;
import com.rendaza.sharewiiz.WifiDirectServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Receives Wi-Fi Direct server events through OnEvent and commands routed by Config through
 * SendMessage; several listener, adapter and thread classes are built with this instance and read
 * or write its package-private fields.
 */
public class ShareActivity extends SherlockActivity implements IGenericEventHandler, ISWActivity
{
    /**
     * Set in onCreate and read by static helpers such as ShareUploadFile, which show dialogs,
     * toasts and progress through it, so those helpers need an activity to have been created
     * first.
     */
    static ShareActivity ShareActivityInstance;
    ShareableObject shareObject;
    AutoResetEvent holdUploadEvent;
    /**
     * Sampled in onCreate to decide which panels and other-list rows exist, and sampled again in
     * sendShare just before sending.
     */
    boolean IsInternetConnected = false;

    /**
     * Filled by the password dialog; sendShare rejects a blank key when UseEncryption is set and
     * clears the key when it is not, so shares without a password pass an empty key.
     */
    String EncryptionKey = "";
    boolean UseEncryption = false;

    private ListView friendsList;
    /**
     * Every known friend plus, when the setting allows, grouped contact addresses, ordered by
     * FriendInfo's own ordering; the value records whether the entry was ticked in the address
     * book dialog, and IsShareOptionSelected reads these values.
     */
    TreeMap<FriendInfo, Boolean> AddressBookFriendList;
    /**
     * The short list shown in the friends panel, kept in insertion order so recommended friends
     * stay ahead of the contacts appended after them.
     */
    LinkedHashMap<FriendInfo, Boolean> ListViewFriendList;
    ArrayAdapter<String> otherAdapter;
    private ArrayAdapter<Site> sitesAdapter;
    DevicesListAdapter deviceAdapter;
    FriendsListAdapter friendAdapter;

    WifiDirectServer WDServer;
    D2DMessage LastD2DMessage = null;

    private Thread NFCWaitThread;

    /**
     * When non-blank, RebuildOtherListView shows the ID itself instead of the row that offers to
     * generate one.
     */
    String RetrievedShareBeacon = "";
    boolean ShareBeaconShareComplete = false;
    /**
     * Cleared when GetNFCMessage finds a Wi-Fi Direct group and again in onDestroy just before the
     * NFC wait thread is stopped.
     */
    boolean WaitForNFC = true;

    /**
     * Semicolon-separated email targets, built by the email selector and contact picker and split
     * again on ';' by sendShare.
     */
    String TargetEmailAddr = "";
    boolean SendWithEmail = false;
    boolean SendWithSMS = false;

    /**
     * Attempt limit for the two PerformShare overloads that post by account ID; their sleeps grow
     * by 5 seconds per failed attempt.
     */
    private static final int MaxRetryCount = 10;
    private static final String ShareBeaconPrefix = "http://share-beacon.example/sb/";
    /**
     * Regenerated by each onCreate and static so the static PerformShare overloads can pass the
     * same session ID with every GenericShareData call made from this window.
     */
    private static String ShareID = "";

    /**
     * Merges the contact addresses known to Config.SmartFriendHelper into FriendList: an address
     * whose display name already belongs to a grouped contact entry is attached to that entry, an
     * address already owned by a friend is skipped, and any other address starts a new
     * FriendEmailInfo. Example: two addresses both named Ann and owned by no friend become one
     * entry holding both. An exception ends the merge quietly, keeping whatever was added so far.
     */
    public void LoadAllContactsEmailInfos(ArrayList<FriendInfo> FriendList)
    {try {
        Iterator<EmailAddressItem> emailAddressItemIterator;
        @SuppressWarnings("unused")
        ArrayList<FriendEmailInfo> AttachedEmailInfos = new ArrayList<FriendEmailInfo>();
        FriendEmailInfo addedEmailInfo;
        FriendInfo friend;
        emailAddressItemIterator = Config.SmartFriendHelper.EmailAddresses.iterator();
        while (emailAddressItemIterator.hasNext())
        {
            EmailAddressItem emailItem = emailAddressItemIterator.next();
            // Grouping is by display name only, so different people sharing a name end up in one
            // entry.
            addedEmailInfo = FindFriendEmailInfo(FriendList, emailItem.DisplayName);
            if (addedEmailInfo == null)
            {
                // Reached only when no grouped entry has this name; the address is compared
                // against every entry's GetEmail, friends included.
                friend = FindFriendInfo(FriendList, emailItem.EmailAddress);
                if (friend == null)
                    FriendList.add(new FriendEmailInfo(emailItem));
            }
            else
                addedEmailInfo.AddEmail(emailItem);
        }
    }catch (Exception ex) {;}}

    /**
     * Order matters here: the object is read and validated before any layout is set, so a failed
     * check closes the window without building the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers with Config so messages sent with SendActivityMsg, such as the sites-list
        // refresh, reach SendMessage.
        Config.RegisterInvokableActivity(this);

        ShareActivity.ShareActivityInstance = this;
        ShareID = UUID.randomUUID().toString();
        holdUploadEvent = new AutoResetEvent(false);
        IsInternetConnected = IsConnectedToInternet();

        try
        {
            // Scans every queued message for this class; when several are ShareableObjects the
            // last one wins.
            for (Object msgs : Config.GetActivityMessage(ShareActivity.class))
            {
                if (msgs instanceof ShareableObject)
                    shareObject = (ShareableObject) msgs;
            }

            if (shareObject == null)
                throw new Exception("Data unavailable!");

            // Ownership check against the current account and device; a refused object shows a
            // toast and closes before anything is loaded.
            if (!shareObject.CheckIsShareable(Config.Settings.AccountID, Config.Settings.DeviceID))
            {
                AndroidTools.ShowToastMsg(this, "Share not allowed!", Toast.LENGTH_SHORT);
                Config.CloseActivity(this);
                return;
            }

            if (shareObject instanceof SFile)
            {
                // A file that still has both a local path and a temp folder URL from earlier must
                // still exist locally; clearing the URL makes ShareUploadFile, which returns at
                // once when the URL is non-blank, prepare a fresh upload.
                if (!HelperTools.IsNullOrWhiteSpace(((SFile) shareObject).getLocalFilePath()) &&
                        !HelperTools.IsNullOrWhiteSpace(((SFile) shareObject).UniqueTempFolderUrl))
                {
                    if (!new File(((SFile) shareObject).getLocalFilePath()).exists())
                        throw new Exception("File does not exist!");
                    else
                        ((SFile) shareObject).UniqueTempFolderUrl = "";
                }
            }
        } catch (Exception ex)
        {
            // Missing data or a missing local file closes this window and tries to bring the main
            // activity forward through the service.
            Config.CloseActivity(this);
            try
            {
                ShareService.BringMainActivityToFront(ShareService.ShareServiceInstance, null);
            } catch (Exception ex2)
            {
            }

            return;
        }

        // -1 means no update recorded; otherwise 300000 ms is 5 minutes, so opening the window
        // more than 5 minutes after the last update sets the account update event again.
        if (Config.LastAccountInfoUpdateTime == -1 || Math.abs((new Date()).getTime() - Config.LastAccountInfoUpdateTime) > 300000)
        {
            try
            {
                ShareService.Provider.UpdateAccountData.set();
            } catch (Exception ex3)
            {
            }
            Config.LastAccountInfoUpdateTime = (new Date()).getTime();
        }

        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.slide_out_up_fast);
        setContentView(R.layout.activity_share);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setIcon(R.drawable.icon_dark);
        ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Share");

        // The helper must be ready before LoadAddressBookAndFriendsList, which reads its address
        // list and recommendations.
        if (!Config.SmartFriendHelper.IsInitialized())
            Config.SmartFriendHelper.Initialize(Config.Settings.SavedAccountInfo);

        // The friend maps must exist before InitializeGUI, whose RebuildFriendsListView copies
        // ListViewFriendList and compares sizes with AddressBookFriendList.
        LoadAddressBookAndFriendsList();
        InitializeGUI();
        Config.TryPostStats(this, AppEventType.OnShareWindow, false);
    }

    /**
     * Fills AddressBookFriendList with every friend and, when the setting allows, contacts, all
     * unticked, then fills ListViewFriendList with recommended friends topped up with contact
     * entries up to MaxFriendsShow. Any failure leaves the maps as far as they got.
     */
    private void LoadAddressBookAndFriendsList()
    {
        try
        {
            ArrayList<FriendInfo> FriendsList = new ArrayList<FriendInfo>();
            try
            {
                FriendsList.addAll(ShareService.Provider.Friends);
            } catch (Exception ex)
            {
            }

            if (Config.Settings.IncludeContactsInFriendList)
                LoadAllContactsEmailInfos(FriendsList);

            // A missing or non-positive limit is replaced by 5 and written back into the settings.
            if (Config.Settings.MaxFriendsShow <= 0)
                Config.Settings.MaxFriendsShow = 5;

            AddressBookFriendList = new TreeMap<FriendInfo, Boolean>();
            for (FriendInfo fr : FriendsList)
                AddressBookFriendList.put(fr, false);

            try
            {
                ListViewFriendList = new LinkedHashMap<FriendInfo, Boolean>();
                for (FriendInfo fr : Config.SmartFriendHelper.RecommendFriends(ShareService.Provider.Friends, Config.Settings.MaxFriendsShow, this.shareObject))
                    ListViewFriendList.put(fr, false);
            } catch (Exception ex2)
            {
            }

            // Example with MaxFriendsShow 5 and 3 recommendations: contact entries from
            // FriendsList are appended in list order until the map holds 5; friends that are not
            // FriendEmailInfo are never used to top up.
            if (ListViewFriendList.size() < Config.Settings.MaxFriendsShow)
            {
                for (FriendInfo fi : FriendsList)
                {
                    if (fi instanceof FriendEmailInfo)
                    {
                        ListViewFriendList.put(fi, false);
                        if (ListViewFriendList.size() >= Config.Settings.MaxFriendsShow)
                            break;
                    }
                }
            }
        } catch (Exception ex3) {}
    }

    /**
     * Returns the first entry whose GetEmail equals Email exactly, case included; a null Email
     * matches nothing.
     */
    private FriendInfo FindFriendInfo(ArrayList<FriendInfo> FriendList, String Email) {
        for (FriendInfo fin : FriendList)
        {
            if (Email != null && Email.equals(fin.GetEmail()))
                return fin;
        }
        return null;
    }

    /**
     * Returns the first grouped contact entry holding an address with exactly this display name,
     * ignoring plain friends.
     */
    private FriendEmailInfo FindFriendEmailInfo(ArrayList<FriendInfo> FriendList, String EmailDisplayName)
    {
        for (FriendInfo fin : FriendList)
        {
            if (!(fin instanceof FriendEmailInfo))
                continue;
            FriendEmailInfo emailInfo = (FriendEmailInfo) fin;
            for (EmailAddressItem em : emailInfo.AttachedEmails)
            {
                if (em.DisplayName.equals(EmailDisplayName))
                    return emailInfo;
            }
        }
        return null;
    }

    /**
     * The thread calls InitializeWifiDirectThread's run directly, so that work happens on this new
     * background thread; a failure is reported through the service context rather than this
     * activity.
     */
    final void InitializeWifiDirect()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    new InitializeWifiDirectThread(ShareActivity.this).run();
                } catch (Exception e)
                {
                    AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, "Initialization failed.", Toast.LENGTH_SHORT);
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread so the background share threads can close the dialog; a failure to
     * post is ignored.
     */
    final void CloseAllProgressDialogs()
    {
        try
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    AndroidTools.CloseProgressDialog();
                }
            });
        } catch (Exception ex)
        {

        }
    }

    /**
     * Same as CloseAllProgressDialogs: callable from any thread, the dialog is shown through
     * ShareProgressDialogTask on the UI thread.
     */
    final void ShowProgressDialog(final String Message)
    {
        try
        {
            runOnUiThread(new ShareProgressDialogTask(this, Message));
        } catch (Exception ex)
        {
        }
    }

    CustomPanel devicePanel;
    CustomPanel scanPanel;
    CustomPanel otherPanel;
    CustomPanel sitesPanel;
    CustomPanel friendsPanel;

    ListView otherList;
    ListView devicesList;
    ListView sitesList;
    ScrollView scrollView;
    TextView barcodeLabel;
    ImageView barcodeView;
    CheckBox wifiDirectCheckBox;
    CheckBox passwordCheckBox;

    /**
     * Looks up every view, wires the list and panel listeners, sizes the lists, publishes the
     * barcode and expands the devices panel; onCreate calls it after the friend maps are loaded.
     */
    private void InitializeGUI()
    {
        friendsPanel = (CustomPanel) findViewById(R.id.friendsPanel);
        scanPanel = (CustomPanel) findViewById(R.id.scanPanel);
        otherPanel = (CustomPanel) findViewById(R.id.otherPanel);
        devicePanel = (CustomPanel) findViewById(R.id.devicesPanel);
        sitesPanel = (CustomPanel) findViewById(R.id.sitesPanel);

        // In compact mode the other and scan panels start hidden, and the Wi-Fi Direct checkbox
        // doubles as the control that reveals them.
        if (!Config.Settings.AlwaysShowAllOptionsInShareWindow)
        {
            otherPanel.setVisibility(View.GONE);
            scanPanel.setVisibility(View.GONE);
        }

        TextView dView = ((TextView) findViewById(R.id.tapToAddLabel));
        // Without NFC hardware the tap hint is replaced and the scan animation hidden.
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
            dView.setText(getResources().getString(R.string.TapToAddString));
        else
        {
            dView.setText("No NFC detected.");
            ((ProgressBar) findViewById(R.id.newScanAnimationView)).setVisibility(View.INVISIBLE);
        }

        wifiDirectCheckBox = ((CheckBox) findViewById(R.id.useWifiDirectCheckBox));
        if (!Config.Settings.AlwaysShowAllOptionsInShareWindow)
            wifiDirectCheckBox.setText("Show More Options");
        else
            wifiDirectCheckBox.setText("Use Wifi-Direct");

        // UseWifiDirect starts from the checkbox state; GetNFCMessage reads it while
        // ResetD2DMessage runs further down this method.
        UseWifiDirect = wifiDirectCheckBox.isChecked();

        // Wi-Fi Direct needs API level 14; on older systems the box is forced off and disabled, so
        // UseWifiDirect stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            wifiDirectCheckBox.setEnabled(true);
            // "Show More Options" reveals the other panels once; "Use Wifi-Direct" turns Wi-Fi Direct on and off
            wifiDirectCheckBox.setOnCheckedChangeListener(new WifiDirectCheckListener(this));
        } else
        {
            wifiDirectCheckBox.setChecked(false);
            wifiDirectCheckBox.setEnabled(false);
        }

        passwordCheckBox = ((CheckBox) findViewById(R.id.usePasswordCheckBox));
        // Ticking opens the password dialog while UseEncryption follows the box at once; the
        // dialog's Cancel unticks the box, which runs this listener again with false.
        passwordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    ShowPasswordDialog();
                }

                UseEncryption = isChecked;
            }
        });

        scrollView = ((ScrollView) findViewById(R.id.mainLayoutScrollView));
        barcodeLabel = ((TextView) findViewById(R.id.qrCodeLabel));
        barcodeView = ((ImageView) findViewById(R.id.etSMID));

        friendsList = (ListView) findViewById(R.id.friendListView);
        // Selection for friends lives on each ListFriendsItem rather than in the ListView's
        // checked state, so the click handler toggles it by hand.
        friendsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        friendsList.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The placeholder row that RebuildFriendsListView appends when more friends exist
                // than are shown opens the full address book instead of toggling.
                ListFriendsItem item = friendAdapter.getItem(position);

                if (item.MyFriend.GetDisplayName().equals("More..."))
                {
                    ShowAddressBookDialog();
                    return;
                }

                item.IsSelected = !item.IsSelected;
                friendAdapter.notifyDataSetChanged();
                ScrollTo(position);
            }
        });

        // On a move over an empty list the outer scroll view may intercept again; the event is
        // always passed to the list and reported as handled. The devices and other lists below use
        // the same handler.
        friendsList.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    ListView myView = (ListView) v;

                    if (myView.getCount() == 0)
                        scrollView.requestDisallowInterceptTouchEvent(false);
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        devicesList = (ListView) findViewById(R.id.deviceListView);
        devicesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        devicesList.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    ListView myView = (ListView) v;

                    if (myView.getCount() == 0)
                        scrollView.requestDisallowInterceptTouchEvent(false);
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        // Toggles the device row's own flag and scrolls it into view; any error, such as a stale
        // position, is ignored.
        devicesList.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    ListIndividualDevice item = deviceAdapter.getItem(position);
                    item.IsSelected = !item.IsSelected;
                    deviceAdapter.notifyDataSetChanged();
                    ScrollTo(position);
                } catch (Exception ex)
                {
                }
            }
        });

        // rename or delete the device
        devicesList.setOnItemLongClickListener(new DeviceLongClickListener(this));

        otherList = (ListView) findViewById(R.id.otherListView);
        otherList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        otherList.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    ListView myView = (ListView) v;

                    if (myView.getCount() == 0)
                        scrollView.requestDisallowInterceptTouchEvent(false);
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        // email and SMS toggles, the ShareBeacon ID row and the QR code
        otherList.setOnItemClickListener(new OtherListClickListener(this));

        // the email row's picker and the ShareBeacon row's actions (copy code or link, write an NFC tag)
        otherList.setOnItemLongClickListener(new OtherListLongClickListener(this));

        sitesList = (ListView) findViewById(R.id.sitesListView);
        sitesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        sitesList.setOnTouchListener(new SitesListTouchListener(this));

        // the list checks the row itself; a protected site asks for its password
        sitesList.setOnItemClickListener(new SitesListClickListener(this));

        // A null site list is replaced with an empty one so the size check below and
        // RebuildSitesListView can rely on it.
        if (Config.Settings.MySites == null)
            Config.Settings.MySites = new ArrayList<Site>();

        if (Config.Settings.MySites.size() == 0)
            sitesPanel.setVisibility(View.GONE);
        else
            sitesPanel.setVisibility(View.VISIBLE);

        // The five panels act as an accordion: each expand listener collapses the other four when
        // its panel opens, so at most one is expanded through these listeners.
        scanPanel.setOnExpandListener(new IGenericEventHandler()
        {
            @Override
            public void OnEvent(Object sender, Object args)
            {
                if (args instanceof Boolean)
                {
                    if ((Boolean) args)
                    {
                        devicePanel.collapsePanel();
                        otherPanel.collapsePanel();
                        friendsPanel.collapsePanel();
                        sitesPanel.collapsePanel();
                    }
                }
            }
        });

        friendsPanel.setOnExpandListener(new IGenericEventHandler()
        {
            @Override
            public void OnEvent(Object sender, Object args)
            {
                if (args instanceof Boolean)
                {
                    if ((Boolean) args)
                    {
                        devicePanel.collapsePanel();
                        otherPanel.collapsePanel();
                        scanPanel.collapsePanel();
                        sitesPanel.collapsePanel();
                    }
                }
            }
        });

        otherPanel.setOnExpandListener(new IGenericEventHandler()
        {
            @Override
            public void OnEvent(Object sender, Object args)
            {
                if (args instanceof Boolean)
                {
                    if ((Boolean) args)
                    {
                        devicePanel.collapsePanel();
                        friendsPanel.collapsePanel();
                        scanPanel.collapsePanel();
                        sitesPanel.collapsePanel();
                    }
                }
            }
        });

        devicePanel.setOnExpandListener(new IGenericEventHandler()
        {
            @Override
            public void OnEvent(Object sender, Object args)
            {
                if (args instanceof Boolean)
                {
                    if ((Boolean) args)
                    {
                        friendsPanel.collapsePanel();
                        otherPanel.collapsePanel();
                        scanPanel.collapsePanel();
                        sitesPanel.collapsePanel();
                    }
                }
            }
        });

        sitesPanel.setOnExpandListener(new IGenericEventHandler()
        {
            @Override
            public void OnEvent(Object sender, Object args)
            {
                if (args instanceof Boolean)
                {
                    if ((Boolean) args)
                    {
                        friendsPanel.collapsePanel();
                        otherPanel.collapsePanel();
                        scanPanel.collapsePanel();
                        devicePanel.collapsePanel();
                    }
                }
            }
        });

        // Offline, the friends, devices and sites panels are hidden and never filled; the other
        // list still offers SMS.
        if (!IsInternetConnected)
        {
            friendsPanel.setVisibility(View.GONE);
            devicePanel.setVisibility(View.GONE);
            sitesPanel.setVisibility(View.GONE);

            Toast.makeText(this, "No internet connection detected." + " Some share features have been disabled.", Toast.LENGTH_LONG).show();
        } else
        {
            RebuildFriendsListView();
            RebuildDeviceListView();
            RebuildSitesListView();
        }

        // ResetD2DMessage runs here on the UI thread and, in Wi-Fi Direct mode, waits inside
        // GetNFCMessage for a group before returning.
        RebuildOtherListView();
        ResetD2DMessage();

        // The counter is saved in settings, so the invite dialog appears only on the window's
        // second opening.
        Config.Settings.OpenShareWindowCount++;

        if (Config.Settings.OpenShareWindowCount == 2)
            ShowInviteContactsDialog();

        // Expanding the devices panel last triggers its listener, collapsing the others.
        devicePanel.expandPanel();
    }

    /**
     * Builds the payload a receiver reads from the QR code or NFC: a fresh encryption key and
     * request ID are added, the JSON is encrypted and prefixed, the barcode is rendered on a
     * background thread, and an NFC wait thread is started with the same request ID and key.
     */
    final void ResetD2DMessage()
    {
        try
        {
            Log.e("WifiDirect", "Changing Barcode...");
            D2DMessage msg = GetNFCMessage();

            if (msg != null)
            {
                String serializedMessage;

                LastD2DMessage = msg;
                // A new random key per barcode, local to this method, which hides the
                // EncryptionKey field; it travels in the message and goes to NFCTargetWaitThread.
                String EncryptionKey = UUID.randomUUID().toString();
                msg.Data.put("EncryptionKey", EncryptionKey);

                String RequestID = UUID.randomUUID().toString();
                msg.Data.put("RequestID", RequestID);
                serializedMessage = new Gson().toJson(msg);

                try
                {
                    // The prefix marks an encrypted payload; if encryption throws, a toast is
                    // shown and the plain JSON is used for both the barcode and NFC.
                    serializedMessage = "*****" + BasicAES.encrypt(serializedMessage, "YOUR_D2D_ENCRYPTION_KEY");
                } catch (Exception e2)
                {
                    AndroidTools.ShowToastMsg(this, "Encryption Error: " + e2.getMessage(), Toast.LENGTH_LONG);
                }

                Log.e("WifiDirect", "Barcode Changed.");

                // The barcode is sized to the shorter screen side, e.g. 720 on a 720 by 1280
                // display, with 400 kept when the display cannot be read.
                int QRViewSize = 400;
                try
                {
                    QRViewSize = Math.min(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
                } catch (Exception ex)
                {
                }

                String finalSerializedMessage = serializedMessage;
                try
                {
                    Thread qrCodeThread = new Thread(new Runnable()
                    {
                        int ViewSize;
                        String SharePackage;

                        Runnable Initialize(int ViewSize, String SharePackage)
                        {
                            this.ViewSize = ViewSize;
                            this.SharePackage = SharePackage;
                            return this;
                        }

                        @Override
                        public void run()
                        {
                            // Renders through the static instance rather than an outer reference;
                            // the view size is boxed in an Object array.
                            new BarcodeImageThread(ShareActivity.ShareActivityInstance, new Object[]{this.ViewSize}, this.SharePackage).execute();
                        }
                    }.Initialize(QRViewSize, finalSerializedMessage));

                    qrCodeThread.start();
                } catch (Exception e2)
                {
                }

                try
                {
                    // NFC push is optional; the wait thread below is started whether or not an NFC
                    // host exists.
                    if (ShareService.Provider.NFCHost != null)
                        ShareService.Provider.NFCHost.startNfcTransfer(this, finalSerializedMessage);

                    // Waits for the ShareTargetInfo reply to this message until the NFC wait is cancelled
                    NFCWaitThread = new Thread(new NFCTargetWaitThread(this, new Object[]{this}, RequestID, EncryptionKey));
                    NFCWaitThread.start();
                } catch (Exception e1)
                {
                    AndroidTools.ShowToastMsg(this, "Error: " + e1.getMessage(), Toast.LENGTH_LONG);
                }

            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Runs a BasicShare to the account and device that answered the barcode or NFC message; the
     * four values travel into the runnable in a fixed order: request ID, account ID, device ID,
     * display name.
     */
    final void OnNFCTargetIdentified(String RequestID, String TargetAccountID, String TargetDeviceID, String DisplayName)
    {
        new Thread(new Runnable()
        {
            Object[] NFCContainer;

            Runnable Initialize(Object[] NFCContainer)
            {
                this.NFCContainer = NFCContainer;
                return this;
            }

            @Override
            public void run()
            {
                final String ReqID = (String) NFCContainer[0];
                final String AcctID = (String) NFCContainer[1];
                final String DevID = (String) NFCContainer[2];
                final String DispName = (String) NFCContainer[3];
                ShowProgressDialog("Posting Share Data...");

                try
                {
                    // Uses the EncryptionKey field, the user's password or empty, and the request
                    // ID from the published message so the receiver can match the share to its
                    // request.
                    ShareResponseInfo resp = PerformShare(shareObject, AcctID, DevID, ReqID, EncryptionKey, null);

                    if (resp.Status == ShareStatus.Posted)
                    {
                        DoneWithShare(true, "", null);

                        // A non-blank display name also triggers a friend request; success or
                        // failure of that step produces its own toast after the first success
                        // toast.
                        if (!HelperTools.IsNullOrWhiteSpace(DispName))
                        {
                            try
                            {
                                ShowProgressDialog("Saving Friend Request...");
                                ShareService.Provider.host.GetClient().AddFriend(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, AcctID);
                                DoneWithShare(true, "", null);
                            } catch (Exception ex)
                            {
                                DoneWithShare(false, "Error: " + ex.getMessage(), null);
                            }
                        }
                    } else
                    {
                        DoneWithShare(false, "Failed to send message. Try again.", null);
                    }
                } catch (final Exception ex)
                {
                    DoneWithShare(false, "Failed to send message. Try again." + " Error: " + ex.getMessage(), null);
                }
            }
        }.Initialize(new Object[]{RequestID, TargetAccountID, TargetDeviceID, DisplayName})).start();
    }

    /**
     * Returns the message to publish: in Wi-Fi Direct mode the group's network name, passphrase
     * and listening port; otherwise this account and device so a receiver can reply with its own
     * IDs. Returns null when the group never appears or building fails.
     */
    private D2DMessage GetNFCMessage()
    {
        D2DMessage msg = null;
        try
        {
            if (UseWifiDirect)
            {
                final D2DMessage finalMsg = new D2DMessage();

                Log.e("Wifi direct", "Waiting for wifi direct...");

                // Waits with HelperTools.Sleep(500, 30000, ...) using a condition that reports
                // true while no group exists; when a group is found it also clears WaitForNFC.
                HelperTools.Sleep(500, 30000, new HelperCondition()
                {
                    @Override
                    public boolean Check()
                    {
                        if (WDServer != null && WDServer.GetWifiP2PGroup() != null)
                            WaitForNFC = false;
                        return WDServer == null || WDServer.GetWifiP2PGroup() == null;
                    }
                });

                // Rechecks the group after the wait, so the outcome depends on the group being
                // present, not on why the wait ended.
                if (WDServer != null && WDServer.GetWifiP2PGroup() != null)
                {
                    finalMsg.MsgType = D2DMessage.D2DMsgType.WifiDirect;
                    WifiP2pGroup wifip2group = WDServer.GetWifiP2PGroup();
                    finalMsg.Data.put("SSID", wifip2group.getNetworkName());
                    finalMsg.Data.put("SSIDPassphrase", wifip2group.getPassphrase());
                    String WifiDirectSocketPort = "" + this.WifiDirectSocketPort;
                    finalMsg.Data.put("ListenPort", WifiDirectSocketPort);
                    msg = finalMsg;
                } else
                {
                    AndroidTools.ShowToastMsg(this, "Wifi Direct not initialized", Toast.LENGTH_LONG);
                    // Unticking the box on failure also runs WifiDirectCheckListener.
                    wifiDirectCheckBox.setChecked(false);
                }
            } else
            {
                msg = new D2DMessage();
                msg.MsgType = D2DMessage.D2DMsgType.ShareTargetInfo;
                msg.Data.put("RequestingAccountNumber", Config.Settings.AccountID);
                msg.Data.put("RequestingDeviceID", Config.Settings.DeviceID);
            }
        } catch (Exception e)
        {
            AndroidTools.ShowToastMsg(this, "Error Creating QR Code", Toast.LENGTH_LONG);
        }

        return msg;
    }

    /**
     * The first button does nothing; the second clears every tick in AddressBookFriendList,
     * re-ticks each entry the dialog reports as selected, then rebuilds the friends list.
     */
    final void ShowAddressBookDialog()
    {
        final SearchableListDialog searchableAddressBookDialog = new SearchableListDialog(this);

        searchableAddressBookDialog.InitializeDialog(AddressBookFriendList, new OnClickListener[]
                        {
                                new OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                },
                                new OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        for (FriendInfo flvi : AddressBookFriendList.keySet())
                                        {
                                            AddressBookFriendList.put(flvi, false);

                                            if (searchableAddressBookDialog.IsInSelectedList(flvi))
                                                AddressBookFriendList.put(flvi, true);
                                        }

                                        RebuildFriendsListView();
                                    }
                                }
                        }, null
        );
        searchableAddressBookDialog.ShowDialog();
    }

    /**
     * Builds the contact list from an empty list, so it holds only grouped contact addresses; Skip
     * and Send Invites are handled by the listener classes. Any exception is swallowed.
     */
    private void ShowInviteContactsDialog()
    {
        try
        {
            TreeMap<FriendInfo, Boolean> ContactList = new TreeMap<FriendInfo, Boolean>();
            ArrayList<FriendInfo> DisplayContactList = new ArrayList<FriendInfo>();
            LoadAllContactsEmailInfos(DisplayContactList);

            for (FriendInfo fr : DisplayContactList)
            {
                if (fr instanceof FriendEmailInfo)
                    ContactList.put(fr, false);
            }

            final SearchableListDialog searchableAddressBookDialog = new SearchableListDialog(this);
            searchableAddressBookDialog.InitializeDialog(ContactList, "Invite your contacts to be your ShareWiiz Friends." +
                            " Sending files to ShareWiiz Friends is faster and doesn't reduce " +
                            "your transfer limit." + " If they don't have Sharewiiz, " +
                            "you'll get extra free space when they sign up. ", "Skip", "Send Invites",
                    // Skip saves the settings; Send Invites mails the checked contacts an invitation
                    new OnClickListener[]{new InviteContactsSkipListener(this), new InviteContactsSendListener(this, searchableAddressBookDialog, ContactList)}, null);
            searchableAddressBookDialog.ShowDialog();
        } catch (Exception ex)
        {
            ex.getMessage();
        }
    }

    /**
     * Hides the panel when there are no sites; otherwise the list height shows at most 6 rows plus
     * 5 px, e.g. 3 sites with 60 px rows give 185 px and 10 sites give 365 px.
     */
    final void RebuildSitesListView()
    {
        if (Config.Settings.MySites == null)
            Config.Settings.MySites = new ArrayList<Site>();

        if (Config.Settings.MySites.size() == 0)
            sitesPanel.setVisibility(View.GONE);
        else
        {
            sitesPanel.setVisibility(View.VISIBLE);
            sitesAdapter = new ArrayAdapter<Site>(this, R.layout.targetlistitem, Config.Settings.MySites);
            sitesList.setAdapter(sitesAdapter);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sitesList.getLayoutParams();
            int ItemHeight = getResources().getDimensionPixelSize(R.dimen.ListItemExpandedHeight);
            int ListHeight = sitesAdapter.getCount();
            if (ListHeight > 6)
                layoutParams.height = (ItemHeight * 6) + 5;
            else
                layoutParams.height = (ItemHeight * ListHeight) + 5;
        }
    }

    /**
     * Works on a copy so the More... placeholder never enters ListViewFriendList; the height has
     * no cap: each row adds its item height plus 1 px, e.g. 6 rows of 60 px give 366 px.
     */
    final void RebuildFriendsListView()
    {
        LinkedHashMap<FriendInfo, Boolean> ResultFriendList = new LinkedHashMap<FriendInfo, Boolean>(ListViewFriendList);

        if (ResultFriendList.size() < AddressBookFriendList.size())
        {
            HashMap<String, String> moreData = new HashMap<String, String>();
            moreData.put("Name", "More...");
            FriendInfo friend = new FriendInfo("", moreData);
            ResultFriendList.put(friend, false);
        }

        friendAdapter = new FriendsListAdapter(this, ResultFriendList);
        friendsList.setAdapter(friendAdapter);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) friendsList.getLayoutParams();
        int ItemHeight = getResources().getDimensionPixelSize(R.dimen.ListItemExpandedHeight);
        int ListHeight = friendAdapter.getCount();
        layoutParams.height = (ItemHeight * ListHeight) + (ListHeight * 1);
    }

    /**
     * Runs on the UI thread so it can be called from background threads; an empty device list gets
     * a 1 px height, otherwise the same 6-row cap plus 5 px as the sites list.
     */
    final void RebuildDeviceListView()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<String> deviceIDs = new ArrayList<String>();
                for (SyteRa.DeviceInfo device : ShareService.Provider.Devices)
                    deviceIDs.add(device.DeviceID);

                deviceAdapter = new DevicesListAdapter(ShareActivity.this, deviceIDs);

                devicesList.setAdapter(deviceAdapter);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) devicesList.getLayoutParams();
                int ItemHeight = getResources().getDimensionPixelSize(R.dimen.ListItemExpandedHeight);
                int ListHeight = deviceAdapter.getCount();
                if (ListHeight > 6)
                    layoutParams.height = (ItemHeight * 6) + 5;
                else if (ListHeight == 0)
                    layoutParams.height = (ItemHeight * ListHeight) + 1;
                else
                    layoutParams.height = (ItemHeight * ListHeight) + 5;
            }
        });
    }

    /**
     * Online the rows are email, SMS, the ShareBeacon row and QR code; offline only SMS is listed,
     * so row positions differ between the two modes.
     */
    final void RebuildOtherListView()
    {
        otherAdapter = new ArrayAdapter<String>(this, R.layout.targetlistitem);

        if (IsInternetConnected)
            otherAdapter.add("Send by Email");

        otherAdapter.add("Send by SMS");

        if (IsInternetConnected)
        {
            if (!HelperTools.IsNullOrWhiteSpace(RetrievedShareBeacon))
                otherAdapter.add("ShareBeacon ID = " + RetrievedShareBeacon);
            else
                otherAdapter.add("Generate ShareBeacon ID");
            otherAdapter.add("QR Code");
        }

        otherList.setAdapter(otherAdapter);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) otherList.getLayoutParams();
        int ItemHeight = getResources().getDimensionPixelSize(R.dimen.ListItemExpandedHeight);
        int ListHeight = otherAdapter.getCount();
        if (ListHeight > 6)
            layoutParams.height = (ItemHeight * 6) + 5;
        else
            layoutParams.height = (ItemHeight * ListHeight) + 5;
    }

    /**
     * Scrolls the outer view to row i of whichever panel is expanded, checked in the order
     * devices, friends, other, sites. The handler is created on the calling thread, so the delayed
     * scroll runs there 300 ms later, after the list has redrawn. getChildAt takes i as a child
     * index; a missing child throws and is ignored.
     */
    final void ScrollTo(final int i)
    {
        final Handler handler = new Handler();

        Thread scrollThread = new Thread(new Runnable()
        {
            Handler h;
            Integer i;

            Runnable Initialize(Handler h, Integer i)
            {
                this.h = h;
                this.i = i;
                return this;
            }

            @Override
            public void run()
            {
                h.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (devicePanel.isExpanded)
                            {
                                int yPoint = devicesList.getChildAt(i).getTop();
                                scrollView.smoothScrollTo(0, (int) devicesList.getY() + yPoint);
                            } else if (friendsPanel.isExpanded)
                            {
                                int yPoint = friendsList.getChildAt(i).getTop();
                                scrollView.smoothScrollTo(0, (int) friendsList.getY() + yPoint);
                            } else if (otherPanel.isExpanded)
                            {
                                int yPoint = otherList.getChildAt(i).getTop();
                                scrollView.smoothScrollTo(0, (int) otherList.getY() + yPoint);

                            } else if (sitesPanel.isExpanded)
                            {
                                int yPoint = sitesList.getChildAt(i).getTop();
                                scrollView.smoothScrollTo(0, (int) sitesList.getY() + yPoint);
                            }

                        } catch (Exception ex)
                        {
                        }
                    }
                }, 300);
            }
        }.Initialize(handler, i));

        scrollThread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.menu_share, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Send requires at least one target chosen; cancel and home both close the window, home
     * reopening the editor.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_send_share:
            {
                if (IsShareOptionSelected())
                    sendShare(item);
                else
                    Toast.makeText(this, "Please select a share option.", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.action_cancel_share:
            {
                cancelShare();
                break;
            }
            case R.id.action_home:
            {
                CloseAndEditShare();
                break;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Deletes the upload temp folder through CancelShare, opens the editor on a background thread,
     * then closes this window.
     */
    private void CloseAndEditShare()
    {
        CancelShare();
        Thread t = new Thread(new OpenEditorRunnable(this));
        t.start();
        Config.CloseActivity(this);
    }

    /**
     * True when a device is ticked, an address book entry is ticked, an other-list row is checked,
     * or, when sites exist, a site is checked; the sites check runs only when otherList is
     * non-null. Any exception gives false.
     */
    private boolean IsShareOptionSelected()
    {
        try
        {
            if (deviceAdapter != null && deviceAdapter.getCheckedItems().size() > 0)
                return true;

            if (AddressBookFriendList != null)
            {
                for (Boolean b : AddressBookFriendList.values())
                {
                    if (b)
                        return true;
                }
            }

            if (otherList != null)
            {
                SparseBooleanArray sArray = otherList.getCheckedItemPositions();
                for (int i = 0; i < otherList.getAdapter().getCount(); i++)
                {
                    if (sArray.get(i))
                        return true;
                }

                if (Config.Settings.MySites == null)
                    Config.Settings.MySites = new ArrayList<Site>();

                if (Config.Settings.MySites.size() > 0)
                {
                    SparseBooleanArray sitesArray = sitesList.getCheckedItemPositions();
                    for (int i = 0; i < sitesList.getAdapter().getCount(); i++)
                    {
                        if (sitesArray.get(i))
                            return true;
                    }
                }
            }
        } catch (Exception ex)
        {
        }

        return false;
    }

    /**
     * Result code 12 is the same one DoneWithShare sets after a successful send.
     */
    private void cancelShare()
    {
        CancelShare();
        setResult(12);
        Config.CloseActivity(this);
    }

    @Override
    public void onBackPressed()
    {
        CloseAndEditShare();
    }

    /**
     * Disables the send item and shows a progress dialog until DoneWithShare re-enables it.
     * Without Wi-Fi Direct every target goes through ShareThread; with it, email and SMS are
     * handled first and each returns before the peer transfer.
     */
    private void sendShare(final MenuItem item)
    {
        item.setEnabled(false);
        ShowProgressDialog("Please Wait...");

        if (UseEncryption)
        {
            if (HelperTools.IsNullOrWhiteSpace(EncryptionKey))
            {
                AndroidTools.ShowToastMsg(this, "Invalid password. Please enter a valid encryption key.", Toast.LENGTH_SHORT);
                CloseAllProgressDialogs();
                item.setEnabled(true);
                return;
            }
        } else
            EncryptionKey = "";

        // Connectivity is sampled again because it may have changed since onCreate.
        IsInternetConnected = IsConnectedToInternet();
        // friends, devices, sites, the beacon, email and SMS go through ShareThread; below, Wi-Fi Direct
        if (!UseWifiDirect)
        {
            new Thread(new ShareThread(this, item)).start();
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (SendWithEmail)
                {
                    try
                    {
                        ArrayList<EmailAddressItem> TargetEmailList = new ArrayList<EmailAddressItem>();

                        // Each non-blank address is used as both display name and address.
                        String[] TargetsList = TargetEmailAddr.split(";");
                        for (String tt : TargetsList)
                        {
                            if (!HelperTools.IsNullOrWhiteSpace(tt))
                                TargetEmailList.add(new EmailAddressItem(tt, tt));
                        }
                        ShareWithEmail(shareObject, EncryptionKey, TargetEmailList, null);
                        DoneWithShare(true, "", item);
                        return;
                    } catch (final Exception ex)
                    {
                        try
                        {
                            Log.e("Email Share Error", ex.getMessage());
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    CloseAllProgressDialogs();
                                    Toast.makeText(ShareActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } catch (Exception e)
                        {
                        }
                        return;
                    }
                }

                if (SendWithSMS)
                {
                    try
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                CloseAllProgressDialogs();
                                Toast.makeText(ShareActivity.this, "Activity hidden while sending SMS.", Toast.LENGTH_LONG).show();
                            }
                        });

                        // ShareWithSMS launches the messaging app and then blocks this thread for
                        // 10 seconds.
                        ShareWithSMS(ShareActivity.this, shareObject, EncryptionKey);

                        disableOnPauseEvent = false;
                        DoneWithShare(true, "", item);
                    } catch (final Exception ex)
                    {
                        try
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    CloseAllProgressDialogs();
                                    Toast.makeText(ShareActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                    item.setEnabled(true);
                                }
                            });
                        } catch (Exception e)
                        {
                        }
                    }

                    return;
                }

                try
                {
                    WifiDirectServer tempWD = null;
                    // UseWifiDirect is always true on this path, so the activity's server is used.
                    if (UseWifiDirect)
                        tempWD = WDServer;

                    D2DMessage message = GetNFCMessage();

                    ShareResponseInfo resp = ShareActivity.PerformShare(shareObject, message, tempWD, ShareActivity.this);
                    if (resp.Status == ShareStatus.Posted)
                        DoneWithShare(true, "", item);
                    else
                        DoneWithShare(false, "", item);

                } catch (final Exception ex)
                {
                    DoneWithShare(false, "", item);
                }
            }
        }).start();
    }

    /**
     * Shows exactly one toast: success, the given message, or a generic failure when the message
     * is blank. Success sets result code 12; the menu item, when given, is re-enabled on the UI
     * thread.
     */
    final void DoneWithShare(final boolean Sent, final String Msg, final MenuItem item)
    {
        CloseAllProgressDialogs();
        if (Sent)
        {
            AndroidTools.ShowToastMsg(ShareActivity.this, "Message Sent Successfully", Toast.LENGTH_LONG);
            setResult(12);
        } else if (!Sent && !HelperTools.IsNullOrWhiteSpace(Msg))
            AndroidTools.ShowToastMsg(ShareActivity.this, Msg, Toast.LENGTH_LONG);
        else
            AndroidTools.ShowToastMsg(ShareActivity.this, "Failed to Send Message. Please Try Again.", Toast.LENGTH_LONG);

        if (item != null)
        {
            runOnUiThread(new Runnable()
            {
                MenuItem item;

                Runnable Initialize(MenuItem item)
                {
                    this.item = item;
                    return this;
                }

                @Override
                public void run()
                {
                    item.setEnabled(true);
                }
            }.Initialize(item));
        }
    }


    /**
     * Sends a text message when the object can be shared as plain text; otherwise posts it to a
     * newly created ShareBeacon ID and texts the beacon link. The intent is started through the
     * service context, so it needs FLAG_ACTIVITY_NEW_TASK. Errors are logged and rethrown to the
     * caller.
     */
    public static void ShareWithSMS(Context ThisContext, ShareableObject shareObject, String EncryptionKey) throws Exception
    {
        try
        {
            String CompiledMessageString;
            if (shareObject.UseTxtForNativeShare())
                CompiledMessageString = shareObject.GetAsTextMsg(false);
            else
            {
                String ShareBeaconID = ShareService.Provider.host.GetClient().CreateShareBeaconID(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, "E-", 7);
                // The four-argument PerformShare posts with the beacon ID as the target account
                // and type ShareBeacon; anything but Posted aborts before the message app opens.
                if (PerformShare(shareObject, ShareBeaconID, EncryptionKey, null).Status != ShareStatus.Posted)
                    throw new Exception("Failed to send message. Try again.");
                CompiledMessageString = ShareBeaconPrefix + ShareBeaconID;
            }

            Intent sendIntent;
            // From KitKat the system's default SMS app is targeted with a plain-text send; older
            // systems open an sms: URI with the body in sms_body.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ThisContext);
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, CompiledMessageString);

                if (defaultSmsPackageName != null)
                    sendIntent.setPackage(defaultSmsPackageName);
            } else
            {
                sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", CompiledMessageString);
            }

            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Config.StartActivitySimple(ShareService.ShareServiceInstance, sendIntent);
            // Blocks the calling thread for 10 seconds while the messaging app is in front.
            HelperTools.Sleep(10000);
        } catch (Exception ex)
        {
            Log.e("Error", ex.getMessage());
            throw ex;
        }
    }

    /**
     * Shares to one ShareTarget. Email targets and friends known only by address are mailed
     * through ShareWithEmail and reported Posted without a server post of their own; other targets
     * get a file upload if needed and up to four GenericShareData attempts. The result is stored
     * in AlreadySentTargets.
     */
    public static ShareResponseInfo PerformShare(ShareableObject shareObj, ShareTarget target, AutoResetEvent UploadDone, String EncryptionKey, HashMap<String, String> Extras) throws Exception
    {
        AlreadySentTargets.clear();
        ShareResponseInfo resp;
        if (AlreadySentTargets.containsKey(target) && AlreadySentTargets.get(target).Status == ShareStatus.Posted)
            return AlreadySentTargets.get(target);

        if (AlreadySentTargets.containsKey(target))
            AlreadySentTargets.remove(target);

        boolean InitialCreatedUploadDone = false;
        // An event created here is set only after a successful post; a caller's own event is left
        // for the caller and the upload thread.
        if (UploadDone == null)
        {
            UploadDone = new AutoResetEvent(false);
            InitialCreatedUploadDone = true;
        }

        if (target.GetTargetType() == ShareTarget.TargetMode.Email)
        {
            ShareWithEmail(shareObj, EncryptionKey, target.ExternalMethodTag, UploadDone);
            ShareResponseInfo infoMsg = new ShareResponseInfo();
            infoMsg.Status = ShareStatus.Posted;
            return infoMsg;
        }

        // A contact entry is mailed at its first attached address; with no addresses the list
        // stays empty and nothing is mailed, yet Posted is returned.
        if (target.GetTargetType() == ShareTarget.TargetMode.Friend && target.GetTargetFriend() instanceof FriendEmailInfo)
        {
            ArrayList<EmailAddressItem> TargetEmailList = new ArrayList<EmailAddressItem>();
            try
            {
                TargetEmailList.add(((FriendEmailInfo) target.GetTargetFriend()).AttachedEmails.get(0));
            } catch (Exception ex)
            {
            }
            ShareWithEmail(shareObj, EncryptionKey, TargetEmailList, UploadDone);
            ShareResponseInfo infoMsg = new ShareResponseInfo();
            infoMsg.Status = ShareStatus.Posted;
            return infoMsg;
        }

        // Each call gets a fresh random request ID.
        PendingShareRequest request = new PendingShareRequest(UUID.randomUUID().toString(), shareObj);

        if (shareObj instanceof SFile)
        {
            ShareUploadFile((SFile) shareObj, UploadDone);
            request.UsedStorageDirs.add(((SFile) shareObj).UniqueTempFolderUrl);
        }

        // Trace: a refused or failed attempt at retryCount 0, 1 or 2 sleeps 1 s and tries again;
        // at retryCount 3 a refusal throws into the catch, which then gives up, so
        // GenericShareData runs at most four times.
        int retryCount = 0;
        while (true)
        {
            try
            {
                ShareType sType = ShareType.BasicShare;

                if (target.GetTargetType() == ShareTarget.TargetMode.ShareBeacon)
                    sType = ShareType.ShareBeacon;
                else if (target.GetTargetType() == ShareTarget.TargetMode.Email)
                    sType = ShareType.Email;

                if (shareObj instanceof Site)
                {
                    if (Extras == null)
                        Extras = new HashMap<String, String>();

                    if (!Extras.containsKey("Permissions") && !HelperTools.IsNullOrWhiteSpace(((Site) shareObj).Permissions))
                        Extras.put("Permissions", ((Site) shareObj).Permissions);
                }
                resp = ShareService.Provider.host.GetClient().GenericShareData(Config.Settings.Email,
                        Config.Settings.Password, request.RequestID, Config.Settings.AccountID,
                        Config.Settings.DeviceID, target.GetTargetAccountID(), target.GetTargetDeviceID(),
                        sType.toString(), request.GetEncryptedData(EncryptionKey), ShareID,
                        request.UsedStorageDirs, Extras);

                if (resp.Status == ShareStatus.Posted)
                    break;

                if (retryCount >= 3)
                    throw new Exception("Server Refused the Request. If the problem continues, please contact ShareWiiz support.");

                Thread.sleep(1000);
                retryCount++;
            } catch (Exception ex)
            {
                if (retryCount < 3)
                {
                    Thread.sleep(1000);
                    retryCount++;
                    continue;
                }

                // On final failure a file is dropped from Config's upload transfers before Failed
                // is recorded.
                if (shareObj instanceof SFile)
                    Config.RemoveTransferringFile(((SFile) shareObj).UniqueTempFolderUrl, FileOperation.Upload);

                ShareResponseInfo infoMsg = new ShareResponseInfo();
                infoMsg.Status = ShareStatus.Failed;
                AlreadySentTargets.put(target, infoMsg);
                return infoMsg;
            }
        }

        AlreadySentTargets.put(target, resp);

        if (InitialCreatedUploadDone)
            UploadDone.set();

        return resp;
    }

    /**
     * Static, so results are shared by every caller; keys depend on ShareTarget's equality.
     */
    private static HashMap<ShareTarget, ShareResponseInfo> AlreadySentTargets = new HashMap<ShareTarget, ShareResponseInfo>();

    /**
     * Joins addresses with a trailing ';', e.g. a and b become "a;b;"; String.split drops the
     * trailing empty piece later.
     */
    private static void ShareWithEmail(ShareableObject shareObj, String EncryptionKey, List<EmailAddressItem> TargetEmailsList, AutoResetEvent UploadDone) throws Exception
    {
        String TargetListString = "";
        for (EmailAddressItem i : TargetEmailsList)
            TargetListString = TargetListString + i.EmailAddress + ";";

        ShareWithEmail(shareObj, EncryptionKey, TargetListString, UploadDone);
    }

    /**
     * Text-capable objects are mailed as text to each address; others are posted once to a new
     * ShareBeacon ID and that ID is mailed to each address, with the object's long description as
     * the message when there is one. Blank addresses are skipped.
     */
    private static void ShareWithEmail(ShareableObject shareObj, String EncryptionKey, String TargetListString, AutoResetEvent UploadDone) throws Exception
    {
        try
        {
            String[] TargetsList = TargetListString.split(";");

            if (shareObj.UseTxtForNativeShare())
            {
                for (String st : TargetsList)
                {
                    if (!HelperTools.IsNullOrWhiteSpace(st))
                        ShareService.Provider.host.GetClient().SendEmailNative(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, shareObj.GetAsTextMsg(true), st);
                }
                return;
            }

            String ShareBeaconID;
            ShareBeaconID = ShareService.Provider.host.GetClient().CreateShareBeaconID(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, "E-", 7);
            // One beacon post serves every recipient; a non-Posted result stops before any email
            // is sent.
            if (PerformShare(shareObj, new ShareTarget(ShareBeaconID), UploadDone, EncryptionKey, null).Status != ShareStatus.Posted)
                throw new Exception("Failed to send message. Try again.");

            String ShareBeaconMessage = null;
            if (shareObj instanceof IDisplayable)
            {
                if (!HelperTools.IsNullOrWhiteSpace(((IDisplayable) shareObj).getLongDescription()))
                    ShareBeaconMessage = ((IDisplayable) shareObj).getLongDescription();
            }

            for (String st : TargetsList)
            {
                if (!HelperTools.IsNullOrWhiteSpace(st))
                    ShareService.Provider.host.GetClient().SendEmail(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, ShareBeaconID, st, ShareBeaconMessage);
            }
        } catch (Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Shares into a saved site: reloads the site from its beacon, appends the object to a copy of
     * the site and posts the whole site as a ShareBeacon update with an empty encryption key. One
     * attempt only; a failed or refused post waits 1 s and returns Failed.
     */
    public static ShareResponseInfo PerformShare(final ShareableObject shareObject, Site targetSite, AutoResetEvent UploadFinished) throws Exception
    {
        WaitingMessage siteBeaconMessage = null;

        try
        {
            siteBeaconMessage = ShareService.Provider.host.GetClient().GetShareBeaconMessage(targetSite.SiteBeaconID);
            siteBeaconMessage.AttachedSHObject = ShareService.Provider.LoadShareableObject(siteBeaconMessage, null);
        } catch (Exception ex)
        {
        }

        // A site that no longer loads as a Site is removed from the saved sites, the open share
        // window is told to refresh its list, and the main activity shows a notice.
        if (siteBeaconMessage == null || siteBeaconMessage.AttachedSHObject == null || !(siteBeaconMessage.AttachedSHObject instanceof Site))
        {
            Config.Settings.MySites.remove(targetSite);
            if (Config.CheckInvokableActivityRunning(ShareActivity.class))
                Config.SendActivityMsg(ShareActivity.class, "Refresh Sites ListView", new Object[]{});

            try
            {
                MainActivity.MainActivityInstance.runOnUiThread(new Runnable()
                {
                    String SiteName;

                    Runnable Initialize(String SiteName)
                    {
                        this.SiteName = SiteName;
                        return this;
                    }

                    @Override
                    public void run()
                    {
                        AndroidTools.CreateInfoDialog(MainActivity.MainActivityInstance, "Invalid Site", "The Site \"" + SiteName + "\" was removed because" + " it was deleted permanently by the owner.", false, "Ok", null).show();
                    }
                }.Initialize(targetSite.SiteName));
            } catch (Exception ex)
            {
            }


            ShareResponseInfo infoMsg = new ShareResponseInfo();
            infoMsg.Status = ShareStatus.Failed;
            return infoMsg;
        }

        Site targetSiteClone = (Site) siteBeaconMessage.AttachedSHObject;

        // A saved password is checked by hashing it with the site ID and comparing with the stored
        // hash; a mismatch forgets the password and fails, a match unlocks the site objects. A
        // protected site with no saved password continues without unlocking.
        if (targetSiteClone.IsPasswordProtected() && Config.SavedSitePasswords.containsKey(targetSiteClone.SiteBeaconID))
        {
            if (!targetSiteClone.HashedSitePassword.equals(SWTools.HashPassword(targetSiteClone.SiteBeaconID, Config.SavedSitePasswords.get(targetSiteClone.SiteBeaconID), -1)))
            {
                Config.SavedSitePasswords.remove(targetSiteClone.SiteBeaconID);
                ShareResponseInfo infoMsg = new ShareResponseInfo();
                infoMsg.Status = ShareStatus.Failed;
                return infoMsg;
            } else
            {
                targetSiteClone.SitePassword = Config.SavedSitePasswords.get(targetSiteClone.SiteBeaconID);
                targetSiteClone.LoadSiteObjects(Config.SavedSitePasswords.get(targetSiteClone.SiteBeaconID));
            }
        }

        // The shared object is added to the reloaded site copy with the poster's display name, so
        // the posted payload is the whole site.
        SiteObjectInfo cloneObjectInfo = new SiteObjectInfo(shareObject);
        cloneObjectInfo.PosterAccountDisplayName = ShareService.Provider.AccountInfo.DisplayName;
        targetSiteClone.SiteObjects.add(cloneObjectInfo);

        PendingShareRequest sRequest = new PendingShareRequest(UUID.randomUUID().toString(), targetSiteClone);

        // The file's upload folder joins the site's storage folders, and the request lists all of
        // them.
        if (shareObject instanceof SFile)
        {
            ShareUploadFile((SFile) shareObject, UploadFinished);
            targetSiteClone.UserStorageDirs.add(((SFile) shareObject).UniqueTempFolderUrl);
            sRequest.UsedStorageDirs.addAll(targetSiteClone.UserStorageDirs);
        }

        HashMap<String, String> Extras = new HashMap<String, String>();

        if (!HelperTools.IsNullOrWhiteSpace(targetSiteClone.Permissions))
            Extras.put("Permissions", targetSiteClone.Permissions);

        ShareResponseInfo resp;
        try
        {
            resp = ShareService.Provider.host.GetClient().GenericShareData(Config.Settings.Email,
                    Config.Settings.Password, sRequest.RequestID, Config.Settings.AccountID,
                    Config.Settings.DeviceID, targetSiteClone.SiteBeaconID, null,
                    "ShareBeacon", sRequest.GetEncryptedData("")
                    , ShareID, sRequest.UsedStorageDirs, Extras);

            if (resp.Status == ShareStatus.Failed)
                throw new Exception("Try Again?");
        } catch (Exception ex)
        {
            try
            {
                Thread.sleep(1000);
            } catch (Exception ex2)
            {
            }
            resp = new ShareResponseInfo();
            resp.Status = ShareStatus.Failed;
        }

        return resp;
    }

    /**
     * Posts to a ShareBeacon ID passed as TargetAccountID, with no device ID. Up to MaxRetryCount
     * attempts; a Posted result is recorded in Config.Settings.PendingShares under its request ID.
     */
    public static ShareResponseInfo PerformShare(ShareableObject shareObject, String TargetAccountID, String EncryptionKey, HashMap<String, String> Extras) throws Exception
    {
        PendingShareRequest request;
        request = new PendingShareRequest(UUID.randomUUID().toString(), shareObject);

        if (shareObject instanceof SFile)
        {
            ShareUploadFile((SFile) shareObject, new AutoResetEvent(false));
            request.UsedStorageDirs.add(((SFile) shareObject).UniqueTempFolderUrl);
        }

        if (shareObject instanceof Site)
        {
            if (Extras == null)
                Extras = new HashMap<String, String>();

            if (!Extras.containsKey("Permissions") && !HelperTools.IsNullOrWhiteSpace(((Site) shareObject).Permissions))
                Extras.put("Permissions", ((Site) shareObject).Permissions);
        }

        // Trace with MaxRetryCount 10: the first failure sleeps 0 ms, the second 5000, the third
        // 10000, up to 45000 after the tenth, 225 s in all.
        int TryCount = MaxRetryCount;
        ShareResponseInfo response = null;
        while (TryCount > 0)
        {
            try
            {
                response = ShareService.Provider.host.GetClient().GenericShareData(Config.Settings.Email, Config.Settings.Password, request.RequestID, Config.Settings.AccountID,
                        Config.Settings.DeviceID, TargetAccountID, "", "ShareBeacon", request.GetEncryptedData(EncryptionKey), ShareID, request.UsedStorageDirs, Extras);
                break;
            } catch (Exception e)
            {
                HelperTools.Sleep((5000 * (MaxRetryCount - TryCount)));
            }
            TryCount--;
        }

        if (response.Status == ShareStatus.Posted)
            Config.Settings.PendingShares.put(request.RequestID, request);

        return response;
    }

    /**
     * Posts a BasicShare to one account and device under the caller's request ID, so the receiver
     * can match it to the message it answered; retries and PendingShares handling match the
     * ShareBeacon overload above.
     */
    public static ShareResponseInfo PerformShare(ShareableObject shareObject, String tAccountID, String tDeviceID, String RequestID, String EncryptionKey, HashMap<String, String> Extras) throws Exception
    {
        ShareResponseInfo response;
        PendingShareRequest request;
        request = new PendingShareRequest(RequestID, shareObject);

        if (shareObject instanceof SFile)
        {
            ShareUploadFile((SFile) shareObject, new AutoResetEvent(false));
            request.UsedStorageDirs.add(((SFile) shareObject).UniqueTempFolderUrl);
        }

        if (shareObject instanceof Site)
        {
            if (Extras == null)
                Extras = new HashMap<String, String>();

            if (!Extras.containsKey("Permissions") && !HelperTools.IsNullOrWhiteSpace(((Site) shareObject).Permissions))
                Extras.put("Permissions", ((Site) shareObject).Permissions);
        }

        int TryCount = MaxRetryCount;
        response = null;
        while (TryCount > 0)
        {
            try
            {
                response = ShareService.Provider.host.GetClient().GenericShareData(Config.Settings.Email, Config.Settings.Password, request.RequestID, Config.Settings.AccountID,
                        Config.Settings.DeviceID, tAccountID, tDeviceID, "BasicShare", request.GetEncryptedData(EncryptionKey), ShareID, request.UsedStorageDirs, Extras);
                break;
            } catch (Exception e)
            {
                HelperTools.Sleep((5000 * (MaxRetryCount - TryCount)));
            }
            TryCount--;
        }

        if (response.Status == ShareStatus.Posted)
            Config.Settings.PendingShares.put(request.RequestID, request);

        return response;
    }

    // Sends the share over an established Wifi-Direct group
    public static ShareResponseInfo PerformShare(ShareableObject shareObj, D2DMessage TargetMessage, final WifiDirectServer WifiDirectInstance, final ShareActivity ActInstance)
    {
        // Waits with HelperTools.Sleep(500, 30000, ...) while the condition reports true, i.e.
        // while no server or group exists.
        Log.e("Wifi Direct", "Sender is sending message!");
        HelperTools.Sleep(500, 30000, new HelperCondition()
        {
            @Override
            public boolean Check()
            {
                if (WifiDirectInstance != null && WifiDirectInstance.GetWifiP2PGroup() != null)
                {
                    return false;
                }
                return true;
            }
        });
        ShareResponseInfo infoMsg;
        // Rechecked after the wait; without a group the caller gets a fresh ShareResponseInfo with
        // no status set here, which sendShare treats as not Posted.
        if (WifiDirectInstance != null && WifiDirectInstance.GetWifiP2PGroup() != null)
        {
            infoMsg = ActInstance.SendViaWifiDirect(shareObj, WifiDirectInstance);
        } else
        {
            AndroidTools.ShowToastMsg(ActInstance, "Unable to connect to peer.", Toast.LENGTH_SHORT);
            infoMsg = new ShareResponseInfo();
        }

        return infoMsg;
    }

    /**
     * Prepares a file once, checks account space, then uploads on a background thread and returns
     * before the upload ends; FileUploadThread receives UploadDone. Throws when the file is larger
     * than the available space.
     */
    static void ShareUploadFile(final SFile fileObj, AutoResetEvent UploadDone) throws Exception
    {
        // Locking on the file object lets only one caller prepare it; a non-blank
        // UniqueTempFolderUrl marks it as already prepared, so later shares of the same file skip
        // the upload.
        synchronized (fileObj)
        {
            if (!HelperTools.IsNullOrWhiteSpace(fileObj.UniqueTempFolderUrl))
                return;

            ServiceProvider.PrepareForUpload(fileObj);
        }

        // The space check runs after preparation; on failure the folder URL is cleared so a later
        // call prepares again, and the Account Full dialog needs ShareActivityInstance.
        if (fileObj.FileLength > SWTools.GetAvailableSpace(ShareService.Provider.host.GetClient(), ServiceProvider.GetStorage(SWTools.BuildStorageUniqueFolderID("", "sharewiizfileserver", "none")), ShareService.Provider.AccountInfo, false))
        {
            fileObj.UniqueTempFolderUrl = "";
            try
            {
                ShareActivityInstance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AndroidTools.CreateInfoDialog(ShareActivityInstance, "Account Full", "The account for your current key has reached its limits.", true, "OK", null).show();
                    }
                });
            } catch (Exception ex)
            {
            }
            throw new Exception("Not enough space available in account!");
        }

        new Thread(new Runnable()
        {
            SFile YourFileObj;
            AutoResetEvent YourUploadDonePointer;

            Runnable Initialize(SFile ShareFileObj, AutoResetEvent UploadDone)
            {
                this.YourFileObj = ShareFileObj;
                this.YourUploadDonePointer = UploadDone;
                return this;
            }

            @Override
            public void run()
            {
                Exception error = null;

                try
                {
                    // Progress is shown around the whole execute call and closed in finally, so an
                    // upload error still closes it before the error toast.
                    ShareActivityInstance.ShowProgressDialog("Uploading File, Please Wait. May take a while.");
                    new FileUploadThread(YourFileObj, YourUploadDonePointer).execute();
                } catch (final Exception ex)
                {
                    error = ex;
                } finally
                {
                    ShareActivityInstance.CloseAllProgressDialogs();
                }

                if (error != null)
                {
                    try
                    {
                        ShareActivityInstance.runOnUiThread(new Runnable()
                        {
                            Exception theErr;

                            Runnable Initialize(Exception ex)
                            {
                                theErr = ex;
                                return this;
                            }

                            @Override
                            public void run()
                            {
                                try
                                {
                                    Toast.makeText(ShareActivity.ShareActivityInstance, "Error: " + theErr.getMessage(), Toast.LENGTH_LONG).show();
                                } catch (Exception ex)
                                {
                                }
                            }
                        }.Initialize(error));
                    } catch (Exception ex2)
                    {
                    }
                }
            }
        }.Initialize(fileObj, UploadDone)).start();
    }

    /**
     * Set while the contact picker is open so onPause keeps the Wi-Fi Direct wake lock; cleared
     * when the picker returns and after an SMS send.
     */
    boolean disableOnPauseEvent = false;

    @Override
    public void onResume()
    {

        // Registering again on resume restores message routing after Config may have dropped the
        // activity.
        Config.RegisterInvokableActivity(this);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Leaving the window releases the Wi-Fi Direct wake lock unless the contact picker is open
        // or a peer is connected.
        if (!disableOnPauseEvent)
        {
            if (WDServer != null)
            {
                if (!WDServer.IsConnected && ShareService.Provider != null)
                    ShareService.Provider.ReleaseWifiDirectWakeLock();
            }
        }

        Log.e("Sharewiiz", "Activity paused");
        super.onPause();
    }

    boolean Disposed = false;

    /**
     * Releases the storage deletion lock and the wake lock, ends the NFC wait and transfer, shuts
     * the Wi-Fi Direct server, closes dialogs and unregisters; each step has its own try so one
     * failure does not skip the rest.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            ServiceProvider.StorageFileDeletionLock.release();
        } catch (Exception ex)
        {
        }

        try
        {
            if (ShareService.Provider != null)
                ShareService.Provider.ReleaseWifiDirectWakeLock();
        } catch (Exception ex)
        {
        }

        Log.e("Sharewiiz", "Activity destroyed");
        Disposed = true;

        try
        {
            if (ShareService.Provider.NFCHost != null || NFCWaitThread != null)
            {
                // Cleared before the thread is stopped; stopping a null thread throws into the
                // inner catch and the NFC transfer stop still runs.
                WaitForNFC = false;

                try
                {
                    NFCWaitThread.stop();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                ShareService.Provider.NFCHost.stopNfcTransfer(this);
            }
        } catch (Exception ex)
        {
        }

        try
        {
            if (WDServer != null)
            {
                WDServer.Disconnect();
                WDServer.Cleanup();
                WDServer = null;
            }
        } catch (Exception ex)
        {
        }

        CloseAllProgressDialogs();
        Config.UnregisterInvokableActivity(this);
        super.onDestroy();
    }

    private void CancelShare()
    {
        if (!HelperTools.IsNullOrWhiteSpace(RetrievedShareBeacon))
        {

        }

        // Only a file with an upload folder has anything to undo; the folder is deleted on a
        // background thread.
        if (this.shareObject instanceof SFile)
        {
            final SFile fileObj = (SFile) shareObject;
            if (!HelperTools.IsNullOrWhiteSpace(fileObj.UniqueTempFolderUrl))
            {
                try
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                new DeleteTempFolderThread(ShareActivity.this, fileObj).execute();
                            } catch (Exception ex)
                            {
                            }
                        }
                    }).start();
                } catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * True only when an active network exists and reports connected; no host is contacted.
     */
    private boolean IsConnectedToInternet()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Port announced in the Wi-Fi Direct barcode as ListenPort.
     */
    public int WifiDirectSocketPort = 15984;
    public boolean UseWifiDirect = false;

    /**
     * Not cancelable, so the dialog ends only by OK, handled by PasswordSetListener, or Cancel,
     * which turns encryption off and unticks the box.
     */
    final void ShowPasswordDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Set Password");
        alert.setCancelable(false);
        alert.setIcon(R.drawable.ic_action_lock_closed);
        final EditText input = new EditText(this);
        input.setTextColor(getResources().getColor(R.color.black));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        alert.setView(input);
        alert.setPositiveButton("OK", new PasswordSetListener(this, input));
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                UseEncryption = false;
                passwordCheckBox.setChecked(false);
            }
        });
        alert.show();
    }

    /**
     * Lets the user build the email target list: typed addresses are added with the button,
     * long-pressing an address removes it, OK is handled by EmailAddListener, and the import
     * button opens the contacts picker. The empty note is shown whenever the list has no
     * addresses.
     */
    final void ShowEmailSelectorDialog(ArrayList<String> InputEmailList)
    {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Enter Email");
        adb.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_email_selector, null, false);

        final TextView noAddressNote = (TextView) convertView.findViewById(R.id.emptyAddressTextView);
        if (InputEmailList.size() > 0)
            noAddressNote.setVisibility(View.GONE);
        else
            noAddressNote.setVisibility(View.VISIBLE);

        final EditText WriteAddrBox = (EditText) convertView.findViewById(R.id.writeEmail);
        ListView emailAddressBookList = (ListView) convertView.findViewById(R.id.emailsList);
        final ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this, R.layout.emaillistitem, InputEmailList);
        emailAddressBookList.setAdapter(emailAdapter);
        emailAddressBookList.setOnItemLongClickListener(new OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                emailAdapter.remove(emailAdapter.getItem(position));
                if (emailAdapter.getCount() > 0)
                    noAddressNote.setVisibility(View.GONE);
                else
                    noAddressNote.setVisibility(View.VISIBLE);

                return true;
            }

        });

        adb.setNeutralButton("OK", new EmailAddListener(this, emailAdapter, WriteAddrBox));

        adb.setView(convertView);
        final AlertDialog emailSelectorDialog = adb.create();

        final Button addEmailButton = (Button) convertView.findViewById(R.id.addEmailButton);
        addEmailButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (HelperTools.IsNullOrWhiteSpace(WriteAddrBox.getText().toString()))
                    return;

                emailAdapter.add(WriteAddrBox.getText().toString());
                WriteAddrBox.setText("");

                if (emailAdapter.getCount() > 0)
                    noAddressNote.setVisibility(View.GONE);
                else
                    noAddressNote.setVisibility(View.VISIBLE);
            }
        });

        ImageButton ImportButton = (ImageButton) convertView.findViewById(R.id.importEmailButton);
        ImportButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    // The picked address is added to TargetEmailAddr, so the addresses this dialog
                    // holds go there first, as OK would take them.
                    new EmailAddListener(ShareActivity.this, emailAdapter, WriteAddrBox).onClick(emailSelectorDialog, DialogInterface.BUTTON_NEUTRAL);
                    final Intent emailPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI);
                    // Keeps onPause from releasing the wake lock while the picker covers this
                    // window; onActivityResult clears the flag.
                    disableOnPauseEvent = true;
                    startActivityForResult(emailPickerIntent, CONTACT_SELECTOR);
                } catch (Exception ex)
                {
                    try
                    {
                        AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, ex.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception ex2)
                    {
                    }
                }

                // The dialog is hidden rather than dismissed; onActivityResult opens a new one
                // with the merged list.
                emailSelectorDialog.hide();
            }
        });

        emailSelectorDialog.show();
    }

    /**
     * True when at least one activity can handle the intent with the default category.
     */
    public static boolean IsIntentAvailable(Context ctx, Intent intent)
    {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Copies the adapter's items, skipping blank entries.
     */
    final ArrayList<String> ConvertAdapterToList(ArrayAdapter<String> adapter)
    {
        ArrayList<String> TheList = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (!HelperTools.IsNullOrWhiteSpace(adapter.getItem(i)))
                TheList.add(adapter.getItem(i));
        }
        return TheList;
    }

    /**
     * Joins with ';' and then trims whitespace and ';' through trimAll; e.g. a and b are first
     * built as "a;b;".
     */
    final String BuildDelimetedEmailString(List<String> GeneratedList)
    {
        String ReturnString = "";

        for (int i = 0; i < GeneratedList.size(); i++)
        {
            ReturnString = ReturnString + GeneratedList.get(i) + ";";
        }

        return HelperTools.trimAll(ReturnString.trim(), ';');
    }

    /**
     * Splits on ';' and drops blank pieces, so " ;a;;b" gives the entries a and b; a blank input
     * gives an empty list.
     */
    final ArrayList<String> ParseDelimetedEmailString(String DelimetedString)
    {
        ArrayList<String> EmailStringList = new ArrayList<String>();
        if (!HelperTools.IsNullOrWhiteSpace(DelimetedString))
        {
            for (String ems : DelimetedString.split(";"))
            {
                if (!HelperTools.IsNullOrWhiteSpace(ems))
                    EmailStringList.add(ems);
            }
        }

        return EmailStringList;
    }

    /**
     * Request code that matches the contacts picker's result in onActivityResult.
     */
    private final int CONTACT_SELECTOR = 12345;

    /**
     * For the contacts picker, reads the first email in the returned row, appends it to the
     * addresses already in TargetEmailAddr, saves the list back and reopens the selector with it.
     * Any failure, such as a missing column, is ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode)
        {
            case (CONTACT_SELECTOR):
            {
                try
                {
                    disableOnPauseEvent = false;
                    if (resultCode == Activity.RESULT_OK)
                    {
                        ArrayList<String> emailListToAdd = new ArrayList<String>(Arrays.asList(TargetEmailAddr.split(";")));
                        Uri contactData = data.getData();
                        String[] projection = {ContactsContract.CommonDataKinds.Email.DATA};
                        Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                        if (c != null && c.moveToFirst())
                        {
                            int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                            String emailAddr = c.getString(column);
                            emailListToAdd.add(emailAddr);
                        }

                        TargetEmailAddr = BuildDelimetedEmailString(emailListToAdd);
                        ShowEmailSelectorDialog(emailListToAdd);
                    }
                } catch (Exception ex)
                {
                    ;
                }
            }
        }
    }

    /**
     * Handles the refresh request sent by the site PerformShare overload after removing a deleted
     * site; rebuilding runs on the UI thread.
     */
    @Override
    public void SendMessage(String Message, Object[] MessageInput)
    {
        if (Message.equals("Refresh Sites ListView"))
        {

            runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        RebuildSitesListView();
                    } catch (Exception ex)
                    {
                    }
                }
            });
        }
    }

    /**
     * When the Wi-Fi Direct server reports its group info, the barcode is rebuilt off the UI
     * thread, since GetNFCMessage may wait for the group.
     */
    @Override
    public void OnEvent(Object sender, Object args)
    {
        if (sender instanceof WifiDirectServer && args instanceof String && args.toString().equals("GroupInfoAvailable"))
        {
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        ResetD2DMessage();
                    } catch (Exception ex)
                    {
                    }
                }
            }).start();
        }
    }

    /**
     * Sends to the first peer that connects: a length-prefixed package carrying a ShareRequestData
     * message with the sender's IDs and the serialized object, then, for files, the raw file
     * bytes. Holds the Wi-Fi Direct wake lock and releases it on each return path.
     */
    public ShareResponseInfo SendViaWifiDirect(ShareableObject objectToShare, WifiDirectServer wifiDirectServer)
    {
        ShareService.Provider.HoldWifiDirectWakeLock();
        ShareResponseInfo returnInfo = new ShareResponseInfo();
        returnInfo.AreFriends = false;

        try
        {
            Socket clientSocket = wifiDirectServer.WaitForClient();
            AndroidTools.ShowWifiDirectDialog(this, "Initiating Transfer...", false, null);

            // No client means nothing was sent; the lock is released and the default result
            // returned.
            if (clientSocket == null)
            {
                ShareService.Provider.ReleaseWifiDirectWakeLock();
                return returnInfo;
            }

            OutputStream outputStream = clientSocket.getOutputStream();
            WifiDirectPackage wdPackage = new WifiDirectPackage();
            wdPackage.Data = new HashMap<String, String>();

            WaitingMessage fileTransferMessage = new WaitingMessage();


            try
            {
                fileTransferMessage.MessageContent = new HashMap<String, String>();
                fileTransferMessage.MessageContent.put("UniqueRequestID", UUID.randomUUID().toString());
                fileTransferMessage.SetMessageType(MessageType.ShareRequestData);

                fileTransferMessage.MessageContent.put("SenderAccountID", Config.Settings.AccountID);
                fileTransferMessage.MessageContent.put("SenderDeviceID", Config.Settings.DeviceID);
                fileTransferMessage.MessageContent.put("SenderAccountDisplayName", ShareService.Provider.AccountInfo.DisplayName);

                // The object's saved form is wrapped in SerializableContent and embedded as JSON,
                // so the receiver rebuilds the object from the message alone.
                String inString = objectToShare.Save();
                SerializableContent content = new SerializableContent(inString, false);
                fileTransferMessage.MessageContent.put("SharedObjectData", new Gson().toJson(content, SerializableContent.class));
            } catch (Exception ex)
            {
                returnInfo.Status = ShareStatus.Failed;
                ShareService.Provider.ReleaseWifiDirectWakeLock();
                return returnInfo;
            }

            wdPackage.Data.put("WaitingMessage", new Gson().toJson(fileTransferMessage, WaitingMessage.class));
            // The receiver reads the length header first to know how many bytes belong to the
            // package before the file data starts.
            byte[] messageBytes = HelperTools.SerializeToBinary(wdPackage);
            outputStream.write(HelperTools.GetByteArrayFromInt(messageBytes.length));
            outputStream.write(messageBytes);
            outputStream.flush();

            WifiDirectTransferTracker trRecord = new WifiDirectTransferTracker(this.shareObject, TransferOperation.Send);

            if (objectToShare instanceof SFile)
            {
                // Cancelling the dialog sets this flag; the copy loop checks it after each chunk.
                final RBoolean breakFlag = ShareService.Provider.new RBoolean();
                breakFlag.Value = false;
                AndroidTools.ShowWifiDirectDialog(this, ((SFile) objectToShare).FileName, null, TransferOperation.Send, true, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        breakFlag.Value = true;

                    }
                });

                long CompletedLength = 0;
                // Example: a 200 MB file refreshes about every 2 MB (1%), a 40 MB file every 1/37,
                // since 37.5 MB is 39321600 bytes, a 30 MB file every 4%, and a 10 MB file every
                // 10%.
                long _10PercentLength = ((SFile) objectToShare).FileLength / 10;
                long _2PercentLength = ((SFile) objectToShare).FileLength / 50;
                long _2PercentLength2 = ((SFile) objectToShare).FileLength / 37;
                long _4PercentLength = ((SFile) objectToShare).FileLength / 25;
                long _1PercentLength = ((SFile) objectToShare).FileLength / 100;

                long LengthToCheck = 0;
                long DispLength = _10PercentLength;

                // Progress is refreshed after every DispLength bytes
                if (((SFile) objectToShare).FileLength >= (100 * 1024 * 1024))
                    DispLength = _1PercentLength;
                else if (((SFile) objectToShare).FileLength >= (50 * 1024 * 1024))
                    DispLength = _2PercentLength;
                else if (((SFile) objectToShare).FileLength >= (75 * 1024 * 1024 / 2))
                    DispLength = _2PercentLength2;
                else if (((SFile) objectToShare).FileLength >= (25 * 1024 * 1024))
                    DispLength = _4PercentLength;

                String LocalPath = ((SFile) objectToShare).getLocalFilePath();
                InputStream fileStream = new BufferedInputStream(new FileInputStream(LocalPath));

                try
                {
                    // Copies in 1 KB chunks, updating the tracker after each one.
                    byte[] buf = new byte[1024];
                    int bytesread = 0;

                    while ((bytesread = fileStream.read(buf)) != -1)
                    {
                        outputStream.write(buf, 0, bytesread);
                        CompletedLength += bytesread;
                        trRecord.SetTransferedLength(CompletedLength);
                        LengthToCheck += bytesread;

                        // The dialog refreshes once more than DispLength bytes have passed since
                        // the last refresh, and again when the byte count reaches the file length.
                        if (LengthToCheck > DispLength || CompletedLength == ((SFile) objectToShare).FileLength)
                        {
                            AndroidTools.ShowWifiDirectDialog(this, "", trRecord, null, true, null);
                            LengthToCheck = 0;
                        }

                        // Checked after the chunk is written, so a cancel stops the loop but
                        // leaves up to one extra chunk sent.
                        if (breakFlag.Value)
                        {
                            AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, "Transfer canceled.", Toast.LENGTH_LONG);
                            break;
                        }
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AndroidTools.ShowWifiDirectDialog(ShareActivity.this, "Completed", false, null);
                        }
                    });

                    outputStream.flush();
                } catch (Exception ex)
                {
                    // a transfer broken off (the peer gone, a failed write) ends as failed, as a cancel does
                    breakFlag.Value = true;
                }

                // Closed after the copy whether it finished, was cancelled or failed.
                fileStream.close();

                if (!breakFlag.Value)
                    returnInfo.Status = ShareStatus.Posted;
                else
                    returnInfo.Status = ShareStatus.Failed;
            }

            outputStream.close();
        } catch (Exception ex)
        {
            Log.e("Wifi Direct Error", ex.toString());
            returnInfo.Status = ShareStatus.Failed;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AndroidTools.ShowToastMsg(ShareActivity.this, "Wifi Direct transfer failed.", Toast.LENGTH_LONG);
                }
            });
        }

        if (returnInfo.Status == ShareStatus.Posted)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    AndroidTools.ShowWifiDirectDialog(ShareActivity.this, "Transfer Complete", false, null);
                }
            });
        } else if (returnInfo.Status == ShareStatus.Failed)
        {
        }
        // Released here for every outcome that reached this point, including failure.
        ShareService.Provider.ReleaseWifiDirectWakeLock();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AndroidTools.ShowWifiDirectDialog(ShareActivity.this, "Done!", false, null);
            }
        });

        return returnInfo;
    }

    /**
     * Appends the entered text to TargetEmailAddr with a ';' and trims ';' from the result; a
     * blank entry only shows a toast and leaves the list as it was.
     */
    private void ShowEmailDialog(final boolean SendAsEmail)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter Emails Separated by Semicolon(;)");
        alert.setCancelable(false);

        final EditText input = new EditText(this);
        input.setTextColor(getResources().getColor(R.color.black));
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        input.setText(TargetEmailAddr);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String NewEmail = input.getText().toString();

                if (HelperTools.IsNullOrWhiteSpace(NewEmail))
                    AndroidTools.ShowToastMsg(ShareActivity.this, "Please enter valid emails", Toast.LENGTH_LONG);
                else
                {
                    TargetEmailAddr = TargetEmailAddr + ";" + NewEmail;
                    TargetEmailAddr = HelperTools.trimAll(TargetEmailAddr, ';');
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {


            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });

        alert.show();
    }
}
