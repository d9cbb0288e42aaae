/*
 * Rebuilds the device list's adapter from the provider's current devices and sets the list height
 * to show at most six rows.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.widget.RelativeLayout;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;

class RebuildDeviceListThread extends SmartThread {
    final ShareActivity activity;

    RebuildDeviceListThread(ShareActivity activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            // The devices are copied into a new list, so later changes to the provider's
            // collection reach the adapter only at the next rebuild.
            this.activity.deviceAdapter = new DeviceInfoListAdapter(this.activity, new ArrayList<>(ShareService.Provider.Devices));
            this.activity.devicesList.setAdapter(this.activity.deviceAdapter);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.activity.devicesList.getLayoutParams();
            int itemHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.ListItemExpandedHeight);
            int listViewItemCount = this.activity.deviceAdapter.getCount();
            // One pixel of divider is counted for every item, even past six. E.g. with 100 px rows
            // and 8 devices the height is 100*6+8 = 608 px; with 3 devices it is 100*3+3 = 303 px.
            int dividerHeight = 1 * listViewItemCount;
            if (listViewItemCount > 6) {
                params.height = (itemHeight * 6) + dividerHeight;
            } else {
                params.height = (itemHeight * listViewItemCount) + dividerHeight;
            }
        } catch (Exception e) {
        }
    }
}
