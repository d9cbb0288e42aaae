package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

// Unchecks the password box when the password dialog is cancelled.
class PasswordCancelListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;

    PasswordCancelListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Keeps the box unchecked when no password was set. EncryptionKey is left as it was.
        this.activity.passwordCheckBox.setChecked(false);
    }
}
