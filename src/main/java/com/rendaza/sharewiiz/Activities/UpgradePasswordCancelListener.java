/*
 * Cancel button of the upgrade password prompt. dialog.cancel also fires
 * UpgradePasswordDismissListener, which does nothing, so the upgrade is abandoned.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class UpgradePasswordCancelListener implements DialogInterface.OnClickListener {
    final UpgradeEmailOkListener owner;
    UpgradePasswordCancelListener(UpgradeEmailOkListener upgradeEmailOkListener) {
        this.owner = upgradeEmailOkListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
