/*
 * Shows the share progress dialog with the message in Args[0] and a ShareProgressCancelListener,
 * so cancelling the dialog closes the share activity.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class ShareProgressDialogTask extends SmartThread {
    final ShareActivity activity;

    ShareProgressDialogTask(ShareActivity activity, Object... args) {
        super(args);
        this.activity = activity;
    }

    public void run() {
        AndroidTools.ShowProgressDialog(this.activity, this.Args[0].toString(), true, new ShareProgressCancelListener(this));
    }
}
