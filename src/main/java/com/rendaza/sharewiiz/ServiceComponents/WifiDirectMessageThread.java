/*
 * Handles one received Wi-Fi Direct message through ServiceProvider on this thread, logging any
 * exception instead of letting it escape the thread.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.D2DMessage;
import SyteRa.SmartThread;

import android.util.Log;

class WifiDirectMessageThread extends SmartThread 
{
	final ServiceProvider serviceProvider;
	final D2DMessage msgTemp;
	
	WifiDirectMessageThread(ServiceProvider serviceProvider, D2DMessage msgTemp)
	{
		this.serviceProvider = serviceProvider;
		this.msgTemp = msgTemp;
	}
	
	@Override
	public void execute() 
	{
		try
		{
			serviceProvider.HandleReceivedWifiDirectMsg(msgTemp);
		}
		catch(Exception ex)
		{
			Log.e("Wifi Direct Error: onNFCReceive()", ex.toString());
		}
	}
}
