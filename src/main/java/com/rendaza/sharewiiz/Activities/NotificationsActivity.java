/*
 * Shows the stored notification messages in a list and lets the user open, re-share or delete
 * them. LoadData starts a thread that hands LoadNotificationList to the UI thread, which rebuilds
 * itemList from Config's sorted notifications and then replaces the list adapter. A reload runs
 * when the view is created, when ShareService reports new messages and when the
 * RefreshNotificationListView action arrives. The fragment registers with Config and with
 * ShareService.Provider once its view is set up, and unregisters from both in onDestroy. Before a
 * tapped row is acted on, it is mapped back to its entry in Config.Settings.Notifications.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.FriendInfo;
import SyteRa.SFile;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;
import SyteRa.WaitingMessage;
import SyteRa.WaitingMessage.MessageType;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.Data.AdWaitingMessage;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.NotificationListViewItem;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.IUIEventHandler;
import com.rendaza.sharewiiz.NotificationListAdapter;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.io.File;
import java.util.ArrayList;

public class NotificationsActivity extends SherlockFragment implements ISWActivity, IUIEventHandler {

    private ListView notificationListView;
    private NotificationListAdapter adapter;
    /**
     * Rows shown in the list, filled on the UI thread. It can be shorter than
     * Config.Settings.Notifications and in a different order, because rows come from a sorted copy
     * with some message types left out, so a position in one need not match the other.
     */
    ArrayList<NotificationListViewItem> itemList;
    TextView notifyLabel;
    ProgressBar notifyBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        InitializeGUI();
        super.onViewCreated(view, savedInstanceState);
        Config.RegisterInvokableActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The else belongs to the inner if: with no stored notifications the label shows the
            // empty text, otherwise it is hidden. Nothing happens before InitializeGUI has found
            // the label.
            if (notifyLabel != null)
                if (Config.Settings.Notifications == null || Config.Settings.Notifications.size() == 0) {
                    notifyLabel.setText("No New Notifications");
                    notifyLabel.setVisibility(View.VISIBLE);
                } else
                    notifyLabel.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Errors are swallowed so that super.onDestroy is still reached if either unregister
            // call throws.
            ShareService.Provider.UnregisterEventHandler(this);
            Config.UnregisterInvokableActivity(this);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    private void InitializeGUI() {
        try {
            itemList = new ArrayList<NotificationListViewItem>();

            //Initialize listview object
            notificationListView = (ListView) getActivity().findViewById(R.id.notificationlist);
            //Initialize list adapter for the notifications ListView
            adapter = new NotificationListAdapter(getActivity(), itemList);
            //Set the listView adapter
            notificationListView.setAdapter(adapter);

            //add listitem click event
            notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                    // The row position is mapped to its Config message before the preview page is
                    // opened through MainActivity.
                    Config.SendActivityMsg(MainActivity.class, "OpenPreviewPage", new Object[]{GetSelectedMsg(pos)});
                }
            });

            //add listitem long click event
            notificationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                    // Captured once, so the dialog acts on the long-pressed message object even if
                    // the list reloads while the dialog is open.
                    final WaitingMessage message = GetSelectedMsg(pos);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Actions");
                    CharSequence[] items = {"Share Again", "Delete"};

                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                //Share Again
                                if (message.AttachedSHObject != null && message.AttachedSHObject instanceof ShareableObject) {
                                    ShareService.Provider.ShareAgain(message.AttachedSHObject);
                                } else
                                    AndroidTools.ShowToastMsg(getActivity(), "The requested operation cannot be performed!", Toast.LENGTH_LONG);
                            } else if (which == 1) {//delete
                                // Ad entries cannot be deleted.
                                if (message instanceof AdWaitingMessage)
                                    AndroidTools.ShowToastMsg(getActivity(), "The requested operation cannot be performed!", Toast.LENGTH_LONG);
                                else {
                                    // The notification is removed first. The file cleanup that
                                    // follows is best effort and its failures are ignored, so the
                                    // list still refreshes.
                                    Config.removeNotificationMsg(message, false);
                                    try {
                                        if (message.AttachedSHObject != null && message.AttachedSHObject instanceof SFile) {
                                            String sFilePath = ((SFile) message.AttachedSHObject).getLocalFilePath();
                                            File file = new File(sFilePath);
                                            if (file.exists()) {
                                                file.delete();
                                                //delete containing folder if empty
                                                File fileFolderToDelete = file.getParentFile();
                                                if (fileFolderToDelete != null)
                                                    if (fileFolderToDelete.isDirectory()) {
                                                        if (fileFolderToDelete.list().length == 0)
                                                            fileFolderToDelete.delete();
                                                    }
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }

                                    // Triggers a full reload from Config so the deleted row
                                    // disappears.
                                    SendMessage("RefreshNotificationListView", null);
                                }
                            }
                        }
                    });

                    builder.show();
                    // Returning true consumes the long press, so the normal item click does not
                    // also fire.
                    return true;
                }
            });

            notifyBar = (ProgressBar) getActivity().findViewById(R.id.notify_progress_bar);
            notifyLabel = (TextView) getActivity().findViewById(R.id.notify_label);
        } catch (Exception ex) {
        }

        // Runs even if view setup above failed. Handler registration comes last, so ShareService
        // events arrive only after the first load has started.
        LoadData();
        try {
            ShareService.Provider.RegisterEventHandler(this);
        } catch (Exception ex) {
        }
    }

    public void LoadData() {
        try {
            // The loading text and progress bar appear only when nothing is listed yet and the
            // label is not already showing, for example the empty text set in onResume.
            if (itemList.size() <= 0) {
                if (notifyLabel.getVisibility() != View.VISIBLE) {
                    notifyLabel.setText("Loading Notifications...");
                    notifyBar.setVisibility(View.VISIBLE);
                    notifyLabel.setVisibility(View.VISIBLE);
                }
            }
            Thread loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lock on the fragment covers only the posting of the rebuild, because
                        // LoadNotificationList hands all its work to the UI thread.
                        synchronized (NotificationsActivity.this) {
                            LoadNotificationList();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            loader.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Maps a list position to its message in Config.Settings.Notifications. If the entry at the
     * same index is not the row's tag, the list is searched by identity; for example, row 2 may
     * match index 3 when an earlier message was left out of the list. When no entry matches, index
     * 0 is returned.
     */
    final WaitingMessage GetSelectedMsg(int pos) {
        int selectedIndex = pos;
        if (Config.Settings.Notifications.get(pos) != itemList.get(pos).getTag())
            for (int i = 0; i < Config.Settings.Notifications.size(); i++) {
                if (Config.Settings.Notifications.get(i) == itemList.get(pos).getTag()) {
                    selectedIndex = i;
                    break;
                }
                selectedIndex = 0;
            }
        return Config.Settings.Notifications.get(selectedIndex);
    }

    final void LoadNotificationList() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (itemList == null)
                        itemList = new ArrayList<NotificationListViewItem>();
                    // The list is cleared and refilled in place, so an adapter built on it sees
                    // the new rows.
                    itemList.clear();

                    for (WaitingMessage message : Config.GetSortedNotificationsList()) {
                        // Each message has its own try, so a message that throws is left out and
                        // the rest still load.
                        try {
                            // ShareTargetInfo messages are never listed.
                            if (message.GetMessageType() != MessageType.ShareTargetInfo) {
                                //if this is an alert for a friend invite that has been accepted remove and continue
                                if (message.GetMessageType() == MessageType.FriendInvite) {
                                    boolean isFriend = false;
                                    for (FriendInfo fInfo : ShareService.Provider.Friends) {
                                        // An invite whose sender account ID matches an existing
                                        // friend counts as accepted: it is removed from Config and
                                        // not shown.
                                        if (fInfo.GetAccountID().equals(message.MessageContent.get("FriendRequestSenderAccountID"))) {
                                            isFriend = true;
                                            break;
                                        }
                                    }
                                    if (isFriend) {
                                        Config.removeNotificationMsg(message, false);
                                        continue;
                                    }
                                }

                                itemList.add(new NotificationListViewItem(message));
                            }
                        } catch (Exception ex) {
                        }
                    }

                    // When the list is empty, the label shows it, also when it was hidden because
                    // the list had items before.
                    if (itemList.size() <= 0) {
                        notifyLabel.setText("No New Notifications");
                        notifyLabel.setVisibility(View.VISIBLE);
                    } else
                        notifyLabel.setVisibility(View.GONE);

                    // The progress bar is hidden whether or not anything was loaded.
                    notifyBar.setVisibility(View.GONE);
                    //show the loaded items in the list
                    RefreshListView();
                } catch (Exception ex2) {
                }
            }
        });
    }

    /**
     * A new adapter over itemList is built and set on the ListView each time, so the list redraws
     * from its current contents.
     */
    final void RefreshListView() {
        adapter = new NotificationListAdapter(getActivity(), itemList);
        notificationListView.setAdapter(adapter);
    }

    @Override
    public void OnNewMessages(ArrayList<WaitingMessage> messages) {
        getActivity().runOnUiThread(new SmartThread(messages) {
            @Override
            public void run() {
                try {
                    // The passed messages are not read here; the whole list is reloaded from
                    // Config.
                    NotificationsActivity.this.LoadData();
                } catch (Exception ex) {
                    Log.e("Error", ex.toString());
                }
            }
        });
    }

    @Override
    public void SendMessage(String Action, Object[] args) {
        // Only this action is handled; any other Action is ignored.
        if (Action == "RefreshNotificationListView")
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NotificationsActivity.this.LoadData();
                    } catch (Exception ex) {
                        Log.e("Error", ex.toString());
                    }
                }
            });
    }
}
