/*
 * Holds while the activity is not disposed and it either has no Wi-Fi Direct server or its server
 * reports no P2P group.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperCondition;

class WifiDirectGroupMissingCondition extends HelperCondition {
    final ShareActivity activity;

    WifiDirectGroupMissingCondition(ShareActivity activity) {
        this.activity = activity;
    }

    public boolean Check() {
        return (this.activity.WDServer == null || this.activity.WDServer.GetWifiP2PGroup() == null) && !this.activity.Disposed;
    }
}
