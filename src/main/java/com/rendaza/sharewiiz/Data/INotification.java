/*
 * Contract for a notification row: the displayable it came from, its title, description, icon
 * resource id and received date.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.DateTime;
import SyteRa.INotificationDisplayable;

public interface INotification 
{
	INotificationDisplayable getTag();
	String getTitle();
	String getDescription();
	int getIconID();
	void setIconID(int IconID);	
	
	DateTime getReceivedDate();
}
