package com.rendaza.sharewiiz.ServiceComponents;

public class ServiceProvider$RBoolean
{
	final ServiceProvider serviceProvider;
	public boolean Value;
	
	public ServiceProvider$RBoolean(ServiceProvider serviceProvider)
	{
		this.serviceProvider = serviceProvider;
		Value = false;
	}
}
