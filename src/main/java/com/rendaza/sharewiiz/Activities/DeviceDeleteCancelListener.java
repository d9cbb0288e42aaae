/*
 * Listener for the No button of the delete confirmation that DeviceActionListener builds; it keeps
 * that listener but changes nothing.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class DeviceDeleteCancelListener
	implements android.content.DialogInterface.OnClickListener
{
	final DeviceActionListener actionListener;

	/**
	 * "No" does nothing; the dialog simply closes.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
	}

	DeviceDeleteCancelListener(DeviceActionListener listener)
	{
		actionListener = listener;
	}
}
