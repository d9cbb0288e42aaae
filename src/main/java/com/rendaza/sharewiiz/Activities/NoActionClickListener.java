package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class NoActionClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ ShareActivity this$0;

    NoActionClickListener(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Nothing is done beyond the dialog's own dismissal on click.
     */
    public void onClick(DialogInterface dialog, int which) {
    }
}
