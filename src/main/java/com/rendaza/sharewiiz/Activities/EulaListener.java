/*
 * Shows the licence agreement when its preference is clicked, delegating to
 * ServiceProvider.ShowEULA with false and null as the further arguments, and consumes the click.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.Preference;

import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

class EulaListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    EulaListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ServiceProvider.ShowEULA(settingsActivity, false, null);
        return true;
    }
}
