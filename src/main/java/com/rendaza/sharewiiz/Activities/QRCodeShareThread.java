/*
 * Background job behind the QR Code item. It makes sure the activity has a ShareBeacon ID, posts
 * the share object under that ID once, and then opens the QR display on the UI thread. Args[0] is
 * the share activity, the same one reached through the listener. RetrievedShareBeacon and
 * ShareBeaconShareComplete stay on the activity, so repeat taps skip the server calls. Failures
 * close the progress dialog through tasks posted to the UI thread.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;
import SyteRa.ShareResponseInfo;
import SyteRa.SmartThread;

import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class QRCodeShareThread extends SmartThread
{
    final OtherListClickListener clickListener;

    public void execute()
    {
        ShareActivity shActivity = (ShareActivity)Args[0];
        try
        {
            // A beacon ID is requested from the server, with the saved account credentials, only
            // when none is cached.
            if (HelperTools.IsNullOrWhiteSpace(shActivity.RetrievedShareBeacon))
            {
                shActivity.RetrievedShareBeacon = ShareService.Provider.host.GetClient().CreateShareBeaconID(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
            }
        }
        catch (Exception exception)
        {
            // This catch only closes the dialog and does not return, so the share step below still
            // runs with whatever ID the activity holds.
            clickListener.shareActivity.runOnUiThread(new QRCodeBeaconFailedTask(this));
        }
        try
        {
            // With encryption on, a blank key throws, and the catch below shows its message as a
            // toast. With encryption off, the key is reset to an empty string before the share.
            if (clickListener.shareActivity.UseEncryption)
            {
                if (HelperTools.IsNullOrWhiteSpace(clickListener.shareActivity.EncryptionKey))
                {
                    throw new Exception("Invalid password. Please enter a valid encryption key.");
                }
            } else
            {
                clickListener.shareActivity.EncryptionKey = "";
            }
            // The post happens once per activity. A Posted reply sets the flag, and later runs go
            // straight to the QR display; any other status throws.
            if (!shActivity.ShareBeaconShareComplete)
            {
                ShareResponseInfo shareresponse = ShareActivity.PerformShare(clickListener.shareActivity.shareObject, clickListener.shareActivity.RetrievedShareBeacon, clickListener.shareActivity.EncryptionKey, null);
                if (shareresponse.Status != ShareResponseInfo.ShareStatus.Posted)
                {
                    throw new Exception("Error: Failed to connect to server.");
                }
                shActivity.ShareBeaconShareComplete = true;
            }
            clickListener.shareActivity.runOnUiThread(new OpenQRDisplayTask(this, shActivity));
        }
        catch (Exception exception)
        {            
            // The exception message is shown in a long toast, then the progress dialog is closed
            // on the UI thread.
            AndroidTools.ShowToastMsg(shActivity, "Error: " + exception.getMessage(), Toast.LENGTH_LONG);
            clickListener.shareActivity.runOnUiThread(new QRCodeShareFailedTask(this));
        }
    }


    QRCodeShareThread(OtherListClickListener listener, Object... args)
    {
        super(args);
        clickListener = listener;
    }
}
