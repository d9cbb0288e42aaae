/*
 * Replacement click handler for the Cancel button of the downloads directory dialog, installed
 * when the dialog is shown. It hides the soft keyboard and then dismisses the dialog itself.
 */
package com.rendaza.sharewiiz.Activities;

import android.view.View;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class DownloadsDirCancelClickListener implements android.view.View.OnClickListener {
    final DownloadsDirDialogShowListener owner;
    DownloadsDirCancelClickListener(DownloadsDirDialogShowListener downloadsDirDialogShowListener) {
        this.owner = downloadsDirDialogShowListener;
    }
    @Override
    public void onClick(View v) {
        try{
            // Errors while hiding the keyboard are ignored, so the dialog still closes.
            AndroidTools.HideSoftKeyboard(owner.owner.settingsActivity);
        }catch(Exception e){
            //ignore
        }
        //close dialog
        owner.dialog.dismiss();
    }
}
