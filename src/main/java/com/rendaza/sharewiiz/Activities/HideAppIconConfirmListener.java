/*
 * Applies the app icon checkbox after confirmation. It saves the whole settings page, closes the
 * settings activity and restarts the app half a second later.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

class HideAppIconConfirmListener implements DialogInterface.OnClickListener {
    final HideAppIconListener owner;
    HideAppIconConfirmListener(HideAppIconListener hideAppIconListener) {
        this.owner = hideAppIconListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the flag lets SaveDataToSettings run, and that method stores HideAppIcon as the
        // inverse of the checkbox.
        owner.settingsActivity.SettingsSaved = false;
        owner.settingsActivity.SaveDataToSettings();
        owner.settingsActivity.SettingsSaved = true;
        Config.CloseActivity(owner.settingsActivity);
        HelperTools.Sleep(500);
        Config.RestartApp(MainActivity.MainActivityInstance);
    }
}
