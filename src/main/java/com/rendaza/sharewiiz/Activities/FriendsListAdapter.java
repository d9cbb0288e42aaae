/*
 * Builds one ListFriendsItem for each entry of the given map, in its order, and keeps each row's
 * selection in step with the window's two maps, AddressBookFriendList and ListViewFriendList.
 * Selection flows in when the rows are built and flows back when notifyDataSetChanged is called,
 * so code that changes IsSelected must call it before the maps show the change.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.FriendInfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendaza.sharewiiz.R;

import java.util.LinkedHashMap;
import java.util.Map;

// The share window's friend rows; a row's selection is written back to the window's friend lists,
// which the share reads.
class FriendsListAdapter extends ArrayAdapter<ListFriendsItem>
{
    final ShareActivity activity;

    FriendsListAdapter(ShareActivity activity, LinkedHashMap<FriendInfo, Boolean> friends)
    {
        super(activity, R.layout.targetlistitem);
        this.activity = activity;
        for (Map.Entry<FriendInfo, Boolean> f : friends.entrySet())
        {
            // A row is checked if either map marks it true. For example, false here but true in
            // the address book gives a checked row. A null value counts as false.
            boolean selected = Boolean.TRUE.equals(f.getValue());
            if (activity.AddressBookFriendList != null && activity.AddressBookFriendList.containsKey(f.getKey()))
                selected |= Boolean.TRUE.equals(activity.AddressBookFriendList.get(f.getKey()));
            add(new ListFriendsItem(f.getKey(), selected));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // the list's own check state follows IsSelected
        if (parent instanceof ListView)
            ((ListView) parent).setItemChecked(position, getItem(position).IsSelected);
        return super.getView(position, convertView, parent);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Only keys already present are updated and none are added, so the length set by
        // AddressBookFriendsOkListener stays the same.
        for (int i = 0; i < getCount(); i++)
        {
            ListFriendsItem item = getItem(i);
            if (activity.AddressBookFriendList != null && activity.AddressBookFriendList.containsKey(item.MyFriend))
                activity.AddressBookFriendList.put(item.MyFriend, item.IsSelected);
            if (activity.ListViewFriendList != null && activity.ListViewFriendList.containsKey(item.MyFriend))
                activity.ListViewFriendList.put(item.MyFriend, item.IsSelected);
        }
        super.notifyDataSetChanged();
    }
}
