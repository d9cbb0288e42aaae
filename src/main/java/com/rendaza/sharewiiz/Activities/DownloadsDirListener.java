/*
 * Builds and shows the dialog for editing the downloads directory path, prefilled with the current
 * path. DownloadsDirDialogShowListener adds the button handlers later, so validation can keep the
 * dialog open.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.preference.Preference;
import android.text.InputType;
import android.widget.EditText;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;

class DownloadsDirListener implements Preference.OnPreferenceClickListener {
    final SettingsActivity settingsActivity;
    DownloadsDirListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        try{
            AlertDialog.Builder alert = new AlertDialog.Builder(settingsActivity);
            alert.setCancelable(true);
            alert.setTitle("Downloads Directory");
            // Null listeners only create the buttons; their dismiss-on-click is replaced once the
            // dialog is shown.
            alert.setPositiveButton("OK", null);
            alert.setNegativeButton("Cancel", null); //click handlers are set when the dialog is shown
            alert.setOnCancelListener(new DownloadsDirCancelListener(this));

            EditText input = new EditText(settingsActivity);
            input.setTextColor(settingsActivity.getResources().getColor(R.color.white));
            // Plain text with suggestions turned off, since a file path is typed here.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            input.setText(Config.Settings.GetDownloadsFilePath());

            alert.setView(input);
            AlertDialog dialog = alert.create();
            // Set before show, so the listener runs on the first display.
            dialog.setOnShowListener(new DownloadsDirDialogShowListener(this, dialog, input));

            dialog.show();    //show dialog
        }catch(Exception e){
            //ignore
        }
        // The click is consumed even if building the dialog failed.
        return true;
    }
}
