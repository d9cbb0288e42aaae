/*
 * Runnable that ShareThread posts to the UI thread to build an Info dialog on the share activity;
 * it can't be cancelled, so the only way out is OK, handled by InfoDialogOkListener.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;

// Shows the post-share message of a replyable object.
class InfoDialogTask implements Runnable {
    final ShareThread thread;
    final String message;

    InfoDialogTask(ShareThread thread, String message){
        this.thread = thread;
        this.message = message;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.thread.activity);
        builder.setCancelable(false);
        builder.setTitle("Info");
        builder.setMessage(this.message);

        builder.setNeutralButton("OK", new InfoDialogOkListener(this));
        builder.show();
    }
}
