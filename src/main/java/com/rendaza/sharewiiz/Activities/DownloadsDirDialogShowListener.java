/*
 * Wires the real OK and Cancel handlers into the downloads directory dialog once it is shown. It
 * holds the dialog and text field that those handlers read.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class DownloadsDirDialogShowListener implements DialogInterface.OnShowListener {
    final DownloadsDirListener owner;
    final AlertDialog dialog;
    final EditText dirInput;
    DownloadsDirDialogShowListener(DownloadsDirListener downloadsDirListener, AlertDialog dialog, EditText input) {
        this.owner = downloadsDirListener;
        this.dialog = dialog;
        this.dirInput = input;
    }
    @Override
    public void onShow(final DialogInterface dialog) {
        // The buttons exist only after show, so they are wired here. Setting the button's own View
        // listener replaces the automatic dismiss, which keeps the dialog open when the OK handler
        // rejects the input.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DownloadsDirOkClickListener(this));
        this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DownloadsDirCancelClickListener(this));
    }
    
}
