/*
 * Shows the saved share history from Config.Settings.History as a list, with an optional filter by
 * the type of each shared item. When the view is created, the fragment registers with Config, sets
 * up the row click handler and calls LoadData. LoadData starts a background thread, locked on the
 * fragment, that rebuilds ItemList and FilteredList from History and then posts label and adapter
 * updates to the UI thread. After each rebuild, ItemList holds one row per History entry in sorted
 * order, FilteredList holds the rows that match FilterTypes, and the adapter shows a copy of
 * FilteredList. Other code drives the fragment through SendMessage, which can refresh the list,
 * reset the filter or open the filter dialog.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.SavedSHObject;
import com.rendaza.sharewiiz.Data.SharesListViewItem;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.ShareListAdapter;

import SyteRa.SmartThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MySharesActivity extends SherlockFragment implements ISWActivity
{
    private ListView listView;
    /**
     * One row per History entry, in the order History has after sorting. It is rebuilt only when
     * History no longer matches it.
     */
    ArrayList<SharesListViewItem> ItemList;
    /**
     * Rows that feed the adapter. After a rebuild this is either its own set of row objects, one
     * per History entry, or the subset of ItemList that passes the filter.
     */
    ArrayList<SharesListViewItem> FilteredList;
    /**
     * Class names inside the SyteRa package chosen in the filter dialog. Null or empty means no
     * filter is applied.
     */
    ArrayList<String> FilterTypes;
    TextView sharesLabel;
    TextView filterLabel;
    private ShareListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {       
	    return inflater.inflate(R.layout.activity_my_shares, container, false);	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		// Registering with Config lets other code reach this fragment through SendMessage.
		// onDestroy removes the registration.
		Config.RegisterInvokableActivity(this);
		InitializeGUI();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			if(sharesLabel != null){
				// onResume only updates the empty-history label. The list content itself is
				// refreshed through LoadData.
				if(Config.Settings.History == null || Config.Settings.History.size() == 0){
					sharesLabel.setText("No Shared Content");
					sharesLabel.setVisibility(View.VISIBLE);
				}
				else
					sharesLabel.setVisibility(View.GONE);
			}					
		}
		catch(Exception e){}		
	}

	@Override
	public void onDestroy(){
		try{	
			if(FilterTypes != null)
				FilterTypes.clear();	
			Config.UnregisterInvokableActivity(this);
		}
		catch(Exception e){}
		super.onDestroy();
	}
	
	private void InitializeGUI(){

		try{
			ItemList = new ArrayList<SharesListViewItem>();
			FilteredList = new ArrayList<SharesListViewItem>();
    		listView = (ListView)getActivity().findViewById(R.id.listView1);
    		sharesLabel = (TextView)getActivity().findViewById(R.id.sharesListLabel);
    		filterLabel = (TextView)getActivity().findViewById(R.id.filterLabel);
    		filterLabel.setVisibility(View.GONE);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
					
					// A position at or past History's size means the shown rows no longer match
					// History. In that case the list is rebuilt on the UI thread and no viewer is
					// opened.
					if(position >=Config.Settings.History.size()){
						UpdateSharesListView();
						return;
					}
					
                    Intent ShareViewerIntent = new Intent(getActivity(), SHViewerActivity.class);  
                    // The row as shown: the adapter holds its own copy of FilteredList, which may
                    // since have been rebuilt or reset.
                    SharesListViewItem clicked = (SharesListViewItem) listView.getItemAtPosition(position);
                      
                    // When indexOf finds no match, the loop matches rows by their tag's UniqueID
                    // instead. This can happen because FilteredList rows are built separately from
                    // ItemList rows.
                    int index = ItemList.indexOf(clicked);                  
                    if (index == -1)
                    	for (int i = 0; i < ItemList.size(); i++)
                    		if (ItemList.get(i).getTag().UniqueID.equals(clicked.getTag().UniqueID))
                    		{
                    			index = i;
                    			break;
                    		}
                    // ItemList is built from History in the same order, so the tag at index
                    // normally is that History entry. If History has changed since, or ItemList
                    // no longer holds the row, History is searched by reference for the clicked
                    // tag, falling back to index 0.
                    if (index == -1 || Config.Settings.History.get(index) != ItemList.get(index).getTag())
                    {
                    	index = 0;
                    	for (int i = 0; i < Config.Settings.History.size(); i++)
                    		if (Config.Settings.History.get(i) == clicked.getTag())
                    		{
                    			index = i;
                    			break;
                    		}
                    }
                    // The chosen History entry is posted to SHViewerActivity before that activity
                    // is opened.
                    Config.PostActivityMessage(SHViewerActivity.class, Config.Settings.History.get(index));                        
                    try{
                    	Config.OpenActivity(ShareViewerIntent, getActivity(),SHViewerActivity.class);
                    }
                    catch(Exception e){
                    	Log.e("Error",e.toString());
                    }
				}
        	});
			// LoadData runs only after the click listener is in place.
			LoadData();
			
		}
		catch(Exception e){
		
		}
	}
	
    /**
     * Each label in the dialog stands for one or more SyteRa class names. A label starts checked
     * if any of its class names is already in FilterTypes. On OK, the class names of the checked
     * labels, in dialog order, become the new filter. For example, checking Contact and Note gives
     * ["Contact", "ContactList", "Note"]. The list is refiltered only when this ordered list
     * differs from the current FilterTypes.
     */
    private void ShowFilterDialog()
    {
    	// A LinkedHashMap keeps insertion order, so selected[i], displayedShareTypes[i] and the
    	// map entries stay aligned by index.
    	final LinkedHashMap<String, String[]> shareTypes = new LinkedHashMap<String, String[]>();
    	shareTypes.put("Business Card", new String[] { "BusinessCard" });
    	shareTypes.put("Contact", new String[] { "Contact", "ContactList" });
    	shareTypes.put("Event", new String[] { "Event", "Event$EventTracker" });
    	shareTypes.put("File", new String[] { "SFile" });
    	shareTypes.put("Link", new String[] { "Link" });
    	shareTypes.put("Location", new String[] { "Location", "Location$LocationTracker" });
    	shareTypes.put("Note", new String[] { "Note" });
    	final boolean[] selected = new boolean[shareTypes.size()];
    	int counter = 0;
    	for (Map.Entry<String, String[]> type : shareTypes.entrySet())
    	{
    		for (String className : type.getValue())
    			if (FilterTypes.contains(className))
    			{
    				selected[counter] = true;
    				break;
    			}
    		counter++;
    	}
    	
    	final String[] displayedShareTypes = shareTypes.keySet().toArray(new String[shareTypes.size()]);    	
		AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
		adb.setTitle("Filters");
		adb.setMultiChoiceItems(displayedShareTypes, selected, new DialogInterface.OnMultiChoiceClickListener(){
			public void onClick(DialogInterface dialog, int which,boolean _isChecked){
				selected[which] = _isChecked;
			}
        });
		
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<String> selectedTypes = new ArrayList<String>();
				for (int i = 0; i < selected.length; i++)
					if (selected[i])
					{
						String[] classNames = shareTypes.get(displayedShareTypes[i]);
						for (String className : classNames)
							selectedTypes.add(className);
					}
				if (FilterTypes == null)
	    			FilterTypes = new ArrayList<String>();
				// ArrayList.equals compares elements in order, so the same types listed in the
				// same order leave the current list untouched.
				if (!FilterTypes.equals(selectedTypes))
				{
					FilterTypes = new ArrayList<String>(selectedTypes);
			    	FilteredList = new ArrayList<SharesListViewItem>(GetFilteredItems(FilterTypes));
		        	RefreshListView();
		        	// The filter label shows only for a non-empty filter that does not contain
		        	// "None".
		        	if (FilterTypes.size() > 0 && !FilterTypes.contains("None"))
		        		filterLabel.setVisibility(View.VISIBLE);
		        	else
		        		filterLabel.setVisibility(View.GONE);
				}
			}
		});
		
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		adb.show();
    }
    
    /**
     * With no filter, this returns ItemList itself rather than a copy, so callers wrap the result
     * in a new ArrayList. Otherwise it keeps each row whose tag's AttachedItem is an instance of
     * any loaded class. A row is added once even if several classes match, and ItemList order is
     * kept. If none of the names load, the result is empty.
     */
    final ArrayList<SharesListViewItem> GetFilteredItems(ArrayList<String> _classStrings)
    {
    	if (_classStrings == null || _classStrings.size() == 0)
    		return ItemList;
    	
    	ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
    	for (String item : _classStrings)
			try {
				// Filter strings are class names inside the SyteRa package, and "$" marks
				// a nested class, e.g. "Event$EventTracker". Names that fail to load are dropped
				// silently.
				Class<?> classType = Class.forName("SyteRa." + item);
				if (classType != null)
					classes.add(classType);
			} catch (Exception e) {}
    	
    	ArrayList<SharesListViewItem> filteredList = new ArrayList<SharesListViewItem>();
    	for (SharesListViewItem item : ItemList)
    		for (Class<?> classType : classes)
    			if (classType.isInstance(item.getTag().AttachedItem))
    			{
    				filteredList.add(item);
    				break;
    			}
    	
    	return filteredList;
    }
    
    /**
     * History is compared with the tags of ItemList pair by pair using equals. The lists are
     * rebuilt only when their sizes differ or some pair is not equal. A rebuild sorts the shared
     * History in place, newest arrival first, adds two separate row objects per entry, then
     * reapplies any filter.
     */
    final void UpdateSharesListView(){
    	if (ItemList == null)
    		ItemList = new ArrayList<SharesListViewItem>();
    	if (FilteredList == null)
    		FilteredList = new ArrayList<SharesListViewItem>();
    	if (FilterTypes == null)
    		FilterTypes = new ArrayList<String>();

    	boolean listsEqual = false;
    	// Equal sizes set listsEqual before the element check. For example, 3 History entries
    	// against 2 rows leaves it false and forces a rebuild. An empty History with an empty
    	// ItemList counts as equal.
    	if (Config.Settings.History.size() == ItemList.size())
    		listsEqual = true;
    	if (Config.Settings.History.size() == ItemList.size())
    		for (int i = 0; i < Config.Settings.History.size(); i++){
    			if (!Config.Settings.History.get(i).equals(ItemList.get(i).getTag())){
    				listsEqual = false;
    				break;
    			}
    		}
    	if (!listsEqual){
    		ItemList.clear();
        	FilteredList.clear();
        	
        	if (Config.Settings != null && Config.Settings.History != null && !Config.Settings.History.isEmpty()){
    			// Newest arrivals first, under the lock Config's own changes of History take
    			synchronized (Config.Settings) {
    			Collections.sort(Config.Settings.History, new Comparator<SavedSHObject>() {
    			    public int compare(SavedSHObject   entity1, SavedSHObject   entity2) {
    			    	int ret = 0;
    			    	try{
    			    		// Multiplying by -1 reverses date order, so the later ArrivalTime
    			    		// comes first. If an entry's time cannot be read, the comparator
    			    		// returns 0.
    			    		ret = entity1.ArrivalTime.getDateObject().compareTo(entity2.ArrivalTime.getDateObject()) * -1;
    			    	}
    			    	catch(Exception e){}
    			    	return ret;
    			    }
    			});
    			}
				
    			for(int i=0;i<Config.Settings.History.size();i++){    		
					ItemList.add(new SharesListViewItem(Config.Settings.History.get(i)));    			
					FilteredList.add(new SharesListViewItem(Config.Settings.History.get(i)));   		
	            }
    		}
        	
            if (FilterTypes != null && FilterTypes.size() > 0)
            	FilteredList = new ArrayList<SharesListViewItem>(GetFilteredItems(FilterTypes));
    	}

        // listsEqual is passed to the task as Args[0]. The label is updated on every call, but the
        // adapter is replaced only after a rebuild.
        getActivity().runOnUiThread(new SmartThread(listsEqual){
			@Override
			public void execute(){
				if(ItemList.size()<=0){
					sharesLabel.setText("No Shared Content");
					sharesLabel.setVisibility(View.VISIBLE);
				}
				else 
					sharesLabel.setVisibility(View.GONE);
				if((Boolean)Args[0] != true)
					RefreshListView();	
			}
        });
     }
    
    final void RefreshListView(){
    	// The adapter gets a copy of the current FilteredList, which LoadData's thread clears and
    	// refills. Any later change needs another RefreshListView to show.
    	adapter = new ShareListAdapter(getActivity(), new ArrayList<SharesListViewItem>(FilteredList));
    	listView.setAdapter(adapter);	
    }
    
    /**
     * The "Loading" text appears only when there are no rows yet and the label is hidden, so an
     * existing "No Shared Content" message stays as it is. Because the thread locks on the
     * fragment, overlapping LoadData calls rebuild one at a time. Exceptions from the rebuild are
     * swallowed.
     */
    private void LoadData(){
		Thread t = null;
		if(ItemList != null && ItemList.size() <= 0 && sharesLabel.getVisibility() != View.VISIBLE){
			sharesLabel.setText("Loading Share History...");
			sharesLabel.setVisibility(View.VISIBLE);
		}
		if (filterLabel != null && FilterTypes != null)
		{
			if (FilterTypes.size() > 0 && !FilterTypes.contains("None"))
				filterLabel.setVisibility(View.VISIBLE);
			else
				filterLabel.setVisibility(View.GONE);
		}
		
		t = new Thread(new Runnable(){
			@Override
            public void run() {
				synchronized (MySharesActivity.this){
					try{
						UpdateSharesListView();
					}
					catch(Exception e){
					}	
				}
			}
		 });        
                                       
		t.start();
	}
    
    /**
     * Unknown message types are ignored.
     */
    public void SendMessage(String msgType, Object[] Args){
    	if(msgType.equals("RefreshHistoryListView")){
			try{
				LoadData();
			}
			catch(Exception e){}
		}
    	else if (msgType.equals("ResetFilteredList"))
    	{
    		// The cleared filter and the full row list show at the next RefreshListView.
    		// filterLabel is left as it is here.
    		if (ItemList != null)
    		{
	    		FilterTypes = new ArrayList<String>();
	    		FilteredList = new ArrayList<SharesListViewItem>(ItemList);
    		}
    	}
    	else if (msgType.equals("FilterButtonClicked"))
    		ShowFilterDialog();
    }
}
