/*
 * Exits the app after confirmation. It forces a save of the settings page, closes the settings
 * activity, waits half a second and kills the app through MainActivity's instance.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

class ExitAppConfirmListener implements DialogInterface.OnClickListener {
    final ExitAppListener owner;
    ExitAppConfirmListener(ExitAppListener exitAppListener) {
        this.owner = exitAppListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is cleared so SaveDataToSettings actually runs, then set again so no later
        // callback saves a second time.
        owner.settingsActivity.SettingsSaved = false;
        owner.settingsActivity.SaveDataToSettings();
        owner.settingsActivity.SettingsSaved = true;
        Config.CloseActivity(owner.settingsActivity);
        HelperTools.Sleep(500);
        Config.KillApp(MainActivity.MainActivityInstance);
    }
}
