package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.widget.RelativeLayout;

import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;

class RebuildDeviceListThread extends SmartThread {
    final /* synthetic */ ShareActivity this$0;

    RebuildDeviceListThread(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        try {
            // The adapter gets a copy of the device list, so later changes reach it only when it
            // is rebuilt.
            this.this$0.deviceAdapter = new DeviceInfoListAdapter(this.this$0, new ArrayList(ShareService.Provider.Devices));
            this.this$0.devicesList.setAdapter(this.this$0.deviceAdapter);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.this$0.devicesList.getLayoutParams();
            int itemHeight = this.this$0.getResources().getDimensionPixelSize(2131165200);
            int listViewItemCount = this.this$0.deviceAdapter.getCount();
            // One pixel of divider is counted per item.
            int dividerHeight = 1 * listViewItemCount;
            // Height is capped at six rows. For example, 40 px items and 9 devices give 240 + 9 =
            // 249.
            if (listViewItemCount > 6) {
                params.height = (itemHeight * 6) + dividerHeight;
            } else {
                params.height = (itemHeight * listViewItemCount) + dividerHeight;
            }
        } catch (Exception e) {
        }
    }
}
