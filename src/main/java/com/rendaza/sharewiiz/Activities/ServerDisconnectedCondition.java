package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperCondition;

import com.rendaza.sharewiiz.WifiDirectServer;

// True when the Wifi-Direct server is missing or has no P2P group.
final class ServerDisconnectedCondition extends HelperCondition{
    final WifiDirectServer server;

    ServerDisconnectedCondition(WifiDirectServer server){
        this.server = server;
    }

    @Override
    public boolean Check() {
        // The null check comes first, so a missing server counts as disconnected.
        return this.server == null || this.server.GetWifiP2PGroup() == null;
    }
}
