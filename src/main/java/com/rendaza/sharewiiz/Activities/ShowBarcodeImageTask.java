package com.rendaza.sharewiiz.Activities;

import android.graphics.Bitmap;

class ShowBarcodeImageTask implements Runnable {
    final /* synthetic */ BarcodeImageThread this$1;
    final /* synthetic */ Bitmap val$qrCode;

    ShowBarcodeImageTask(BarcodeImageThread this$1, Bitmap bitmap) {
        this.this$1 = this$1;
        this.val$qrCode = bitmap;
    }

    /**
     * Runs on the UI thread. It shows the code and hides the label; 4 is INVISIBLE and 0 is
     * VISIBLE.
     */
    public void run() {
        try {
            this.this$1.this$0.barcodeView.setImageBitmap(this.val$qrCode);
            this.this$1.this$0.barcodeLabel.setVisibility(4);
            this.this$1.this$0.barcodeView.setVisibility(0);
        } catch (Exception e) {
        }
    }
}
