/*
 * Cancel-button handler for the exit confirmation dialog. It cancels the dialog and leaves the app
 * and the settings untouched.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class ExitAppCancelListener implements DialogInterface.OnClickListener {
    final ExitAppListener owner;
    ExitAppCancelListener(ExitAppListener exitAppListener) {
        this.owner = exitAppListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //just close dialog
        dialog.cancel();
    }
}
