/*
 * Button listener that ignores which button was pressed and acts only on the dialog passed in.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import android.content.DialogInterface;

// Dismiss - closes the dialog.
final class DismissDialogClickListener implements 
			DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
	}
}
