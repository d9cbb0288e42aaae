package com.rendaza.sharewiiz.Activities;

import SyteRa.SWUserServiceConnector;
import SyteRa.SmartThread;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class InvitationEmailThread extends SmartThread {
    final /* synthetic */ InviteContactsSendListener this$1;

    InvitationEmailThread(InviteContactsSendListener this$1, Object... $anonymous0) {
        super($anonymous0);
        this.this$1 = this$1;
    }

    /**
     * Args[0] is the semicolon-joined email list. It is sent with the stored account credentials,
     * off the UI thread.
     */
    public void run() {
        try {
            new SWUserServiceConnector("F963?6C77-B0e9-4B73-B99C-878C99526.FcB").SentInvitationEmail(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, this.Args[0].toString());
        } catch (Exception e) {
            AndroidTools.ShowToastMsg(this.this$1.this$0, "Invitations not sent. Error: " + e.getMessage(), Integer.valueOf(1));
        }
    }
}
