// Stand-in for the Dropbox v1 SDK's AndroidAuthSession, written from the app's callers.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession extends Session
{
	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType)
	{
	}
}
