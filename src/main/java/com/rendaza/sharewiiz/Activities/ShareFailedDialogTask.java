/*
 * Runnable that ShareThread posts to the UI thread when no other targets were queued and at least
 * one site post failed; the dialog can't be cancelled, and its OK goes to ShareFailedOkListener.
 */
package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

// Shows the dialog reporting that posting to the sites failed.
class ShareFailedDialogTask implements Runnable {
    final ShareThread thread;

    ShareFailedDialogTask(ShareThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        AndroidTools.CreateInfoDialog(this.thread.activity, "Share Unsuccessful", "There was a problem posting your content to the site(s). Please try again in a few minutes.", false, "OK", new ShareFailedOkListener(this)).show();
    }
}
