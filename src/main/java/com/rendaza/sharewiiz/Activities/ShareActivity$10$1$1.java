package com.rendaza.sharewiiz.Activities;

import android.content.DialogInterface;
import android.widget.EditText;

class ShareActivity$10$1$1 implements android.content.DialogInterface.OnClickListener
{
	final ShareActivity$10$1 parent;
	final EditText input;

	/**
	 * The rename is a server call, so it runs on a new thread.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		(new Thread(new ShareActivity$10$1$1$1(this))).start();
	}

	ShareActivity$10$1$1(ShareActivity$10$1 outer, EditText edittext)
	{
		parent = outer;
		input = edittext;
	}
}
