package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class ShareProgressCancelListener implements DialogInterface.OnCancelListener {
    final /* synthetic */ ShareProgressDialogTask this$1;

    ShareProgressCancelListener(ShareProgressDialogTask this$1) {
        this.this$1 = this$1;
    }

    /**
     * Cancelling the progress dialog ends the share: the activity closes and a toast says so.
     */
    public void onCancel(DialogInterface dialog) {
        Config.CloseActivity(this.this$1.this$0);
        AndroidTools.ShowToastMsg(this.this$1.this$0, "Share canceled.", Integer.valueOf(0));
    }
}
