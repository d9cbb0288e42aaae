package com.rendaza.sharewiiz.Activities;

class ShareBeaconIdFailedTask implements Runnable
{
    final ShareBeaconIdRunnable parent;

    ShareBeaconIdFailedTask(ShareBeaconIdRunnable outer)
    {
        parent =  outer;
    }

    /**
     * Closes the progress dialog after the beacon request failed.
     */
    public void run()
    {
        parent.parent.shareActivity.CloseAllProgressDialogs();
    }
}
