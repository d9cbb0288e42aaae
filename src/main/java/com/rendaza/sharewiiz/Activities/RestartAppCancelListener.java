/*
 * Cancel-button handler for the restart confirmation dialog. It only cancels the dialog, so
 * nothing is saved and nothing restarts.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class RestartAppCancelListener implements DialogInterface.OnClickListener {
    final RestartAppListener owner;
    RestartAppCancelListener(RestartAppListener restartAppListener) {
        this.owner = restartAppListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //just close dialog
        dialog.cancel();
    }
}
