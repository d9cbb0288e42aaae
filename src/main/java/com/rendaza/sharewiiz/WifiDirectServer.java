/*
 * Runs the group-owner side of a Wi-Fi Direct transfer and accepts one TCP client at a time. The
 * constructor remembers whether Wi-Fi was on, and on API levels above 15 switches it on and waits
 * for it. It then opens a P2P channel and registers WifiBroadcastReceiverServer for four P2P
 * actions on the UI thread. PrepareForConnection waits for IsReady and then asks the system to
 * create a group, reporting the result through the shared callback. WaitForClient blocks for a
 * socket. Disconnect closes the sockets and tears down the group, and Cleanup unregisters the
 * receiver and puts the Wi-Fi radio back to its remembered state.
 */
package com.rendaza.sharewiiz;

import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.IGenericEventHandler;
import SyteRa.SmartThread;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.util.Log;

import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class WifiDirectServer 
{
	/**
	 * Created on the first WaitForClient call and reused by later calls until Disconnect closes
	 * it.
	 */
	private ServerSocket welcomeSocket = null; 
	private Socket socket = null; 

	/**
	 * Captured in the constructor so Cleanup can switch Wi-Fi back on only if it was on to begin
	 * with.
	 */
	boolean OriginalWifiState = false; 
	private int ListenPort = 0; 
	private boolean Initialized = false; 
	/**
	 * IsConnected is set when createGroup succeeds and cleared by Disconnect. IsReady is awaited
	 * by PrepareForConnection and cleared by Cleanup.
	 */
	public boolean IsConnected = false; 
	public boolean IsReady = false; 
	/**
	 * Set from the channel listener and checked by PrepareForConnection after its wait.
	 */
	public boolean ChannelDisconnected = false; 
	IGenericEventHandler callback; 
	Context Ctx; 
	private Activity activity; 
	
	private WifiP2pManager wifiManager; 
	/**
	 * Disconnect tears down the group only while this is non-null.
	 */
	public WifiP2pGroup WifiGroup; 
	private WifiP2pManager.Channel wifichannel; 
	
	BroadcastReceiver wifiServerReceiver; 
	IntentFilter wifiServerReceiverIntentFilter;
	
	public WifiDirectServer(Activity act, Context ctx, int port, IGenericEventHandler cb)
	{
		ListenPort = port; 
		callback = cb; 
		Ctx = ctx; 
		activity = act; 
		
		try
		{
			if( ! Initialized )
			{
				final WifiManager wifi = (WifiManager) ShareService.ShareServiceInstance.getSystemService(Context.WIFI_SERVICE);
				OriginalWifiState = wifi.isWifiEnabled(); 
				
				// Only above API 15 does the constructor switch Wi-Fi on. On API 15 and 14 the
				// branches are empty, so the state is left as it is.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					if(!OriginalWifiState)
					{
						wifi.setWifiEnabled(true);
						int timeToWaitMilliSeconds = 10000; // wait a maximum of this many milliseconds checking for the wifi state to change
						int delayFrequency = 500; // check every this many milliseconds if the wifi has been enabled. 
						// Polls every 500 ms for up to 10 s, so construction can block for that
						// long.
						HelperTools.Sleep(delayFrequency, timeToWaitMilliSeconds, new HelperCondition()
						{
							public boolean Check() 
							{
								// Waits while Wi-Fi is still off
								return !wifi.isWifiEnabled(); 
							}
						}); 
					}
				}
				else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					
				}
				else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					// Nothing to do here. Wifi should still be either on or off. 
					
				} 
				Initialized = true; 
			}
		}
		catch (Exception e)
		{
			// A failure here is only logged, and construction goes on to set up P2P.
			Log.e("Getting Wifi State Error", e.toString()); 
		}
		WifiGroup = null; 
		
		wifiManager = (WifiP2pManager) ctx.getSystemService(Context.WIFI_P2P_SERVICE); 
		// Channel callbacks arrive on the main looper. Losing the channel only raises a flag,
		// which PrepareForConnection turns into an exception.
		wifichannel = wifiManager.initialize(ctx, ctx.getMainLooper(), new WifiP2pManager.ChannelListener() {
			
			@Override
			public void onChannelDisconnected() 
			{
				ChannelDisconnected = true; 
			}
		});
				
		// The Receiver For wifi events. 
		wifiServerReceiver = new WifiBroadcastReceiverServer(wifiManager, wifichannel, cb, this); 
		// The intent Filter for Wifi events. 
		wifiServerReceiverIntentFilter = new IntentFilter(); 
		wifiServerReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION); 
		wifiServerReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION); 
		wifiServerReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION); 
		wifiServerReceiverIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		
		// Registration is posted to the UI thread, so the constructor may return before the
		// receiver is active.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				Ctx.registerReceiver(wifiServerReceiver, wifiServerReceiverIntentFilter);
			}
		});
	}
	
	/**
	 * Blocks until a client connects. Any failure, such as the port being in use or Disconnect
	 * closing the listening socket from another thread, makes it return null.
	 */
	public Socket WaitForClient()
	{
		Socket client = null; 
		try
		{
			if(welcomeSocket == null)
			{
				welcomeSocket = new ServerSocket(ListenPort);
			}
			
			socket = welcomeSocket.accept();
			client = socket; 
		}
		catch(Exception e)
		{
		}
		
		return client; 
	}
	
	public void Disconnect()
	{
		IsConnected = false; 
		try
		{
			// The client socket is closed before the listening socket, and each close has its own
			// try so one failure does not skip the other.
			if(socket != null && socket.isConnected())
				socket.close(); 
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		
		try 
		{
			if(welcomeSocket != null)
				welcomeSocket.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		try
		{
			if (WifiGroup != null)
			{
				// Both requests are asynchronous and issued back to back, and their outcomes are
				// only logged.
				wifiManager.cancelConnect(wifichannel, new WifiP2pManager.ActionListener()
				{
					@Override
					public void onSuccess()
					{
						Log.e("Wifi Direct", "Wifi Cancel Connection Successful");
					}

					@Override
					public void onFailure(int reason)
					{
						Log.e("Wifi Direct", "Wifi Cancel Connection Failed. Reason Code #: " + reason);
					}
				});
				wifiManager.removeGroup(wifichannel, new WifiP2pManager.ActionListener()
				{
					@Override
					public void onSuccess()
					{
						Log.e("Wifi Direct", "Wifi Group Removed Successfully");
					}

					@Override
					public void onFailure(int reason)
					{
						Log.e("Wifi Direct", "Wifi Group Removal Failed. Reason Code #: " + reason);
					}
				});
			}
		}
		catch(Exception e)
		{
		}
	}
		
	public void Cleanup()
	{
		try
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Ctx.unregisterReceiver(wifiServerReceiver);
				}
			});
		}
		catch(Exception e)
		{	
		}
		
		try
		{
			// The Wi-Fi toggling runs on a separate thread because it can poll for more than 10 s.
			// Cleanup itself returns at once.
			Thread t = new Thread(new SmartThread()
			{
				public void execute() 
				{
					try
					{
						final WifiManager wifi = (WifiManager) ShareService.ShareServiceInstance.getSystemService(Context.WIFI_SERVICE);
					
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						{
							// Above API 15 the radio is switched off, the thread waits until it
							// reports off, and then the radio is switched back on if it was on at
							// construction.
							wifi.setWifiEnabled(false);
							
							// Short pause after turning wifi off
							HelperTools.Sleep(500); 
							
							// Poll the wifi state for a limited time
							int timeToWaitMilliSeconds = 10000; 
							int delayFrequency = 500; 
							HelperTools.Sleep(delayFrequency, timeToWaitMilliSeconds, new HelperCondition()
							{
								public boolean Check() 
								{
									return wifi.isWifiEnabled();
								}
							}); 
							
							if (OriginalWifiState)
							{
								wifi.setWifiEnabled(true);
							}
						}
						else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						{
							try
							{
								int netid = wifi.getConnectionInfo().getNetworkId();
								wifi.disconnect();
								wifi.disableNetwork(netid);
								wifi.removeNetwork(netid);
							}
							catch(Exception auto_disconnect_exception)
							{
							}
						}
						WifiGroup = null;
					} 
					catch (Exception e) 
					{
						Log.e("Exception: Sharewiiz!", e.toString()); 
					}
				}
			});
			t.start();
		}
		catch(Exception e)
		{	
		}
		// This is cleared right away, before the background thread has finished.
		IsReady = false; 
	}
	
	private void SearchForPeers()
	{
		// With a null listener, the result of discovery is not reported here.
		wifiManager.discoverPeers(wifichannel, null); 
	}
	
	/**
	 * This returns silently when there is no channel. Otherwise it waits while IsReady is false,
	 * polling every 100 ms for up to 10 s. Group creation is asynchronous: success (which also sets
	 * IsConnected) and failure are reported through callback.
	 */
	public void PrepareForConnection() throws Exception
	{
		if( wifichannel == null )
			return; 
				
		int delay = 100; 
		int timeout = 10000; 
		
		HelperTools.Sleep(delay, timeout, new HelperCondition()
		{
			public boolean Check() 
			{
				// Waits while the client isn't ready
				return !IsReady; 
			}
		}); 
		// This check runs whether the wait ended because IsReady became true or because it timed
		// out.
		if( ChannelDisconnected )
		{
			// Throw an exception if the channel is disconnected. 
			throw new Exception("Failed: Channel Disconnected"); 
		}
		
		// The call returns at once, and IsConnected and the callback are updated later on the main
		// looper.
		wifiManager.createGroup(wifichannel, new WifiP2pManager.ActionListener() {
			
			@Override
			public void onSuccess() 
			{
				Log.e("Wifi Direct", "Group Created Successfully"); 
				IsConnected = true; 
				callback.OnEvent(WifiDirectServer.this, "Group Created Successfully"); 
			}
			
			@Override
			public void onFailure(int reason)
			{
				callback.OnEvent(WifiDirectServer.this, "Group Creation Failed. Reason Code #: " + reason); 
			}
		});
	}
	
	public WifiP2pGroup GetWifiP2PGroup()
	{
		return WifiGroup; 
	}
}
