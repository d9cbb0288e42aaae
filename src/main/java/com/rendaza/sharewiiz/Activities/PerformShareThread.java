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
     * Args are read by position: activity, site time, share type, shared content, time stamp.
     */
    public void run() {
        ShareActivity context = (ShareActivity) this.Args[0];
        String siteTime = this.Args[1].toString();
        String shareType = this.Args[2].toString();
        String sharedContent = this.Args[3].toString();
        String timeStamp = this.Args[4].toString();
        try {
            ShareActivity.PerformShare(this.activity.shareObject, siteTime, shareType, sharedContent, timeStamp, null);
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
