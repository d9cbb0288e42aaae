/*
 * Dialog button handler that kills the whole app through MainActivity's live instance when one
 * exists, otherwise closes only the activity given at construction; with neither, the click does
 * nothing.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import android.app.Activity;
import android.content.DialogInterface;

import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Data.Config;

final class KillAppOnClickListener implements 
			DialogInterface.OnClickListener
{
	final Activity activity;
	
	KillAppOnClickListener(Activity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) 
	{
		if(MainActivity.MainActivityInstance != null)
			Config.KillApp(MainActivity.MainActivityInstance);
		else if(activity != null)
			Config.CloseActivity(activity);
	}
}
