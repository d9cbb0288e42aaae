/*
 * Handles clicks on the account space preference by opening an info dialog that explains the space
 * figure. The dialog has a single OK button whose listener adds nothing to the standard dismissal.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.Preference;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class AccountSpaceInfoListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    AccountSpaceInfoListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        //our dialog won't let the user change any preferences so report
        //that the OnClick was handled right here...
        try{
            String msg = "ShareWiiz is a content sharing service, not a cloud storage service."+
                    " For this reason, the amount of free Account Space is representative"+
                    " of the maximum file size that you are allowed to share (there is"+
                    " no file size limit on WiFi direct sharing). Account Space is only"+
                    " used up when posting files publicly for download using ShareBeacon or ShareWiiz sites.";

            // Any exception while building or showing the dialog is swallowed, so the click is
            // still reported as handled.
            AndroidTools.CreateInfoDialog(settingsActivity, "Account Space Info", msg, true, "OK", new AccountSpaceInfoOkListener(this)).show();
        }catch(Exception ex){
            //ignore
        }
        // Returning true consumes the click, so the preference framework takes no default action.
        return true;
    }
}
