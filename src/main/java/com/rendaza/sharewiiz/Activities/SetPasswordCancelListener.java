/*
 * Cancel button of the set-password dialog. Calling cancel fires DeviceSecretDialogCancelListener,
 * which unchecks the device secret box.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class SetPasswordCancelListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;
    SetPasswordCancelListener(SettingsActivity settingsActivity){

        this.settingsActivity = settingsActivity;

    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
