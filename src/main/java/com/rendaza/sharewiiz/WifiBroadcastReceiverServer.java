package com.rendaza.sharewiiz;

import SyteRa.IGenericEventHandler;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

/**
 * Wi-Fi P2P broadcasts for the group-owner side. P2P enabled makes the server ready; a connection
 * change fetches the group, and once this device owns one the server gets it and the callback is
 * told "GroupInfoAvailable" with the server as sender.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WifiBroadcastReceiverServer extends BroadcastReceiver
{
	private final WifiP2pManager manager;
	private final WifiP2pManager.Channel channel;
	private final IGenericEventHandler callback;
	private final WifiDirectServer server;

	public WifiBroadcastReceiverServer(WifiP2pManager manager, WifiP2pManager.Channel channel, IGenericEventHandler callback, WifiDirectServer server)
	{
		this.manager = manager;
		this.channel = channel;
		this.callback = callback;
		this.server = server;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
		{
			server.IsReady = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
		}
		else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
		{
			manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener()
			{
				@Override
				public void onGroupInfoAvailable(WifiP2pGroup group)
				{
					if (group != null && group.isGroupOwner())
					{
						server.WifiGroup = group;
						if (callback != null)
							callback.OnEvent(server, "GroupInfoAvailable");
					}
				}
			});
		}
	}
}
