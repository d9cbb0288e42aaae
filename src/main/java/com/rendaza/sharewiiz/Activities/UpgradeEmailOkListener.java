/*
 * Second step of the guest upgrade: it reads the typed email and opens a masked password prompt.
 * That prompt's OK button hands both values to UpgradePasswordOkListener, which starts the upgrade
 * thread.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.rendaza.sharewiiz.R;

class UpgradeEmailOkListener implements DialogInterface.OnClickListener {
    final SettingsActivity settingsActivity;
    final EditText input;
    final Activity thisActivity;
    UpgradeEmailOkListener(SettingsActivity settingsActivity, EditText input, Activity thisActivity) {
        this.settingsActivity = settingsActivity;
        this.input = input;
        this.thisActivity = thisActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The email is taken as typed, untrimmed and unchecked; UpgradePasswordOkListener later
        // rejects it only if it is blank.
        String newEmail = input.getText().toString();
        // The prompt is built on thisActivity, which the upgrade thread later uses for toasts and
        // the account-exists dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(thisActivity);
        alert.setTitle("Password: ");
        alert.setCancelable(true);
        alert.setIcon(R.drawable.ic_share_enter);
        // Set an EditText view to get user input
        EditText passwordInput = new EditText(thisActivity);
        passwordInput.setTextColor(settingsActivity.getResources().getColor(R.color.white));
        // The password variation masks the typed text.
        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        alert.setView(passwordInput);

        alert.setPositiveButton("OK", new UpgradePasswordOkListener(this, passwordInput, newEmail));
        alert.setNegativeButton("Cancel", new UpgradePasswordCancelListener(this));
        alert.setOnCancelListener(new UpgradePasswordDismissListener(this));

        alert.show();
    }
}
