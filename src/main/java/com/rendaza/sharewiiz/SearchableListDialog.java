/*
 * Keeps every friend and its checked state in the Items map, which is the real record of the
 * selection. The ListView shows only the friends that match the search text. ShowMatching rebuilds
 * the adapter from Items and reapplies the check marks, and the click listener writes each toggle
 * back to Items, so choices made under one filter survive a change of filter. GetSelectedFriends
 * and IsInSelectedList read Items, so they also count friends hidden by the current filter.
 * InitializeDialog must run before ShowDialog, because it creates the dialog, the list and the
 * adapter.
 */
package com.rendaza.sharewiiz;

import SyteRa.FriendInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

// A dialog listing friends with check boxes and a search box that narrows the list by name or email.
// Button listeners: [0] the negative button, [1] the positive one.
public class SearchableListDialog
{
    final Context context;
    /**
     * TreeMap keeps friends in FriendInfo's ordering, so the list shows them in that order whether
     * or not it is filtered. Keys that compare equal collapse into one entry.
     */
    final TreeMap<FriendInfo, Boolean> Items = new TreeMap<FriendInfo, Boolean>();
    AlertDialog dialog;
    ListView listView;
    ArrayAdapter<FriendInfo> adapter;

    public SearchableListDialog(Context context)
    {
        this.context = context;
    }

    public void InitializeDialog(TreeMap<FriendInfo, Boolean> list, DialogInterface.OnClickListener[] listeners, DialogInterface.OnCancelListener onCancel)
    {
        // Shortcut with no message and the labels Cancel and OK.
        InitializeDialog(list, null, "Cancel", "OK", listeners, onCancel);
    }

    public void InitializeDialog(TreeMap<FriendInfo, Boolean> list, String message, String negativeText, String positiveText,
            DialogInterface.OnClickListener[] listeners, DialogInterface.OnCancelListener onCancel)
    {
        // Copying the caller's map means check marks never change that map. Calling again replaces
        // the previous friends and their states.
        Items.clear();
        Items.putAll(list);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (message != null)
        {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
        }
        EditText search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        layout.addView(search);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter starts empty; the ShowMatching("") call below fills it with every friend and
        // the check states passed in.
        adapter = new ArrayAdapter<FriendInfo>(context, android.R.layout.simple_list_item_multiple_choice, new ArrayList<FriendInfo>());
        listView.setAdapter(adapter);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ShowMatching("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // In multiple-choice mode the ListView has already toggled the row before calling
                // this, so isItemChecked returns the new state.
                Items.put(adapter.getItem(position), listView.isItemChecked(position));
            }
        });
        search.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) { ShowMatching(s.toString()); }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        // A null or empty listeners array gives a dialog without buttons, and a single listener
        // gives only the negative button.
        if (listeners != null && listeners.length > 0)
            builder.setNegativeButton(negativeText, listeners[0]);
        if (listeners != null && listeners.length > 1)
            builder.setPositiveButton(positiveText, listeners[1]);
        if (onCancel != null)
            builder.setOnCancelListener(onCancel);
        dialog = builder.create();
    }

    // Lists the friends whose name or email contains the text, keeping their check marks.
    final void ShowMatching(String text)
    {
        // Empty or whitespace-only text shows every friend. Matching ignores case, so the needle
        // "li" matches a display name containing "Li".
        String needle = text.trim().toLowerCase();
        adapter.clear();
        for (FriendInfo f : Items.keySet())
        {
            if (needle.length() == 0 || Contains(f.GetDisplayName(), needle) || Contains(f.GetEmail(), needle))
                adapter.add(f);
        }
        // Adapter positions change with every filter, so check marks are reapplied by position
        // from Items. Boolean.TRUE.equals treats a null state as unchecked.
        for (int i = 0; i < adapter.getCount(); i++)
            listView.setItemChecked(i, Boolean.TRUE.equals(Items.get(adapter.getItem(i))));
    }

    private static boolean Contains(String value, String needle)
    {
        // A friend whose name or email is null never matches on that field.
        return value != null && value.toLowerCase().contains(needle);
    }

    public boolean IsInSelectedList(FriendInfo friend)
    {
        return Boolean.TRUE.equals(Items.get(friend));
    }

    public ArrayList<FriendInfo> GetSelectedFriends()
    {
        ArrayList<FriendInfo> selected = new ArrayList<FriendInfo>();
        for (Map.Entry<FriendInfo, Boolean> f : Items.entrySet())
        {
            // Entries whose value is null or false are both left out.
            if (Boolean.TRUE.equals(f.getValue()))
                selected.add(f.getKey());
        }
        return selected;
    }

    public void ShowDialog()
    {
        dialog.show();
    }
}
