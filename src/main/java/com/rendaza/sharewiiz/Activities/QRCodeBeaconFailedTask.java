package com.rendaza.sharewiiz.Activities;

class QRCodeBeaconFailedTask implements Runnable {
    final QRCodeShareThread parent;

    QRCodeBeaconFailedTask(QRCodeShareThread outer)    {
        parent = outer;
    }

    /**
     * Closes the progress dialog after the beacon request failed.
     */
    public void run()
    {
        parent.parent.shareActivity.CloseAllProgressDialogs();
    }
}
