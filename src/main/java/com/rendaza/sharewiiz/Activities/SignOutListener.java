/*
 * Shows a Yes/No sign-out prompt: Yes runs SignOutConfirmListener and No runs
 * SignOutCancelListener, matching the order of the labels.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.preference.Preference;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class SignOutListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    SignOutListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Unlike the downloads restart prompt, this one can be cancelled with back press, which
        // signs nothing out.
        AndroidTools.CreateYesNoDialog(settingsActivity, "Sign Out?", "Are you sure you want to sign out?", new String[]{"Yes","No"}, 
                new DialogInterface.OnClickListener[]{
                new SignOutConfirmListener(this),
                new SignOutCancelListener(this)
        }).setCancelable(true).show();
        return true;
    }
}
