package com.rendaza.sharewiiz;

import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.SWUserServiceConnector;
import SyteRa.SmartThread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

public class MultipleInstallReceiver extends BroadcastReceiver
{
	// Reports the install referrer and forwards it to the SDK referral receivers
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// If the intent or the extras is null, then we can't extract the referral code
		if (intent == null)
			return;

		try
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// goAsync keeps the broadcast alive after onReceive returns; the background thread
				// finishes it.
				final BroadcastReceiver.PendingResult result = goAsync();

				// "None" is sent when the referrer extra is missing, blank or unreadable.
				String referrerToUse = "None";
				try
				{
					referrerToUse = extras.getString("referrer");
				}
				catch (Exception e2) { }

				if (HelperTools.IsNullOrWhiteSpace(referrerToUse))
					referrerToUse = "None";

				// "Unknown" is sent when the device id cannot be read or is blank.
				String uuid = "Unknown";
				try
				{
					uuid = AndroidTools.GetUniqueDeviceID(context);
				}
				catch (Exception e1) { }

				final String uniqueDeviceID = HelperTools.IsNullOrWhiteSpace(uuid) ? "Unknown" : uuid;
				// Final copies are needed because the anonymous thread classes capture them.
				final String referrer = referrerToUse;
				try
				{
					// Turn this into a background thread so that we don't block the app on wait-times
					new Thread(new SmartThread()
						{
							public void run()
							{
								try
								{
									// Setup the connection
									final SWUserServiceConnector conn =
										new SWUserServiceConnector ("F963?6C77-B0e9-4B73-B99C-878C99526.FcB");

									// Attempt to send the stats
									if (conn.SendReferralStats (uniqueDeviceID, referrer))
									{
										// Wait for the main window to initialize
										HelperTools.Sleep(500, 10000, new HelperCondition()
										{
											public boolean Check()
											{
												return MainActivity.MainActivityInstance == null;
											}
										});

										// If the main activity is initialized, then forward the referral to the SDK receivers
										if(MainActivity.MainActivityInstance != null)
										{
											// Note that this must occur on the UI thread
											MainActivity.MainActivityInstance.runOnUiThread(new SmartThread()
												{
													public void run()
													{
														try
														{
															// At most one of the two ad SDK receivers gets the
															// intent, chosen by a case-insensitive substring of
															// the referrer; the analytics campaign receiver then
															// runs in either case.
															if(referrer.toLowerCase().contains("appnext"))
																new com.appnext.appnextsdk.ReferralReceiver().onReceive(context, intent);
															else if(referrer.toLowerCase().contains("appflood"))
																new com.appflood.AFReferralReceiver().onReceive(context, intent);

															new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);
														}
														catch (Exception e) { }
													}

												});
										}
									}
									
									// Reached whether or not the stats were sent, and without
									// waiting for the forwarding posted to the UI thread.
									result.finish();
								}
								catch(Exception e) { }
							}
						}).start();
				}
				catch(Exception e2) { }
			}
		}
		catch (Exception e)
		{

		}
	}

}
