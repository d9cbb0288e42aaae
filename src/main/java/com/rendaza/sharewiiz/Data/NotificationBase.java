/*
 * Base for notification rows built from an INotificationDisplayable. It copies the displayable's
 * title, description and received time at construction, and sets an icon resource id. The icon
 * either comes from the caller or is chosen by getImage. getImage uses the message type and, for
 * share data, the class of the attached object.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.BusinessCard;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.DateTime;
import SyteRa.Event;
import SyteRa.Event.EventReply;
import SyteRa.INotificationDisplayable;
import SyteRa.Link;
import SyteRa.Location;
import SyteRa.Movie;
import SyteRa.Music;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.ShareableObject;
import SyteRa.Site;
import SyteRa.WaitingMessage;

import com.rendaza.sharewiiz.R;

public abstract class NotificationBase implements INotification 
{
	private INotificationDisplayable Tag;
	private String Title = "";
	private String Description = "";
	private DateTime Date;
	private int IconResource = 0;
	
	/**
	 * The message argument only decides the icon; the text and date come from the displayable.
	 */
	public NotificationBase(INotificationDisplayable displayable, WaitingMessage message){
		Tag = displayable;
		Title = Tag.getTitle();
		Description = Tag.getDescription();
		Date = Tag.getReceivedTime(); 
		IconResource = getImage(message);				
	}
	
	//this constructor can also be used if only the tag and the iconImage will be passed
	//to avoid any errors while getting information from tag, surround it with a try catch
	public NotificationBase(INotificationDisplayable displayable, int iconResource){
		// If any getter throws, the fields set so far are kept, Date becomes a new DateTime and
		// the icon falls back to 0. Example: a null displayable fails at getTitle, leaving Tag
		// null and the title and description empty.
		try
		{
			Tag = displayable;
			Title = Tag.getTitle();
			Description = Tag.getDescription();
			Date = Tag.getReceivedTime();
			IconResource = iconResource; 
		}
		catch(Exception e)
		{
			Date = new DateTime();
			IconResource = 0;
		}
	}
	
	public NotificationBase(INotificationDisplayable displayable){
		// First runs the catching constructor with icon 0. For a non-null argument it then casts
		// the argument to WaitingMessage to pick the icon, so a displayable of another class
		// throws ClassCastException.
		this(displayable, 0);
		if(displayable != null)
			IconResource = getImage((WaitingMessage)displayable);
	}
	
	
	
	public INotificationDisplayable getTag() {	return Tag;	}

	public String getTitle() { return Title; }

	public String getDescription() { return Description; } 
	
	public DateTime getReceivedDate() { return Date; }

	public int getIconID() { return IconResource; }
	
	public void setIconID(int IconID) { IconResource = IconID; } 
	
	private int getImage(WaitingMessage message) 
	{
		// 0 means no icon. Only share-data, share-completed and friend-invite messages ever get a non-zero code.
		int ico = 0;
		
		if(message.GetMessageType() == WaitingMessage.MessageType.ShareRequestData)
		{
			
			// Encrypted content that has no attached object gets the encryption icon. Otherwise,
			// when an object is attached, its class decides the icon.
			if(message.GetAttachedContent().IsEncrypted() && message.AttachedSHObject == null)
				ico = R.drawable.ssmart_icon_23;
			else if(message.AttachedSHObject != null)
			{
				ShareableObject shObject = message.AttachedSHObject;
				
				// The first matching instanceof branch wins, and an object that matches none of
				// them keeps 0.
				if(shObject instanceof BusinessCard)
				{
					ico = R.drawable.buscard;
				}					
				else if(shObject instanceof Contact || shObject instanceof ContactList)
				{
					ico = R.drawable.contact;
				}
				else if(shObject instanceof Event)
				{
					ico = R.drawable.event;
				}
				else if(shObject instanceof Link)
				{
					ico = R.drawable.link;
				}				
				else if(shObject instanceof Location)
				{
					ico = R.drawable.location;
				}
				else if(shObject instanceof Movie || shObject instanceof Music)
				{
					// media items have no icon
				}
				else if(shObject instanceof Note)
				{
					ico = R.drawable.notes;
				}
				else if(shObject instanceof SFile)
				{
					ico = R.drawable.file;
				}
				else if(shObject instanceof EventReply)
				{
					// An EventReply uses the same icon as an Event.
					ico = R.drawable.event;
				}
				else if(shObject instanceof Site)
				{
					ico = R.drawable.site;
				}
			}
		}
		else if(message.GetMessageType() == WaitingMessage.MessageType.ShareRequestCompleted)
		{
			ico = R.drawable.navigation_check;
		}
		else if(message.GetMessageType() == WaitingMessage.MessageType.FriendInvite)
		{
			ico = R.drawable.icon_friends_64_add_user;
		}
		
		return ico;
	}
}
