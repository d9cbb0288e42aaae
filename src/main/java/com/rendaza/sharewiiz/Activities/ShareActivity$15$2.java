package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class ShareActivity$15$2 implements DialogInterface.OnClickListener {
    final /* synthetic */ ShareActivity$15 this$1;
    final /* synthetic */ int val$itemPosition;

    ShareActivity$15$2(ShareActivity$15 this$1, int i) {
        this.this$1 = this$1;
        this.val$itemPosition = i;
    }

    /**
     * Cancel leaves no password for this site, so the tapped row's check mark is cleared to match.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.this$1.this$0.sitesList.setItemChecked(this.val$itemPosition, false);
    }
}
