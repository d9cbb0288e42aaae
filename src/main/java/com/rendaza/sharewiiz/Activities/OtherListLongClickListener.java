/*
 * Long-press handler for the "other" list. With email sending on, the email row reopens the
 * address picker. A row showing a generated ShareBeacon ID offers copy and NFC-write actions for
 * that ID.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class OtherListLongClickListener implements android.widget.AdapterView.OnItemLongClickListener
{
	final ShareActivity shareActivity;

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (shareActivity.SendWithEmail && shareActivity.otherAdapter.getItem(position).contains("Send by Email")){
			shareActivity.ShowEmailSelectorDialog(shareActivity.ParseDelimetedEmailString(shareActivity.TargetEmailAddr));
			return true;
		}else if (shareActivity.otherAdapter.getItem(position).contains("ShareBeacon ID = ")){
	        // The ID is the row text with its label prefix removed and trimmed, e.g. "ShareBeacon
	        // ID = ab12 " gives "ab12".
	        String sbID = shareActivity.otherAdapter.getItem(position).replace("ShareBeacon ID = ", "").trim();
		
	        // This item order fixes the which index that ShareBeaconActionListener switches on: 0
	        // code, 1 link, 2 NFC.
	        CharSequence[] items = {"Copy Code", "Copy Link", "Write NFC Tag"};
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(shareActivity);
	        alertDialogBuilder.setTitle("Actions");
	        alertDialogBuilder.setItems(items, new ShareBeaconActionListener(this, sbID));
	        alertDialogBuilder.show();
	        return true;
		}
		// Returning false marks long presses on every other row as not handled.
		return false;
	}

	OtherListLongClickListener(ShareActivity activity)
	{
		shareActivity = activity;
	}
}
