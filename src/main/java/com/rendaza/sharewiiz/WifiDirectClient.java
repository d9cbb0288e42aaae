package com.rendaza.sharewiiz;

import SyteRa.HelperCondition;
import SyteRa.HelperTools;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client side of a Wi-Fi Direct transfer. It joins the sender's P2P group as a plain Wi-Fi
 * network (group name and passphrase from the D2D message) and opens a TCP socket to the group
 * owner, which is the gateway of that network.
 */
public class WifiDirectClient
{
	private final WifiManager wifi;
	private final String SSID;
	private final String Passphrase;
	private final boolean OriginalWifiState;
	private int NetworkID = -1;
	private Socket socket = null;

	public WifiDirectClient(Context ctx, String ssid, String passphrase)
	{
		wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		SSID = ssid;
		Passphrase = passphrase;
		OriginalWifiState = wifi.isWifiEnabled();
	}

	/**
	 * Returns the connected socket, or null when the network cannot be joined or the owner does
	 * not answer on port within the retries.
	 */
	public Socket Connect(int port)
	{
		try
		{
			if (!wifi.isWifiEnabled())
			{
				wifi.setWifiEnabled(true);
				HelperTools.Sleep(500, 10000, new HelperCondition()
				{
					public boolean Check()
					{
						return !wifi.isWifiEnabled();
					}
				});
			}

			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + SSID + "\"";
			config.preSharedKey = "\"" + Passphrase + "\"";
			NetworkID = wifi.addNetwork(config);
			wifi.enableNetwork(NetworkID, true);
			wifi.reconnect();

			// Wait until this network is the connected one and has handed out an address.
			HelperTools.Sleep(500, 20000, new HelperCondition()
			{
				public boolean Check()
				{
					return !IsJoined();
				}
			});
			if (!IsJoined())
				return null;

			String owner = IntToAddress(wifi.getDhcpInfo().gateway);
			for (int attempt = 0; attempt < 5; attempt++)
			{
				try
				{
					Socket s = new Socket();
					s.connect(new InetSocketAddress(owner, port), 5000);
					socket = s;
					return s;
				}
				catch (Exception e)
				{
					HelperTools.Sleep(1000);
				}
			}
		}
		catch (Exception e)
		{
			Log.e("Wifi Direct Client", e.toString());
		}
		return null;
	}

	private boolean IsJoined()
	{
		WifiInfo info = wifi.getConnectionInfo();
		boolean onNetwork = info != null && ((NetworkID != -1 && info.getNetworkId() == NetworkID) || ("\"" + SSID + "\"").equals(info.getSSID()));
		return onNetwork && wifi.getDhcpInfo() != null && wifi.getDhcpInfo().gateway != 0;
	}

	// DhcpInfo keeps IPv4 addresses as little-endian ints.
	private static String IntToAddress(int ip)
	{
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public void Disconnect()
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (Exception e) { }
		socket = null;
		try
		{
			if (NetworkID != -1)
			{
				wifi.disableNetwork(NetworkID);
				wifi.removeNetwork(NetworkID);
			}
		}
		catch (Exception e) { }
		NetworkID = -1;
	}

	/**
	 * Puts Wi-Fi back the way it was before Connect.
	 */
	public void Cleanup()
	{
		try
		{
			if (!OriginalWifiState && wifi.isWifiEnabled())
				wifi.setWifiEnabled(false);
		}
		catch (Exception e) { }
	}
}
