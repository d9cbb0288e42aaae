/*
 * Lists the app's file transfers and lets the user cancel, restart or remove one. The list adapter
 * starts from a copy of Config's transfer trackers and is rebuilt only when an "UpdateTransfer"
 * message reaches SendMessage. Each of the three actions sends that message when it completes,
 * RestartTransfer only on success. Tapping a row opens an options dialog chosen by the tracker's
 * status. Each chosen action shows a progress dialog, does its work on a new thread, then returns
 * to the UI thread to close that dialog.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;
import com.rendaza.sharewiiz.TransfersListAdapter;

import SyteRa.AutoResetEvent;
import SyteRa.FileTransferTracker;
import SyteRa.FileTransferTracker.FileOperation;
import SyteRa.FileTransferTracker.TransferStatus;
import SyteRa.SFile;
import SyteRa.ShareableObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransfersActivity extends SherlockActivity implements ISWActivity
{
    /**
     * Holds its own list of trackers, so click positions index this list. It changes only when
     * SendMessage refills it.
     */
    TransfersListAdapter adapter;
    ListView listview;
    /**
     * Empty-state view, shown by UpdateTransfersImageVisibility when Config holds no transfers.
     */
    private RelativeLayout noTransfersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfers);
        // Registration is paired with UnregisterInvokableActivity in onDestroy. SendMessage below
        // handles the "UpdateTransfer" and "Close" names.
        Config.RegisterInvokableActivity(this);

        this.getSupportActionBar().setIcon(R.drawable.logo_padding_transparent);
        ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(), "Transfers");

        InitializeGUI();
    }

    @Override
    public void onDestroy()
    {
        Config.UnregisterInvokableActivity(this);
        super.onDestroy();
    }

    /**
     * Back goes through Config.CloseActivity instead of the default back handling, the same call
     * used for the "Close" message.
     */
    public void onBackPressed()
    {
        Config.CloseActivity(this);
    }

    public void InitializeGUI()
    {
        noTransfersLayout = (RelativeLayout) findViewById(R.id.no_transfers);
        listview = (ListView) findViewById(R.id.transfers_list);
        // The ArrayList constructor copies Config's current trackers into the adapter's list.
        // Later changes in Config show up only after an "UpdateTransfer" refresh.
        adapter = new TransfersListAdapter(this, new ArrayList<FileTransferTracker>(
                Config.GetFileTransfers()));
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    final int position, long id)
            {
                String[] items = null;
                DialogInterface.OnClickListener listenerComplex = null;

                // Failed or Aborted rows offer Restart (index 0) and Remove (index 1), and
                // InProgress rows offer Cancel (index 0). Any other status leaves items null, so
                // the guard below opens no dialog.
                if (adapter.getItem(position).GetTransferStatus() == TransferStatus.Failed
                        || adapter.getItem(position).GetTransferStatus() == TransferStatus.Aborted)
                {
                    items = new String[] { "Restart", "Remove" };
                    listenerComplex = new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 0)
                            {
                                RestartTransfer(position);
                            }
                            else if (which == 1)
                            {
                                DeleteTransfer(position);
                            }
                            else if (which == 2)
                            {
                                AlertDialog.Builder adb = new AlertDialog.Builder(
                                        TransfersActivity.this);
                                adb.setTitle("Exception Info").setMessage(
                                        adapter.getItem(position).ExceptionInfo);
                                adb.setCancelable(false);
                                adb.setNeutralButton("Close", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                adb.show();
                            }
                        }
                    };
                }
                else if (adapter.getItem(position).GetTransferStatus() == TransferStatus.InProgress)
                {

                    items = new String[] { "Cancel" };
                    listenerComplex = new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == 0)
                            {
                                CancelTransfer(position);
                            }
                        }
                    };
                }

                if (items != null && items.length > 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TransfersActivity.this);
                    builder.setTitle("Options");
                    builder.setCancelable(true);
                    builder.setItems(items, listenerComplex);
                    builder.show();
                }
            }

        });
        UpdateTransfersImageVisibility();
    }

    final void CancelTransfer(final int itemPosition)
    {
        // The progress dialog opens here on the UI thread. The runOnUiThread step closes it after
        // Abort returns or throws.
        AndroidTools.ShowProgressDialog(TransfersActivity.this, "Canceling...", false, null);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Abort runs off the UI thread. An exception from it is dropped, and the
                    // refresh, dialog close and toast still follow.
                    adapter.getItem(itemPosition).Abort();
                }
                catch (Exception ex)
                {
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Config.SendActivityMsg(TransfersActivity.class, "UpdateTransfer");
                        AndroidTools.CloseProgressDialog();
                        AndroidTools.ShowToastMsg(TransfersActivity.this, "Transfer canceled.",
                                Toast.LENGTH_SHORT);
                    }
                });
            }
        }).start();
    }

    final void DeleteTransfer(final int itemPosition)
    {
        AndroidTools.ShowProgressDialog(TransfersActivity.this, "Deleting...", false, null);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Cleanup order is: the local file, the matching history entry and its data file,
                // saved settings, the server copy for uploads, and last the Config transfer entry.
                FileTransferTracker ftt = adapter.getItem(itemPosition);
                File tmpFile = new File(ftt.TransferFile.DownloadedFilePath);
                // The downloaded file at DownloadedFilePath is deleted only if it exists.
                if (tmpFile.exists())
                    tmpFile.delete();

                int foundAt = -1;
                // Linear search for the first history entry whose attached item is an SFile equal
                // to this transfer's file. For History [non-SFile entry, file A, file B] and a
                // transfer of B, foundAt ends at 2.
                for (int i = 0; i < Config.Settings.History.size(); i++)
                {
                    if (Config.Settings.History.get(i).AttachedItem instanceof SFile)
                    {
                        SFile historyFile = (SFile) Config.Settings.History.get(i).AttachedItem;
                        if (historyFile.equals(ftt.TransferFile))
                        {
                            foundAt = i;
                            break;
                        }
                    }
                }

                // Stays null when no history entry matched, so no data file is deleted, though
                // settings are still saved and the history view is still refreshed.
                String DataUniqueID = null;
                if (foundAt >= 0)
                {
                    // RemoveMatch.
                    DataUniqueID = Config.Settings.History.remove(foundAt).UniqueID;
                }

                if (DataUniqueID != null)
                {
                    // The removed entry's data file is named by its UniqueID inside
                    // Config.GetDataFilePath().
                    new File(Config.GetDataFilePath() + "/" + DataUniqueID).delete();
                }
                Config.Save();
                Config.SendActivityMsg(MySharesActivity.class, "RefreshHistoryListView");

                List<String> strList = new ArrayList<String>();
                strList.add(ftt.TransferFile.UniqueTempFolderUrl);
                try
                {
                    // Only uploads ask the server client to delete the stored copy. The call
                    // passes the account credentials and a one-item list holding the file's temp
                    // folder URL, and a failure is only logged.
                    if (ftt.Operation == FileTransferTracker.FileOperation.Upload)
                    {
                        ShareService.Provider.host.GetClient().DeleteStorageFile(
                                Config.Settings.Email, Config.Settings.Password,
                                Config.Settings.AccountID, Config.Settings.DeviceID, strList);
                    }
                }
                catch (Exception e)
                {
                    Log.e("Delete of SFile Failed!", e.toString(), e);
                }

                // The tracker is removed from Config before the UI refresh, so the rebuilt list no
                // longer holds this row.
                Config.RemoveTransferringFile(ftt.TransferFile.UniqueTempFolderUrl, ftt.Operation);

                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Config.SendActivityMsg(TransfersActivity.class, "UpdateTransfer");

                        AndroidTools.CloseProgressDialog();
                        AndroidTools.ShowToastMsg(TransfersActivity.this, "Transfer deleted.",
                                Toast.LENGTH_SHORT);
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up the tracker again in Config by URL and operation. If none exists, or the restart
     * throws, it shows a toast, closes the dialog and stops.
     */
    final void RestartTransfer(final int itemPosition)
    {
        AndroidTools.ShowProgressDialog(TransfersActivity.this, "Restarting...", false, null);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Shared failure path, posted to the UI thread when no tracker is found or the
                // restart throws.
                final Runnable restartFailed = new Runnable()
                {

                    @Override
                    public void run()
                    {
                        AndroidTools.ShowToastMsg(TransfersActivity.this,
                                "Unable to restart transfer.", Toast.LENGTH_LONG);
                        AndroidTools.CloseProgressDialog();
                    }
                };
                FileTransferTracker ftt = adapter.getItem(itemPosition);
                FileTransferTracker tracker = Config.GetFileTransferTracker(
                        ftt.TransferFile.UniqueTempFolderUrl, ftt.Operation);
                if (tracker == null)
                {
                    runOnUiThread(restartFailed);
                    return;
                }

                // op records which operation was restarted, so the wait loop below looks for a
                // tracker under the same URL and operation.
                FileOperation op = null;
                final String uniqueURL = tracker.TransferFile.UniqueTempFolderUrl;
                try
                {
                    if (tracker.Operation == FileTransferTracker.FileOperation.Download)
                    {
                        op = FileTransferTracker.FileOperation.Download;
                        // Downloads restart on this worker thread with the tracker found in
                        // Config.
                        ShareService.Provider.DownloadSFile(tracker);
                    }
                    else if (tracker.Operation == FileTransferTracker.FileOperation.Upload)
                    {
                        op = FileTransferTracker.FileOperation.Upload;
                        // Uploads restart from a copy of the SFile made by a Save/Load round trip,
                        // with the local file path set on the copy separately.
                        final SFile file = (SFile) ShareableObject.Load(tracker.TransferFile.Save());
                        file.setLocalFilePath(tracker.TransferFile.getLocalFilePath());
                        // The upload gets its own thread, and the new tracker is built on that
                        // thread with Thread.currentThread() passed in.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                FileTransferTracker newTracker = new FileTransferTracker(file,
                                        FileTransferTracker.FileOperation.Upload,
                                        Thread.currentThread());
                                newTracker.OnDownloadUpdate = ShareService.Provider;
                                // The old entry is removed before the new tracker is added under
                                // the copy's temp folder URL.
                                Config.RemoveTransferringFile(uniqueURL, newTracker.Operation);
                                Config.AddToTransferringFiles(file.UniqueTempFolderUrl, newTracker);
                                try
                                {
                                    // UploadFile gets a new AutoResetEvent created unsignaled. Any
                                    // exception it throws is dropped on this thread.
                                    ShareService.Provider.UploadFile(newTracker, new AutoResetEvent(
                                            false));
                                }
                                catch (Exception ex)
                                {
                                }
                            }
                        }).start();
                    }

                    // Polls every 100 ms until Config returns a tracker for the old URL and the
                    // restarted operation. It then posts the refresh and closes the progress
                    // dialog.
                    while (Config.GetFileTransferTracker(uniqueURL, op) == null)
                    {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Config.SendActivityMsg(TransfersActivity.class, "UpdateTransfer");
                            AndroidTools.CloseProgressDialog();
                        }
                    });
                }
                catch (Exception ex)
                {
                    // Exceptions from the download call or from making the upload copy land here.
                    // Failures inside the separate upload thread do not.
                    runOnUiThread(restartFailed);
                }
            }
        }).start();
    }

    @Override
    public void SendMessage(String methodstr, Object args[])
    {
        // UpdateTransfer rebuilds the adapter from Config on the UI thread, so senders on worker
        // threads can send it directly. The refill and the empty-view update each drop their own
        // exception, so one failing still lets the other run.
        if (methodstr.equals("UpdateTransfer"))
        {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        adapter.clear();
                        for (FileTransferTracker fileTransfer : Config.GetFileTransfers())
                        {
                            adapter.add(fileTransfer);
                        }
                        listview.setAdapter(adapter);
                    }
                    catch (Exception e)
                    {
                    }
                    try
                    {
                        UpdateTransfersImageVisibility();
                    }
                    catch (Exception e)
                    {
                    }

                }
            });
        }
        // Close is checked separately from UpdateTransfer. Any other message name is ignored.
        if (methodstr.equals("Close"))
        {
            Config.CloseActivity(this);
        }
    }

    final void UpdateTransfersImageVisibility()
    {
        // Reads Config's transfers, not the adapter, so the empty view follows Config even before
        // the adapter is refilled.
        if (Config.GetFileTransfers().size() == 0)
        {
            noTransfersLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            noTransfersLayout.setVisibility(View.GONE);
        }
    }
}
