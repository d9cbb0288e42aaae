/*
 * Contract for a list row built from a saved shared object: the object, a title, a description and
 * a settable icon resource id.
 */
package com.rendaza.sharewiiz.Data;

public interface IListViewItem 
{
	SavedSHObject getTag();
	String getTitle();
	String getDescription();
	int getIconID();
	void setIconID(int IconID);	
}
