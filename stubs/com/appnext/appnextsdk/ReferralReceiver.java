// Stand-in for the Appnext ad SDK's install referral receiver: ads are not rebuilt, so the referral is dropped.
package com.appnext.appnextsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
