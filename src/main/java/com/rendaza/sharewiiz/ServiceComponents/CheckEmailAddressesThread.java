/*
 * Thread whose run hands straight to serviceProvider.CheckUpdateEmailAddresses; it keeps no state
 * except the provider reference.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.SmartThread;

class CheckEmailAddressesThread extends SmartThread 
{
	final ServiceProvider serviceProvider;
	
	CheckEmailAddressesThread(ServiceProvider serviceProvider)
	{
		this.serviceProvider = serviceProvider;
	}
	
	@Override
	public void run()
	{
		serviceProvider.CheckUpdateEmailAddresses();
	}
}
