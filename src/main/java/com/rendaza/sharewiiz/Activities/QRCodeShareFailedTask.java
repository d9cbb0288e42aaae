package com.rendaza.sharewiiz.Activities;

class QRCodeShareFailedTask implements Runnable
{
    final QRCodeShareThread parent;

    QRCodeShareFailedTask(QRCodeShareThread outer)
    {
        parent = outer;
    }

    /**
     * Closes the progress dialog after a failed share.
     */
    public void run()
    {
        parent.parent.shareActivity.CloseAllProgressDialogs();
    }
}
