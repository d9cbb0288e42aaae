/*
 * When the invite dialog's send button is pressed, marks each friend picked in the dialog as true
 * in allContacts, then joins the email of every contact marked true into one string and hands it
 * to an InvitationEmailThread. A toast confirms only when that string is not blank, and Config is
 * saved afterwards. Any exception ends the handler silently, skipping the save.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.FriendEmailInfo;
import SyteRa.FriendInfo;
import SyteRa.HelperTools;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.SearchableListDialog;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

import java.util.Map;
import java.util.TreeMap;

class InviteContactsSendListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;
    final TreeMap allContacts;
    final SearchableListDialog listDialog;

    InviteContactsSendListener(ShareActivity activity, SearchableListDialog listDialog, TreeMap allContacts) {
        this.activity = activity;
        this.listDialog = listDialog;
        this.allContacts = allContacts;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            for (FriendInfo f : this.listDialog.GetSelectedFriends()) {
                this.allContacts.put(f, true);
            }
            String emails = "";
            // Each selected key is cast to FriendEmailInfo and its email gets a trailing
            // semicolon; for example, a@x and b@y give "a@x;b@y;".
            for (Object entry : this.allContacts.entrySet()) {
                Map.Entry contactEntry = (Map.Entry) entry;
                if ((Boolean) contactEntry.getValue()) {
                    emails = emails + ((FriendEmailInfo) contactEntry.getKey()).GetEmail() + ";";
                }
            }
            // The thread is started even when no contact is selected and the string is empty.
            new Thread(new InvitationEmailThread(this, emails)).start();
            if (!HelperTools.IsNullOrWhiteSpace(emails)) {
                AndroidTools.ShowToastMsg(this.activity, "Invitations have been sent!", Toast.LENGTH_LONG);
            }
            Config.Save();
        } catch (Exception e) {
        }
    }
}
