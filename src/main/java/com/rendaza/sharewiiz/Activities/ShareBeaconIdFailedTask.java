/*
 * UI-thread task that closes all of the share activity's progress dialogs, reaching the activity
 * through the beacon-ID job's click listener.
 */
package com.rendaza.sharewiiz.Activities;

class ShareBeaconIdFailedTask implements Runnable
{
    final ShareBeaconIdRunnable runnable;

    ShareBeaconIdFailedTask(ShareBeaconIdRunnable beaconIdRunnable)
    {
        runnable =  beaconIdRunnable;
    }

    public void run()
    {
        runnable.clickListener.shareActivity.CloseAllProgressDialogs();
    }
}
