/*
 * Turns a list of share items into list-view rows of title, description and icon. A row is
 * inflated only when no recycled view is given. Its two text views are cached in a
 * ShareListViewHolder set as the view tag, and later calls read that tag back instead of searching
 * the layout again. The adapter reads the caller's list directly, so changes to that list show up
 * on the next refresh.
 */
package com.rendaza.sharewiiz;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaza.sharewiiz.Data.SharesListViewItem;

import java.util.ArrayList;

public class  ShareListAdapter extends BaseAdapter {

	
	private Context context;
	private ArrayList<SharesListViewItem> items;

	public ShareListAdapter(Context context, ArrayList<SharesListViewItem> items) {
		this.context = context;
		this.items = items;
	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		return items.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is 0 for every position.
		return 0;
	}


	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		SharesListViewItem item = items.get(pos);
		ShareListViewHolder holder = null;
		// Inflation and view lookups happen only for new rows, because reused rows already carry
		// their holder.
		if (convertView == null) {			
			LayoutInflater inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.share_list_view_row_layout, null);
			holder = new ShareListViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.share_view_row_txtTitle);
			holder.description = (TextView) convertView.findViewById(R.id.share_view_row_txtDescription);	
			convertView.setTag(holder);
		}else{
			holder = (ShareListViewHolder) convertView.getTag();
		}
		
		// The regular font is reloaded from assets on each call and applies only to the
		// description, while the title uses the bold file.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
		
		holder.title.setText(item.getTitle());
		holder.title.setTextColor(context.getResources().getColor(android.R.color.background_dark));
		holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans-Bold.ttf"));
		
		holder.description.setText(item.getDescription());
		holder.description.setTextColor(context.getResources().getColor(R.color.LightGray));
		holder.description.setTypeface(font);
		
		// The icon is found by id on every call, because the holder does not cache it.
		ImageView image = (ImageView) convertView.findViewById(R.id.share_view_row_imgIcon);
		// Zero or negative icon ids fall back to the platform share drawable.
		if (item.getIconID() <= 0) 
			image.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_menu_share));		
		else 
			image.setImageDrawable(context.getResources().getDrawable(item.getIconID()));		
		
		return convertView;
	}
	
	
}
