/*
 * No-button handler of the sign-out prompt. Its empty body leaves the account untouched, and the
 * dialog closes through the standard button behaviour.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class SignOutCancelListener implements DialogInterface.OnClickListener {
    final SignOutListener owner;
    SignOutCancelListener(SignOutListener signOutListener) {
        this.owner = signOutListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
