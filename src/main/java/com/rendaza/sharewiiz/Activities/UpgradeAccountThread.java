/*
 * Upgrades a guest account off the UI thread. It fetches the current account settings with the
 * stored credentials, swaps in the new email and password, and sends the update. A reply
 * containing the success word stores the new credentials and restarts the app; an "already exist"
 * error opens an info dialog, and any other failure shows an error toast.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;
import SyteRa.SmartThread;
import SyteRa.UserAccountSettings;

import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class UpgradeAccountThread extends SmartThread{
    final UpgradePasswordOkListener owner;
    final String newPassword;

    UpgradeAccountThread(UpgradePasswordOkListener upgradePasswordOkListener, String newPassword) {

        super();
        this.owner = upgradePasswordOkListener;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        try{
            // Both server calls authenticate with the old credentials from Config, so Config keeps
            // them until the server accepts the update.
            UserAccountSettings uas = ShareService.ShareServiceInstance.Provider.host.GetClient().GetUserAccountInfo(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
            uas.Email = owner.newEmail;
            uas.Password = newPassword;
            String update = ShareService.ShareServiceInstance.Provider.host.GetClient().UpdateAccountSettings(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, uas);
            // Success is detected from the reply text. Any other reply is thrown as an exception,
            // so the catch handles it like any other failure.
            if(update.contains("Successfully")){
                //update account email and password
                AndroidTools.ShowToastMsg(owner.owner.thisActivity, "Account Upgraded Successfully! ShareWiiz will now restart.", Toast.LENGTH_LONG);
                // The new credentials are stored locally only after the server confirms, and saved
                // before the restart.
                Config.Settings.Email = owner.newEmail;
                Config.Settings.Password = newPassword;
                Config.Save();

                //restart app
                HelperTools.Sleep(1000);
                // The restart follows a one-second pause after the success toast.
                Config.RestartApp(MainActivity.MainActivityInstance);

            }else{
                throw new Exception(update);
            }
        }catch(Exception ex){

            // The null check is needed because some exceptions carry no message.
            if(ex.getMessage() != null && ex.getMessage().contains("already exist")){
                // The dialog is built on the UI thread, so it is posted with runOnUiThread.
                owner.owner.thisActivity.runOnUiThread(new AccountExistsRunnable(this));
            }else{
                AndroidTools.ShowToastMsg(owner.owner.thisActivity, "Error Upgrading Account. Please try again again", Toast.LENGTH_LONG);
            }
        }
    }
}
