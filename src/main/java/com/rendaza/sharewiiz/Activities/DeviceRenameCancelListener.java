/*
 * Listener for the Cancel button of the rename dialog that DeviceActionListener builds; it keeps
 * that listener but changes nothing.
 */
package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class DeviceRenameCancelListener
	implements android.content.DialogInterface.OnClickListener
{
	final DeviceActionListener actionListener;

	/**
	 * Cancel does nothing; the dialog simply closes.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
	}

	DeviceRenameCancelListener(DeviceActionListener listener)
	{
		actionListener = listener;
	}
}
