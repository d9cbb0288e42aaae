// Stand-in for the Dropbox v1 SDK's Session: holds the access token pair; linked while one is set.
// The stand-in store (see DropboxAPI) is a local folder, so neither keys nor access type change where files go.
package com.dropbox.client2.session;

public abstract class Session
{
	public enum AccessType { DROPBOX, APP_FOLDER }

	private volatile AccessTokenPair accessTokenPair;

	public void setAccessTokenPair(AccessTokenPair accessTokenPair)
	{
		this.accessTokenPair = accessTokenPair;
	}

	public boolean isLinked()
	{
		return accessTokenPair != null;
	}

	public void unlink()
	{
		accessTokenPair = null;
	}
}
