/*
 * Runs a whole share from a background thread. With a connection it collects ShareTargets from the
 * share beacon, email, address-book friends and checked devices, and posts directly to each
 * checked site. When a target was queued it starts one upload for an SFile, then shares with each
 * target and records a history item. Results are counted to choose success or failure, and
 * replyable objects that request RSVP get a reply tracker saved to history with an info dialog.
 * After the body or its catch, holdUploadEvent is set and the share button is re-enabled on the UI
 * thread; the two early returns skip both.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.DeviceInfo;
import SyteRa.FriendInfo;
import SyteRa.HelperTools;
import SyteRa.HistoryItem;
import SyteRa.IReplyTracker;
import SyteRa.IReplyable;
import SyteRa.ITargetInfo;
import SyteRa.SFile;
import SyteRa.ShareResponseInfo;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;

import android.util.SparseBooleanArray;

import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.SavedSHObject;
import com.rendaza.sharewiiz.Data.ShareTarget;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ApplicationStatus;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

// Shares the current object with all selected targets in the background.
class ShareThread extends SmartThread {
    final ShareActivity activity;
    final MenuItem shareButton;

    ShareThread(ShareActivity activity, MenuItem shareButton) {
        this.activity = activity;
        this.shareButton = shareButton;
    }

    /**
     * This class overrides run directly rather than execute.
     */
    public void run() {
        ArrayList<ShareTarget> shareTargets = null;
        try {
            ArrayList<ITargetInfo> rsvpTargets;
            // The share counts as offline while the service is still Connecting, even if the
            // activity reports a connection.
            boolean internetExists = ShareService.GetAppStatus() != ApplicationStatus.Connecting && this.activity.IsInternetConnected;
            rsvpTargets = new ArrayList<>();
            shareTargets = new ArrayList<>();
            if (internetExists) {
                // The beacon is shared at most once per activity: the flag is set as soon as the
                // target is queued, before any send succeeds, and in this method only the offline
                // branch clears it.
                if (!HelperTools.IsNullOrWhiteSpace(this.activity.RetrievedShareBeacon) && !this.activity.ShareBeaconShareComplete) {
                    shareTargets.add(new ShareTarget(this.activity.RetrievedShareBeacon));
                    this.activity.ShareBeaconShareComplete = true;
                }
                if (this.activity.SendWithEmail) {
                    shareTargets.add(new ShareTarget(ShareTarget.TargetMode.Email, this.activity.TargetEmailAddr));
                }
                // SMS is sent right away through ShareWithSMS and adds no ShareTarget, so it never
                // counts toward the totals checked below.
                if (this.activity.SendWithSMS) {
                    ShareActivity.ShareWithSMS(this.activity, this.activity.shareObject, this.activity.EncryptionKey);
                }
                // Only entries mapped to true are selected friends.
                for (Map.Entry<FriendInfo, Boolean> friendEntry : this.activity.AddressBookFriendList.entrySet()) {
                    if (friendEntry.getValue()) {
                        shareTargets.add(new ShareTarget(friendEntry.getKey()));
                    }
                }

                // A window opened offline has no device list either.
                if (this.activity.deviceAdapter != null) {
                    for (DeviceInfo deviceInfo : this.activity.deviceAdapter.getCheckedItems()) {
                        shareTargets.add(new ShareTarget(deviceInfo));
                    }
                }
                // List positions must match the indices in Config.Settings.MySites. A window opened
                // offline has no sites list.
                if (Config.Settings.MySites.size() > 0 && this.activity.sitesList.getAdapter() != null) {
                    // SparseBooleanArray.get returns false for positions that aren't stored, so
                    // unchecked rows are skipped.
                    SparseBooleanArray checkedItems = this.activity.sitesList.getCheckedItemPositions();
                    ArrayList<ShareResponseInfo> siteShareInfo = new ArrayList<>();
                    for (int i = 0; i < this.activity.sitesList.getAdapter().getCount(); i++) {
                        if (checkedItems.get(i)) {
                            // Each checked site is posted immediately, with index i picking the
                            // site from MySites, and its result is kept apart from shareTargets.
                            ShareResponseInfo responseInfo = ShareActivity.PerformShare(this.activity.shareObject, Config.Settings.MySites.get(i), this.activity.holdUploadEvent);
                            siteShareInfo.add(responseInfo);
                        }
                    }
                    // Every site post must come back Posted; an empty result list leaves this
                    // true.
                    boolean shareSuccessful = true;
                    for (ShareResponseInfo shareInfo : siteShareInfo) {
                        shareSuccessful = shareSuccessful && shareInfo.Status == ShareResponseInfo.ShareStatus.Posted;
                    }
                    // A site failure stops the share only when nothing else is queued; with other
                    // targets it is ignored. This return skips setting holdUploadEvent and
                    // re-enabling the button, and the dialog's OK calls DoneWithShare instead.
                    if (shareTargets.size() == 0 && !shareSuccessful) {
                        ShareService.Provider.UpdateAccountData.set();
                        this.activity.runOnUiThread(new ShareFailedDialogTask(this));
                        return;
                    }
                }

                // A single upload is started for all targets, and only when at least one target
                // was queued; sites alone never trigger it.
                if (shareTargets.size() > 0 && (this.activity.shareObject instanceof SFile)) {
                    SFile sFile = (SFile) this.activity.shareObject;
                    sFile.DownloadedFilePath = "";
                    ShareActivity.ShareUploadFile(sFile, this.activity.holdUploadEvent);
                }
                ArrayList<ShareResponseInfo> shareInfo = new ArrayList<>();
                ArrayList<FriendInfo> sharedFriendList = new ArrayList<>();
                for (ShareTarget targetInfo : shareTargets) {
                    if (targetInfo.GetTargetFriend() != null) {
                        sharedFriendList.add(targetInfo.GetTargetFriend());
                    }
                    // Email and any other mode outside Device, Friend and ShareBeacon is sent with
                    // an empty key; those three are sent with EncryptionKey.
                    if (!(targetInfo.GetTargetType() == ShareTarget.TargetMode.Device || targetInfo.GetTargetType() == ShareTarget.TargetMode.Friend || targetInfo.GetTargetType() == ShareTarget.TargetMode.ShareBeacon)) {
                        shareInfo.add(ShareActivity.PerformShare(this.activity.shareObject, targetInfo, this.activity.holdUploadEvent, "", null));
                    } else {
                        // Only friends and devices are collected as RSVP targets; ShareBeacon
                        // targets are shared but not added.
                        if (targetInfo.GetTargetType() == ShareTarget.TargetMode.Friend) {
                            rsvpTargets.add(targetInfo.GetTargetFriend());
                        } else if (targetInfo.GetTargetType() == ShareTarget.TargetMode.Device) {
                            rsvpTargets.add(targetInfo.GetTargetDevice());
                        }
                        // When the target belongs to this same account and a device secret is set,
                        // EncryptionKey is overwritten with that secret, and the change stays on
                        // the activity for every later target in the loop.
                        if (Config.Settings.AccountID.equals(targetInfo.GetTargetAccountID()) && !HelperTools.IsNullOrWhiteSpace(Config.Settings.DeviceShareSecret)) {
                            this.activity.EncryptionKey = Config.Settings.DeviceShareSecret;
                        }
                        shareInfo.add(ShareActivity.PerformShare(this.activity.shareObject, targetInfo, this.activity.holdUploadEvent, this.activity.EncryptionKey, null));
                    }
                }
                // History is posted and saved before results are counted, so it is recorded even
                // if every send then fails; sharedFriendList holds each target that reported a
                // friend.
                HistoryItem historyItem = new HistoryItem(sharedFriendList, this.activity.shareObject);
                Config.SmartFriendHelper.PostHistoryItem(historyItem);
                Config.Save();
                // With no targets at all, for example only SMS or only successful sites, nothing
                // is counted and the share goes on as a success.
                if (shareInfo.size() > 0) {
                    int successCount = 0;
                    for (ShareResponseInfo shareResponseInfo : shareInfo) {
                        if (shareResponseInfo.Status == ShareResponseInfo.ShareStatus.Posted) {
                            successCount++;
                        }
                    }
                    // None sent ends as a failure in the catch below, which signals the event and
                    // re-enables the button.
                    if (successCount == 0) {
                        AndroidTools.CreateInfoDialog(this.activity, "Message Not Sent", "Please try sending again. If problem persists, restart the app through the Settings.", false, "OK", null);
                        throw new Exception("Message Not Sent");
                    } else if (successCount < shareTargets.size()) {
                        throw new Exception("Error: " + successCount + "/" + shareTargets.size() + " successfully sent.");
                    }
                }
                // Non-replyable objects, and replyable ones not requesting RSVP, finish as
                // successful and close the screen here.
                if (!(this.activity.shareObject instanceof IReplyable) || !((IReplyable) this.activity.shareObject).getRequestRSVP()) {
                    this.activity.DoneWithShare(true, null, this.shareButton);
                    Config.CloseActivity(this.activity);
                } else {
                    // rsvpTargets holds the friends and devices gathered in the loop, and the key
                    // passed is whatever remains after any same-account override.
                    IReplyTracker replyTracker = ((IReplyable) this.activity.shareObject).CreateReplyTracker(Config.Settings.AccountID, rsvpTargets, this.activity.EncryptionKey);
                    if (replyTracker != null) {
                        boolean containAlready = false;
                        String message = ((IReplyable) this.activity.shareObject).GetPostShareMsg();
                        if (replyTracker instanceof ShareableObject) {
                            // Searches saved history for a tracker attached to the same replyable
                            // identifier, so sharing the same object again adds no second tracker
                            // and shows no second info dialog.
                            Iterator it = Config.Settings.History.iterator();
                            while (it.hasNext()) {
                                SavedSHObject storedObject = (SavedSHObject) it.next();
                                if ((storedObject instanceof IReplyTracker) && ((IReplyTracker) storedObject).GetAttachedRelyableObject().getIdentifier().equals(replyTracker.GetAttachedRelyableObject().getIdentifier())) {
                                    containAlready = true;
                                    break;
                                }
                            }
                            if (!containAlready) {
                                ArrayList<SavedSHObject> trackerList = new ArrayList<>();
                                trackerList.add(new SavedSHObject((ShareableObject)replyTracker));
                                Config.addHistoryItems(trackerList);
                                // The info dialog, whose OK closes the screen, appears only for a
                                // newly saved tracker.
                                this.activity.runOnUiThread(new InfoDialogTask(this,message));
                            }
                            this.activity.DoneWithShare(true, null, this.shareButton);
                        }
                    } else {
                        // A null tracker ends the share as failed, with a null message.
                        this.activity.DoneWithShare(false, null, this.shareButton);
                    }
                }
            } else {
                // Offline: the beacon flag is reset so a later attempt can include the beacon
                // again, and the return skips setting holdUploadEvent.
                this.activity.DoneWithShare(false, "Sharing unsuccessful. Internet connection not available.", this.shareButton);
                this.activity.ShareBeaconShareComplete = false;
                return;
            }
        } catch (Exception e) {
            try {
                // Tag is set to false before the event is released below, so code waiting on the
                // event can read the failed outcome.
                this.activity.holdUploadEvent.Tag = false;
            } catch (Exception ignored) {
            }
            this.activity.DoneWithShare(false, "Message not sent. If problem persists, restart the app through the Settings.", this.shareButton);
        }
        // This runs after success or a caught failure; anything blocked on holdUploadEvent
        // continues only once it is set.
        this.activity.holdUploadEvent.set();
        try {
            // Any exception from posting the re-enable task is ignored.
            this.activity.runOnUiThread(new EnableShareButtonTask(this));
        } catch (Exception ignored) {
        }
    }
}
