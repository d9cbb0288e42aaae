/*
 * A fragment whose view is the activity_friendslot layout, inflated without attaching so the
 * caller adds it to the container.
 */
package com.rendaza.sharewiiz.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.R;

public class FriendsLotActivity extends SherlockFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_friendslot, container, false);
	}
}
