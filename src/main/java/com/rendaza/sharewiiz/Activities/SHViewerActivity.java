/*
 * Shows one received or saved share item read-only, with a page and actions chosen by the item's
 * exact class: file, link, location, contacts, business card, event, note or a generic message.
 * onCreate takes the item from messages queued in Config for this class and builds the matching
 * page. Later taps act on the same Target: opening or re-downloading a file, sending an RSVP,
 * saving contacts, forwarding the item to MainActivity for sharing, or deleting it from history.
 * Slow work runs on background threads and reports back through runOnUiThread. The activity
 * registers with Config in onCreate and unregisters in onDestroy.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.BusinessCard;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.Event;
import SyteRa.Event.EventResponse;
import SyteRa.Event.EventTracker;
import SyteRa.Event.Participant;
import SyteRa.FileTransferTracker;
import SyteRa.FileTransferTracker.FileOperation;
import SyteRa.FileTransferTracker.TransferStatus;
import SyteRa.HelperTools;
import SyteRa.IDisplayable;
import SyteRa.IReply;
import SyteRa.Link;
import SyteRa.Location;
import SyteRa.Note;
import SyteRa.PendingShareRequest;
import SyteRa.SFile;
import SyteRa.ShareResponseInfo;
import SyteRa.ShareResponseInfo.ShareStatus;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.BusinessCardView;
import com.rendaza.sharewiiz.ContactsListAdapter;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.SavedSHObject;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Viewer activity built on SHViewerBase. As an ISWActivity it also receives string commands
 * through SendMessage, which is how contact rows report long clicks.
 */
public class SHViewerActivity extends SHViewerBase implements ISWActivity
{
    /**
     * The item being viewed. It is set once in onCreate, and every later handler reads it. If
     * onCreate found no item it stays null, and handlers that use it fail inside their own try
     * blocks.
     */
    SavedSHObject Target;

    public static final String PREVIEW_TYPE = "Sharewiiz.PreviewActivity.PreviewType";
    public static final String PREVIEW_ICON = "Sharewiiz.PreviewActivity.PreviewIcon";
    public static final String SHARED_OBJECT_INDEX = "Sharewiiz.PreviewActivity.SharedObjectIndex";
    public static final String ITEM_INDEX = "Sharewiiz.PreviewActivity.ItemIndex";

    public enum PreviewType
    {
        Notification, History
    }

    /**
     * Result codes come from the ordinals: Save is 0, Delete is 1 and Cancel is 2. Reordering
     * these constants changes the codes callers receive.
     */
    public enum PreviewResult
    {
        Save, Delete, Cancel
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Holds a bare ShareableObject from the message queue. It is used only when no
        // SavedSHObject arrives with it.
        ShareableObject sObj = null;
        try
        {
            // Every queued message object is scanned. A SavedSHObject takes priority over a bare
            // ShareableObject no matter what order they arrive in. If several of one kind arrive,
            // the last one wins.
            for (Object o : Config.GetActivityMessage(SHViewerActivity.class))
            {
                if (o instanceof SavedSHObject)
                    this.Target = (SavedSHObject) o;
                else if (o instanceof ShareableObject)
                    sObj = (ShareableObject) o;
            }
            // A bare shareable is wrapped so the rest of the activity always works with a
            // SavedSHObject, which has UniqueID and AttachedItem.
            if (Target == null && sObj != null)
                Target = new SavedSHObject(sObj);

            // Throwing here sends control to the catch block, which still sets a layout, returns
            // to the main activity and closes this one.
            if (Target == null)
                throw new Exception("Share object is null.");

            // Registration comes after Target is known to be non-null. From here on, Config can
            // reach this activity, and onDestroy undoes the registration.
            Config.RegisterInvokableActivity(this);

            // Only IDisplayable items get a page. Anything else throws and is closed by the catch
            // block below.
            if (Target.AttachedItem instanceof IDisplayable)
            {
                final IDisplayable Item = (IDisplayable) Target.AttachedItem;

                // Each branch compares the exact runtime class with equals, not instanceof. A
                // subclass of SFile, Link or any other listed type skips its own branch and lands
                // in the generic message branch at the end.
                if (Target.AttachedItem.getClass().equals(SFile.class))
                {
                    // In every branch the layout and title icon are passed to the base class
                    // before super.onCreate is called, and findViewById is used only after it.
                    SetPageLayout(R.layout.sharewiiz_file_preview);
                    SetTitleIcon(R.drawable.ic_action_attachment);
                    super.onCreate(savedInstanceState);

                    TextView fName = (TextView) findViewById(R.id.file_name);

                    // A blank file name leaves whatever text the layout itself supplies. The same
                    // applies to the description below.
                    if (!HelperTools.IsNullOrWhiteSpace(((SFile) Target.AttachedItem).FileName))
                        fName.setText(((SFile) Target.AttachedItem).FileName);

                    // Long-pressing the file name opens the one-item "Copy" context menu built in
                    // onCreateContextMenu. onContextItemSelected then copies this view's text.
                    registerForContextMenu(fName);

                    TextView fDescription = (TextView) findViewById(R.id.SWShare_Desc);
                    if (!HelperTools.IsNullOrWhiteSpace(((SFile) Target.AttachedItem).Description))
                        fDescription.setText(((SFile) Target.AttachedItem).Description);

                    // A high line cap lets long descriptions show in full, instead of being cut to
                    // the layout's default.
                    fDescription.setMaxLines(1000);

                    Button openFile = (Button) findViewById(R.id.view_attachment);
                    openFile.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The open-file check runs off the UI thread because it looks up the
                            // transfer tracker and touches the file system. SmartThread is given
                            // the item and runs execute.
                            final Thread Processor = new Thread(new SmartThread(Target.AttachedItem)
                            {
                                @Override
                                public void execute()
                                {
                                    try
                                    {
                                        final SFile sfile = (SFile) Target.AttachedItem;
                                        FileTransferTracker filetracker = null;
                                        // The download tracker is keyed by the file's
                                        // UniqueTempFolderUrl and the Download operation. It may
                                        // be null if no transfer was ever registered for this
                                        // file.
                                        filetracker = Config.GetFileTransferTracker(sfile.UniqueTempFolderUrl, FileOperation.Download);

                                        // If the file has no DownloadedFilePath, none of the
                                        // branches below run and the tap gives no feedback.
                                        if (!HelperTools.IsNullOrWhiteSpace(sfile.DownloadedFilePath))
                                        {
                                            String fPath = sfile.DownloadedFilePath;
                                            File localFile = new File(fPath);
                                            // The file opens only when it exists and its size
                                            // matches the announced FileLength. For example, a
                                            // 1024-byte local file for a 2048-byte share is
                                            // treated as incomplete and falls through to the
                                            // checks below.
                                            if (localFile.exists() && localFile.length() == sfile.FileLength)
                                            {
                                                try
                                                {
                                                    AndroidTools.OpenFile(ShareService.ShareServiceInstance, localFile);
                                                } catch (Exception e)
                                                {
                                                    AndroidTools.ShowToastMsg(SHViewerActivity.this, "Unable to open file", Toast.LENGTH_SHORT);
                                                }
                                            }
                                            else if (ServiceProvider.DownloadThreads.containsKey(sfile) && filetracker != null
                                                    && filetracker.GetTransferStatus() == TransferStatus.InProgress)
                                            {
                                                AndroidTools.ShowToastMsg(SHViewerActivity.this, "File still downloading. Please wait...",
                                                        Toast.LENGTH_LONG);
                                            }
                                            else if (filetracker != null)
                                            {
                                                // Copied into a final local so the anonymous
                                                // Runnable below can capture it.
                                                final FileTransferTracker tracker = filetracker;

                                                // The dialog has to be built on the UI thread, so it
                                                // is posted from this worker.
                                                runOnUiThread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        String title = "File Not Found";
                                                        // An Aborted transfer is offered as a restart. Any
                                                        // other non-running state is reported as a missing
                                                        // file. In both cases RedownloadFile is given the
                                                        // tracker-backed choice.
                                                        if (tracker.GetTransferStatus() == TransferStatus.Aborted)
                                                            title = "Restart Download?";
                                                        RedownloadFile(title, "Would you like to redownload this file?");
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                // Reached when the file is not usable and no tracker
                                                // exists. There is nothing to resume, so only a
                                                // message is shown.
                                                AndroidTools.ShowToastMsg(SHViewerActivity.this, "File not found.", Toast.LENGTH_SHORT);
                                            }
                                        }
                                    } catch (Exception ex)
                                    {
                                        // Any failure in this worker, such as a failing tracker
                                        // lookup, is only logged. The user sees no change.
                                        Log.e("SHViewerActivity Error", ex.toString());
                                    }

                                }
                            });

                            Processor.start();
                        }
                    });

                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "File");

                }

                else if (Target.AttachedItem.getClass().equals(Link.class))
                {
                    SetPageLayout(R.layout.sharewiiz_link_previewlayout);
                    SetTitleIcon(R.drawable.ic_action_link);
                    super.onCreate(savedInstanceState);

                    TextView LinkField = (TextView) findViewById(R.id.LinkField);
                    // The URL and description are set without a blank check, unlike the file
                    // branch, so the raw values are shown as they are.
                    LinkField.setText(((Link) Target.AttachedItem).URL);

                    TextView SWShare_Desc = (TextView) findViewById(R.id.SWShare_Desc);
                    SWShare_Desc.setText(((Link) Target.AttachedItem).Description);
                    SWShare_Desc.setMaxLines(1000);
                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "Link");

                }

                else if (Target.AttachedItem.getClass().equals(Location.class))
                {
                    SetPageLayout(R.layout.sharewiiz_location_previewlayout);
                    SetTitleIcon(R.drawable.ic_action_locate);
                    super.onCreate(savedInstanceState);
                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "Location");

                    final Location location = (Location) Target.AttachedItem;

                    Button mapBtn = (Button) findViewById(R.id.MapButton);
                    mapBtn.setText("View On Map");
                    mapBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The whole Location object is passed on, so the map call can use
                            // either the coordinates or the address.
                            ServiceProvider.ViewLocationOnGoogleMaps(SHViewerActivity.this, location);
                        }
                    });

                    // In Java && binds tighter than ||, so the button shows when both coordinates
                    // are present or when an address is present. Example: latitude "10", longitude
                    // blank, address blank gives GONE. Any non-blank address gives VISIBLE.
                    if (!HelperTools.IsNullOrWhiteSpace(location.Longitude) && !HelperTools.IsNullOrWhiteSpace(location.Latitude)
                            || !HelperTools.IsNullOrWhiteSpace(location.Address))
                        mapBtn.setVisibility(View.VISIBLE);
                    else
                        mapBtn.setVisibility(View.GONE);

                    // These checkboxes are read-only markers of which location parts were shared.
                    // Each is shown checked and disabled, or hidden when its data is missing.
                    CheckBox locationCheck = (CheckBox) findViewById(R.id.LocationCheck);
                    if (HelperTools.IsNullOrWhiteSpace(location.Address))
                        locationCheck.setVisibility(View.GONE);
                    else
                    {
                        locationCheck.setVisibility(View.VISIBLE);
                        locationCheck.setChecked(true);
                        locationCheck.setEnabled(false);
                    }

                    CheckBox gpsCheck = (CheckBox) findViewById(R.id.GPSCheck);
                    // GPS presence is judged by Longitude alone. A location with only a latitude
                    // hides both coordinate fields below.
                    if (HelperTools.IsNullOrWhiteSpace(location.Longitude))
                        gpsCheck.setVisibility(View.GONE);
                    else
                    {
                        gpsCheck.setVisibility(View.VISIBLE);
                        gpsCheck.setChecked(true);
                        gpsCheck.setEnabled(false);
                    }

                    EditText title = (EditText) findViewById(R.id.SWShareTitle);
                    title.setText(location.Title);
                    // Removing the key listener and hiding the cursor keeps these EditText views
                    // read-only while still letting them show the text.
                    title.setKeyListener(null);
                    title.setCursorVisible(false);

                    EditText addr = (EditText) findViewById(R.id.loc_address_editable);
                    // The address field follows the address checkbox's visibility set just above,
                    // so the two always appear together.
                    if (locationCheck.getVisibility() == View.GONE)
                        addr.setVisibility(View.GONE);
                    else
                    {
                        addr.setVisibility(View.VISIBLE);
                        addr.setText(location.Address);
                        addr.setKeyListener(null);
                        addr.setCursorVisible(false);
                    }

                    EditText longitude = (EditText) findViewById(R.id.loc_longitude_editable);
                    EditText latitude = (EditText) findViewById(R.id.loc_latitude_editable);
                    // Both coordinate fields follow the single GPS checkbox, which was decided by
                    // Longitude only.
                    if (gpsCheck.getVisibility() == View.GONE)
                    {
                        longitude.setVisibility(View.GONE);
                        latitude.setVisibility(View.GONE);
                    }
                    else
                    {
                        longitude.setText(location.Longitude);
                        longitude.setKeyListener(null);
                        longitude.setCursorVisible(false);
                        longitude.setVisibility(View.VISIBLE);

                        latitude.setText(location.Latitude);
                        latitude.setKeyListener(null);
                        latitude.setCursorVisible(false);
                        latitude.setVisibility(View.VISIBLE);
                    }
                }

                else if (Target.AttachedItem.getClass().equals(ContactList.class) || Target.AttachedItem.getClass().equals(Contact.class))
                {
                    SetPageLayout(R.layout.sharewiiz_contact_previewlayout);
                    SetTitleIcon(R.drawable.ic_action_contacts);

                    super.onCreate(savedInstanceState);

                    ContactList list;
                    // A single Contact is wrapped in a new one-item list, so the save button and
                    // the adapter handle both cases the same way. SendMessage rebuilds the list
                    // the same way so that row positions line up.
                    if (Target.AttachedItem instanceof ContactList)
                        list = (ContactList) Target.AttachedItem;
                    else
                    {
                        list = new ContactList();
                        list.Contacts.add((Contact) Target.AttachedItem);
                    }

                    TextView instructionView = (TextView) findViewById(R.id.Instructions);
                    // The instruction text and the select-all button belong to the shared contact
                    // layout and are hidden in this viewer.
                    instructionView.setVisibility(View.GONE);

                    Button accButton = (Button) findViewById(R.id.selectAll_Button);
                    accButton.setVisibility(View.GONE);

                    final ContactList curList = list;

                    Button btnSaveContacts = (Button) findViewById(R.id.Button01);
                    btnSaveContacts.setText("Save All To Phonebook");
                    btnSaveContacts.setOnClickListener(new Button.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // The button is disabled, the save runs, and the button is enabled
                            // again, all on the UI thread. It re-enables only after
                            // SaveContactsToAddressBook returns.
                            v.setEnabled(false);

                            ServiceProvider.SaveContactsToAddressBook(SHViewerActivity.this, curList);

                            v.setEnabled(true);
                        }
                    });

                    ListView listView = (ListView) findViewById(R.id.ContactsListView);
                    // The adapter gets its own ArrayList copy of the contacts, in the same order
                    // as list.Contacts. That order is what the long-click position in SendMessage
                    // indexes.
                    ContactsListAdapter Adapter = new ContactsListAdapter(SHViewerActivity.class, this, new ArrayList<Contact>(
                            list.Contacts));
                    listView.setAdapter(Adapter);

                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "Contact");
                }

                else if (Target.AttachedItem.getClass().equals(BusinessCard.class))
                {
                    SetPageLayout(R.layout.sharewiiz_businesscard_viewlayout);
                    SetTitleIcon(R.drawable.ic_action_person);
                    super.onCreate(savedInstanceState);

                    BusinessCard card = (BusinessCard) Target.AttachedItem;

                    BusinessCardView cardView = (BusinessCardView) findViewById(R.id.previewCard);
                    // The custom card view fills its own child views from the BusinessCard.
                    cardView.FillViewsWithData(card);

                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "Business Card");
                }

                else if (Target.AttachedItem.getClass().equals(EventTracker.class) || Target.AttachedItem.getClass().equals(Event.class))
                {
                    SetPageLayout(R.layout.sharewiiz_event_viewlayout);
                    SetTitleIcon(R.drawable.ic_action_calendar);
                    super.onCreate(savedInstanceState);

                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "Event");

                    Event TrackedEvent = null;
                    // True only when the item's exact class is EventTracker. In that case the
                    // Event is taken from the tracker and the options button lists participants. A
                    // plain Event gets the Send RSVP action instead.
                    boolean isGuest = Target.AttachedItem.getClass().equals(EventTracker.class);

                    if (isGuest)
                        TrackedEvent = ((EventTracker) Target.AttachedItem).GetAttachedEvent();
                    else
                        TrackedEvent = (Event) Target.AttachedItem;

                    CheckBox requestRSVP = (CheckBox) findViewById(R.id.requestRSVP_checkBox);
                    // The two flag checkboxes act as display only. They are not focusable or
                    // clickable, and they are hidden when their flag is false, so a visible box is
                    // always checked.
                    requestRSVP.setChecked(TrackedEvent.RequestRSVP);
                    requestRSVP.setFocusable(false);
                    requestRSVP.setClickable(false);
                    if (TrackedEvent.RequestRSVP)
                    {
                        requestRSVP.setVisibility(View.VISIBLE);
                    }
                    else
                        requestRSVP.setVisibility(View.GONE);

                    CheckBox shareWithOthers = (CheckBox) findViewById(R.id.allowSharedWithOthers_checkBox);
                    shareWithOthers.setChecked(TrackedEvent.AllowSharedWithOthers);
                    shareWithOthers.setFocusable(false);
                    shareWithOthers.setClickable(false);
                    if (TrackedEvent.AllowSharedWithOthers)
                    {
                        shareWithOthers.setVisibility(View.VISIBLE);
                    }
                    else
                        shareWithOthers.setVisibility(View.GONE);

                    Button optionsButton = (Button) findViewById(R.id.optionsButton);
                    // Without RequestRSVP there are no event options at all, so the button is
                    // hidden and neither handler below is attached.
                    if (TrackedEvent.RequestRSVP)
                    {
                        optionsButton.setVisibility(View.VISIBLE);
                        if (isGuest)
                        {
                            final EventTracker tracker = (EventTracker) Target.AttachedItem;

                            optionsButton.setText("View Participants");
                            optionsButton.setOnClickListener(new View.OnClickListener()
                            {

                                public void onClick(View v)
                                {
                                    AlertDialog.Builder build = new AlertDialog.Builder(SHViewerActivity.this);
                                    build.setCancelable(true);

                                    // One entry is built per participant, showing the display name
                                    // and the response type. For example, 3 participants give the
                                    // title "Participants: 3".
                                    String[] names = new String[tracker.GetParticipants().size()];

                                    for (int i = 0; i < names.length; ++i)
                                    {
                                        Participant p = tracker.GetParticipants().get(i);
                                        names[i] = p.GetDisplayName() + " (" + p.EType.toString() + ")";
                                    }

                                    build.setTitle("Participants: " + names.length);
                                    // Tapping a name does nothing. The list is for viewing only,
                                    // and only Close or cancelling dismisses the dialog.
                                    build.setItems(names, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                        }
                                    });

                                    build.setNeutralButton("Close", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    });

                                    build.show();
                                }
                            });
                        }
                        else
                        {
                            // Copied into a final local so the click handlers below can capture
                            // the event.
                            final Event event = TrackedEvent;
                            optionsButton.setText("Send RSVP");
                            optionsButton.setOnClickListener(new View.OnClickListener()
                            {

                                public void onClick(View v)
                                {
                                    AlertDialog.Builder build = new AlertDialog.Builder(SHViewerActivity.this);
                                    build.setCancelable(true);

                                    build.setTitle("RSVP Options");
                                    build.setItems(new String[]
                                    {"Accept", "Deny", "Maybe"}, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // The progress dialog opens before the choice is
                                            // mapped. The worker thread, or its UI-thread
                                            // callback, closes it once the send finishes or fails.
                                            AndroidTools.ShowProgressDialog(SHViewerActivity.this, "Sending Reply...", false, null);
                                            // The reply is built as a Participant of this event,
                                            // using the current account's ID and display name.
                                            Participant p = event.new Participant(ShareService.Provider.AccountInfo.AccountID, ShareService.Provider.AccountInfo.DisplayName);
                                            // Dialog positions map to responses: 0 Accept, 1
                                            // Reject (the "Deny" label) and 2 Tentative.
                                            if (which == 0)
                                                p.EType = EventResponse.Accept;
                                            if (which == 1)
                                                p.EType = EventResponse.Reject;
                                            if (which == 2)
                                                p.EType = EventResponse.Tentative;

                                            if (p.EType != null)
                                            {
                                                // The reply is wrapped as a ShareableObject in a
                                                // PendingShareRequest with a fresh random request
                                                // ID, so it can be sent like any other share.
                                                IReply reply = event.CreateReply(p);

                                                final PendingShareRequest request = new PendingShareRequest(UUID.randomUUID().toString(), (ShareableObject) reply);
                                                Runnable r = new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        try
                                                        {
                                                            // A blocking network call, so it runs on its own
                                                            // thread. The reply goes to the event host's account
                                                            // and device, taken from HostAccountID and
                                                            // HostDeviceID, using the stored credentials and the
                                                            // "BasicShare" type.
                                                            final ShareResponseInfo info = ShareService.Provider.host.GetClient().GenericShareData(Config.Settings.Email,
                                                                    Config.Settings.Password, request.RequestID, Config.Settings.AccountID, Config.Settings.DeviceID, event.HostAccountID,
                                                                    event.HostDeviceID, "BasicShare", request.GetEncryptedData(""),
                                                                    UUID.randomUUID().toString(), request.UsedStorageDirs, null);

                                                            // The outcome is shown on the UI thread. Only
                                                            // ShareStatus.Posted counts as success, and every
                                                            // other status reports a failed reply.
                                                            runOnUiThread(new Runnable()
                                                            {
                                                                @Override
                                                                public void run()
                                                                {
                                                                    AndroidTools.CloseProgressDialog();

                                                                    if (info.Status == ShareStatus.Posted)
                                                                    {
                                                                       AndroidTools.ShowToastMsg(SHViewerActivity.this, "Reply sent.", Toast.LENGTH_SHORT);
                                                                    }
                                                                    else
                                                                    {
                                                                        AndroidTools.ShowToastMsg(SHViewerActivity.this, "Unable to send reply.", Toast.LENGTH_SHORT);
                                                                    }
                                                                }
                                                            });

                                                        } catch (Exception ex)
                                                        {
                                                            // Any exception in building or sending the request
                                                            // ends here. It closes the progress dialog and
                                                            // reports the failure.
                                                            AndroidTools.CloseProgressDialog();
                                                            AndroidTools.ShowToastMsg(SHViewerActivity.this, "Unable to send reply.", Toast.LENGTH_SHORT);
                                                        }
                                                    }
                                                };

                                                Thread t = new Thread(r);
                                                t.start();
                                            }
                                        }
                                    });

                                    build.show();
                                }
                            });
                        }
                    }
                    else
                        optionsButton.setVisibility(View.GONE);

                    EditText evName = (EditText) findViewById(R.id.event_name);
                    evName.setText(TrackedEvent.Name);
                    evName.setKeyListener(null);
                    // The event fields are made read-only by dropping key input and focus, so the
                    // text can be shown but not edited.
                    evName.setFocusable(false);

                    EditText evLoc = (EditText) findViewById(R.id.event_location);
                    evLoc.setText(TrackedEvent.Location);
                    evLoc.setKeyListener(null);
                    evLoc.setFocusable(false);

                    EditText evTime = (EditText) findViewById(R.id.event_time);
                    evTime.setText(TrackedEvent.Time);
                    evTime.setKeyListener(null);
                    evTime.setFocusable(false);

                    EditText evDesc = (EditText) findViewById(R.id.SWShare_Desc);
                    evDesc.setText(TrackedEvent.getDescription());
                    evDesc.setKeyListener(null);
                    evDesc.setFocusable(false);
                }

                else if (Target.AttachedItem.getClass().equals(Note.class))
                {
                    // The note branch matches the generic branch below and differs only in title
                    // icon and action bar title.
                    int MaxLines = 1000;

                    SetPageLayout(R.layout.sharewiiz_textdisplayview);
                    SetTitleIcon(R.drawable.ic_action_edit);
                    super.onCreate(savedInstanceState);

                    TextView txtShareTitle = (TextView) findViewById(R.id.SWShareTitle);
                    txtShareTitle.setText(Item.getTitle());

                    TextView txtShareDesc = (TextView) findViewById(R.id.SWShare_Desc);

                    txtShareDesc.setText(Item.getLongDescription());
                    txtShareDesc.setMaxLines(MaxLines);
                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "Note");
                }

                else
                {
                    SetPageLayout(R.layout.sharewiiz_textdisplayview);
                    SetTitleIcon(R.drawable.ic_action_slideshow);
                    super.onCreate(savedInstanceState);

                    TextView txtShareTitle = (TextView) findViewById(R.id.SWShareTitle);
                    txtShareTitle.setText(Item.getTitle());

                    TextView txtShareDesc = (TextView) findViewById(R.id.SWShare_Desc);

                    txtShareDesc.setText(Item.getLongDescription());
                    txtShareDesc.setMaxLines(1000);
                    ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "ShareWiiz Message");
                }
            }
            else
                throw new Exception("Share object cannot be displayed."); // closed as a missing one is below
        } catch (Exception ex)
        {
            // Android requires super.onCreate to run. This fallback sets a plain layout first,
            // then hands control back to the main activity and closes this screen.
            SetPageLayout(R.layout.sharewiiz_textdisplayview);
            super.onCreate(savedInstanceState);

            try
            {
                // A failure to reach the main activity is ignored, so Config.CloseActivity still
                // runs.
                ShareService.BringMainActivityToFront(ShareService.ShareServiceInstance, null);
            } catch (Exception e)
            {
            }

            Config.CloseActivity(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on gaining focus. It stretches the description view to fill its parent's
        // height when the current layout has one.
        if (hasFocus)
        {
            // Exceptions are swallowed here. For example, Target is still null when onCreate found
            // no item, so the instanceof test throws before anything is resized.
            try
            {
                View view = null;
                if (Target.AttachedItem instanceof IDisplayable)
                {
                    view = findViewById(R.id.SWShare_Desc);
                    if (view != null)
                        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Asks whether to download the file again. The dialog can't be dismissed without choosing Yes
     * or No. Yes starts or resumes the download off the UI thread behind a progress dialog, and No
     * does nothing.
     */
    final void RedownloadFile(String title, String message)
    {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(title);
        build.setMessage(message);
        build.setCancelable(false);
        build.setIcon(R.drawable.ic_action_alert);
        build.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i)
            {
                try
                {
                    AndroidTools.ShowProgressDialog(SHViewerActivity.this, "Restarting Download...", false, null);
                    final Thread Processor = new Thread(new SmartThread(Target.AttachedItem)
                    {
                        @Override
                        public void execute()
                        {
                            // Args[0] holds the item passed to the SmartThread constructor.
                            // Anything other than an SFile makes the worker exit without closing
                            // the progress dialog.
                            if (Args[0] != null && Args[0] instanceof SFile)
                            {
                                FileTransferTracker tracker = null;
                                SFile sfile = (SFile) Args[0];

                                try
                                {
                                    // A failed tracker lookup is treated the same as no tracker,
                                    // which makes the code below start a fresh download from the
                                    // SFile.
                                    tracker = Config.GetFileTransferTracker(sfile.UniqueTempFolderUrl, FileOperation.Download);
                                } catch (Exception e)
                                {

                                }

                                try
                                {
                                    // With no tracker a new download starts from the SFile.
                                    // Otherwise the existing tracker is handed over, so the
                                    // transfer continues from its recorded state.
                                    if (tracker == null)
                                        ShareService.Provider.DownloadSFile(sfile);
                                    else
                                        ShareService.Provider.DownloadSFile(tracker);

                                    // Polls every 100 ms for at most 3000 ms, about 30 checks,
                                    // until a Download tracker for this file appears. The progress
                                    // dialog then closes whether or not the tracker showed up.
                                    int MaxWait = 3000;
                                    while (Config.GetFileTransferTracker(sfile.UniqueTempFolderUrl, FileOperation.Download) == null && MaxWait > 0)
                                    {
                                        try
                                        {
                                            Thread.sleep(100);
                                            MaxWait -= 100;
                                        } catch (Exception e)
                                        {

                                        }
                                    }

                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            AndroidTools.CloseProgressDialog();
                                        }
                                    });

                                } catch (Exception e)
                                {
                                    // Download start failures close the dialog and show a message
                                    // on the UI thread.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            AndroidTools.CloseProgressDialog();

                                            AndroidTools.ShowToastMsg(SHViewerActivity.this, "Failed to restart download.", Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        }
                    });

                    Processor.start();
                } catch (Exception ex)
                {
                    // This catch covers only the progress dialog and thread start, not the
                    // download itself.
                    Log.e("SHViewerActivity: Error Deleting File", ex.toString());
                    AndroidTools.CloseProgressDialog();
                }
            }
        });
        build.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {

            }
        });
        build.show();
    }

    @Override
    public void onBackPressed()
    {
        // Reports Cancel (ordinal 2) as the result code before the default back handling finishes
        // the activity.
        setResult(PreviewResult.Cancel.ordinal());
        super.onBackPressed();
    }

    @Override
    public void SendMessage(String Message, Object[] Args)
    {
        // Handles only "OnItemLongClick", where Args[0] is the boxed row position in the contact
        // list. Any other message is ignored.
        if (Message.equals("OnItemLongClick"))
        {
            final int position = (Integer) Args[0];
            CharSequence[] items =
            {"Save To Phonebook", "View Details", "Share"};
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle("Options");
            build.setItems(items, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    ContactList list;
                    // Rebuilds the list exactly as onCreate does so that position, the
                    // long-clicked row, indexes the same order the adapter was filled in. A lone
                    // Contact yields a one-item list, so only index 0 is valid there.
                    if (Target.AttachedItem instanceof ContactList)
                        list = (ContactList) Target.AttachedItem;
                    else
                    {
                        list = new ContactList();
                        list.Contacts.add((Contact) Target.AttachedItem);
                    }

                    if (which == 0)
                    {
                        ArrayList<Contact> toSave = new ArrayList<>();
                        // Only the pressed contact is saved, wrapped in a one-item list for
                        // SaveContactsToAddressBook.
                        toSave.add(list.Contacts.get(position));

                        //Save to phone book.
                        ServiceProvider.SaveContactsToAddressBook(SHViewerActivity.this, toSave);
                    }
                    else if (which == 1)
                    {
                        //show the contact in the contact editor
                        final ContactList fList = list;
                        // The list is passed to SmartThread, and this anonymous class overrides
                        // run rather than execute. It posts the ShowCustomContactEditor message to
                        // MainActivity in Open mode with the whole list and the chosen contact.
                        Thread edit = new Thread(new SmartThread(fList)
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    ContactList curList = (ContactList) Args[0];
                                    Config.SendActivityMsg(MainActivity.class, "ShowCustomContactEditor", new Object[]
                                    {SHViewerActivity.class, CustomContactActivity.Mode.Open, curList, curList.Contacts.get(position)});
                                } catch (Exception e)
                                {
                                }
                            }
                        });
                        // The viewer closes right after the thread starts. It does not wait for
                        // MainActivity to handle the message.
                        edit.start();

                        //close the Preview Window.
                        Config.CloseActivity(SHViewerActivity.this);
                    }
                    else if (which == 2)
                    {
                        try
                        {
                            //send shareable object to main window to share
                            ContactList tosharelist = new ContactList();
                            // Only the pressed contact is forwarded, wrapped in its own
                            // ContactList. SHViewerActivity.class is included as the second
                            // argument so the receiver knows the source.
                            tosharelist.Contacts.add(list.Contacts.get(position));

                            Config.SendActivityMsg(MainActivity.class, "OnShareOpen", new Object[]
                            {tosharelist, SHViewerActivity.class});

                            //close the Preview Window.
                            Config.CloseActivity(SHViewerActivity.this);

                        } catch (Exception e)
                        {
                        }
                    }
                }
            });
            build.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Checked before the base handler. For an Event whose AllowSharedWithOthers is false, the
        // save item is consumed with a message. Every other case falls through to the base class.
        if (item.getItemId() == R.id.menu_save && Target.AttachedItem instanceof Event && !((Event) Target.AttachedItem).AllowSharedWithOthers)
        {
           AndroidTools.ShowToastMsg(SHViewerActivity.this, "The host has disabled re-sharing of this event.", Toast.LENGTH_LONG);
            return true;
        }
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveClicked(MenuItem item)
    {
        // The menu item stays disabled while the forward runs. The catch below enables it again if
        // anything fails.
        item.setEnabled(false);
        try
        {
            Object[] Args =
            {null, SHViewerActivity.class};
            // An EventTracker is forwarded as its attached Event. Any other item is forwarded as
            // it is, with this class as the second argument.
            if (Target != null && Target.AttachedItem instanceof EventTracker)
                Args[0] = ((EventTracker) Target.AttachedItem).GetAttachedEvent();
            else
                Args[0] = Target.AttachedItem;

            boolean cont = true;
            // A file can be forwarded only if its downloaded copy exists locally. A null
            // DownloadedFilePath makes new File throw NullPointerException, which the catch turns
            // into re-enabling the item.
            if (Target.AttachedItem instanceof SFile && !(new File(((SFile) Target.AttachedItem).DownloadedFilePath).exists()))
            {
               AndroidTools.ShowToastMsg(SHViewerActivity.this, "File does not exist!", Toast.LENGTH_LONG);
                cont = false;
            }

            if (cont)
            {
                //send shareable object to main window to share
                Config.SendActivityMsg(MainActivity.class, "OnShareOpen", Args);
                //close the Preview Window.

                Config.CloseActivity(SHViewerActivity.this);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            item.setEnabled(true);
        }
    }

    @Override
    protected void onCancelClicked(MenuItem item)
    {
        item.setEnabled(false);
        try
        {
            // Deletion removes the history entry first, then the saved data file named by
            // Target.UniqueID under the data path. It then asks MySharesActivity to refresh so the
            // entry disappears from its list.
            Config.removeHistoryItem(Target);
            File f = new File(Config.GetDataFilePath() + "/" + Target.UniqueID);
            if (f.exists())
                f.delete();

            //refresh the history list
            Config.SendActivityMsg(MySharesActivity.class, "RefreshHistoryListView", null);

            // Only an exact SFile item asks about also deleting the local file. Other items close
            // straight away.
            if (Target.AttachedItem.getClass().equals(SFile.class))
            {
                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setTitle("Delete Message");
                build.setMessage("Do you wish to delete this file from your phone storage?");
                build.setCancelable(false);
                build.setIcon(R.drawable.ic_action_alert);
                build.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        try
                        {
                            SFile sFile = (SFile) Target.AttachedItem;
                            // The local file path comes from getLocalFilePath. A missing file
                            // skips deletion and the "File deleted." message, and the viewer still
                            // closes.
                            File file = new File(sFile.getLocalFilePath());
                            if (file.exists())
                            {
                                file.delete();

                                File parentDir = file.getParentFile();
                                // After the file is removed, its folder is deleted too if that
                                // left it empty. For example, a folder holding only this file is
                                // cleaned up, while one with other files is kept.
                                if (parentDir != null && parentDir.isDirectory() && parentDir.list().length == 0) //delete the parent directory if it is empty
                                    parentDir.delete();

                                Toast.makeText(SHViewerActivity.this, "File deleted.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex)
                        {
                            Log.e("SHViewerActivity: Error Deleting File", ex.toString());
                        }
                        // Closing happens after the try block, so the viewer closes even when
                        // deleting fails. The No button below closes it too.
                        Config.CloseActivity(SHViewerActivity.this);
                    }
                });
                build.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        Config.CloseActivity(SHViewerActivity.this);
                    }
                });
                build.show();
            }
            else
                Config.CloseActivity(SHViewerActivity.this);
        } catch (Exception e)
        {
            e.printStackTrace();
            item.setEnabled(true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // A single "Copy" item with item ID 0. Only the file name view is registered for this
        // menu, so any selection means copy.
        menu.setHeaderTitle("Options").add(0, 0, 0, "Copy");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The copied text always comes from the file name view, whatever item was chosen.
        TextView text = (TextView) findViewById(R.id.file_name);
        // API levels up to GINGERBREAD_MR1 (10) only have the older android.text.ClipboardManager.
        // Newer levels put a ClipData on the clipboard, with the text also used as its label.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            ((android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(text.getText());
        else
            ((android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text.getText(), text.getText()));
        return true;
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before super.onDestroy, pairing with RegisterInvokableActivity in onCreate,
        // so Config stops sending messages to a destroyed activity.
        Config.UnregisterInvokableActivity(this);
        super.onDestroy();
    }

}
