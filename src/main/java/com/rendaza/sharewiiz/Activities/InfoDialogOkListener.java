/*
 * OK handler for the post-share info dialog: it asks a running MySharesActivity to refresh its
 * history list, then closes the share activity reached through task.thread.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

// Refreshes the share history if it is open and closes the share screen.
class InfoDialogOkListener implements DialogInterface.OnClickListener {
    final InfoDialogTask task;
    InfoDialogOkListener(InfoDialogTask task){
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Config.CheckInvokableActivityRunning(MySharesActivity.class))
            Config.SendActivityMsg(MySharesActivity.class, "RefreshHistoryListView", new Object[0]);

        Config.CloseActivity(this.task.thread.activity);
        dialog.dismiss();
    }
}
