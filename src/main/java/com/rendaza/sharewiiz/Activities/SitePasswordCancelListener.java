/*
 * Cancel button of the site password prompt: it unchecks the tapped site row, so a site left
 * locked does not stay selected.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class SitePasswordCancelListener implements DialogInterface.OnClickListener {
    final SitesListClickListener clickListener;
    final int itemPosition;

    SitePasswordCancelListener(SitesListClickListener clickListener, int itemPosition) {
        this.clickListener = clickListener;
        this.itemPosition = itemPosition;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.clickListener.activity.sitesList.setItemChecked(this.itemPosition, false);
    }
}
