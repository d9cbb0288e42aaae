/*
 * Dialog OK handler that merges a typed address into the list read from the email adapter and
 * rebuilds the activity's delimited TargetEmailAddr from it. The visible label is the text1 view
 * of otherList's first child, which gets the new string.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;

import java.util.ArrayList;

// Adds the typed email address to the targets and updates the email target label.
class EmailAddListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;
    final ArrayAdapter emailAdapter;
    final EditText emailTextBox;

    EmailAddListener(ShareActivity activity, ArrayAdapter emailAdapter, EditText emailTextBox) {
        this.activity = activity;
        this.emailAdapter = emailAdapter;
        this.emailTextBox = emailTextBox;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Any exception in this body, for example when otherList has no child at position 0, is
        // swallowed without a message.
        try {
            // The new address goes into this list, not into emailAdapter directly.
            ArrayList<String> emails = this.activity.ConvertAdapterToList(this.emailAdapter);
            if (!HelperTools.IsNullOrWhiteSpace(this.emailTextBox.getText().toString())) {
                String email = this.emailTextBox.getText().toString().trim();
                // The trimmed text is compared exactly, so surrounding spaces don't create a
                // duplicate but a difference in letter case does.
                if (!emails.contains(email)) {
                    emails.add(email);
                }
            }
            // This runs even for a blank entry, so the label is then refreshed from the existing
            // list alone.
            this.activity.TargetEmailAddr = this.activity.BuildDelimetedEmailString(emails);
            ((CheckedTextView) this.activity.otherList.getChildAt(0).findViewById(android.R.id.text1)).setText("Send by Email: " + this.activity.TargetEmailAddr);
        } catch (Exception e) {
        }
    }
}
