/*
 * Cancel listener for the upgrade password prompt. Nothing has been sent at this point, and the
 * empty body leaves it that way.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class UpgradePasswordDismissListener implements DialogInterface.OnCancelListener {
    final UpgradeEmailOkListener owner;
    UpgradePasswordDismissListener(UpgradeEmailOkListener upgradeEmailOkListener) {
        this.owner = upgradeEmailOkListener;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        //dismiss
    }
}
