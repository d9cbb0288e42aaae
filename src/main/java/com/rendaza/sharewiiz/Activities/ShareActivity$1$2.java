package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperCondition;

/**
 * Wait condition: true while the server still has no Wifi P2P group.
 */
class ShareActivity$1$2 extends HelperCondition
{
    final ShareActivity$1 parent;
    ShareActivity$1$2(ShareActivity$1 outer)
    {
        super();
        parent = outer;
    }

    public boolean Check()
    {
        return parent.shareActivity.WDServer.GetWifiP2PGroup() == null;
    }
}
