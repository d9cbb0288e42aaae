/*
 * Shows the "Account Already Exists" info dialog. UpgradeAccountThread posts it to the UI thread
 * when the server rejects the new email as already in use.
 */
package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class AccountExistsRunnable implements Runnable {
    final UpgradeAccountThread owner;

    AccountExistsRunnable(UpgradeAccountThread upgradeAccountThread) {
        this.owner = upgradeAccountThread;
    }
            
    @Override
    public void run() {
        // The activity is reached through three owner links: the thread, then the password
        // listener, then the email listener.
        AndroidTools.CreateInfoDialog(owner.owner.owner.thisActivity, "Account Already Exists", "This email address is already in use. If you want to sign in to that account, use the Sign Out option in the Settings page. Otherwise, please provide a different email address.", true, "OK", null).show();
    }
    
}
