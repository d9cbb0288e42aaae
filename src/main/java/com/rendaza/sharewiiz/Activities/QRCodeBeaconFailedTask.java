/*
 * UI-thread task that closes every progress dialog of the share activity after the QR thread's
 * beacon-ID request throws.
 */
package com.rendaza.sharewiiz.Activities;

class QRCodeBeaconFailedTask implements Runnable {
    final QRCodeShareThread thread;

    QRCodeBeaconFailedTask(QRCodeShareThread qrCodeThread)    {
        thread = qrCodeThread;
    }

    public void run()
    {
        thread.clickListener.shareActivity.CloseAllProgressDialogs();
    }
}
