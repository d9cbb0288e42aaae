/*
 * Opens the QR display for a retrieved beacon ID, and runs once the QR code thread has the ID.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.Intent;
import android.util.Log;

import com.rendaza.sharewiiz.Data.Config;

class OpenQRDisplayTask implements Runnable {
    final ShareActivity shActivity;
    final QRCodeShareThread thread;

    OpenQRDisplayTask(QRCodeShareThread qrCodeThread, ShareActivity activity)
    {
        thread = qrCodeThread;
        shActivity = activity;
    }

    /**
     * Builds the beacon URL and posts it for QRDisplayActivity before opening that activity. A
     * failed launch is only logged.
     */
    public void run()
    {
        // Both the dialogs and RetrievedShareBeacon come from the click listener's ShareActivity,
        // while shActivity only launches the intent.
        thread.clickListener.shareActivity.CloseAllProgressDialogs();
        // The ID is appended as-is to a fixed prefix.
        String beaconUrl = "http://beacon.example/sb/" + thread.clickListener.shareActivity.RetrievedShareBeacon;
        Intent intent = new Intent(shActivity, QRDisplayActivity.class);
        // The posted URL waits in Config until QRDisplayActivity reads it.
        Config.PostActivityMessage(QRDisplayActivity.class, beaconUrl);
        try
        {
            Config.OpenActivity(intent, shActivity, QRDisplayActivity.class);
        }
        catch (Exception exception)
        {
            Log.e("Error", exception.toString());
        }
    }

}
