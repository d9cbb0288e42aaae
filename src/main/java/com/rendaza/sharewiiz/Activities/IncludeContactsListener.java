/*
 * Copies the include-contacts checkbox into Config.Settings as soon as it is clicked.
 * SaveDataToSettings never reads this checkbox, so this listener is what updates the setting.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.rendaza.sharewiiz.Data.Config;

class IncludeContactsListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    IncludeContactsListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        CheckBoxPreference includeContactsCheckBox = (CheckBoxPreference) preference;        
        // The box has already toggled when the listener runs, so isChecked gives the new state.
        if(includeContactsCheckBox.isChecked()){
            Config.Settings.IncludeContactsInFriendList = true;
        }else{
            Config.Settings.IncludeContactsInFriendList = false;
        }

        return true;
    }
}
