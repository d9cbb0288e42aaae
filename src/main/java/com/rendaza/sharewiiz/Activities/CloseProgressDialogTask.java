package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

/**
 * A Runnable whose only job is to close the progress dialog held by AndroidTools.
 */
class CloseProgressDialogTask implements Runnable {
    final /* synthetic */ ShareActivity this$0;

    CloseProgressDialogTask(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        AndroidTools.CloseProgressDialog();
    }
}
