package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperCondition;

/**
 * Wait condition: true while the server still has no Wifi P2P group.
 */
class NoP2PGroupCondition extends HelperCondition
{
    final InitializeWifiDirectThread parent;
    NoP2PGroupCondition(InitializeWifiDirectThread outer)
    {
        super();
        parent = outer;
    }

    public boolean Check()
    {
        return parent.shareActivity.WDServer.GetWifiP2PGroup() == null;
    }
}
