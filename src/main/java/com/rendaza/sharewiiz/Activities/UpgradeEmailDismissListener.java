/*
 * Cancel listener for the upgrade email prompt. Nothing has been sent or stored at this point, so
 * the empty body leaves nothing to undo.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class UpgradeEmailDismissListener implements DialogInterface.OnCancelListener {
    final SettingsActivity settingsActivity;
    UpgradeEmailDismissListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        //dismiss
    }
}
