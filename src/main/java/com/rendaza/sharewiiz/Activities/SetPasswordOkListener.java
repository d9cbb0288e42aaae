/*
 * OK handler of the set-password dialog. It stores the typed text as the device share secret
 * unless it is empty or whitespace, and reports either outcome with a short toast.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;

class SetPasswordOkListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;
    final EditText input;

    SetPasswordOkListener(SettingsActivity settingsActivity, EditText input){

        this.settingsActivity = settingsActivity;
        this.input = input;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Store the entered password
        String val = input.getText().toString();
        // Whitespace-only input is rejected, but the stored value is not trimmed, so any leading
        // or trailing spaces become part of the secret.
        if(HelperTools.IsNullOrWhiteSpace(val)){
            Toast.makeText(settingsActivity, "Invalid password.", Toast.LENGTH_SHORT).show();
        }else{
            Config.Settings.DeviceShareSecret = val;
            Toast.makeText(settingsActivity, "Password set.", Toast.LENGTH_SHORT).show();
        }
    }
}
