/*
 * Fetches the ShareBeacon message for one share id, loads it into the provider's waiting messages
 * and shows a notification that opens MainActivity. A failed or null fetch ends the task quietly.
 * Encrypted content on an upload-beacon id is first loaded with a fixed pass, but only when the
 * account allows upload beacons.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.WaitingMessage;

import android.content.Intent;

import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.R;

import java.util.ArrayList;

class ShareBeaconRetrieveRunnable implements Runnable
{
	final ServiceProvider serviceProvider;
	final String shareId;
	
	ShareBeaconRetrieveRunnable(ServiceProvider serviceProvider, String shareId)
	{
		this.serviceProvider = serviceProvider;
		this.shareId = shareId;
	}
	
	@Override
	public void run() 
	{
		// Retrieve the ShareBeacon message.
		WaitingMessage message = null;
		
		try
		{
			message = ShareService.Provider.host.GetClient().GetShareBeaconMessage(shareId);
			
			if(message == null)
				throw new Exception("ShareBeacon message is null.");
			}
			
			catch(Exception ex) { return; }
			
			// The prefix test ignores case; shareId needs at least three characters, since this
			// substring runs outside the try.
			if(shareId.substring(0, 3).toUpperCase().equals("UB-") &&
					message.GetAttachedContent().IsEncrypted() &&
					ShareService.Provider.AccountInfo.AllowUploadBeacon)
			{
				// Load the attached content with the upload beacon pass.
				message.AttachedSHObject = serviceProvider.LoadShareableObject(message,
						"UPLOAD_BEACON_PASS_PLACEHOLDER");
			}
			
			// Wrapped in a one-element list because LoadWaitingMessages takes a list.
			ArrayList<WaitingMessage> waitingMessages = new ArrayList<WaitingMessage>();
			waitingMessages.add(message);
			
			// Load New ShareBeacon Message.
			serviceProvider.LoadWaitingMessages(waitingMessages);
			
			// Finally Show User A Notification.
			Intent intent = new Intent(ShareService.ShareServiceInstance, MainActivity.class);
			// These flags let the service, which has no activity task of its own, start
			// MainActivity and bring an existing instance to the front.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			ShareService.ShowNotification(ShareService.ShareServiceInstance,
					"ShareWiiz", "ShareBeacon message retrieved sucessfully.", R.drawable.status_small,
					intent, true);
	}
}
