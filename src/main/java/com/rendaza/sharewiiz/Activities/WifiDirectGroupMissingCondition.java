package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperCondition;

class WifiDirectGroupMissingCondition extends HelperCondition {
    final /* synthetic */ ShareActivity this$0;

    WifiDirectGroupMissingCondition(ShareActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * True while WDServer or its P2P group is missing and the activity is not disposed.
     */
    public boolean Check() {
        return (this.this$0.WDServer == null || this.this$0.WDServer.GetWifiP2PGroup() == null) && !this.this$0.Disposed;
    }
}
