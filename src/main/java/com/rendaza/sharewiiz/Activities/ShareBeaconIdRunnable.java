package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class ShareBeaconIdRunnable implements Runnable
{
    final OtherListClickListener parent;
    final int itemPosition;

    ShareBeaconIdRunnable(OtherListClickListener outer, int i)
    {
        parent = outer;
        itemPosition = i;
    }

    /**
     * Requests a ShareBeacon ID only if none is stored, so repeat taps reuse it.
     */
    public void run()
    {
        try
        {
            if (HelperTools.IsNullOrWhiteSpace(parent.shareActivity.RetrievedShareBeacon))
            {
                parent.shareActivity.RetrievedShareBeacon = ShareService.Provider.host.GetClient().CreateShareBeaconID(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
            }
        }
        catch (Exception exception)
        {
            parent.shareActivity.runOnUiThread(new ShareBeaconIdFailedTask(this));
        }
        // Runs whether or not the request failed.
        parent.shareActivity.runOnUiThread(new ShowShareBeaconIdTask(this));
    }
}
