/*
 * Forces a host poll every 300 sleep units until Args[0] is used up; e.g. 1000 gives four polls
 * (at 1000, 700, 400 and 100 left), and zero or less gives none.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.HelperTools;
import SyteRa.SmartThread;

class PollingThread extends SmartThread
{
	final ServiceProvider serviceProvider;
	
	PollingThread(ServiceProvider serviceProvider, Object... args)
	{
		super(args);
		this.serviceProvider = serviceProvider;
	}
	
	@Override
	public void execute()
	{
		int duration = (Integer)Args[0];
		
		while(duration > 0)
		{
			ShareService.Provider.host.ForcePolling();
			
			HelperTools.Sleep(300);
			duration -= 300;
		}
	}
}
