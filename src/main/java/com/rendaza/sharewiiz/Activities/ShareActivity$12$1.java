package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class ShareActivity$12$1 implements Runnable
{
    final ShareActivity$12 parent;
    final int itemPosition;

    ShareActivity$12$1(ShareActivity$12 outer, int i)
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
            parent.shareActivity.runOnUiThread(new ShareActivity$12$1$1(this));
        }
        // Runs whether or not the request failed.
        parent.shareActivity.runOnUiThread(new ShareActivity$12$1$2(this));
    }
}
