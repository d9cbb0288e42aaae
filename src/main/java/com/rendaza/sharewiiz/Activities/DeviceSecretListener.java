package com.rendaza.sharewiiz.Activities;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.rendaza.sharewiiz.Data.Config;

/**
 * The checkbox is already toggled when this runs. Checked asks for a secret; unchecked clears it
 * at once.
 */
class DeviceSecretListener implements Preference.OnPreferenceClickListener {
	    final SettingsActivity settingsActivity;
		DeviceSecretListener(SettingsActivity settingsActivity) {
            this.settingsActivity = settingsActivity;
		}
        @Override
        public boolean onPreferenceClick(Preference preference) {
            //our dialog won't let the user change any preferences so report
            //that the OnClick was handled right here...
        	
        	CheckBoxPreference deviceSecretCheckBox = (CheckBoxPreference) preference;        
            // A blank entry in the dialog leaves the box checked but stores nothing.
            if(deviceSecretCheckBox.isChecked()){
                //construct and show password dialog
                settingsActivity.ShowPasswordDialog();
                //if the user cancels the dialog,
                //DeviceSecretDialogCancelListener
                //unchecks the box
            }else{
                //clear password
                Config.Settings.DeviceShareSecret = "";
            }

            return true;
        }
}
