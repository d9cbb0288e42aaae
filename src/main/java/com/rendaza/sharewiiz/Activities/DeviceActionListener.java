/*
 * Handles the choice made in a device's Actions menu. Rename opens a dialog with a single-line
 * text field whose OK and Cancel buttons go to DeviceRenameOkListener and
 * DeviceRenameCancelListener; Delete opens a Yes/No confirmation wired to
 * DeviceDeleteConfirmListener and DeviceDeleteCancelListener. Both dialogs are non-cancelable, so
 * the user must press one of their buttons to leave.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

/**
 * which is 0 for Rename and 1 for Delete, matching the item order set in DeviceLongClickListener.
 */
class DeviceActionListener
	implements android.content.DialogInterface.OnClickListener
{
	final DeviceLongClickListener longClickListener;
	/**
	 * Index of the long-pressed row; DeviceDeleteConfirmListener passes it to the device adapter's
	 * getItem.
	 */
	final int position;

	public void onClick(DialogInterface dialog, int which)
	{
		// Any value of which other than 0 or 1 does nothing.
		if (which == 0)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(longClickListener.shareActivity);
			alertDialogBuilder.setTitle("Enter New Devie Name");
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setIcon(R.drawable.ic_action_edit);
			// This same EditText instance is handed to the OK listener below.
			EditText input = new EditText(longClickListener.shareActivity);
			input.setTextColor(longClickListener.shareActivity.getResources().getColor(R.color.black));
			// Plain text with keyboard suggestions turned off.
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			alertDialogBuilder.setView(input);
	        alertDialogBuilder.setPositiveButton("OK", new DeviceRenameOkListener(this, input));
	        alertDialogBuilder.setNegativeButton("Cancel", new DeviceRenameCancelListener(this));
	        alertDialogBuilder.show();
		}else if(which==1){
			// Labels and listeners are passed as parallel arrays, so "Yes" pairs with the confirm
			// listener and "No" with the cancel listener.
			AndroidTools.CreateYesNoDialog(
					longClickListener.shareActivity, "Confirm Deletion", "Are you sure you want to delete this device?", new String[]{"Yes", "No"}, 
            		new android.content.DialogInterface.OnClickListener[]{
						new DeviceDeleteConfirmListener(this),
						new DeviceDeleteCancelListener(this)
            		}).setCancelable(false).show();
		}
	}

	DeviceActionListener(DeviceLongClickListener listener, int itemPosition)
	{
		longClickListener = listener;
		position = itemPosition;
	}
}
