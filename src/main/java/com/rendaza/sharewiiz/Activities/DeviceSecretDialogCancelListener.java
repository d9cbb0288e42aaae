/*
 * Cancel handler of the set-password dialog built by SettingsActivity.ShowPasswordDialog. When
 * that dialog is cancelled, whether by its Cancel button or by back press, it unchecks the device
 * secret checkbox.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.rendaza.sharewiiz.R;

class DeviceSecretDialogCancelListener implements DialogInterface.OnCancelListener {
    final SettingsActivity settingsActivity;

    DeviceSecretDialogCancelListener(SettingsActivity settingsActivity){

        this.settingsActivity = settingsActivity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        CheckBoxPreference deviceSecretCheckBox = (CheckBoxPreference) settingsActivity.findPreference(settingsActivity.getResources().getString(R.string.PreferenceDeviceSecretKey));
        deviceSecretCheckBox.setChecked(false);
    }
}
