/*
 * On confirming deletion, looks up the device in the chosen row and starts a DeviceDeleteRunnable
 * for it on a new thread, unless it is the device in use, in which case a toast refuses. Any
 * exception, such as a row index the adapter no longer has, is swallowed.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.widget.Toast;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

class DeviceDeleteConfirmListener
	implements android.content.DialogInterface.OnClickListener
{
	final DeviceActionListener actionListener;

	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			String deviceID = actionListener.longClickListener.shareActivity.deviceAdapter.getItem(actionListener.position).DeviceID;
			// A null DeviceID throws here and is caught, so nothing is deleted.
			if (deviceID.equals(Config.Settings.DeviceID)){
				AndroidTools.ShowToastMsg(actionListener.longClickListener.shareActivity, "You cannot delete the device you are using!", Toast.LENGTH_LONG);
			}else{
				(new Thread(new DeviceDeleteRunnable(this, deviceID))).start();
			}
			
		}
		catch (Exception exception)
		{
		}
	}

	DeviceDeleteConfirmListener(DeviceActionListener listener)
	{
		actionListener = listener;
	}
}
