/*
 * Syncs this device's push registration ID: it finds the device entry whose DeviceID matches the
 * saved settings and, when the current ID is non-blank and differs from the stored one, saves it
 * on the entry and sends it to the server. Only the first matching entry is handled, and any
 * exception ends the attempt silently.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.DeviceInfo;
import SyteRa.HelperTools;
import SyteRa.ShareWiizClient;
import SyteRa.SmartThread;

import com.rendaza.sharewiiz.Data.Config;

class PushRegistrationThread extends SmartThread 
{
	final ServiceProvider serviceProvider;
	
	PushRegistrationThread(ServiceProvider serviceProvider) 
	{
		this.serviceProvider = serviceProvider;
	}
	
	@Override
	public void execute()
	{
		try
		{
			for(DeviceInfo deviceTmp : serviceProvider.Devices)
			{
				// An entry with a null DeviceID throws here and ends the whole loop through the
				// catch.
				if(deviceTmp.DeviceID.equals(Config.Settings.DeviceID))
				{
					String pushServiceRegistrationID = ShareService.Provider.GetGCMDeviceID();
					
					// if push id is not null and is not current id, then update.
					if(!HelperTools.IsNullOrWhiteSpace(pushServiceRegistrationID) &&
							((deviceTmp.PushServiceRegistrationID == null) || 
									!deviceTmp.PushServiceRegistrationID.equals(pushServiceRegistrationID)))
					{
						deviceTmp.PushServiceRegistrationID = pushServiceRegistrationID;
						
						new ShareWiizClient().UpdatePushServiceDeviceID(Config.Settings.Email, 
								Config.Settings.Password, Config.Settings.AccountID, 
								Config.Settings.DeviceID, pushServiceRegistrationID);
					}
					
					break;
				}
			}
		}
		catch(Exception ex) { }
	}
}
