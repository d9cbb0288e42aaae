// Stand-in for the Dropbox v1 SDK's AppKeyPair (the app's key and secret), written from the app's callers.
// The stand-in store (see DropboxAPI) is a local folder that needs no keys, so the values are not kept.
package com.dropbox.client2.session;

public class AppKeyPair
{
	public AppKeyPair(String key, String secret)
	{
	}
}
