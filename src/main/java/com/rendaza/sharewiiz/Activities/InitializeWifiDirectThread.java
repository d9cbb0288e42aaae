/*
 * Sets up the activity's Wi-Fi Direct server on a worker thread, only when none exists and the
 * platform is Ice Cream Sandwich or later. It shows progress on the UI thread, creates and
 * prepares the server, waits for a P2P group to form, then closes the progress dialogs. If no
 * group forms or any step throws, it toasts a failure and tears the server down so WDServer is
 * null again.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;
import SyteRa.SmartThread;

import android.os.Build;
import android.widget.Toast;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;
import com.rendaza.sharewiiz.WifiDirectServer;

class InitializeWifiDirectThread extends SmartThread
{
    final ShareActivity shareActivity;

    public void execute()
    {
        try
        {
            // Locking on the activity makes concurrent workers take turns; a later one finds
            // WDServer already set and skips setup.
            synchronized(shareActivity){
	            if (shareActivity.WDServer == null)
	            {                	
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		            {
		                try
		                {
		                    shareActivity.runOnUiThread(new WifiDirectProgressTask(this));
		                    shareActivity.WDServer = new WifiDirectServer(shareActivity, ShareService.ShareServiceInstance, shareActivity.WifiDirectSocketPort, shareActivity);
		                    HelperTools.Sleep(500);
		                    shareActivity.WDServer.PrepareForConnection();
		                    // The wait runs while NoP2PGroupCondition holds; the group is checked
		                    // again below because the wait can end without one forming.
		                    HelperTools.Sleep(500, 10000, new NoP2PGroupCondition(this));
		                    // Dialogs are closed before the group check, so they also close when
		                    // that check fails.
		                    shareActivity.CloseAllProgressDialogs();
		                    // A missing group is turned into an exception so it takes the same
		                    // teardown path as any other failure.
		                    if (shareActivity.WDServer.GetWifiP2PGroup() == null)
		                    {
		                        throw new Exception("Wifi Direct Initialization Failed!");
		                    }
		                }
		                catch (Exception e)
		                {
		                    AndroidTools.ShowToastMsg(shareActivity, "Failed to activate Wifi Direct", Toast.LENGTH_LONG);
		                    // Teardown errors are swallowed. WDServer is set to null even when
		                    // Disconnect or Cleanup fails, so a later worker creates a new one.
		                    try
		                    {
		                        shareActivity.WDServer.Disconnect();
		                        shareActivity.WDServer.Cleanup();
		                        shareActivity.WDServer = null;
		                    }
		                    catch (Exception exception) { shareActivity.WDServer = null; }
		                }
		            }
				}
	        }
        }
        catch (Exception exception) { }
    }

    InitializeWifiDirectThread(ShareActivity activity, Object... args)
    {
        super(args);
        shareActivity = activity;
    }
}
