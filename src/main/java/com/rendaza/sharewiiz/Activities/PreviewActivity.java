/*
 * Shows one received message, taken from the first entry of the Config message slot for this
 * activity, and picks a screen from the message type and the kind of shareable object attached to
 * it. Encrypted attachments are unlocked first, with the device share secret when the sender is
 * this account, or else with a password the user types. Menu actions save the object to history or
 * sites, accept a friend invite on a background thread, or delete the notification and any local
 * file; each sets a result code from a PreviewResult ordinal and closes. The shared `message`
 * field is read by every handler, and the password dialogs replace its AttachedSHObject with the
 * decrypted object. Each rendering path sets the layout and icon before calling the base onCreate,
 * and looks up views only after that call.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.BasicAES;
import SyteRa.BusinessCard;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.Event;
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
import SyteRa.Site;
import SyteRa.SmartThread;
import SyteRa.WaitingMessage;
import SyteRa.WaitingMessage.MessageType;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.BusinessCardView;
import com.rendaza.sharewiiz.ContactsListAdapter;
import com.rendaza.sharewiiz.CustomPanel;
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
 * Result codes passed to setResult are PreviewResult ordinals. Registration with Config in
 * onCreate lets other components call SendMessage here until onDestroy unregisters it.
 */
public class PreviewActivity extends PreviewBase implements ISWActivity {
    /**
     * Public keys, each prefixed with the package-qualified class name so they stay distinct from
     * keys used by other components.
     */
    public static final String PREVIEW_TYPE = "Sharewiiz.PreviewActivity.PreviewType";
    public static final String SHARED_OBJECT_INDEX = "Sharewiiz.PreviewActivity.SharedObjectIndex";
    public static final String ITEM_INDEX = "Sharewiiz.PreviewActivity.ItemIndex";
    public static final String PREVIEW_ICON = "Sharewiiz.PreviewActivity.PreviewIcon";
    /**
     * Assigned once at the start of onCreate; the password dialogs later swap in the decrypted
     * AttachedSHObject, and the save, delete and menu handlers all read it.
     */
    WaitingMessage message;
    /**
     * Assigned only in branches that inflate the plain preview layout; other layouts leave these
     * fields unset.
     */
    private TextView titleTextBox;
    private TextView descriptionTextBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Only index 0 is read; an empty array or a value of another type throws and lands in
            // the outer catch, which closes the activity.
            message = (WaitingMessage) Config.GetActivityMessage(PreviewActivity.class)[0];

            // The icon is set before the base onCreate runs so it is in place when the base sets
            // up the screen; instanceof already rules out null.
            if (message.AttachedSHObject != null && message.AttachedSHObject instanceof IDisplayable) {
                SetTitleIcon(AndroidTools.GetDisplayableObjectImageCode((IDisplayable) message.AttachedSHObject));
            }

            // Lets Config route messages such as OnItemLongClick to SendMessage; onDestroy removes
            // the registration.
            Config.RegisterInvokableActivity(this);

            // Without attached content the message is text only, as for friend invites and return
            // receipts.
            if (message.GetAttachedContent() == null) {
                SetPageLayout(R.layout.preview);

                // Views are looked up only after this call, once the layout chosen above is in
                // place.
                super.onCreate(savedInstanceState);

                // An invite and its acceptance share the same icon and title.
                if (message.GetMessageType() == MessageType.FriendInvite || message.GetMessageType() == MessageType.InviteAccepted) {
                    SetTitleIcon(R.drawable.icon_friends_64_add_user);
                    // The base onCreate has already run here, so the icon is also applied straight
                    // to the action bar.
                    getSupportActionBar().setIcon(R.drawable.icon_friends_64_add_user);

                    ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Friend Invite");
                } else if (message.GetMessageType() == MessageType.ShareRequestCompleted) {
                    SetTitleIcon(R.drawable.navigation_check);
                    getSupportActionBar().setIcon(R.drawable.navigation_check);
                    ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Return Receipt");
                } else {
                    ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "ShareWiiz Message");
                }

                titleTextBox = (TextView) findViewById(R.id.titleTextBox);
                titleTextBox.setText(message.getTitle());
                descriptionTextBox = (TextView) findViewById(R.id.previewMessageContentTextBox);
                descriptionTextBox.setText(message.getLongDescription());

                // Rebuilds the menu so onPrepareOptionsMenu can relabel Save and Delete for
                // invites or hide Save for receipts.
                supportInvalidateOptionsMenu();
            } else if (message.GetAttachedContent().IsEncrypted() && message.AttachedSHObject == null) {
                SetPageLayout(R.layout.preview);

                super.onCreate(savedInstanceState);

                // Content sent from this account can be opened with the device share secret
                if (Config.Settings.AccountID.equals(message.SenderAccountID) && !HelperTools.IsNullOrWhiteSpace(Config.Settings.DeviceShareSecret)) {
                    // Any failure here, whether a bad key or unparsable text, is ignored so the
                    // code falls through to the password prompt.
                    try {
                        String decryptedVal = BasicAES.decrypt(message.GetAttachedContent().Data, Config.Settings.DeviceShareSecret);

                        // Load may give null, in which case the password prompt is shown instead.
                        message.AttachedSHObject = ShareableObject.Load(decryptedVal);

                        if (message.AttachedSHObject != null) {
                            // The notifications screen is told to refresh before the decoded
                            // object is rendered.
                            Config.SendActivityMsg(NotificationsActivity.class, "RefreshNotificationListView", null);

                            HandleShareableObject(false, savedInstanceState);

                            // Skips the password dialog once the device secret has worked.
                            return;
                        }
                    } catch (Exception ex) {
                    }
                }

                // The dialog is not cancelable, so the user must choose OK or Cancel; Cancel shows
                // the locked placeholder.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

                alertBuilder.setTitle("Enter Password");
                alertBuilder.setCancelable(false);
                alertBuilder.setIcon(R.drawable.ssmart_icon_8);

                final EditText text = new EditText(this);

                // Masks the typed characters as a password.
                text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                alertBuilder.setView(text);

                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when OK is pressed, not when the dialog is built.
                        String securePass = text.getText().toString();

                        // Blank or whitespace-only input shows "Invalid password." without
                        // attempting decryption.
                        if (!HelperTools.IsNullOrWhiteSpace(securePass)) {
                            try {
                                String decryptedVal = BasicAES.decrypt(message.GetAttachedContent().Data, securePass);

                                message.AttachedSHObject = ShareableObject.Load(decryptedVal);

                                if (message.AttachedSHObject != null) {
                                    Config.SendActivityMsg(NotificationsActivity.class, "RefreshNotificationListView", null);

                                    HandleShareableObject(false, savedInstanceState);
                                } else {
                                    // A null result is turned into an exception so it gets the
                                    // same "Incorrect password." toast as a failed decrypt.
                                    throw new Exception();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(PreviewActivity.this, "Incorrect password.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(PreviewActivity.this, "Invalid password.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // true selects the placeholder screen titled "Encrypted Message" instead
                        // of rendering content.
                        HandleShareableObject(true, savedInstanceState);
                    }
                });

                alertBuilder.show();
            } else {
                // Reached for unencrypted content or content whose object is already decoded.
                HandleShareableObject(false, savedInstanceState);
            }
        } catch (Exception ex) {
            // Fallback when any step above throws: the plain layout is set up before the activity
            // is closed.
            SetPageLayout(R.layout.preview);

            super.onCreate(savedInstanceState);

            try {
                // A failure to bring the main activity forward is ignored so CloseActivity still
                // runs.
                ShareService.BringMainActivityToFront(ShareService.ShareServiceInstance, null);
            } catch (Exception ex2) {
            }

            Config.CloseActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel has ordinal 2 (Save 0, Delete 1), which the caller sees as the result code.
        setResult(PreviewResult.Cancel.ordinal());

        super.onBackPressed();
    }

    @Override
    protected void onSaveClicked(final MenuItem item) {
        item.setEnabled(false);

        try {
            if (message.GetMessageType() == MessageType.ShareRequestData) {
                // The object is still locked, so a password is asked for and saving happens only
                // after a successful decrypt.
                if (message.GetAttachedContent().IsEncrypted() && message.AttachedSHObject == null) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PreviewActivity.this);

                    alertBuilder.setTitle("Enter Password");
                    alertBuilder.setCancelable(false);
                    alertBuilder.setIcon(R.drawable.ssmart_icon_23);

                    final EditText text = new EditText(PreviewActivity.this);

                    text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    alertBuilder.setView(text);

                    alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String securePass = text.getText().toString();

                            if (!HelperTools.IsNullOrWhiteSpace(securePass)) {
                                try {
                                    String decryptedVal = BasicAES.decrypt(message.GetAttachedContent().Data, securePass);

                                    message.AttachedSHObject = ShareableObject.Load(decryptedVal);

                                    if (message.AttachedSHObject != null) {
                                        // Saves only once the decrypted object is non-null.
                                        SaveMessage(item);
                                    } else {
                                        throw new Exception();
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(PreviewActivity.this, "Incorrect password.", Toast.LENGTH_SHORT).show();

                                    // Re-enabled so the user can tap Save and try another
                                    // password.
                                    item.setEnabled(true);
                                }
                            } else {
                                Toast.makeText(PreviewActivity.this, "Invalid password.", Toast.LENGTH_SHORT).show();

                                item.setEnabled(true);
                            }
                        }
                    });

                    alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel gives the item back without saving.
                            item.setEnabled(true);
                            dialog.dismiss();
                        }
                    });

                    alertBuilder.show();
                } else {
                    SaveMessage(item);
                }
            } else if (message.GetMessageType() == MessageType.FriendInvite) {
                // Non-cancelable progress dialog shown while the network call runs; both outcomes
                // close it.
                AndroidTools.ShowProgressDialog(PreviewActivity.this, "Please wait...", false, null);

                // The server call runs on a worker thread; all UI changes are posted back with
                // runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sends this account's stored credentials and ID together with the
                            // sender's account ID, which accepts the invite on the server side.
                            ShareService.Provider.host.GetClient().AcceptFriendInvite(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, message.SenderAccountID);

                            // The notification is removed only after the server call has returned
                            // without throwing.
                            Config.removeNotificationMsg(message, false);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Config.SendActivityMsg(NotificationsActivity.class, "RefreshNotificationListView", null);

                                    Intent resultIntent = new Intent();
                                    // Save (ordinal 0) tells the caller the invite was accepted.
                                    setResult(PreviewResult.Save.ordinal(), resultIntent);

                                    AndroidTools.CloseProgressDialog();

                                    Config.CloseActivity(PreviewActivity.this);

                                    AndroidTools.ShowToastMsg(PreviewActivity.this, message.getSenderDisplayName() + " was added as your friend!", Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AndroidTools.CloseProgressDialog();

                                    item.setEnabled(true);

                                    // On failure the notification is kept and the item re-enabled,
                                    // so accepting can be retried.
                                    AndroidTools.ShowToastMsg(PreviewActivity.this, "Unable to accept the invite.", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });

                thread.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            item.setEnabled(true);
        }
    }

    /**
     * A Site goes into Config.Settings.MySites; any other object is wrapped as a SavedSHObject
     * with arrival time and sender and added to history. Afterwards the notification is removed,
     * the shares and notifications screens are told to refresh, the result is set to Save and the
     * activity closes. With no attached object only the item is disabled.
     */
    final void SaveMessage(final MenuItem item) {
        try {
            // Disabled again here because this method is also reached from the password dialog,
            // after the item state may have changed.
            item.setEnabled(false);

            if (message.AttachedSHObject != null) {
                if (message.AttachedSHObject instanceof Site) {
                    // Sites are kept in the settings list, not in the history.
                    Config.Settings.MySites.add((Site) message.AttachedSHObject);
                } else {
                    // addHistoryItems takes a list, so the single item is wrapped in one.
                    ArrayList<SavedSHObject> items = new ArrayList<SavedSHObject>();
                    SavedSHObject savedItem = new SavedSHObject(message.AttachedSHObject);

                    savedItem.ArrivalTime = message.getReceivedTime();

                    savedItem.Sender = message.getSenderDisplayName();

                    if (savedItem.AttachedItem instanceof SFile) {
                        // A file download starts at once on its own thread; SmartThread hands the
                        // file over as Args[0], and download errors are swallowed so saving still
                        // completes.
                        Thread immediateThread = new Thread(new SmartThread(savedItem.AttachedItem) {
                            @Override
                            public void execute() {
                                try {
                                    ShareService.Provider.DownloadSFile((SFile) Args[0]);
                                } catch (Exception ex) {
                                }
                            }
                        });

                        immediateThread.start();
                    }

                    items.add(savedItem);

                    Config.addHistoryItems(items);
                }

                // Removed after the item is stored, so a failure while storing leaves the
                // notification in place.
                Config.removeNotificationMsg(message, false);

                Config.SendActivityMsg(MySharesActivity.class, "RefreshHistoryListView", null);
                Config.SendActivityMsg(NotificationsActivity.class, "RefreshNotificationListView", null);

                Intent resultIntent = new Intent();

                // Save (ordinal 0) reports the outcome to the caller.
                setResult(PreviewResult.Save.ordinal(), resultIntent);

                Config.CloseActivity(PreviewActivity.this);
            }
        } catch (Exception ex) {
            Log.e("PreviewActivity Error", "Error saving message");

            item.setEnabled(true);
        }
    }

    @Override
    protected void onDeleteClicked(MenuItem item) {
        // Each step sits in its own try so a failure in one does not stop the next; the activity
        // always tries to close with Delete (ordinal 1).
        item.setEnabled(false);

        try {
            Config.removeNotificationMsg(message, false);
        } catch (Exception ex) {
        }

        try {
            Config.SendActivityMsg(NotificationsActivity.class, "RefreshNotificationListView", null);
        } catch (Exception ex) {
        }

        try {
            // For a file, the local copy is deleted as well.
            if (message.AttachedSHObject != null && (message.AttachedSHObject instanceof SFile)) {
                SFile file = (SFile) message.AttachedSHObject;

                File systemFile = new File(file.getLocalFilePath());

                if (systemFile.exists()) {
                    systemFile.delete();

                    File parentFolder = systemFile.getParentFile();

                    // Only a directory left empty is removed, so a folder that still holds other
                    // files stays.
                    if (parentFolder != null && parentFolder.isDirectory() && parentFolder.list().length == 0) {
                        parentFolder.delete();
                    }
                }
            }
        } catch (Exception ex) {
        }

        try {
            setResult(PreviewResult.Delete.ordinal());

            Config.CloseActivity(PreviewActivity.this);
        } catch (Exception ex) {
            // Re-enabled only when closing fails, so the user can try again.
            item.setEnabled(true);
        }
    }

    /**
     * With isLocked set, shows a placeholder titled "Encrypted Message". Otherwise picks a layout
     * by the runtime type of the attached object: link, file, contact or contact list, business
     * card, location, event and site each have their own screen, and Note or any other type falls
     * back to the plain preview. Every branch sets layout and icon before the base onCreate, then
     * fills its views as read-only.
     */
    final void HandleShareableObject(boolean isLocked, Bundle savedInstanceState) {
        if (isLocked) {
            SetPageLayout(R.layout.preview);
            SetTitleIcon(R.drawable.ssmart_icon_23);

            super.onCreate(savedInstanceState);

            titleTextBox = (TextView) findViewById(R.id.titleTextBox);
            titleTextBox.setText("Encrypted Message");
            descriptionTextBox = (TextView) findViewById(R.id.previewMessageContentTextBox);
            descriptionTextBox.setText("Encrypted Message");

            ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Encrypted Message");
        } else {
            ShareableObject obj = message.AttachedSHObject;

            // Without an object the message's own title and description are shown.
            if (obj == null) {
                SetPageLayout(R.layout.preview);

                super.onCreate(savedInstanceState);

                titleTextBox = (TextView) findViewById(R.id.titleTextBox);
                titleTextBox.setText(message.getTitle());
                descriptionTextBox = (TextView) findViewById(R.id.previewMessageContentTextBox);
                descriptionTextBox.setText(message.getLongDescription());

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "ShareWiiz Message");
            } else if (obj instanceof Link) {
                // A link shows its URL and description.
                SetPageLayout(R.layout.linkviewer);
                SetTitleIcon(R.drawable.link);

                super.onCreate(savedInstanceState);

                TextView linkTextBox = (TextView) findViewById(R.id.previewLinkAddressTextBox);
                linkTextBox.setText(((Link) message.AttachedSHObject).URL);
                TextView descTextBox = (TextView) findViewById(R.id.previewMessageContentTextBox);
                descTextBox.setText(((Link) message.AttachedSHObject).Description);

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Link");
            } else if (obj instanceof SFile) {
                SetPageLayout(R.layout.fileviewer);
                SetTitleIcon(R.drawable.ssmart_icon_37);

                super.onCreate(savedInstanceState);

                TextView fileNameTextBox = (TextView) findViewById(R.id.previewFileNameTextBox);

                // A blank file name leaves whatever text the layout defines.
                if (!HelperTools.IsNullOrWhiteSpace(((SFile) message.AttachedSHObject).FileName)) {
                    fileNameTextBox.setText(((SFile) message.AttachedSHObject).FileName);
                }
                TextView descTextBox = (TextView) findViewById(R.id.previewMessageContentTextBox);

                if (!HelperTools.IsNullOrWhiteSpace(((SFile) message.AttachedSHObject).Description)) {
                    descTextBox.setText(((SFile) message.AttachedSHObject).Description);
                }

                // Pressing the button opens the file if it is fully downloaded, reports an ongoing
                // download, or offers to start one.
                final Button openFileButton = (Button) findViewById(R.id.previewMessageViewFileButton);

                openFileButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The file checks run on a worker thread; the dialog is posted back to the
                        // UI thread.
                        Thread thread = new Thread(new SmartThread(message.AttachedSHObject, this) {
                            public void run() {
                                try {
                                    final SFile file = (SFile) message.AttachedSHObject;

                                    // A non-blank DownloadedFilePath means a download has at least
                                    // been started.
                                    if (!HelperTools.IsNullOrWhiteSpace(file.DownloadedFilePath)) {
                                        String filePath = file.DownloadedFilePath;

                                        File physicalFile = new File(filePath);

                                        // Opens only when the size on disk equals FileLength; for
                                        // example, FileLength 2048 with 1024 bytes written gives
                                        // the "still downloading" toast instead. A path with no
                                        // file and no download thread shows nothing.
                                        if (physicalFile.exists() && physicalFile.length() == file.FileLength) {
                                            AndroidTools.OpenFile(ShareService.ShareServiceInstance, physicalFile);
                                        } else if (physicalFile.exists() || ServiceProvider.DownloadThreads.containsKey(file)) {
                                            AndroidTools.ShowToastMsg(PreviewActivity.this, "File still downloading. Please wait...", Toast.LENGTH_LONG);
                                        }
                                    } else {
                                        // No path means the file was not fetched automatically;
                                        // the user is asked before downloading.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                AndroidTools.CreateYesNoDialog(PreviewActivity.this, "Download File?", "This file has not been automatically downloaded because it is larger the download limit you've set in the Settings. Are you sure you want to download it?", new String[]{"Yes", "No"}, new DialogInterface.OnClickListener[]{new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Yes starts the download on a new thread; No only
                                                                // closes the dialog.
                                                                new Thread(new Runnable() {
                                                                    public void run() {
                                                                        ShareService.Provider.DownloadSFile(file);
                                                                    }
                                                                }).start();
                                                            }
                                                        }, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }}).show();
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        });

                        thread.start();
                    }
                });

                // The file name box is registered for the context menu, so a long press offers
                // Copy.
                TextView txtPhysicalPath = (TextView) findViewById(R.id.previewFileNameTextBox);

                registerForContextMenu(txtPhysicalPath);

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "File");
            } else if ((obj instanceof ContactList) || (obj instanceof Contact)) {
                SetPageLayout(R.layout.contactpreview);
                SetTitleIcon(R.drawable.ssmart_icon_39);

                super.onCreate(savedInstanceState);

                ContactList contactList;

                // A lone Contact is wrapped in a new ContactList so one adapter path serves both
                // cases.
                if (obj instanceof ContactList) {
                    contactList = (ContactList) obj;
                } else {
                    contactList = new ContactList();
                    contactList.Contacts.add((Contact) obj);
                }

                // Selection controls of the shared contact layout are hidden on this screen.
                findViewById(R.id.previewSelectAllCheckBox).setVisibility(View.GONE);
                TextView clickContactTextBox = (TextView) findViewById(R.id.previewClickOnContactsTextBox);
                clickContactTextBox.setVisibility(View.GONE);

                ListView listView = (ListView) findViewById(R.id.previewContactsListView);

                // The adapter gets a new ArrayList, so adding or removing entries there does not
                // change contactList.Contacts.
                listView.setAdapter(new ContactsListAdapter(PreviewActivity.class, this, new ArrayList<Contact>(contactList.Contacts)));

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Contact");
            } else if (obj instanceof BusinessCard) {
                SetPageLayout(R.layout.businesscard);
                SetTitleIcon(R.drawable.ssmart_icon_35);

                super.onCreate(savedInstanceState);

                BusinessCard card = (BusinessCard) obj;

                BusinessCardView bcView = (BusinessCardView) findViewById(R.id.previewBusinessCardView);
                // The custom view fills its own fields from the card.
                bcView.FillViewsWithData(card);

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Business Card");
            } else if (obj instanceof Location) {
                SetPageLayout(R.layout.previewlocation);
                SetTitleIcon(R.drawable.location);

                super.onCreate(savedInstanceState);

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Location");

                // Final so the map button listener can capture it.
                final Location location = (Location) obj;

                final Button mapButton = (Button) findViewById(R.id.previewLocationViewOnMapButton);
                mapButton.setText("View On Map");

                mapButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ServiceProvider.ViewLocationOnGoogleMaps(PreviewActivity.this, location);
                    }
                });

                // The map button shows when longitude and latitude are both non-blank, or when the
                // address is non-blank; for example, longitude "10.5" with a blank latitude and no
                // address hides it.
                if ((!HelperTools.IsNullOrWhiteSpace(location.Longitude) && !HelperTools.IsNullOrWhiteSpace(location.Latitude)) || !HelperTools.IsNullOrWhiteSpace(location.Address)) {
                    mapButton.setVisibility(View.VISIBLE);
                } else {
                    mapButton.setVisibility(View.GONE);
                }

                CheckBox locationAddressCheckBox = (CheckBox) findViewById(R.id.checkBox1);

                // The check boxes act as indicators only: shown checked and disabled when their
                // value exists.
                if (HelperTools.IsNullOrWhiteSpace(location.Address)) {
                    locationAddressCheckBox.setVisibility(View.GONE);
                } else {
                    locationAddressCheckBox.setVisibility(View.VISIBLE);
                    locationAddressCheckBox.setChecked(true);
                    locationAddressCheckBox.setEnabled(false);
                }

                CheckBox locationLongLatCheckBox = (CheckBox) findViewById(R.id.previewLocationLongitudeLatitiudeCheckBox);

                // Visibility depends on Longitude alone, not on Latitude.
                if (HelperTools.IsNullOrWhiteSpace(location.Longitude)) {
                    locationLongLatCheckBox.setVisibility(View.GONE);
                } else {
                    locationLongLatCheckBox.setVisibility(View.VISIBLE);
                    locationLongLatCheckBox.setChecked(true);
                    locationLongLatCheckBox.setEnabled(false);
                }

                EditText previewLongLatTitleBox = (EditText) findViewById(R.id.titleTextBox);
                previewLongLatTitleBox.setText(location.Title);
                // Removing the key listener and hiding the cursor keeps the EditText from being
                // edited.
                previewLongLatTitleBox.setKeyListener(null);
                previewLongLatTitleBox.setCursorVisible(false);

                EditText previewAddressTextBox = (EditText) findViewById(R.id.previewAddressTextBox);

                // The address box follows its check box, so both rest on the same non-blank
                // address test.
                if (locationAddressCheckBox.getVisibility() == View.GONE) {
                    previewAddressTextBox.setVisibility(View.GONE);
                } else {
                    previewAddressTextBox.setVisibility(View.VISIBLE);
                    previewAddressTextBox.setText(location.Address);
                    previewAddressTextBox.setKeyListener(null);
                    previewAddressTextBox.setCursorVisible(false);
                }

                EditText previewLongitudeTextBox = (EditText) findViewById(R.id.previewLongitudeTextBox);
                EditText previewLatitudeTextBox = (EditText) findViewById(R.id.previewLatitudeTextBox);

                // Both coordinate boxes follow the longitude test, so latitude is shown even when
                // it is blank.
                if (locationLongLatCheckBox.getVisibility() == View.GONE) {
                    previewLongitudeTextBox.setVisibility(View.GONE);
                    previewLatitudeTextBox.setVisibility(View.GONE);
                } else {
                    previewLongitudeTextBox.setText(location.Longitude);
                    previewLongitudeTextBox.setKeyListener(null);
                    previewLongitudeTextBox.setCursorVisible(false);
                    previewLongitudeTextBox.setVisibility(View.VISIBLE);
                    previewLatitudeTextBox.setText(location.Latitude);
                    previewLatitudeTextBox.setKeyListener(null);
                    previewLatitudeTextBox.setCursorVisible(false);
                    previewLatitudeTextBox.setVisibility(View.VISIBLE);
                }
            } else if (obj instanceof Event) {
                // An event shows its details read-only and, when the host asked for one, an RSVP
                // button.
                SetPageLayout(R.layout.eventpreview);
                SetTitleIcon(R.drawable.ssmart_icon_36);

                super.onCreate(savedInstanceState);

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Event");

                final Event event = (Event) obj;

                CheckBox rsvpCheckBox = (CheckBox) findViewById(R.id.eventRSVPCheckBox);
                // The RSVP box reflects RequestRSVP and is hidden when it is false.
                rsvpCheckBox.setChecked(event.RequestRSVP);

                if (event.RequestRSVP) {
                    rsvpCheckBox.setVisibility(View.VISIBLE);
                } else {
                    rsvpCheckBox.setVisibility(View.GONE);
                }

                final Button replyButton = (Button) findViewById(R.id.previewEventReplyButton);

                if (event.RequestRSVP) {
                    // The label carries the last response sent, if any.
                    if (!HelperTools.IsNullOrWhiteSpace(event.LastSentEventResponse)) {
                        replyButton.setText("Send RSVP (" + event.LastSentEventResponse + ")");
                    } else {
                        replyButton.setText("Send RSVP");
                    }

                    replyButton.setVisibility(View.VISIBLE);

                    replyButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PreviewActivity.this);

                            alertDialog.setCancelable(true);

                            alertDialog.setTitle("RSVP Options");

                            // Indexes 0, 1 and 2 map to Accept, Reject and Tentative; the null
                            // check below covers any other index.
                            CharSequence[] responses = new CharSequence[]{"Accept", "Reject", "Tentative"};

                            alertDialog.setItems(responses, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    AndroidTools.ShowProgressDialog(PreviewActivity.this, "Sending Reply...", false, null);
                                    // The participant is built from the current account's ID and
                                    // display name.
                                    Event.Participant participant = event.new Participant(ShareService.Provider.AccountInfo.AccountID, ShareService.Provider.AccountInfo.DisplayName);

                                    if (index == 0) {
                                        participant.EType = Event.EventResponse.Accept;
                                    } else if (index == 1) {
                                        participant.EType = Event.EventResponse.Reject;
                                    } else if (index == 2) {
                                        participant.EType = Event.EventResponse.Tentative;
                                    }

                                    if (participant.EType != null) {
                                        // The reply is wrapped in a PendingShareRequest with a
                                        // random request ID, so it travels like any other share.
                                        IReply reply = event.CreateReply(participant);

                                        final PendingShareRequest request = new PendingShareRequest(UUID.randomUUID().toString(), (ShareableObject) reply);

                                        Thread thread = new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    // Sent as a "BasicShare" from this account and
                                                    // device to the event's host account and device,
                                                    // with a second random UUID passed as well.
                                                    final ShareResponseInfo responseInfo = ShareService.Provider.host.GetClient().GenericShareData(Config.Settings.Email, Config.Settings.Password, request.RequestID, Config.Settings.AccountID, Config.Settings.DeviceID, event.HostAccountID, event.HostDeviceID, "BasicShare", request.GetEncryptedData(""), UUID.randomUUID().toString(), request.UsedStorageDirs, null);

                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            AndroidTools.CloseProgressDialog();

                                                            // Only a Posted status counts as success; then the
                                                            // button label is rebuilt from
                                                            // event.LastSentEventResponse.
                                                            if (responseInfo.Status == ShareStatus.Posted) {
                                                                AndroidTools.ShowToastMsg(PreviewActivity.this, "Reply sent.", Toast.LENGTH_SHORT);

                                                                ((Button) findViewById(R.id.previewEventReplyButton)).setText("Send RSVP (" + event.LastSentEventResponse + ")");
                                                            } else {
                                                                AndroidTools.ShowToastMsg(PreviewActivity.this, "Unable to send reply.", Toast.LENGTH_SHORT);
                                                            }
                                                        }
                                                    });
                                                } catch (Exception ex) {
                                                    AndroidTools.CloseProgressDialog();

                                                    AndroidTools.ShowToastMsg(PreviewActivity.this, "Unable to send reply.", Toast.LENGTH_SHORT);
                                                }
                                            }
                                        });

                                        thread.start();
                                    }
                                }
                            });

                            alertDialog.show();
                        }
                    });
                } else {
                    replyButton.setVisibility(View.GONE);
                }

                CheckBox allowSharedCheckBox = (CheckBox) findViewById(R.id.eventAllowSharesCheckBox);
                // Focusable and clickable are turned off so the box only displays the host's
                // setting.
                allowSharedCheckBox.setChecked(event.AllowSharedWithOthers);
                allowSharedCheckBox.setFocusable(false);
                allowSharedCheckBox.setClickable(false);

                if (event.AllowSharedWithOthers) {
                    allowSharedCheckBox.setVisibility(View.VISIBLE);
                } else {
                    allowSharedCheckBox.setVisibility(View.GONE);
                }

                // Each event field is made read-only by removing its key listener and focus.
                EditText previewNameTextBox = (EditText) findViewById(R.id.eventNameTextBox);
                previewNameTextBox.setText(event.Name);
                previewNameTextBox.setKeyListener(null);
                previewNameTextBox.setFocusable(false);

                EditText previewLocationTextBox = (EditText) findViewById(R.id.eventLocationTextBox);
                previewLocationTextBox.setText(event.Location);
                previewLocationTextBox.setKeyListener(null);
                previewLocationTextBox.setFocusable(false);

                EditText previewTimeTextBox = (EditText) findViewById(R.id.eventTimeTextBox);
                previewTimeTextBox.setText(event.Time);
                previewTimeTextBox.setKeyListener(null);
                previewTimeTextBox.setFocusable(false);

                EditText previewDescTextBox = (EditText) findViewById(R.id.previewMessageContentTextBox);
                previewDescTextBox.setText(event.getDescription());
                previewDescTextBox.setKeyListener(null);
                previewDescTextBox.setFocusable(false);
            } else if (obj instanceof Site) {
                // A site shows title, description and posting permission, all read-only.
                SetPageLayout(R.layout.sitepreview);
                SetTitleIcon(R.drawable.ssmart_icon_42);

                super.onCreate(savedInstanceState);

                ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Website");

                Site site = (Site) obj;
                EditText previewNameTextBox = (EditText) findViewById(R.id.titleTextBox);
                previewNameTextBox.setText(site.getTitle());
                previewNameTextBox.setKeyListener(null);
                previewNameTextBox.setFocusable(false);

                EditText previewDescTextBox = (EditText) findViewById(R.id.previewMessageContentTextBox);
                previewDescTextBox.setText(site.getDescription());
                previewDescTextBox.setKeyListener(null);
                previewDescTextBox.setFocusable(false);

                // Private is the default; "Friends" is tested before "Public", so a Permissions
                // value containing both shows the Friends text.
                String permissions = "Private - only you can post to your site";

                if (site.Permissions.contains("Friends")) {
                    permissions = "Friends - friends can also post to the site";
                } else if (site.Permissions.contains("Public")) {
                    permissions = "Public - anyone can post to the site";
                }

                // A single-entry adapter makes the spinner display only the current setting.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1,
                        new String[]{permissions});

                ((IcsSpinner) findViewById(R.id.SitePermissionss))
                        .setAdapter(
                                adapter
                        );

                ((CustomPanel) findViewById(R.id.pLogin))
                        .setVisibility(View.GONE);
            } else {
                // Note and any other object type use the plain preview; only Note gets its own
                // icon and title.
                SetPageLayout(R.layout.preview);

                if (obj instanceof Note) {
                    SetTitleIcon(R.drawable.ssmart_icon_41);
                }

                super.onCreate(savedInstanceState);

                titleTextBox = (TextView) findViewById(R.id.titleTextBox);
                titleTextBox.setText(message.getTitle());
                descriptionTextBox = (TextView) findViewById(R.id.previewMessageContentTextBox);
                descriptionTextBox.setText(message.getLongDescription());

                if (obj instanceof Note) {
                    ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Note");
                } else {
                    ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "ShareWiiz Message");
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu != null && message != null) {
            if (message.GetMessageType() == MessageType.FriendInvite) {
                menu.findItem(R.id.action_delete).setIcon(R.drawable.ssmart_icon_13);
                menu.findItem(R.id.action_delete).setTitle("Reject");
                menu.findItem(R.id.action_save).setIcon(R.drawable.navigation_check);
                menu.findItem(R.id.action_save).setTitle("Accept");
            } else if (message.GetMessageType() == MessageType.ShareRequestCompleted) {
                menu.findItem(R.id.action_save).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A single "Copy" entry with ID 0 is the only option offered.
        menu.setHeaderTitle("Options").add(0, 0, 0, "Copy");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        TextView targetView = (TextView) findViewById(R.id.previewFileNameTextBox);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            clipboard.setText(targetView.getText());
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

            android.content.ClipData clip = android.content.ClipData.newPlainText(targetView.getText(), targetView.getText());

            clipboard.setPrimaryClip(clip);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so Config stops routing messages to this destroyed
        // activity.
        Config.UnregisterInvokableActivity(this);

        super.onDestroy();
    }

    @Override
    public void SendMessage(String messageKey, final Object[] params) {
        if (messageKey.equals("OnItemLongClick")) {
            final int position = (Integer) params[0];

            CharSequence[] responses = new CharSequence[]{"Save To My Contacts"};

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Options");

            alertDialog.setItems(responses, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    if (index == 0) {
                        ContactList contactList;

                        if (message.AttachedSHObject instanceof ContactList) {
                            contactList = (ContactList) message.AttachedSHObject;
                        } else {
                            contactList = new ContactList();
                            contactList.Contacts.add((Contact) message.AttachedSHObject);
                        }

                        ArrayList<Contact> contacts = new ArrayList<Contact>();

                        // Only the long-pressed contact is passed to the address book save.
                        contacts.add(contactList.Contacts.get(position));

                        ServiceProvider.SaveContactsToAddressBook(PreviewActivity.this, contacts);
                    }
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Ordinals serve as result codes: Save 0, Delete 1, Cancel 2.
     */
    public enum PreviewResult {
        Save, Delete, Cancel
    }

    public enum PreviewType {
        Notification, History
    }
}
