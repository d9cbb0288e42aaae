/*
 * Cancel button of the upgrade email prompt. Cancelling fires UpgradeEmailDismissListener, whose
 * handler is empty, so the upgrade stops there.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class UpgradeEmailCancelListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;
    UpgradeEmailCancelListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
