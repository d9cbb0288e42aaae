package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;

class ShareActivity$10$1$4
	implements android.content.DialogInterface.OnClickListener
{
	final ShareActivity$10$1 parent;

	/**
	 * "No" does nothing; the dialog simply closes.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
	}

	ShareActivity$10$1$4(ShareActivity$10$1 outer)
	{
		parent = outer;
	}
}
