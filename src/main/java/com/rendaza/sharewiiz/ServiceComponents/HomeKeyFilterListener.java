package com.rendaza.sharewiiz.ServiceComponents;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Filter - consumes every key except the Home key.
final class HomeKeyFilterListener implements
		DialogInterface.OnKeyListener
{
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_HOME)
			return false;
		
		// true will cancel event
		return true;
	}
}
