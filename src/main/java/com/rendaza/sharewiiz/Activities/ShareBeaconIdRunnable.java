/*
 * Worker for a tap on an item in the other list. It makes sure ShareActivity holds a ShareBeacon
 * ID, then hands back to the UI thread. A failed request first posts a task that closes the
 * progress dialogs, and the display task that rebuilds the list always follows.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

class ShareBeaconIdRunnable implements Runnable
{
    final OtherListClickListener clickListener;
    /**
     * The tapped row, checked again once the list is rebuilt.
     */
    final int itemPosition;

    ShareBeaconIdRunnable(OtherListClickListener listener, int position)
    {
        clickListener = listener;
        itemPosition = position;
    }

    /**
     * Requests a ShareBeacon ID only if none is stored, so repeat taps reuse it.
     */
    public void run()
    {
        try
        {
            if (HelperTools.IsNullOrWhiteSpace(clickListener.shareActivity.RetrievedShareBeacon))
            {
                clickListener.shareActivity.RetrievedShareBeacon = ShareService.Provider.host.GetClient().CreateShareBeaconID(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
            }
        }
        catch (Exception exception)
        {
            clickListener.shareActivity.runOnUiThread(new ShareBeaconIdFailedTask(this));
        }
        // Runs whether or not the request failed.
        clickListener.shareActivity.runOnUiThread(new ShowShareBeaconIdTask(this));
    }
}
