/*
 * Last prompt step of the guest upgrade. It reads the password and, when both it and the earlier
 * email are non-blank, starts UpgradeAccountThread on a new thread.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;
import android.widget.EditText;

class UpgradePasswordOkListener implements DialogInterface.OnClickListener {
    final UpgradeEmailOkListener owner;
    final EditText passwordInput;
    final String newEmail;
    UpgradePasswordOkListener(UpgradeEmailOkListener upgradeEmailOkListener, EditText passwordInput, String newEmail) {
        this.owner = upgradeEmailOkListener;
        this.passwordInput = passwordInput;
        this.newEmail = newEmail;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Account upgrade here
        String newPassword = passwordInput.getText().toString();
        // If either value is blank the dialog closes and nothing happens, and the user gets no
        // message.
        if(!HelperTools.IsNullOrWhiteSpace(newEmail) && !HelperTools.IsNullOrWhiteSpace(newPassword)){
            // UpgradeAccountThread is passed as the Runnable of a plain Thread, so the server
            // calls run off the UI thread.
            Thread t = new Thread(new UpgradeAccountThread(this, newPassword));
            t.start();
        }
    }
}
