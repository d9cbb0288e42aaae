/*
 * UI-thread task that shows the "Enabling Wifi Direct..." progress dialog on the initializing
 * thread's share activity.
 */
package com.rendaza.sharewiiz.Activities;

class WifiDirectProgressTask implements Runnable
{
    final InitializeWifiDirectThread thread;

    WifiDirectProgressTask(InitializeWifiDirectThread initThread)
    {
        thread = initThread;
    }

    public void run()
    {
        thread.shareActivity.ShowProgressDialog("Enabling Wifi Direct...");
    }
}
