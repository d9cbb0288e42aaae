/*
 * On a worker thread, renders a QR code for the message with a side taken from Args[0], then hands
 * the bitmap to the UI thread through ShowBarcodeImageTask. Any exception, including a failed
 * lookup or render, ends the work silently with no image shown.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SmartThread;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.TypedValue;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

class BarcodeImageThread extends SmartThread {
    final ShareActivity activity;
    final String message;

    BarcodeImageThread(ShareActivity activity, Object[] args, String message) {
        super(args);
        this.activity = activity;
        this.message = message;
    }

    public void execute() {
        try {
            Bitmap qrCode;
            int actionBarHeight = 0;
            // Args[0] must be an Integer; any other type throws and is caught below.
            int maxSize = (Integer) this.Args[0];
            double sizePercent = 0.8d;
            int progressBarHeight = 0;
            // In landscape, the action bar and progress bar heights are taken off a 90% share.
            if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sizePercent = 0.9d;
                TypedValue tv = new TypedValue();
                if (this.activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.activity.getResources().getDisplayMetrics());
                }
                progressBarHeight = this.activity.findViewById(R.id.shareActivityFooter).getMeasuredHeight();
                // Falls back to 50 pixels when the footer has not been measured yet and reports 0.
                if (progressBarHeight <= 0) {
                    progressBarHeight = 50;
                }
            }
            // Example: portrait with maxSize 1000 gives 800; landscape with maxSize 1000, a
            // 56-pixel action bar and a 50-pixel footer gives 900 - 56 - 50 = 794.
            qrCode = ServiceProvider.CreateBarcodeIdentifier(this.message, ((int) Math.round(maxSize * sizePercent)) - actionBarHeight - progressBarHeight);
            this.activity.runOnUiThread(new ShowBarcodeImageTask(this, qrCode));
        } catch (Exception e) {
        }
    }
}
