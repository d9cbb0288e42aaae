/*
 * Concrete share-history row; both constructors pass straight to ListViewItemBase.
 */
package com.rendaza.sharewiiz.Data;

public class SharesListViewItem extends ListViewItemBase 
{
	public SharesListViewItem(SavedSHObject tag){
		super(tag);
	}
	
	public SharesListViewItem(SavedSHObject tag, int imageResource){
		super(tag, imageResource);
	}
	
}
