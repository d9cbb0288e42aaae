/*
 * Asks for confirmation before exiting and warns that services stop and transfers are cancelled.
 * Continue leads to ExitAppConfirmListener and Cancel to ExitAppCancelListener.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.preference.Preference;

import com.rendaza.sharewiiz.R;

class ExitAppListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    ExitAppListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder alert = new AlertDialog.Builder(settingsActivity);
        alert.setTitle("Confirm");
        alert.setMessage("Exiting will stop all ShareWiiz services and cancel any ongoing transfers.");
        // Back press also closes the dialog without exiting, since no cancel listener is attached.
        alert.setCancelable(true);
        alert.setIcon(R.drawable.mail_alert_warning);
        alert.setPositiveButton("Continue", new ExitAppConfirmListener(this));
        alert.setNegativeButton("Cancel", new ExitAppCancelListener(this));
        alert.show();
        // The click is consumed right away; the exit itself happens later, in the confirm
        // listener.
        return true;
    }
}
