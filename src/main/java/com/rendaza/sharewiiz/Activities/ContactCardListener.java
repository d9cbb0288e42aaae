/*
 * Click handler for the contact card preference. It starts a new thread running
 * ContactCardEditorRunnable and consumes the click at once.
 */
package com.rendaza.sharewiiz.Activities;

import android.preference.Preference;

class ContactCardListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    ContactCardListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Thread t = new Thread(new ContactCardEditorRunnable(this));
        t.start();
        return true;
    }
}
