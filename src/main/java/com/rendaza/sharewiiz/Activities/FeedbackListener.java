/*
 * Opens the in-app feedback dialog through AndroidTools.ShowFeedbackDialog and returns true, so
 * the preference framework treats the click as handled.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.Preference;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class FeedbackListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    FeedbackListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        AndroidTools.ShowFeedbackDialog(settingsActivity);
        return true;
    }
}
