/*
 * No-button handler of the downloads directory restart prompt. It dismisses the prompt, and since
 * the input dialog is already closed, the typed path is dropped.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class DownloadsDirRestartCancelListener implements DialogInterface.OnClickListener {
    final DownloadsDirOkClickListener owner;
    DownloadsDirRestartCancelListener(DownloadsDirOkClickListener downloadsDirOkClickListener) {
        this.owner = downloadsDirOkClickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //close dialog
        dialog.dismiss();
    }
}
