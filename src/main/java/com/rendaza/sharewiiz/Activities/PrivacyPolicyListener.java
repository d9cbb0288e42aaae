/*
 * Shows the privacy policy through ServiceProvider.ShowPrivacyPolicy when its preference is
 * clicked, and returns true so the click counts as handled.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.Preference;

import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

class PrivacyPolicyListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    PrivacyPolicyListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        ServiceProvider.ShowPrivacyPolicy(settingsActivity);
        return true;
    }
}
