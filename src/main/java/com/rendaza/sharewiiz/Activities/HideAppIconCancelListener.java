/*
 * Cancel button of the hide-icon restart dialog. Calling cancel also fires
 * HideAppIconDismissListener, which reverts the checkbox.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class HideAppIconCancelListener implements DialogInterface.OnClickListener {
    final HideAppIconListener owner;
    HideAppIconCancelListener(HideAppIconListener hideAppIconListener) {
        this.owner = hideAppIconListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel(); //dismiss
    }
}
