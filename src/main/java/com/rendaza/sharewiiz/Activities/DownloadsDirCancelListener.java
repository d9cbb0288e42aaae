/*
 * Runs when the downloads directory dialog is cancelled, for example with the back button. It
 * hides the soft keyboard and then dismisses the dialog.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class DownloadsDirCancelListener implements DialogInterface.OnCancelListener {
    final DownloadsDirListener owner;
    DownloadsDirCancelListener(DownloadsDirListener downloadsDirListener) {
        this.owner = downloadsDirListener;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        try{
            AndroidTools.HideSoftKeyboard(owner.settingsActivity);
        }catch(Exception e){
            //ignore
        }
        // Dismissal happens even when hiding the keyboard failed.
        dialog.dismiss();
    }
}
