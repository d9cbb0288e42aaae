/*
 * A started service that cannot be bound. It goes to the foreground when created, publishes itself
 * in a static field and sets ShareService's creation event; destroying it clears the field and
 * removes the foreground notification.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NotificationService extends Service 
{ 
	@Override 
    public int onStartCommand(Intent intent, int flags, int startId) 
    { 
        return super.onStartCommand(intent, flags, startId); 
    } 
	public static final int FakeIconID = 2313;
	
	public static NotificationService NotificationServiceInstance = null;

    @Override 
    public IBinder onBind(Intent intent) 
    { 
        return null; 
    } 

    @Override 
    public void onCreate() 
    {
	    startForeground(FakeIconID, new Notification());
	    NotificationServiceInstance = this;
	    // The instance is stored before the event is set, so code that reacts to the event finds
	    // NotificationServiceInstance already non-null.
	    ShareService.NotificationServiceCreateEvent.set();
		super.onCreate(); 
    } 
    
    @Override 
    public void onDestroy() 
    { 
    	NotificationServiceInstance = null;
        stopForeground(true);
        super.onDestroy();
    }
    
    public void KillService()
    {
    	stopSelf();
    }
    
}
