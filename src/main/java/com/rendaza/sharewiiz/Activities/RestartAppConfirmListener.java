/*
 * Restarts the app after confirmation. It saves the settings page, closes the settings activity,
 * pauses half a second, then restarts through MainActivity's instance.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

class RestartAppConfirmListener implements DialogInterface.OnClickListener {
    final RestartAppListener owner;
    RestartAppConfirmListener(RestartAppListener restartAppListener) {
        this.owner = restartAppListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Resetting the flag forces SaveDataToSettings to run even if the page was saved earlier.
        owner.settingsActivity.SettingsSaved = false;
        owner.settingsActivity.SaveDataToSettings();
        owner.settingsActivity.SettingsSaved = true;
        Config.CloseActivity(owner.settingsActivity);
        HelperTools.Sleep(500);
        Config.RestartApp(MainActivity.MainActivityInstance); //restart app
    }
}
