/*
 * Runnable wrapping AndroidTools.CloseProgressDialog so the close can be handed to runOnUiThread
 * or a Handler.
 */
package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class CloseProgressDialogTask implements Runnable {
    final ShareActivity activity;

    CloseProgressDialogTask(ShareActivity activity) {
        this.activity = activity;
    }

    public void run() {
        AndroidTools.CloseProgressDialog();
    }
}
