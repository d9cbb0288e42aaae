/*
 * Handles a cancel of the share progress dialog: the share activity is closed through Config, and
 * a short "Share canceled." toast is shown.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class ShareProgressCancelListener implements DialogInterface.OnCancelListener {
    final ShareProgressDialogTask dialogTask;

    ShareProgressCancelListener(ShareProgressDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    public void onCancel(DialogInterface dialog) {
        Config.CloseActivity(this.dialogTask.activity);
        AndroidTools.ShowToastMsg(this.dialogTask.activity, "Share canceled.", Toast.LENGTH_SHORT);
    }
}
