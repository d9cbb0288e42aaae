// Stand-in for the Dropbox v1 SDK's AccessTokenPair (a user's access key and secret), written from the app's callers.
// The stand-in store (see DropboxAPI) is a local folder that needs no keys, so the values are not kept.
package com.dropbox.client2.session;

public class AccessTokenPair
{
	public AccessTokenPair(String key, String secret)
	{
	}
}
