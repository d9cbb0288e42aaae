/*
 * Ignores the pressed button index and acts only on the dialog it receives, so it fits any button.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import android.content.DialogInterface;

// Dismiss - closes the dialog.
final class DismissDialogOkListener implements
		DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
