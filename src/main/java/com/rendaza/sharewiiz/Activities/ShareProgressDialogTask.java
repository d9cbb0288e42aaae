package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class ShareProgressDialogTask extends SmartThread {
    final /* synthetic */ ShareActivity this$0;

    ShareProgressDialogTask(ShareActivity this$0, Object... $anonymous0) {
        super($anonymous0);
        this.this$0 = this$0;
    }

    public void run() {
        // Args[0] is the dialog message. The cancel listener closes the activity.
        AndroidTools.ShowProgressDialog(this.this$0, this.Args[0].toString(), true, new ShareProgressCancelListener(this));
    }
}
