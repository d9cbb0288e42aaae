package com.rendaza.sharewiiz.Activities;

import android.graphics.Bitmap;

class ShowBarcodeImageTask implements Runnable {
    final BarcodeImageThread thread;
    final Bitmap qrCode;

    ShowBarcodeImageTask(BarcodeImageThread thread, Bitmap qrCode) {
        this.thread = thread;
        this.qrCode = qrCode;
    }

    /**
     * Runs on the UI thread. It shows the code and hides the label; 4 is INVISIBLE and 0 is
     * VISIBLE.
     */
    public void run() {
        try {
            this.thread.activity.barcodeView.setImageBitmap(this.qrCode);
            this.thread.activity.barcodeLabel.setVisibility(4);
            this.thread.activity.barcodeView.setVisibility(0);
        } catch (Exception e) {
        }
    }
}
