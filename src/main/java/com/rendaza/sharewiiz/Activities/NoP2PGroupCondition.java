/*
 * Condition that holds while the Wi-Fi Direct server of the initializing thread's share activity
 * reports no P2P group.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperCondition;

class NoP2PGroupCondition extends HelperCondition
{
    final InitializeWifiDirectThread thread;
    NoP2PGroupCondition(InitializeWifiDirectThread initThread)
    {
        super();
        thread = initThread;
    }

    public boolean Check()
    {
        return thread.shareActivity.WDServer.GetWifiP2PGroup() == null;
    }
}
