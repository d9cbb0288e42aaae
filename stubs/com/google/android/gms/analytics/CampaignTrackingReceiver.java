// Stand-in for Google Analytics' CampaignTrackingReceiver (install campaign tracking): analytics is not rebuilt,
// so the forwarded referral broadcast is accepted and dropped.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
