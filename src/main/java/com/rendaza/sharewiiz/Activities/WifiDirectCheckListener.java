/*
 * The checkbox has two roles, chosen by its current text. As "Show More Options" it unchecks
 * itself, reveals the other and scan panels and relabels itself "Use Wifi-Direct". From then on
 * each change sets UseWifiDirect, starts Wifi-Direct the first time it is turned on, and resets
 * the device-to-device message.
 */
package com.rendaza.sharewiiz.Activities;

import android.view.View;
import android.widget.CompoundButton;

// Toggles Wifi-Direct use, or reveals the extra share options on first use.
class WifiDirectCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ShareActivity activity;

    WifiDirectCheckListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.activity.wifiDirectCheckBox.getText().equals("Use Wifi-Direct")) {
            this.activity.UseWifiDirect = isChecked;
            if (this.activity.UseWifiDirect && this.activity.WDServer == null) {
                this.activity.InitializeWifiDirect();
            }
            // The reset runs on a new thread and locks the checkbox object, so resets from quick
            // toggles run one at a time.
            Thread resetD2DMessageThread = new Thread(new ResetD2DMessageTask(this));
            resetD2DMessageThread.start();
        } else if (this.activity.wifiDirectCheckBox.getText().equals("Show More Options")) {
            // Unchecking re-enters this listener while the text still reads "Show More Options",
            // so the relabel must stay last or the nested call would set UseWifiDirect to false
            // and start a reset.
            this.activity.wifiDirectCheckBox.setChecked(false);
            this.activity.otherPanel.setVisibility(View.VISIBLE);
            this.activity.scanPanel.setVisibility(View.VISIBLE);
            this.activity.wifiDirectCheckBox.setText("Use Wifi-Direct");
        }
    }
}
