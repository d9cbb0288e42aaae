package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

// Finishes the share as failed when the error dialog is acknowledged.
class ShareFailedOkListener implements DialogInterface.OnClickListener {
    final ShareFailedDialogTask task;
    ShareFailedOkListener(ShareFailedDialogTask task){
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ends the share as failed with an empty message and hands back the share button.
        task.thread.activity.DoneWithShare(false, "", task.thread.shareButton);
    }
}
