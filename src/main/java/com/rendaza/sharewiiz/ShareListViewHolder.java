package com.rendaza.sharewiiz;

import android.widget.TextView;

/**
 * Holds a row's text views so that recycled rows skip findViewById. It is stored as the row view's
 * tag.
 */
class ShareListViewHolder {
	
	TextView title;
	TextView description;	
	
	
	
}
