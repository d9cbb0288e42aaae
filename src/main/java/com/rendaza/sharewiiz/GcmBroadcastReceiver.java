package com.rendaza.sharewiiz;

import SyteRa.HelperCondition;
import SyteRa.HelperTools;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver{
	
	//Makes the Share Service check for new messages when a GCM message arrives
	@Override
    public void onReceive(final Context context, Intent dataIntent)
    {
        // Errors from creating or starting the thread are swallowed, and onReceive returns without
        // waiting up to 5 seconds for the service.
        try{
            new Thread(new Runnable(){
                @SuppressWarnings("unused")
				public void run(){
                    try{
        				// Location tracking stays disabled for the whole check; it is re-enabled
        				// on both the normal and the exception path.
        				Config.TempDisableLocationTracking = true;
        				
                    	
                        // Check if the Share Service is started and if not, wait for the service to start
                        if(!ShareService.IsInitialized() || !ShareService.IsStarted()) {                        	
                        	int[] flags = new int[]{Intent.FLAG_ACTIVITY_NO_ANIMATION};
                            // The service is not ready, so the main activity is brought forward
                            // without animation before polling for the service.
                            ShareService.BringMainActivityToFront(context, flags);
                            
                            // Wait up to 5 seconds for the service to start
                            HelperTools.Sleep(100,5000, new HelperCondition()
                            {
                                public boolean Check() { return !ShareService.IsStarted(); }
                            });
                        }                        
                        
                        // Check if the Share Service is started. If not, we should give up
                        if(ShareService.IsStarted())
                        	// Let the Share Service know it should be looking for messages
                        	ShareService.ForceCheckNewMsgs();
                        
        				Config.TempDisableLocationTracking = false;
                    }
                    catch(Exception ex) { Config.TempDisableLocationTracking = false; }
                }
            }).start();
        }
        catch(Exception ex) {  }
    }
}
