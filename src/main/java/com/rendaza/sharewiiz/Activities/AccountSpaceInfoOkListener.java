/*
 * Positive-button handler for the account space info dialog. Its body is empty, so OK only closes
 * the dialog through the standard button behaviour.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class AccountSpaceInfoOkListener implements DialogInterface.OnClickListener {
    final AccountSpaceInfoListener owner;
    AccountSpaceInfoOkListener(AccountSpaceInfoListener accountSpaceInfoListener) {
        this.owner = accountSpaceInfoListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        //do nothing here...our OK button simply dismisses the dialog.
    }
}
