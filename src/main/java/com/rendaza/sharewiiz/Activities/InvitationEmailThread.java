/*
 * Sends invitation emails for a semicolon-joined address list on a background thread, using the
 * email, password and account ID stored in Config.Settings. A failure is reported with a long
 * toast on the listener's activity.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SWUserServiceConnector;
import SyteRa.SmartThread;

import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class InvitationEmailThread extends SmartThread {
    /**
     * Read only in the catch block, to reach the activity that shows the error toast.
     */
    final InviteContactsSendListener sendListener;

    InvitationEmailThread(InviteContactsSendListener sendListener, Object... args) {
        super(args);
        this.sendListener = sendListener;
    }

    /**
     * Args[0] is the semicolon-joined email list. It is sent with the stored account credentials,
     * off the UI thread.
     */
    public void run() {
        try {
            // The connector is built fresh for each send, and the address list passes through
            // unchanged.
            new SWUserServiceConnector("F963?6C77-B0e9-4B73-B99C-878C99526.FcB").SentInvitationEmail(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, this.Args[0].toString());
        } catch (Exception e) {
            AndroidTools.ShowToastMsg(this.sendListener.activity, "Invitations not sent. Error: " + e.getMessage(), Toast.LENGTH_LONG);
        }
    }
}
