/*
 * Copies the show-all-options checkbox into Config.Settings when it is clicked. SaveDataToSettings
 * does not read this checkbox, so this listener is what carries the change.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.rendaza.sharewiiz.Data.Config;

class ShowAllOptionsListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    ShowAllOptionsListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference checkBox = (CheckBoxPreference) preference;        
        // The box has already toggled when the listener runs, so isChecked is the new value.
        if(checkBox.isChecked()){
            Config.Settings.AlwaysShowAllOptionsInShareWindow = true;
        }else{
            Config.Settings.AlwaysShowAllOptionsInShareWindow = false;
        }
        
        return true;
    }
}
