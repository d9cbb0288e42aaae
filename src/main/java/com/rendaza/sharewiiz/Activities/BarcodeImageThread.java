package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.graphics.Bitmap;
import android.util.TypedValue;

import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

class BarcodeImageThread extends SmartThread {
    final /* synthetic */ ShareActivity this$0;
    final /* synthetic */ String val$eMsg;

    BarcodeImageThread(ShareActivity this$0, Object[] $anonymous0, String str) {
        super($anonymous0);
        this.this$0 = this$0;
        this.val$eMsg = str;
    }

    public void execute() {
        try {
            Bitmap qrCode;
            int actionBarHeight = 0;
            // Args[0] is the largest side the code may take, in pixels.
            int maxSize = ((Integer) this.Args[0]).intValue();
            double sizePercent = 0.8d;
            int progressBarHeight = 0;
            // Orientation 2 is landscape. There the action bar and progress bar heights are taken
            // off a 90% share.
            if (this.this$0.getResources().getConfiguration().orientation == 2) {
                sizePercent = 0.9d;
                TypedValue tv = new TypedValue();
                if (this.this$0.getTheme().resolveAttribute(2130772034, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.this$0.getResources().getDisplayMetrics());
                }
                progressBarHeight = this.this$0.findViewById(2131558539).getMeasuredHeight();
                // A view that has not been measured reports 0, so 50 px is used instead.
                if (progressBarHeight <= 0) {
                    progressBarHeight = 50;
                }
            }
            // For example, maxSize 1000 gives 800 in portrait. In landscape, with a 56 px bar and
            // the 50 px fallback, it gives 900 - 56 - 50 = 794.
            qrCode = ServiceProvider.CreateBarcodeIdentifier(this.val$eMsg, (((int) Math.round(((double) maxSize) * sizePercent)) - actionBarHeight) - progressBarHeight);
            // The bitmap is built on this worker and handed to the UI thread for display.
            this.this$0.runOnUiThread(new ShowBarcodeImageTask(this, qrCode));
        } catch (Exception e) {
        }
    }
}
