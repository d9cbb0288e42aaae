// Stand-in for the AppFlood ad SDK's install referral receiver: ads are not rebuilt, so the referral is dropped.
package com.appflood;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AFReferralReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
