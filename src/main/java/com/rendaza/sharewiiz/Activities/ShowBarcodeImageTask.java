/*
 * Puts a generated QR code bitmap into the barcode view on the UI thread, using views owned by the
 * activity of the BarcodeImageThread.
 */
package com.rendaza.sharewiiz.Activities;

import android.graphics.Bitmap;
import android.view.View;

class ShowBarcodeImageTask implements Runnable {
    final BarcodeImageThread thread;
    final Bitmap qrCode;

    ShowBarcodeImageTask(BarcodeImageThread thread, Bitmap qrCode) {
        this.thread = thread;
        this.qrCode = qrCode;
    }

    /**
     * Runs on the UI thread. It shows the code and hides the label.
     */
    public void run() {
        // Any exception is swallowed, so the steps before the failing one keep their effect.
        try {
            this.thread.activity.barcodeView.setImageBitmap(this.qrCode);
            this.thread.activity.barcodeLabel.setVisibility(View.INVISIBLE);
            this.thread.activity.barcodeView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }
}
