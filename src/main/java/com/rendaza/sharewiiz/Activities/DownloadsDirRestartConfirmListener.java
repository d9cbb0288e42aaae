/*
 * Applies a validated downloads directory once the user agrees to restart. It stores the path,
 * saves the settings page, closes the settings screen and restarts the app.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

class DownloadsDirRestartConfirmListener implements DialogInterface.OnClickListener {
    final DownloadsDirOkClickListener owner;
    final String path;
    DownloadsDirRestartConfirmListener(DownloadsDirOkClickListener downloadsDirOkClickListener, String path) {
        this.owner = downloadsDirOkClickListener;
        this.path = path;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            Config.Settings.SetDownloadsFilePath(path);

            // The flag is cleared because SaveDataToSettings does nothing while it is true. It is
            // set again afterwards, so later lifecycle calls do not repeat the save even if the
            // save failed.
            owner.owner.owner.settingsActivity.SettingsSaved = false;
            owner.owner.owner.settingsActivity.SaveDataToSettings();
            owner.owner.owner.settingsActivity.SettingsSaved = true;
            Config.CloseActivity(owner.owner.owner.settingsActivity);
            // Waits 500 ms between closing the settings screen and restarting through
            // MainActivity's instance.
            HelperTools.Sleep(500);
            Config.RestartApp(MainActivity.MainActivityInstance);
        }catch(Exception e){
            //ignore
        }
    }
}
