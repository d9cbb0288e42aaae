/*
 * On a dialog click, creates the settings object if none exists yet so the version has somewhere
 * to go, then saves Config.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import android.content.DialogInterface;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.UserSettings;

// Stores the app version in the user settings.
final class SetAppVersionListener implements 
			DialogInterface.OnClickListener
{
	final String appVersion;
	
	SetAppVersionListener(String appVersion)
	{
		this.appVersion = appVersion;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if(Config.Settings == null)
			Config.Settings = new UserSettings();
		Config.Settings.AppVersion = appVersion;
		Config.Save();
	}
}
