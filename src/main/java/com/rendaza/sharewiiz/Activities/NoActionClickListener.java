/*
 * Dialog click listener whose onClick does nothing, for a dialog button that needs no action
 * beyond being pressed.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class NoActionClickListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;

    NoActionClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
