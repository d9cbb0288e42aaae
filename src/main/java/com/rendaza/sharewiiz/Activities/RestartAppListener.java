/*
 * Asks for confirmation before restarting and warns that transfers will be cancelled. Continue
 * goes to RestartAppConfirmListener and Cancel to RestartAppCancelListener.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.preference.Preference;

import com.rendaza.sharewiiz.R;

class RestartAppListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    RestartAppListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder alert = new AlertDialog.Builder(settingsActivity);
        alert.setTitle("Confirm");
        alert.setMessage("Restarting ShareWiiz will cancel any ongoing transfers.");
        // Back press closes the dialog and leaves the app running, since no cancel listener is
        // attached.
        alert.setCancelable(true);
        alert.setIcon(R.drawable.mail_alert_warning);
        alert.setPositiveButton("Continue", new RestartAppConfirmListener(this));
        alert.setNegativeButton("Cancel", new RestartAppCancelListener(this));
        alert.show();
        // Returns before any restart, because showing the dialog does not block.
        return true;
    }
}
