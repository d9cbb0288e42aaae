/*
 * Sends a friend invitation through the service host's client, using the saved email, password,
 * account and device IDs plus the given sender email and invite pass key; errors are only logged.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import android.util.Log;

import com.rendaza.sharewiiz.Data.Config;

class InviteFriendRunnable implements Runnable
{
	final ServiceProvider serviceProvider;
	final String senderEmail;
	final String invitePassKey;
	
	InviteFriendRunnable(ServiceProvider serviceProvider, String senderEmail,
			String invitePassKey)
	{
		this.serviceProvider = serviceProvider;
		this.senderEmail = senderEmail;
		this.invitePassKey = invitePassKey;
	}
	
	public void run() 
	{
		try
		{	
			ShareService.Provider.host.GetClient().InviteFriend(Config.Settings.Email,
					Config.Settings.Password, Config.Settings.AccountID,
					Config.Settings.DeviceID, senderEmail, invitePassKey);
		}
		catch(Exception ex) 
		{
			Log.e("Invite Error", ex.toString());
		}
	}
}
