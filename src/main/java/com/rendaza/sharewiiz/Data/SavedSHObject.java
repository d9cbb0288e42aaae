/*
 * Record of a received shareable object, with its sender and arrival time. The one-argument
 * constructor stamps the current time and a random UUID string as the id. The no-argument
 * constructor leaves every field null, and Sender is always set by callers.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.DateTime;
import SyteRa.ShareableObject;

import java.util.UUID;

public class SavedSHObject    
{
	public String UniqueID;

	public String Sender;
	public ShareableObject AttachedItem;	
	public DateTime ArrivalTime;
	
	public SavedSHObject(ShareableObject attachedItem) 
	{
		AttachedItem = attachedItem;
		ArrivalTime = new DateTime();
		
		UUID guid = UUID.randomUUID();
		UniqueID = guid.toString();
	}
	
	public SavedSHObject()
	{
		
	}
}
