/*
 * Signs out by blanking the stored email, password and account ID, saving Config and restarting
 * the app through MainActivity's instance.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

class SignOutConfirmListener implements DialogInterface.OnClickListener {
    final SignOutListener owner;
    SignOutConfirmListener(SignOutListener signOutListener) {
        this.owner = signOutListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //remove info from settings file
        Config.Settings.Email = "";
        Config.Settings.Password = "";
        Config.Settings.AccountID = "";
        // The save comes before the restart, so the restarted app reads the blank credentials.
        Config.Save();
        
        //restart app          
        Config.RestartApp(MainActivity.MainActivityInstance);
    }
}
