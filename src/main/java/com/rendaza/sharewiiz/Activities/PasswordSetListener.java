package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

// Applies the entered share password, or unchecks the password box if it is blank.
class PasswordSetListener implements DialogInterface.OnClickListener {
    final ShareActivity activity;
    final EditText input;

    PasswordSetListener(ShareActivity activity, EditText password) {
        this.activity = activity;
        this.input = password;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The entry is trimmed, so surrounding spaces never become part of the key.
        String passwordText = this.input.getText().toString().trim();
        // A blank entry unchecks the box and leaves EncryptionKey and UseEncryption unchanged.
        if (HelperTools.IsNullOrWhiteSpace(passwordText)) {
            this.activity.passwordCheckBox.setChecked(false);
            Toast.makeText(this.activity, "Invalid password.", Toast.LENGTH_SHORT).show();
            return;
        }
        this.activity.EncryptionKey = passwordText;
        this.activity.UseEncryption = true;
        Toast.makeText(this.activity, "Password set.", Toast.LENGTH_SHORT).show();
    }
}
