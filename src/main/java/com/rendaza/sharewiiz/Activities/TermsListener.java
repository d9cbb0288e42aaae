/*
 * Shows the terms and conditions through ServiceProvider.ShowTermsAndConditions when its
 * preference is clicked, and returns true to mark the click handled.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.Preference;

import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

class TermsListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    TermsListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        ServiceProvider.ShowTermsAndConditions(settingsActivity);
        return true;
    }
}
