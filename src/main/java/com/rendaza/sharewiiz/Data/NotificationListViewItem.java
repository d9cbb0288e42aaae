/*
 * Concrete notification row. One constructor derives the icon from the message; the other takes
 * the icon from the caller. Both pass straight to NotificationBase.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.INotificationDisplayable;

public class NotificationListViewItem extends NotificationBase 
{
	public NotificationListViewItem(INotificationDisplayable displayable){
		super(displayable);
	}
	
	public NotificationListViewItem(INotificationDisplayable displayable, int iconResource){
		super(displayable, iconResource);
	}
	
}
