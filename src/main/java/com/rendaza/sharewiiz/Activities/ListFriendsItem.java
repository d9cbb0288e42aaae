package com.rendaza.sharewiiz.Activities;

import SyteRa.FriendInfo;

// One row of the share window's friend list.
class ListFriendsItem
{
    FriendInfo MyFriend;
    boolean IsSelected;

    ListFriendsItem(FriendInfo friend, boolean selected)
    {
        MyFriend = friend;
        IsSelected = selected;
    }

    @Override
    public String toString()
    {
        return MyFriend.GetDisplayName();
    }
}
