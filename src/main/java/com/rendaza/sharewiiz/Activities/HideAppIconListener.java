/*
 * Reacts to the app icon checkbox by offering a restart. Continue saves and restarts; Cancel or
 * back press goes through the cancel listener, which flips the checkbox back. The checkbox means
 * the icon is shown, the inverse of HideAppIcon.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.preference.Preference;

import com.rendaza.sharewiiz.R;

class HideAppIconListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    HideAppIconListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {

        try{
            AlertDialog.Builder alert = new AlertDialog.Builder(settingsActivity);
            alert.setTitle("Restart App");
            alert.setMessage("ShareWiiz needs to restart for this change to take effect.");
            alert.setCancelable(true);
            alert.setIcon(R.drawable.mail_alert_warning);
            alert.setPositiveButton("Continue", new HideAppIconConfirmListener(this));
            alert.setNegativeButton("Cancel", new HideAppIconCancelListener(this));
            // The Cancel button calls dialog.cancel, so this one listener handles both ways of
            // backing out.
            alert.setOnCancelListener(new HideAppIconDismissListener(this));
            alert.show();

        }catch(Exception e){
            // Failures are printed, and the click is still consumed.
            e.printStackTrace();
        }
        return true;
    }
}
