/*
 * A long press on a device row opens an Actions menu of Rename and Delete, passing the pressed
 * position to DeviceActionListener so the later dialogs act on that row.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class DeviceLongClickListener implements android.widget.AdapterView.OnItemLongClickListener
{
	final ShareActivity shareActivity;

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(shareActivity);
		alertDialogBuilder.setTitle("Actions");
		alertDialogBuilder.setItems(new CharSequence[]{
				"Rename", "Delete"
		}, new DeviceActionListener(this, position));
		alertDialogBuilder.show();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}

	DeviceLongClickListener(ShareActivity activity)
	{
		shareActivity = activity;
	}
}
