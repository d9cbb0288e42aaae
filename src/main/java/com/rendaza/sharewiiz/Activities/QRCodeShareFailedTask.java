/*
 * UI-thread task that closes all of the share activity's progress dialogs after the QR-code share
 * step fails.
 */
package com.rendaza.sharewiiz.Activities;

class QRCodeShareFailedTask implements Runnable
{
    final QRCodeShareThread thread;

    QRCodeShareFailedTask(QRCodeShareThread qrCodeThread)
    {
        thread = qrCodeThread;
    }

    public void run()
    {
        thread.clickListener.shareActivity.CloseAllProgressDialogs();
    }
}
