package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import com.rendaza.sharewiiz.Data.Config;

class PerformShareThread extends SmartThread {
    final /* synthetic */ ShareActivity this$0;

    PerformShareThread(ShareActivity this$0, Object... $anonymous0) {
        super($anonymous0);
        this.this$0 = this$0;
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
            ShareActivity.PerformShare(this.this$0.shareObject, siteTime, shareType, sharedContent, timeStamp, null);
            // The upload hold is released before the share is marked done and the activity is
            // closed.
            this.this$0.holdUploadEvent.set();
            context.DoneWithShare(true, null, null);
            Config.CloseActivity(this.this$0);
        } catch (Exception e) {
            // A failed share also releases the hold and ends the share, as failed.
            this.this$0.holdUploadEvent.set();
            context.DoneWithShare(false, null, null);
        }
    }
}
