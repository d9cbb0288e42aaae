/*
 * Base for list rows built from a SavedSHObject. The title and description are copied once, at
 * construction, from the attached item when it is IDisplayable; otherwise both stay empty.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.IDisplayable;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

public abstract class ListViewItemBase implements IListViewItem 
{
	private SavedSHObject Tag;
	private String Title = "";
	private String Description = "";
	private int IconResource;

	
	public ListViewItemBase(SavedSHObject tag, int imageResource){
		Tag = tag;
		// A null tag throws NullPointerException here, in both constructors.
		if(Tag.AttachedItem instanceof IDisplayable)
		{
			Title = ((IDisplayable) Tag.AttachedItem).getTitle();
			// This constructor always uses the sender, so a null Sender gives "From: null". The
			// icon is the caller's resource id.
			Description = "From: " + Tag.Sender;
		}

		IconResource = imageResource;
	}
	
	public ListViewItemBase(SavedSHObject tag){
		Tag = tag;
		if(Tag.AttachedItem instanceof IDisplayable)
		{
			Title = ((IDisplayable) Tag.AttachedItem).getTitle();
			// Falls back to the item's own description only when there is no sender.
			if(Tag.Sender != null)
				Description = "From: " + Tag.Sender;
			else
				Description = ((IDisplayable) Tag.AttachedItem).getDescription();
		}
		
		// getImage returns 0 for an item that is not IDisplayable; otherwise the icon code comes
		// from AndroidTools.
		IconResource = getImage();
	}
	
	public SavedSHObject getTag() {	return Tag;	}

	public String getTitle() { return Title; }

	public String getDescription() { return Description; } 

	public int getIconID() { return IconResource; }
	
	public void setIconID(int IconID) { IconResource = IconID; } 

	private int getImage() 
	{
		if(Tag.AttachedItem instanceof IDisplayable)
		{
			return AndroidTools.GetDisplayableObjectImageCode((IDisplayable)Tag.AttachedItem);
		}
		
		return 0;
	}
	
	

}
