package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class ShareActivity$10$1$3$1 implements Runnable
{
    final ShareActivity$10$1$3 parent;
    final String deviceID;

    ShareActivity$10$1$3$1(ShareActivity$10$1$3 outer, String s1)
    {
        parent = outer;
        deviceID = s1;
    }

    /**
     * Deletes the device, flags account data for refresh and rebuilds the list. Failures are
     * ignored.
     */
    public void run()
    {
        try
        {
            ShareService.Provider.host.GetClient().DeleteDevice(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, deviceID);
            ShareService.Provider.UpdateAccountData.set();
            parent.parent.parent.shareActivity.RebuildDeviceListView();
        }
        catch (Exception exception) { }
    }
}
