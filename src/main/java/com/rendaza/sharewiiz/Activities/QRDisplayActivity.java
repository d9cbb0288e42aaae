/*
 * Shows a QR code for the text passed through Config's activity message for this class. The screen
 * closes itself through Config when any setup step fails and when back is pressed.
 */
package com.rendaza.sharewiiz.Activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

public class QRDisplayActivity extends SherlockActivity {
    ImageView barcodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Object[] message = Config.GetActivityMessage(QRDisplayActivity.class);
            // The first message element is the data to encode; a missing message throws, and the
            // catch below then closes the screen.
            String dataToUse = message[0].toString();

            setContentView(R.layout.activity_qrdisplay);
            getSupportActionBar().setIcon(R.drawable.share_qr_code_overlay);

            ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Share Via QR Code");

            barcodeImage = (ImageView) findViewById(R.id.qrcodeimagehash);
            int windowWidth = 0;
            try {
                int widthInPixels = getWindowManager().getDefaultDisplay().getWidth();
                int heightInPixels = getWindowManager().getDefaultDisplay().getHeight();
                windowWidth = Math.min(widthInPixels, heightInPixels);
            } catch (Exception ex) {
            }
            //barcode qr code size
            float ratio = 0.7f;
            // The code size is fixed at 500 * 0.7, which rounds to 350.
            int size = Math.round(500 * ratio);


            Bitmap barcode = ServiceProvider.CreateBarcodeIdentifier(dataToUse, size);
            barcodeImage.setImageBitmap(barcode);
        } catch (Exception ex) {
            Config.CloseActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        Config.CloseActivity(this);
    }
}
