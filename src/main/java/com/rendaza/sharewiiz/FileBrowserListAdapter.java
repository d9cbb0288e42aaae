/*
 * Binds each BrowserListItem to a list row, reusing the recycled view when given and inflating
 * layoutId otherwise, then fills the name, data and date text, the icon and a checkbox. Taps on
 * the info area and on the checkbox are reported to FilesActivity through Config.SendActivityMsg
 * with the item as payload; a checkbox tap also stores the new state on the item and recolors the
 * row. A row is highlighted only when the item is flagged checked and is also in the activity's
 * selected files.
 */
package com.rendaza.sharewiiz;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaza.sharewiiz.Activities.FilesActivity;
import com.rendaza.sharewiiz.Data.BrowserListItem;
import com.rendaza.sharewiiz.Data.Config;

import java.util.ArrayList;

public class FileBrowserListAdapter extends ArrayAdapter<BrowserListItem> {
	 
	private ArrayList<BrowserListItem> items;
	private int layoutId;
	FilesActivity Activity;
	
	public FileBrowserListAdapter(FilesActivity context, int layout_id, ArrayList<BrowserListItem> _items) {
		super(context, layout_id, _items);
		Activity = context;
		layoutId = layout_id;
		// The same list is given to the superclass, so getItem reads the entries the adapter
		// counts.
		items = _items;
	}
	
	@Override
	public BrowserListItem getItem(int position) {
		return items.get(position);
	}
	 
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// Re-use the given view if possible, otherwise inflate a new one
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutId, null);
		}
		
		final BrowserListItem item = items.get(position);
		
		if (item != null) {
			TextView name = (TextView) view.findViewById(R.id.file_browserlistname);
			TextView data = (TextView) view.findViewById(R.id.file_browserlistdata);
			TextView date = (TextView) view.findViewById(R.id.file_browserlistdate);
			
			if (name != null) {
			      name.setText(item.getName());
			}
			if(data != null) {
			      data.setText(item.getData());
			}
			if(date != null) {
			      date.setText(item.getDate());
			}
			
			(view.findViewById(R.id.file_browseriteminfo)).setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			        Config.SendActivityMsg(FilesActivity.class, "Item Clicked", new Object[]{item});
			    }
			});
			
			ImageView image = (ImageView) view.findViewById(R.id.file_browserlisticon);
			image.setImageResource(item.getImageResource());
			
			// Final copy so the checkbox listener can recolor this row after getView returns.
			final View row = view;
			
			// The folder-up entry gets INVISIBLE rather than GONE, so the checkbox keeps its space
			// in the row layout.
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.file_browserlistcheck);
			// Hide the checkbox for folder up
			if(item.getData().equals("Folder Up") && item.getFileLength() == 0)
				checkbox.setVisibility(View.INVISIBLE);
			else {
				checkbox.setVisibility(View.VISIBLE);
			
				if(item.getName().equals(".clipboard")) {
					// re-applies the clipboard item's current checked state
					item.setChecked(item.isChecked());
				}
				
				// Recycled rows keep their old color and check state, so both branches reset them;
				// a checked item missing from GetSelectedFiles is drawn white and unchecked.
				if(item.isChecked() && Activity.GetSelectedFiles().contains(item)) {
					row.setBackgroundColor(Color.rgb(138, 213, 240));
					checkbox.setChecked(true);
				}
				else {
					row.setBackgroundColor(Activity.getResources().getColor(R.color.White));
					checkbox.setChecked(false);
				}
				
				checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox)v;
						// The checkbox has already toggled when onClick runs, so its state is
						// copied to the item before the message is sent.
						item.setChecked(cb.isChecked());
						
						Config.SendActivityMsg(FilesActivity.class, "CheckBox Clicked", new Object[]{item});
						
						if(cb.isChecked())
							row.setBackgroundColor(Color.rgb(138, 213, 240));
						else
							row.setBackgroundColor(Activity.getResources().getColor(R.color.White));
					}
				});
			}
		}

		return view;
	}
}
