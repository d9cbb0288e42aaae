/*
 * Polls a server for waiting messages on a repeating alarm and queues them so the app can take
 * them one at a time. StartListener registers a receiver for the "sample" action and schedules a
 * wakeup alarm that broadcasts that action every PollInterval milliseconds. Each broadcast calls
 * AsynchCheck on ShareService.Provider.host, which starts a background thread running
 * CheckGetNewMessagesServer unless a fetch is marked busy. That method fetches messages with the
 * stored login values, appends them to PendingMessages and then calls the registered handler,
 * while GetNextMessage pops messages off the list. StopListener undoes StartListener and must only
 * run after it.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.IGenericEventHandler;
import SyteRa.ShareWiizClient;
import SyteRa.WaitingMessage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;
import java.util.List;

public class AndroidHostListener
{
	AlarmManager alarmManager;
	BroadcastReceiver AlarmReceiver;
	PendingIntent AlarmPendingIntent;
	/**
	 * Period of the repeating alarm in milliseconds. It is read only when StartListener schedules
	 * the alarm, so a later change has no effect until the next StartListener.
	 */
	public int PollInterval = 4000;

	private String LoginUsername = "";
	private String LoginPassword = "";
	private String AccountID = "";
	private String DeviceID = "";
	
	/**
	 * StatusLock guards IsBusyReceiving, AsyncCheckLock serialises AsynchCheck calls, and
	 * MsgDownloadLock guards PendingMessages and TotalDownloadMessages.
	 */
	private Object StatusLock = new Object();
	private Object AsyncCheckLock = new Object();
	private Object MsgDownloadLock = new Object();
	private boolean IsBusyReceiving = false;
	/**
	 * Running count of messages fetched since construction; it only grows.
	 */
	private long TotalDownloadMessages = 0;
	
	private ShareWiizClient Client = new ShareWiizClient();
	private List<WaitingMessage> PendingMessages = new ArrayList<WaitingMessage>();
	/**
	 * Holds a single handler, so AddMessageEventHandler replaces any earlier one instead of adding
	 * to it.
	 */
	private IGenericEventHandler OnMessageCallback;
	
    public AndroidHostListener(String username, String password, String accountid, String deviceid)
    {
    	LoginUsername = username;
    	LoginPassword = password;
    	AccountID = accountid;
    	DeviceID = deviceid;
    }
    
    //##############################################################################
    public ShareWiizClient GetClient()
    {
    	return Client;
    }
    //##############################################################################
    public void StartListener()
    {
    	AlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	// Runs on the thread that delivers the broadcast; AsynchCheck only starts a
            	// thread, so the receiver returns quickly.
            	ShareService.Provider.host.AsynchCheck();
            }
        };
        ShareService.ShareServiceInstance.registerReceiver(AlarmReceiver, new IntentFilter("sample"));
        // The intent uses the same action string as the filter above, so each alarm broadcast
        // reaches AlarmReceiver.
        AlarmPendingIntent = PendingIntent.getBroadcast(ShareService.ShareServiceInstance, 0, new Intent("sample"), 0);
        alarmManager = (AlarmManager) ShareService.ShareServiceInstance.getSystemService(Context.ALARM_SERVICE);
        // The first firing is at the current time, then every PollInterval ms. RTC_WAKEUP wakes
        // the device for each firing.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), PollInterval, AlarmPendingIntent);
    }
    //##############################################################################
    public void StopListener()
    {
        // alarmManager and AlarmPendingIntent are set only by StartListener; called before it,
        // this line throws NullPointerException.
        alarmManager.cancel(AlarmPendingIntent);
        ShareService.ShareServiceInstance.getBaseContext().unregisterReceiver(AlarmReceiver);
    }
    //##############################################################################
	public void AddMessageEventHandler(IGenericEventHandler eventHandler)
	{
		OnMessageCallback = eventHandler;
	}
	//##############################################################################
    final void CheckGetNewMessagesServer() 
	{
		try
		{
			synchronized (StatusLock) 
			{
				// The flag is set before the network call so that any AsynchCheck during this
				// fetch returns without starting another thread.
				IsBusyReceiving = true;
			}
			
		    //GET the latest messages from server
		    synchronized (MsgDownloadLock) 
			{
		    	// Holding MsgDownloadLock across the server call means GetNextMessage blocks until
		    	// the whole fetch and append are done.
		    	List<WaitingMessage> msgs = Client.GetServerMessages(LoginUsername, LoginPassword, AccountID, DeviceID);        
		    	TotalDownloadMessages += msgs.size();

		        for (WaitingMessage msg : msgs) 
		        {
					try
					{
						PendingMessages.add(msg);
					}
					catch(Exception ex)
					{
						String errs = ex.getMessage();
					}
		        }
			}
				
			
	        if(OnMessageCallback != null)
	        {
	        	// Called on this background thread after the lock is released, with this as sender
	        	// and null data. It runs even when the fetch returned no messages.
	        	OnMessageCallback.OnEvent(this, null);
	        }

	        
	        synchronized (StatusLock) 
			{
				IsBusyReceiving = false;
			}
		}
		catch(Exception ex)
		{
			String m = ex.getMessage();
			
			// The flag is also cleared on the failure path, so a failed fetch does not stop later
			// polls from running.
			synchronized (StatusLock) 
			{
				IsBusyReceiving = false;
			}
		}
    }
    //##############################################################################
    final void AsynchCheck() 
    {
        synchronized (AsyncCheckLock) 
		{
			synchronized (StatusLock) 
			{
	        	if(IsBusyReceiving)
	        	{
	        		// A skipped poll is dropped, not queued; the next alarm or ForcePolling call
	        		// tries again.
	        		return;
	        	}
			}

        	// The fetch runs on a new thread because the caller may be the broadcast receiver or a
        	// UI path.
        	Thread thread = new Thread(new Runnable() 
			{		
				@Override
				public void run() 
				{
					CheckGetNewMessagesServer();
				}
			});
			
			thread.start();
		}
    }
	/**
	 * Starts an immediate check outside the alarm schedule, under the same busy check as
	 * alarm-driven polls.
	 */
	public void ForcePolling() {
		AsynchCheck();		
	}
	//##########################################################################
	public WaitingMessage GetNextMessage()
	{
		WaitingMessage msg = null;
		
		synchronized (MsgDownloadLock) 
		{
			if(PendingMessages.size() > 0)
			{
				// Takes the last element, so messages come out in reverse of the order they were
				// appended. Returns null when nothing is pending.
				msg = PendingMessages.get(PendingMessages.size() - 1);		
				PendingMessages.remove(PendingMessages.size() - 1);
			}
		}
			
		return msg;
	}
	
}
