/*
 * When the address-book picker is confirmed, rebuilds the activity's friend list so the friends
 * picked in the dialog come first, marked true, followed by friends already listed, marked false,
 * until the list holds MaxFriendsShow entries. Picked friends are also recorded as true in
 * AddressBookFriendList before the list view is rebuilt from the new map.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.FriendInfo;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.SearchableListDialog;

import java.util.LinkedHashMap;
import java.util.Map;

class AddressBookFriendsOkListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;
    final SearchableListDialog listDialog;

    AddressBookFriendsOkListener(ShareActivity activity, SearchableListDialog listDialog) {
        this.activity = activity;
        this.listDialog = listDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        // LinkedHashMap keeps insertion order, so the picked friends stay ahead of the earlier
        // entries.
        LinkedHashMap<FriendInfo, Boolean> allFriends = new LinkedHashMap<>();
        for (FriendInfo friend : this.listDialog.GetSelectedFriends()) {
            allFriends.put(friend, true);
        }
        // Example: MaxFriendsShow 10 with 3 picked leaves room for 7 earlier friends; if the picks
        // already reach the limit, no earlier friend is kept.
        int fetchFriends = Config.Settings.MaxFriendsShow - allFriends.size();
        if (fetchFriends > 0) {
            for (Map.Entry<FriendInfo, Boolean> friendEntry : this.activity.ListViewFriendList.entrySet()) {
                // Friends already picked are skipped, so they take no extra slot.
                if (!allFriends.containsKey(friendEntry.getKey())) {
                    allFriends.put(friendEntry.getKey(), false);
                    fetchFriends--;
                    if (fetchFriends <= 0) {
                        break;
                    }
                }
            }
        }
        this.activity.ListViewFriendList = allFriends;
        for (FriendInfo friend : this.listDialog.GetSelectedFriends()) {
            this.activity.AddressBookFriendList.put(friend, true);
        }
        this.activity.RebuildFriendsListView();
    }
}
