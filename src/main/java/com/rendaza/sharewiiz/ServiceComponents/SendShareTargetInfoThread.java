/*
 * Sends share-target info to the server with the saved account credentials, then raises polling
 * frequency by passing 10000; a failed send prints its stack trace and skips the polling increase.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.ShareTargetInfo;
import SyteRa.SmartThread;

import com.rendaza.sharewiiz.Data.Config;

class SendShareTargetInfoThread extends SmartThread 
{
	final ServiceProvider serviceProvider;
	final ShareTargetInfo info;
	
	SendShareTargetInfoThread(ServiceProvider serviceProvider, ShareTargetInfo info)
	{
		this.serviceProvider = serviceProvider;
		this.info = info;
	}
	
	@Override
	public void execute()
	{
		try
		{
			serviceProvider.host.GetClient().SendShareTargetInfo(Config.Settings.Email,
					Config.Settings.Password, Config.Settings.AccountID, Config.Settings.DeviceID, info);
			
			ShareService.Provider.TempIncreasePollingFrequency(10000);
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}
}
