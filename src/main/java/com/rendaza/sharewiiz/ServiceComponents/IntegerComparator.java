/*
 * Orders Integers ascending by natural order; a null on either side makes compareTo throw
 * NullPointerException.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import java.util.Comparator;

class IntegerComparator implements Comparator<Integer>
{
	final ServiceProvider serviceProvider;
	
	IntegerComparator(ServiceProvider serviceProvider)
	{
		this.serviceProvider = serviceProvider;
	}
	
	@Override
	public int compare(Integer x, Integer y) 
	{
		return x.compareTo(y);
	}
}
