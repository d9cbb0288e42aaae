/*
 * Background work that DeviceDeleteConfirmListener starts after the user confirms; it carries the
 * device ID read there and reaches the share window through the chain of listeners.
 */
package com.rendaza.sharewiiz.Activities;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class DeviceDeleteRunnable implements Runnable
{
    final DeviceDeleteConfirmListener confirmListener;
    final String deviceID;

    DeviceDeleteRunnable(DeviceDeleteConfirmListener listener, String id)
    {
        confirmListener = listener;
        deviceID = id;
    }

    /**
     * Deletes the device, flags account data for refresh and rebuilds the list. Failures are
     * ignored.
     */
    public void run()
    {
        try
        {
            // The account credentials in Config.Settings authorize the call, and deviceID has
            // already been checked against the device in use.
            ShareService.Provider.host.GetClient().DeleteDevice(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, deviceID);
            ShareService.Provider.UpdateAccountData.set();
            // This runs only if both steps above succeed, so after a failure the list is left as
            // it was.
            confirmListener.actionListener.longClickListener.shareActivity.RebuildDeviceListView();
        }
        catch (Exception exception) { }
    }
}
