/*
 * Undoes the app icon checkbox change when the restart dialog is cancelled, whether by its Cancel
 * button or by back press.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.rendaza.sharewiiz.R;

class HideAppIconDismissListener implements DialogInterface.OnCancelListener {
    final HideAppIconListener owner;
    HideAppIconDismissListener(HideAppIconListener hideAppIconListener) {
        this.owner = hideAppIconListener;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        CheckBoxPreference appIconCheckBox = (CheckBoxPreference)owner.settingsActivity.findPreference(owner.settingsActivity.getResources().getString(R.string.PreferenceAppIconKey));
        // Flips rather than unchecks, because the click has already toggled the box and either
        // direction may need reverting.
        appIconCheckBox.setChecked(!appIconCheckBox.isChecked());
    }
}
