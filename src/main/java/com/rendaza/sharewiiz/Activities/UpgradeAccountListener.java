/*
 * Click handler for the upgrade option, which is attached only for guest accounts. It opens the
 * email prompt of SettingsActivity.UpgradeTempAccount, ignores any exception and still consumes
 * the click.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.Preference;

class UpgradeAccountListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    UpgradeAccountListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        try{
            settingsActivity.UpgradeTempAccount();
        }catch(Exception e){
            //ignore
        }
        return true;
    }
}
