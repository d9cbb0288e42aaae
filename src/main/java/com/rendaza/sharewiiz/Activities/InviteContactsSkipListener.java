/*
 * Handles the invite dialog's skip button: no invitations are sent, and the configuration is only
 * saved.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;

class InviteContactsSkipListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;

    InviteContactsSkipListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Config.Save();
    }
}
