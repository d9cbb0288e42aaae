/*
 * Runs on the background thread started by SettingsActivity and asks SWTools for the account's
 * free space. It then hands the number to AccountSpaceSummaryUpdater on the UI thread.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SWTools;

import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class AccountSpaceLoader implements Runnable{
    final SettingsActivity settingsActivity;
    AccountSpaceLoader(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public void run() {
        try{
            // Without a provider or account info nothing is computed, and the summary keeps its
            // value from the layout.
            if(ShareService.Provider != null && ShareService.Provider.AccountInfo != null){
                double freeSpace = SWTools.GetAvailableSpace(ShareService.Provider.host.GetClient(),
                        ServiceProvider.GetStorage(SWTools.BuildStorageUniqueFolderID("", "sharewiizfileserver", "none")), // where PrepareForUpload stores the parts
                        ShareService.Provider.AccountInfo, true);

                // Preference summaries are changed on the UI thread, hence the hop through
                // runOnUiThread.
                settingsActivity.runOnUiThread(new AccountSpaceSummaryUpdater(this, freeSpace));
            }
        }catch(Exception ex){
            //ignore
        }
    }
}
