/*
 * Handles the choice from the long-press dialog: it deletes the address at the saved position from
 * the adapter, shows the empty-state label when none remain, then rebuilds TargetEmailAddr and the
 * otherList label from what is left.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckedTextView;

// Removes the chosen email address and updates the email target label.
class EmailRemoveListener implements DialogInterface.OnClickListener {
    final EmailItemLongClickListener listener;
    final int itemPosition;

    EmailRemoveListener(EmailItemLongClickListener listener, int itemPosition) {
        this.listener = listener;
        this.itemPosition = itemPosition;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only index 0, the single Remove item, acts; any other index just dismisses the dialog.
        if (which == 0) {
            String removeText = (String) this.listener.emailAdapter.getItem(this.itemPosition);
            // Removal is by value, so if the same string appears twice ArrayAdapter.remove drops
            // the first match rather than necessarily the pressed row.
            this.listener.emailAdapter.remove(removeText);
            this.listener.emailAdapter.notifyDataSetChanged();
            // This only makes the label visible; nothing in this method hides it again.
            if (this.listener.emailAdapter.getCount() == 0) {
                this.listener.noEmailLabel.setVisibility(View.VISIBLE);
            }
            this.listener.activity.TargetEmailAddr = this.listener.activity.BuildDelimetedEmailString(this.listener.activity.ConvertAdapterToList(this.listener.emailAdapter));
            ((CheckedTextView) this.listener.activity.otherList.getChildAt(0).findViewById(android.R.id.text1)).setText("Send by Email: " + this.listener.activity.TargetEmailAddr);
        }
        dialog.dismiss();
    }
}
