package com.rendaza.sharewiiz.Activities;

/**
 * Runs on the UI thread to show the Wifi Direct progress dialog.
 */
class WifiDirectProgressTask implements Runnable
{
    final InitializeWifiDirectThread parent;

    WifiDirectProgressTask(InitializeWifiDirectThread outer)
    {
        parent = outer;
    }

    public void run()
    {
        parent.shareActivity.ShowProgressDialog("Enabling Wifi Direct...");
    }
}
