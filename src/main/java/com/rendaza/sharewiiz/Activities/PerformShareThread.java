package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import com.rendaza.sharewiiz.Data.Config;

class PerformShareThread extends SmartThread {
    final ShareActivity activity;

    PerformShareThread(ShareActivity activity, Object... args) {
        super(args);
        this.activity = activity;
    }

    /**
     * Args are read by position: activity, target account ID, target device ID, request ID,
     * encryption key.
     */
    public void run() {
        ShareActivity context = (ShareActivity) this.Args[0];
        String targetAccountID = this.Args[1].toString();
        String targetDeviceID = this.Args[2].toString();
        String requestID = this.Args[3].toString();
        String encryptionKey = this.Args[4].toString();
        try {
            ShareActivity.PerformShare(this.activity.shareObject, targetAccountID, targetDeviceID, requestID, encryptionKey, null);
            // The upload hold is released before the share is marked done and the activity is
            // closed.
            this.activity.holdUploadEvent.set();
            context.DoneWithShare(true, null, null);
            Config.CloseActivity(this.activity);
        } catch (Exception e) {
            // A failed share also releases the hold and ends the share, as failed.
            this.activity.holdUploadEvent.set();
            context.DoneWithShare(false, null, null);
        }
    }
}
