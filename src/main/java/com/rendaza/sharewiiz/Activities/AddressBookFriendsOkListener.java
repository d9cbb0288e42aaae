package com.rendaza.sharewiiz.Activities;

import SyteRa.FriendInfo;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.SearchableListDialog;

import java.util.LinkedHashMap;
import java.util.Map;

class AddressBookFriendsOkListener implements DialogInterface.OnClickListener {
    final /* synthetic */ ShareActivity this$0;
    final /* synthetic */ SearchableListDialog val$listDialog;

    AddressBookFriendsOkListener(ShareActivity this$0, SearchableListDialog searchableListDialog) {
        this.this$0 = this$0;
        this.val$listDialog = searchableListDialog;
    }

    /**
     * Builds the new list with checked friends first, marked true. Unchecked friends from the
     * current list fill the rest up to MaxFriendsShow.
     */
    public void onClick(DialogInterface dialog, int which) {
        LinkedHashMap<FriendInfo, Boolean> allFriends = new LinkedHashMap();
        for (FriendInfo f : this.val$listDialog.GetSelectedFriends()) {
            allFriends.put(f, Boolean.valueOf(true));
        }
        // For example, a maximum of 10 with 4 checked leaves room for 6. With 12 checked, none are
        // added and all 12 are kept.
        int fetchFriends = Config.Settings.MaxFriendsShow - allFriends.size();
        if (fetchFriends > 0) {
            for (Map.Entry<FriendInfo, Boolean> f2 : this.this$0.ListViewFriendList.entrySet()) {
                if (!allFriends.containsKey(f2.getKey())) {
                    allFriends.put((FriendInfo) f2.getKey(), Boolean.valueOf(false));
                    fetchFriends--;
                    if (fetchFriends <= 0) {
                        break;
                    }
                }
            }
        }
        this.this$0.ListViewFriendList = allFriends;
        // Checked friends are also marked true in the address book list.
        for (FriendInfo f22 : this.val$listDialog.GetSelectedFriends()) {
            this.this$0.AddressBookFriendList.put(f22, Boolean.valueOf(true));
        }
        this.this$0.RebuildFriendsListView();
    }
}
