/*
 * Opens the business card screen when its preference is clicked, going through Config.OpenActivity
 * with an intent that targets BusinessCardActivity.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import com.rendaza.sharewiiz.Data.Config;

class BusinessCardListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    BusinessCardListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settingsActivity, BusinessCardActivity.class);
        try {
            Config.OpenActivity(intent, settingsActivity, BusinessCardActivity.class);
        } catch (Exception ex) {
            // A failure to open is only logged, and the click is still reported as handled.
            Log.e("Error", ex.toString());
        }

        return true;
    }
}
