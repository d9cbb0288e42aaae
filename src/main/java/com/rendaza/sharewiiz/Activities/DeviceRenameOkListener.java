package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.widget.EditText;

class DeviceRenameOkListener implements android.content.DialogInterface.OnClickListener
{
	final DeviceActionListener actionListener;
	final EditText input;

	/**
	 * The rename is a server call, so it runs on a new thread.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		(new Thread(new DeviceRenameRunnable(this))).start();
	}

	DeviceRenameOkListener(DeviceActionListener listener, EditText nameInput)
	{
		actionListener = listener;
		input = nameInput;
	}
}
