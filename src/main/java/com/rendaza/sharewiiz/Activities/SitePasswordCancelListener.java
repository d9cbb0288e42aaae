package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class SitePasswordCancelListener implements DialogInterface.OnClickListener {
    final /* synthetic */ SitesListClickListener this$1;
    final /* synthetic */ int val$itemPosition;

    SitePasswordCancelListener(SitesListClickListener this$1, int i) {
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
