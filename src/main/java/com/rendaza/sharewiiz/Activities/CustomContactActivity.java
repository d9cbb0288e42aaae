/*
 * A screen that creates, edits, shows read-only, or configures a single contact in four value
 * groups: Phone, Email, Address and IM. onCreate reads the contact, its list, the caller and a
 * Mode from Config's message queue, sets the title from the mode, and builds the GUI. Each group
 * is a checkbox, a spinner and an edit button, joined by the group name used both as view tag and
 * as map key. Spinner entries live in CustomSpinnerAdapter, with a trailing "Add..." entry and an
 * empty placeholder when a group has no values. Entry dialogs report back only through
 * Config.SendActivityMsg to SendMessage, which edits the adapters, and saving copies the checked
 * groups into the Contact before control returns to MainActivity or the calling activity.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Address;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.HelperTools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

/**
 * Registered with Config as an invokable activity, so messages sent to this class arrive in
 * SendMessage while it is open.
 */
public class CustomContactActivity extends SHEditorBase implements ISWActivity
{
	/**
	 * Keyed by "Phone", "Email", "Address" or "IM", like spinners, buttons and spinnerAdapters;
	 * listeners find a group's other views by passing their own view tag to these maps. onCreate
	 * and UpdateContactFields treat a null or empty map as "GUI not built yet".
	 */
	private HashMap<String,CheckBox> checkboxes;
	HashMap<String,IcsSpinner> spinners;
	HashMap<String,ImageButton> buttons;
	HashMap<String,CustomSpinnerAdapter> spinnerAdapters;
	private EditText nameTextBox;
	
	/**
	 * The contact being shown or edited; HandleIncomingMessages takes it from the incoming message
	 * or creates an empty one.
	 */
	Contact contact;

	/**
	 * The list handed back to MainActivity by onBackPressed and by the save action.
	 */
	private ContactList contactList;
	/**
	 * Needed for every exit path; HandleIncomingMessages treats its absence as an error and closes
	 * the activity.
	 */
	Class callingActivity;
	
	public static final String CONTACT_MODE = "com.rendaza.CustomContactActivity.ContactMode";

	/**
	 * Open makes the screen read-only, CreateContactCard sends the contact to callingActivity, and
	 * Create differs from Edit only in that saving appends the contact to contactList.
	 */
	public enum Mode {
		Create,
		CreateContactCard,
		Edit,
		Open
	}
	
	/**
	 * Items runs parallel to the ArrayAdapter's own string list. Each entry's key is the value, a
	 * String or an Address, and its value is the label type; the shown text is key.toString().
	 */
	class CustomSpinnerAdapter extends ArrayAdapter<String>
	{
		ArrayList<SimpleEntry<Object,String>> Items;
		private String Type;
		
		/**
		 * Iterates the LinkedHashMap in insertion order, so any "" placeholder and the trailing
		 * "Add..." keep the places UpdateContactFields gave them. For example, {"x": "Home",
		 * "Add...": ""} gives Items [(x, Home), (Add..., "")] and the strings ["x", "Add..."].
		 */
		public CustomSpinnerAdapter(CustomContactActivity context, String type, LinkedHashMap items)
		{
			super(context,android.R.layout.simple_spinner_dropdown_item,new ArrayList<String>());

			Type = type;

			ArrayList<String> strings = new ArrayList<String>();
			Items = new ArrayList<SimpleEntry<Object, String>>();
			
			Iterator it = items.entrySet().iterator();
			
			while(it.hasNext())
			{
				Entry e = (Entry) it.next();
				
				Items.add(new SimpleEntry<Object, String>(e.getKey(), (String)e.getValue()));
				strings.add(e.getKey().toString());				
			}
			
			this.clear();
			
			for (String item : strings)
				this.add(item);
			
			this.notifyDataSetChanged();
		}
		
		/**
		 * Reads from Items, not the base list, and returns null past its end instead of throwing;
		 * the drop-down code checks out-of-range positions itself.
		 */
		@Override
		public String getItem(int position)
		{
			if(position >= Items.size())
				return null;
			
			return Items.get(position).getKey().toString();
		}
		
		/**
		 * Returns the raw key, which for the Address group is an Address object rather than its
		 * text.
		 */
		public Object GetItemContent(int position)
		{
			return position >= Items.size() ? null : Items.get(position).getKey();
		}

		public String GetItemContentType(int position)
		{
			return position >= Items.size() ? null : Items.get(position).getValue();
		}

		/**
		 * Needs Items to be non-empty with "Add..." last; on an empty Items the insert index is -1
		 * and it throws. Example: [x, Add...] plus y gives [x, y, Add...], after which the string
		 * list is rebuilt from Items.
		 */
		public void AddItem(Object key, String value)
		{
			// New entries go in front of the trailing "Add..." entry
			Items.add(Items.size()-1, new SimpleEntry<Object,String>(key,value));
			
			ArrayList<String> strings = new ArrayList<String>();
			
			for (Entry<Object, String> entry : Items)
				strings.add(entry.getKey().toString());
			
			this.clear();
			
			for (String item : strings)
				this.add(item);
		}
		
		/**
		 * Matches on the key's string form and removes only the first match from both Items and
		 * the string list. Returns the index the item had, or -1 when nothing matched.
		 */
		public int RemoveItem(String key)
		{
			int position = -1;
			
			for(int i=0;i<Items.size();i++)
				if(Items.get(i).getKey().toString().equals(key))
				{
					Items.remove(i);
					
					this.remove(key);
					
					position = i;
					break;
				}

			return position;
		}
		
		/**
		 * Finds the first entry whose key string equals the old key's string, replaces it, and
		 * rebuilds the string list. Returns false on no match or on any exception; SendMessage
		 * then appends the new entry instead.
		 */
		public boolean ReplaceItem(SimpleEntry<Object,String> oldItem, SimpleEntry<Object,String> newItem)
		{
			try {
				for (int i = 0; i < Items.size(); i++)
					if (Items.get(i).getKey().toString().equals(oldItem.getKey().toString())) {
						Items.set(i, newItem);
						this.clear();

						for (SimpleEntry<Object, String> item : Items)
							if (item.getKey().toString().equals("Add..."))
								this.add("Add...");
							else
								this.add(item.getKey().toString());

						this.notifyDataSetChanged();
						return true;
					}
			} catch (Exception e) { }

			
			return false;
		}

		/**
		 * Reuses convertView when one is given. It tags the view with its Items entry, which the
		 * selection listener and the edit buttons read back through the selected view's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			
			try {
				if (view == null) {
					LayoutInflater inflater = getLayoutInflater();
					view = inflater.inflate(R.layout.spinner_item_custom, null);
				}
				
				view.setTag(Items.get(position));
				
				TextView textView = (TextView) view.findViewById(android.R.id.text1);
				textView.setText(this.getItem(position));
			}catch (Exception e) {}

			
			return view;
		}
		
		/**
		 * convertView is ignored and a fresh view is made each time, so the zero-height
		 * placeholder views built here are never passed back in for other rows.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			
			try {
				// A position past Items gets an invisible, zero-height view instead of an
				// exception.
				if(position > Items.size()-1)
				{
					Log.e("Weird Spinner Behavior", "New unexpected item at position " + position);
										
					TextView dummy = new TextView(CustomContactActivity.this);
					dummy.setHeight(0);
					dummy.setVisibility(View.GONE);
					
					return dummy;
				}
				else if(this.getCount() > 0 && position == 0 && this.getItem(position).trim().equals(""))
				{
						// Hide the empty placeholder entry in the drop-down list
						TextView dummy = new TextView(CustomContactActivity.this);
						dummy.setHeight(0);
						dummy.setVisibility(View.GONE);
						
						view = dummy;
				}
				else
				{
					view = super.getDropDownView(position, null, parent);
				}
				
				// Errors are logged, and the view is returned even when it is still null.
				parent.setVerticalScrollBarEnabled(false);
			}catch(Exception e)
			{
				Log.e("Spinner Exception", e.toString());
			}
			
			return view;
		}
	}

	/**
	 * Stays null until HandleIncomingMessages finds a message; from then on it defaults to Create.
	 */
	Mode mode = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.SetPageLayout(R.layout.custom_contact_page);
		this.SetTitleIcon(R.drawable.navigation_refresh);

		super.onCreate(savedInstanceState);
		
		// When Config does not permit this activity, it closes before registering or reading any
		// message.
		if (Config.IsAllowedActivityOpen(this.getClass()) == false) {
			Config.CloseActivity(this);
			AndroidTools.ShowToastMsg(this, "Unexpected Behavior: Closing Activity...", Toast.LENGTH_SHORT);

			return;
		}

		try {
			// Lets Config.SendActivityMsg reach SendMessage; onDestroy undoes this.
			Config.RegisterInvokableActivity(this);
			
			// Must run before the title and the GUI, since both read mode and contact.
			HandleIncomingMessages();
	
			// mode is non-null only when a message was read, and in that case contact has also
			// been set, so the Open branch can read its display name.
			if(mode != null)
			{
				if(mode == Mode.Create)
					ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "New Contact");
				else if(mode == Mode.Edit)
					ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Edit Contact");
				else if(mode == Mode.Open)
					ServiceProvider.SetActivityTitle(this, getSupportActionBar(), contact.getDisplayName());
				else if(mode == Mode.CreateContactCard)
				{
					getSupportActionBar().setIcon(R.drawable.navigation_check);
					ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Configure Contact Card");
				}
			}
			
			// Builds the GUI only once. InitializeGUI fills the fields itself; Open mode fills
			// them again and then locks the controls.
			if (checkboxes == null || checkboxes.size() <= 0)
			{
				InitializeGUI();
				
				if(mode == Mode.Open)
				{
					UpdateContactFields();
					DisableAllUserInputControls();
				}
			}
		} catch(Exception e) {
			// Any failure while starting up closes the activity.
			AndroidTools.ShowToastMsg(this, "Unexpected Error: Closing Activity...", Toast.LENGTH_SHORT);
			Config.CloseActivity(this);

			return;
		}
		
		try {
			// The menu resources chosen in onCreateOptionsMenu depend on mode, which is only known
			// now.
			supportInvalidateOptionsMenu();
		}catch (Exception e) {}
	}
	
	/**
	 * Read-only view for Open mode. The placeholder and "Add..." are removed so only real values
	 * stay. The spinners stay enabled so values can still be browsed, but their listener becomes a
	 * no-op so no entry dialog can open.
	 */
	private void DisableAllUserInputControls()
	{
		nameTextBox.setEnabled(false);
		
		for(CheckBox cb : checkboxes.values())
		{
			cb.setClickable(false);
			cb.setEnabled(false);
		}
		
		for(Entry<String, CustomSpinnerAdapter> entry : spinnerAdapters.entrySet())
		{
			entry.getValue().RemoveItem("");
			entry.getValue().RemoveItem("Add...");
			
			spinners.get(entry.getKey()).setEnabled(true);
			spinners.get(entry.getKey()).setAdapter(entry.getValue());
			
			spinners.get(entry.getKey()).setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(IcsAdapterView<?> parent, View view,
						int position, long id) { }

				@Override
				public void onNothingSelected(IcsAdapterView<?> parent) { }
				
			});
		}
		
		SetEditButtonsEnabled(false);
	}
	
	/**
	 * The early return keeps a contact or list that is already set. Each parameter is sorted by
	 * its runtime type, so if two share a type the later one wins; with no parameters the user
	 * sees a toast and the activity closes.
	 */
	private void HandleIncomingMessages()
	{
		if(contact != null || contactList != null)
			return;
		
		try {
			Object[] parameterObjects = Config.GetActivityMessage(CustomContactActivity.class);
	
			if (parameterObjects != null && parameterObjects.length > 0) {
				for (Object obj : parameterObjects) {
					if (obj instanceof Class)
						callingActivity = (Class) obj;
					else if (obj instanceof ContactList)
						contactList = (ContactList) obj;
					else if (obj instanceof Contact)
						contact = (Contact) obj;
					else if (obj instanceof Mode)
						mode = (Mode) obj;
				}
				
				// The throw lands in the catch below, which closes the activity.
				if (callingActivity == null)
					throw(new Exception("No calling activity specified."));
				
				if (mode == null)
					mode = Mode.Create;
				
				// The defaults are Create mode, an empty Contact, and a new list. The list holds that
				// contact except in Create mode, where the save adds it.
				if (contact == null)
					contact = new Contact();
				
				if (contactList == null)
				{
					contactList = new ContactList();
					if (mode != Mode.Create)
						contactList.Contacts.add(contact);
				}
			} else {
				AndroidTools.ShowToastMsg(this, "Oops, something went wrong!", Toast.LENGTH_LONG);
				Config.CloseActivity(this);
			}
		}catch (Exception e)
		{
			Config.CloseActivity(this);
		}
	}
	
	/**
	 * Gives each checkbox, spinner and button its group name as a tag so the shared listeners
	 * below can route by tag. Edit buttons start disabled; UpdateContactFields then enables the
	 * ones whose group has values.
	 */
	private void InitializeGUI()
	{
		nameTextBox = (EditText)findViewById(R.id.customcontact_name_text);
		
		spinnerAdapters = new HashMap<String, CustomSpinnerAdapter>();
		
		IcsSpinner spinner;
		
		spinner = (IcsSpinner)findViewById(R.id.customcontact_phone_spinner);
		spinner.setTag("Phone");
		

		spinner = (IcsSpinner)findViewById(R.id.customcontact_email_spinner);
		spinner.setTag("Email");
		
		spinner = (IcsSpinner)findViewById(R.id.customcontact_address_spinner);
		spinner.setTag("Address");
		
		spinner = (IcsSpinner)findViewById(R.id.customcontact_im_spinner);
		spinner.setTag("IM");
		
		// Looks up the same spinner views again, so each map key matches the tag set above.
		spinners = new HashMap<String,IcsSpinner>();
		spinners.put("Phone",(IcsSpinner)findViewById(R.id.customcontact_phone_spinner));
		spinners.put("Email",(IcsSpinner)findViewById(R.id.customcontact_email_spinner));
		spinners.put("Address",(IcsSpinner)findViewById(R.id.customcontact_address_spinner));
		spinners.put("IM",(IcsSpinner)findViewById(R.id.customcontact_im_spinner));
		
		
		ImageButton imgbtn;

		imgbtn = (ImageButton)findViewById(R.id.customcontact_phone_btn);
		imgbtn.setTag("Phone");
		imgbtn.setEnabled(false);
		
		imgbtn = (ImageButton)findViewById(R.id.customcontact_email_btn);
		imgbtn.setTag("Email");
		imgbtn.setEnabled(false);
		
		imgbtn = (ImageButton)findViewById(R.id.customcontact_address_btn);
		imgbtn.setTag("Address");
		imgbtn.setEnabled(false);
		
		imgbtn = (ImageButton)findViewById(R.id.customcontact_im_btn);
		imgbtn.setTag("IM");
		imgbtn.setEnabled(false);
		
		buttons = new HashMap<String, ImageButton>();
		buttons.put("Phone", (ImageButton)findViewById(R.id.customcontact_phone_btn));
		buttons.put("Email", (ImageButton)findViewById(R.id.customcontact_email_btn));
		buttons.put("Address", (ImageButton)findViewById(R.id.customcontact_address_btn));
		buttons.put("IM", (ImageButton)findViewById(R.id.customcontact_im_btn));
		
		CheckBox checkbox;
		
		checkbox = (CheckBox)findViewById(R.id.customcontact_phone_checkbox);
		checkbox.setTag("Phone");
		
		checkbox = (CheckBox)findViewById(R.id.customcontact_email_checkbox);
		checkbox.setTag("Email");
		
		checkbox = (CheckBox)findViewById(R.id.customcontact_address_checkbox);
		checkbox.setTag("Address");
		
		checkbox = (CheckBox)findViewById(R.id.customcontact_im_checkbox);
		checkbox.setTag("IM");
		
		checkboxes = new HashMap<String, CheckBox>();
		checkboxes.put("Phone", (CheckBox)findViewById(R.id.customcontact_phone_checkbox));
		checkboxes.put("Email", (CheckBox)findViewById(R.id.customcontact_email_checkbox));
		checkboxes.put("Address", (CheckBox)findViewById(R.id.customcontact_address_checkbox));
		checkboxes.put("IM", (CheckBox)findViewById(R.id.customcontact_im_checkbox));
		
		// The maps exist by now, so UpdateContactFields skips its own InitializeGUI call and does
		// not recurse.
		UpdateContactFields();

		// Every group starts checked. Unchecking disables the group's spinner and edit button, and
		// FillContactWithUserInput then leaves that group empty.
		for(CheckBox cb : checkboxes.values())
		{
			cb.setChecked(true);
			
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					try {
						spinners.get(buttonView.getTag()).setEnabled(isChecked);
						
						if(isChecked)
						{
							IcsSpinner spinner = spinners.get(buttonView.getTag());
							
							// The edit button comes back only if something is selected and it is
							// neither the trailing "Add..." nor the empty placeholder.
							if(spinner.getSelectedItemPosition() != -1 && spinner.getSelectedItemPosition() != spinner.getCount() - 1)
								if(spinnerAdapters.get(buttonView.getTag()).getItem(spinner.getSelectedItemPosition()).equals("") == false)
									SetEditButtonEnabled(buttons.get(buttonView.getTag()), true);
						}
						else
							SetEditButtonEnabled(buttons.get(buttonView.getTag()), false);
					}catch (Exception e) { }
				}
			});
		}
		
		// Selects the first entry without animation before the listener is attached.
		for(IcsSpinner sp : spinners.values())
		{
			sp.setSelection(0, false);

			sp.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(IcsAdapterView<?> parent, View view,
						int position, long id)
				{
					try {
						if(parent == null)
							return;
						else if(parent.getTag() == null)
							return;
						
						String spinnerType = parent.getTag().toString();
						
						// The selected view's tag is the Items entry set in getView; the blank
						// placeholder key stops here. For example, an empty group shows ["",
						// "Add..."], and selecting position 0 does nothing.
						if(HelperTools.IsNullOrWhiteSpace(((SimpleEntry<Object, String>)view.getTag()).getKey().toString()))
							return;
						
						// The last entry is "Add...", which opens the entry dialog
						if(position == spinnerAdapters.get(spinnerType).getCount()-1)
						{
							// "Add..." opens a blank dialog: a new Address, or an empty value and
							// label, which passes ShowGenericEntryDialog's early check. The edit
							// button stays off while the dialog is up.
							try {
								if(spinnerType.equals("Address"))
									ShowAddressEntryDialog("Enter " + spinnerType, new Address());
								else
									ShowGenericEntryDialog("Enter " + spinnerType, "",spinnerType, "");
	
								
								SetEditButtonEnabled(buttons.get(spinnerType),false);
							} catch (Exception e) {
								// On failure, selection goes back to the placeholder if the group
								// has one. SimpleEntry equality compares key and value, so the
								// ("", "") probe matches the placeholder whatever its generic
								// types.
								if (spinnerAdapters.get(spinnerType).Items.contains(new SimpleEntry<String, String>("", "")))
									spinners.get(spinnerType).setSelection(0, false);
							}
						}
						else
							SetEditButtonEnabled(buttons.get(spinnerType),true);
					} catch (Exception e) { }
				}

				@Override
				public void onNothingSelected(IcsAdapterView<?> parent)
				{
					try {
						String spinnerType = parent.getTag().toString();
						
						SetEditButtonEnabled(buttons.get(spinnerType), false);
					}catch (Exception e) {}
				}
			});
		}
		
		// The edit button opens the dialog filled with the selected entry, so a later OK replaces
		// that entry rather than adding a new one.
		for(ImageButton btn : buttons.values())
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try {
						if(v.getTag() == null)
							return;
		
						String spinnerType = v.getTag().toString();
						// Reads the Items entry that getView stored as the selected view's tag.
						SimpleEntry<Object, String> entry = (SimpleEntry<Object, String>) spinners.get(spinnerType).getSelectedView().getTag();
	
						if(v.getTag().toString().equals("Address"))
							ShowAddressEntryDialog("Enter " + spinnerType, (Address)entry.getKey());
						else
							ShowGenericEntryDialog("Enter " + spinnerType, entry.getKey().toString(), spinnerType, entry.getValue());
					}catch (Exception e) { }
				}
			});
		}
	}
		
	/**
	 * A disabled button is shown at 0.4 alpha as well as being made non-clickable.
	 */
	final void SetEditButtonEnabled(ImageButton button, boolean enabled)
	{
		button.setEnabled(enabled);
		button.setClickable(enabled);
		
		if(enabled)
			SetButtonAlphaValue(button, 1.0f);
		else
			SetButtonAlphaValue(button, 0.4f);
	}
	
	@SuppressLint("NewApi")
	private void SetButtonAlphaValue(ImageButton button, float alpha)
	{
		// Up to API level 10, View.setAlpha(float) is not available. There a 0.4 alpha is shown
		// with an AlphaAnimation whose fillAfter keeps the faded state. 1.0 clears that animation
		// and sets ImageView.setAlpha(int), which runs 0 to 255, to full. Math.round maps 1.0 to 1
		// and 0.4 to 0.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			if(Math.round(alpha) == 1)
			{
				button.clearAnimation();
				button.setAlpha(255);
			}
			else
			{
				AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.4f);
				fadeAnimation.setDuration(50);
				fadeAnimation.setFillAfter(true);
				button.startAnimation(fadeAnimation);
			}
		}
		else
			button.setAlpha(alpha);
	}
	
	/**
	 * Does nothing until InitializeGUI has filled the buttons map.
	 */
	private void SetEditButtonsEnabled(boolean enabled)
	{
		if(buttons == null || buttons.size() == 0)
			return;
		
		for(ImageButton btn : buttons.values())
			SetEditButtonEnabled(btn, enabled);
	}
	
	/**
	 * Blanks the name, then appends "Add..." to each adapter's display list (Items is not touched)
	 * and reattaches it; it does nothing to any adapter when spinnerAdapters is empty.
	 */
	private void ClearContactInformation()
	{
		nameTextBox.setText("");
		
		Iterator it = spinners.entrySet().iterator();
		
		while(it.hasNext())
		{
			Entry e = (Entry) it.next();
			
			if(spinnerAdapters.size() > 0)
			{
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adapter = spinnerAdapters.get((String)e.getKey());
				adapter.add("Add...");
				((IcsSpinner)e.getValue()).setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Queues the list, the caller and the mode for this class, the same parameters
	 * HandleIncomingMessages reads; the contact itself is not queued.
	 */
	private void ChooseContact()
	{
		Config.PostActivityMessage(CustomContactActivity.class, contactList);
		Config.PostActivityMessage(CustomContactActivity.class, callingActivity);
		Config.PostActivityMessage(CustomContactActivity.class, mode);

		// MainActivity is asked to close this activity and run SharePageActivity's
		// "OpenAndroidContactSelector", passing this class as the argument.
		Config.SendActivityMsg(MainActivity.class, "CloseAndInvoke", new Object[]{this, SharePageActivity.class, "OpenAndroidContactSelector", new Object[]{ CustomContactActivity.class }});
	}
	
	/**
	 * Rebuilds all four adapters from contact. Each group copies its entries into a LinkedHashMap,
	 * enables its button only if there is at least one, inserts a "" placeholder when empty, and
	 * ends with "Add...". For example, two emails give [e1, e2, Add...] with the button on, while
	 * no IMs give ["", Add...] with the button off.
	 */
	private void UpdateContactFields()
	{
		if(contact == null)
			contact = new Contact();
		
		if(checkboxes == null || checkboxes.size() <= 0)
			InitializeGUI();
		

		nameTextBox.setText(contact.getDisplayName());
		
		// Old adapters are dropped; each spinner gets a newly built one below.
		spinnerAdapters.clear();
		
		Iterator it;
		
		// Phone
		
		LinkedHashMap<Object, String> phoneKeys = new LinkedHashMap<Object, String>();
		// Keys are the values and map values are their labels, the same layout
		// CustomSpinnerAdapter stores in Items.
		it = contact.PhoneNumbers.entrySet().iterator();
		while(it.hasNext())
		{
			Entry e = (Entry)it.next();
			phoneKeys.put(e.getKey(), (String)e.getValue());
		}

		SetEditButtonEnabled(buttons.get("Phone"), phoneKeys.size() > 0);
		if(phoneKeys.size() == 0)
			phoneKeys.put("", "");
		phoneKeys.put("Add...", "");
		
		// Email

		LinkedHashMap<Object, String> emailKeys = new LinkedHashMap<Object, String>();
		it = contact.Emails.entrySet().iterator();
		while(it.hasNext())
		{
			Entry e = (Entry)it.next();
			emailKeys.put(e.getKey(), (String)e.getValue());
		}
		
		SetEditButtonEnabled(buttons.get("Email"), emailKeys.size() > 0);
		if(emailKeys.size() == 0)
			emailKeys.put("", "");
		emailKeys.put("Add...", "");

		// Address

		LinkedHashMap<Object, String> addressKeys = new LinkedHashMap<Object, String>();
		// Addresses are keyed by the Address object itself, with its Type as the label.
		for (Address address : contact.Addresses)
			addressKeys.put(address, address.Type);
		
		SetEditButtonEnabled(buttons.get("Address"), addressKeys.size() > 0);
		if(addressKeys.size() == 0)
			addressKeys.put("", "");
		addressKeys.put("Add...", "");

		// IM

		LinkedHashMap<Object, String> imKeys = new LinkedHashMap<Object, String>();
		it = contact.IMs.entrySet().iterator();
		while(it.hasNext())
		{
			Entry e = (Entry)it.next();
			imKeys.put(e.getKey(), (String)e.getValue());
		}
		
		SetEditButtonEnabled(buttons.get("IM"), imKeys.size() > 0);
		if(imKeys.size() == 0)
			imKeys.put("", "");
		imKeys.put("Add...", "");

		

		CustomSpinnerAdapter adapter;
		
		// Phone
		
		adapter = new CustomSpinnerAdapter(this, "Phone", phoneKeys);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_custom);
		spinners.get("Phone").setAdapter(adapter);
		spinnerAdapters.put("Phone", adapter);

		// Email
		
		adapter = new CustomSpinnerAdapter(this, "Email", emailKeys);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_custom);
		spinners.get("Email").setAdapter(adapter);
		spinnerAdapters.put("Email", adapter);
		
		// Address
		
		adapter = new CustomSpinnerAdapter(this, "Address", addressKeys);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_custom);
		spinners.get("Address").setAdapter(adapter);
		spinnerAdapters.put("Address", adapter);
		
		// IM
		
		adapter = new CustomSpinnerAdapter(this, "Address", imKeys);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_custom);
		spinners.get("IM").setAdapter(adapter);
		spinnerAdapters.put("IM", adapter);

		
		
		// Re-enables and checks every box, which undoes the disabling from
		// DisableAllUserInputControls.
		for(CheckBox cb : checkboxes.values())
		{
			cb.setEnabled(true);
			cb.setChecked(true);
		}
	}
	
	/**
	 * The dialog never changes the adapters itself. OK, Cancel and Delete each post a message to
	 * this class, and SendMessage applies it; OK sends the value type plus the old and new (value,
	 * label) entries.
	 */
	final void ShowGenericEntryDialog(String title, final String currentValue, final String valueType, final String currentInfoType)
	{
		// An existing value without a label is refused, so no dialog opens. A blank value with a
		// blank label is how the "Add..." path calls it.
		if(!HelperTools.IsNullOrWhiteSpace(currentValue) && HelperTools.IsNullOrWhiteSpace(currentInfoType))
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title);
		builder.setCancelable(false);
		
		View view = getLayoutInflater().inflate(R.layout.generic_entry_dialog_view, null);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog dlg = (AlertDialog) dialog;
				
				String value = ((EditText)dlg.findViewById(R.id.entry_dialog_value)).getText().toString();
				String valueInfo = ((IcsSpinner)dlg.findViewById(R.id.entry_dialog_value_info_spinner)).getSelectedItem().toString();
				
				if(!HelperTools.IsNullOrWhiteSpace(value) && !HelperTools.IsNullOrWhiteSpace(valueInfo))
				{
					SimpleEntry<Object,String> oldItem = new SimpleEntry<Object,String>(currentValue, currentInfoType);
					SimpleEntry<Object,String> newItem = new SimpleEntry<Object,String>(value, valueInfo);

					dialog.dismiss();
					Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog OK", new Object[]{valueType, oldItem, newItem });
				}
				else
				{
					AndroidTools.ShowToastMsg(CustomContactActivity.this, "Invalid entry.", Toast.LENGTH_SHORT);

					Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog Cancel", new Object[]{valueType});
				}		
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();

				Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog Cancel", new Object[]{valueType});
			}
		});
		
		// Delete appears only when an existing entry with both a value and a label is being
		// edited.
		if(!HelperTools.IsNullOrWhiteSpace(currentValue) && !HelperTools.IsNullOrWhiteSpace(currentInfoType))
		{
			builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SimpleEntry<Object,String> item = new SimpleEntry<Object,String>(currentValue, currentInfoType);
					
					dialog.dismiss();
					Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog Delete", new Object[]{valueType, item });
				}
			});
		}
		
		EditText editText = (EditText)view.findViewById(R.id.entry_dialog_value);
		editText.setHint(valueType);
		editText.setText(currentValue);
		
		IcsSpinner spinner = (IcsSpinner)view.findViewById(R.id.entry_dialog_value_info_spinner);
		
		ArrayAdapter<CharSequence> adapter;
		
		// Phone uses the extended label list, IM the instant-contact list, and every other type
		// the plain list.
		int arrayID = valueType.equals("Phone")?R.array.contact_type_extended_array:(valueType.equals("IM")?R.array.contact_instant_contact_type_array:R.array.contact_type_array);
		adapter = ArrayAdapter.createFromResource(this, arrayID, R.layout.spinner_item_custom);
		
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_custom);
		
		spinner.setAdapter(adapter);
		
		String[] arrayItems = getResources().getStringArray(arrayID);
		
		// Normalizes the label's capitalization before matching, e.g. "MOBILE" becomes "Mobile".
		// Labels of zero or one character skip matching and keep the spinner's first entry; a
		// label that matches nothing selects the last one.
		String currentString = currentInfoType.toLowerCase();
		
		boolean selectionMade = false;
		if(currentString.length() > 1)
		{
			// Match the label capitalized, falling back to the last label
			currentString = currentString.substring(0, 1).toUpperCase() + currentString.substring(1);
			for(int i=0;i<arrayItems.length;i++)
				if(arrayItems[i].equals(currentString))
				{
					spinner.setSelection(i, true);
					selectionMade = true;
					break;
				}

			if(!selectionMade)
				spinner.setSelection(arrayItems.length - 1);
		}

		SetSpinnerToDialogStyle(spinner, arrayItems);
		
		builder.setView(view);
		
		builder.show();
	}
	
	/**
	 * Mirrors the generic dialog but for an Address. OK builds a new Address from the fields and
	 * sends it only if isValid(); the old entry pairs currentValue with its Type.
	 */
	final void ShowAddressEntryDialog(String title, final Address currentValue)
	{
		if(currentValue == null)
			return;
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(title);
		builder.setCancelable(false);
		
		View view = getLayoutInflater().inflate(R.layout.address_entry_dialog_view, null);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog dlg = (AlertDialog) dialog;
				
				Address address = new Address();
				address.StreetAddress = ((EditText)dlg.findViewById(R.id.address_entry_address)).getText().toString();
				address.City = ((EditText)dlg.findViewById(R.id.address_entry_city)).getText().toString();
				address.State = ((EditText)dlg.findViewById(R.id.address_entry_state)).getText().toString();
				address.ZipCode = ((EditText)dlg.findViewById(R.id.address_entry_zip)).getText().toString();
				address.Country = ((EditText)dlg.findViewById(R.id.address_entry_country)).getText().toString();
				
				String infoType = ((IcsSpinner)dlg.findViewById(R.id.entry_dialog_address_info_spinner)).getSelectedItem().toString();
				address.Type = infoType;
				
				if(address.isValid())
				{
					SimpleEntry<Object,String> oldItem = new SimpleEntry<Object,String>(currentValue, currentValue.Type);
					SimpleEntry<Object,String> newItem = new SimpleEntry<Object,String>(address, infoType);

					dialog.dismiss();
					Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog OK", new Object[]{"Address", oldItem, newItem });
				}
				else
				{
					AndroidTools.ShowToastMsg(CustomContactActivity.this, "Invalid entry.", Toast.LENGTH_SHORT);

					Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog Cancel", new Object[]{"Address"});
				}
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
				Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog Cancel", new Object[]{"Address"});
			}
		});
		
		// A blank Address from "Add..." is presumably not valid, so only existing addresses offer
		// Delete.
		if(currentValue.isValid())
		{
			builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SimpleEntry<Object,String> item = new SimpleEntry<Object,String>(currentValue, currentValue.Type);
					
					dialog.dismiss();
					
					Config.SendActivityMsg(CustomContactActivity.class, "Entry Dialog Delete", new Object[]{"Address", item });
				}
			});
		}

		((EditText)view.findViewById(R.id.address_entry_address)).setText(currentValue.StreetAddress);
		((EditText)view.findViewById(R.id.address_entry_city)).setText(currentValue.City);
		((EditText)view.findViewById(R.id.address_entry_state)).setText(currentValue.State);
		((EditText)view.findViewById(R.id.address_entry_zip)).setText(currentValue.ZipCode);
		((EditText)view.findViewById(R.id.address_entry_country)).setText(currentValue.Country);
		
		IcsSpinner spinner = (IcsSpinner)view.findViewById(R.id.entry_dialog_address_info_spinner);
		
		ArrayAdapter<CharSequence> adapter;
		
		adapter = ArrayAdapter.createFromResource(this, R.array.contact_type_array, R.layout.spinner_item_custom);
		
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_custom);
		
		spinner.setAdapter(adapter);
		
		 String currentType = currentValue.Type;
		 String[] arrayItems = getResources().getStringArray(R.array.contact_type_array);
		
		boolean selectionMade = false;
		// Same capitalization rule as the generic dialog: no match falls back to the last label.
		if(currentType.length() > 1)
		{
			currentType = currentType.toLowerCase();
			currentType = currentType.substring(0, 1).toUpperCase() + currentType.substring(1);
			for(int i=0;i<arrayItems.length;i++)
				if(arrayItems[i].equals(currentType))
				{
					spinner.setSelection(i, true);
					selectionMade = true;
					break;
				}
			
			if(!selectionMade)
				spinner.setSelection(arrayItems.length - 1);
		}
		
		SetSpinnerToDialogStyle(spinner, arrayItems);
		

		builder.setView(view);
		
		builder.show();
	}
	
	/**
	 * Replaces the spinner's own drop-down with a "Select Label" list dialog built from the same
	 * array, so the index picked in the dialog is also the spinner index.
	 */
	private void SetSpinnerToDialogStyle(final IcsSpinner spinner, String[] arrayItems)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Select Label");
		
		builder.setItems(arrayItems, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int position) {
				spinner.setSelection(position);
			}
		});

		final AlertDialog dialog = builder.create();
		
		// The touch listener returns true, consuming the touch so the spinner's own popup does not
		// open.
		spinner.setClickable(false);
		
		// Touching the spinner shows the label list dialog instead
		spinner.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				dialog.show();
				
				return true;
			}
		});
	}
	
	/**
	 * Open gets the stats menu and CreateContactCard gets the card menu. Every other mode gets the
	 * editor menu, where import shows only while MainActivity is running and SharePageActivity is
	 * not.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		if(mode != null && mode == Mode.Open)
		{
			inflater.inflate(R.menu.contact_stats_menu, menu);
		}
		else if(mode != null && mode == Mode.CreateContactCard)
		{
			inflater.inflate(R.menu.custom_contact_menu_card, menu);
		}
		else
		{
			inflater.inflate(R.menu.custom_contact_menu, menu);
			
			if(!Config.CheckInvokableActivityRunning(MainActivity.class) ||
					Config.CheckInvokableActivityRunning(SharePageActivity.class))
				menu.findItem(R.id.custom_contact_menu_import).setVisible(false);
		}
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		try {
			// Edit mode also hides and disables import.
			if(mode != null && mode == Mode.Edit)
			{
				MenuItem importItem = menu.findItem(R.id.custom_contact_menu_import);

				if(importItem != null)
				{
					importItem.setVisible(false);
					importItem.setEnabled(false);
				}
			}
		}catch (Exception e)
		{

		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Actions return true unless the default branch hands the item to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch(item.getItemId())
		{
			case R.id.custom_contact_menu_create:
				try {
					// The item is disabled while saving to block repeat taps, and re-enabled when
					// the name is blank or an exception occurs.
					item.setEnabled(false);

					if(HelperTools.IsNullOrWhiteSpace(nameTextBox.getText().toString()))
					{
						AndroidTools.ShowToastMsg(this, "Please enter a name.", Toast.LENGTH_SHORT);
						item.setEnabled(true);
						
						break;
					}
					
					// Only Create and Edit copy the inputs into contact, and only Create appends
					// it to the list. In Edit, contact is presumably already in the list, since
					// HandleIncomingMessages adds it there.
					if(mode == Mode.Create || mode == Mode.Edit)
					{
						FillContactWithUserInput();
						
						if(mode == Mode.Create)
							contactList.Contacts.add(contact);
					}

					// When both MainActivity and SharePageActivity are running, MainActivity
					// closes this activity and reopens the custom editor with the caller, list and
					// contact. Otherwise onBackPressed sends the list back.
					if(Config.CheckInvokableActivityRunning(MainActivity.class) &&
							Config.CheckInvokableActivityRunning(SharePageActivity.class))
						Config.SendActivityMsg(MainActivity.class, "CloseAndInvoke", new Object[]{this, MainActivity.class, "OpenCustomEditor", new Object[]{callingActivity, contactList, contact }});
					else
						onBackPressed();
				}catch (Exception e)
				{
					item.setEnabled(true);
				}
				
				break;
			
			case R.id.custom_contact_menu_import:
				try {
					// Same availability test that hides the import item in onCreateOptionsMenu.
					if(!Config.CheckInvokableActivityRunning(MainActivity.class) ||
							Config.CheckInvokableActivityRunning(SharePageActivity.class))
					{
						AndroidTools.ShowToastMsg(this, "Import contact not available", Toast.LENGTH_SHORT);
						return true;
					}
					
					item.setEnabled(false);

					// Edit mode refuses import and hides the item.
					if(mode != null && mode == Mode.Edit)
					{
						item.setVisible(false);
						item.setEnabled(false);
						
						AndroidTools.ShowToastMsg(this, "Import is not available in edit mode.", Toast.LENGTH_LONG);
	
						return true;
					}
					
					ChooseContact();
				}catch (Exception e)
				{
					item.setEnabled(true);
				}
				break;
				
			case R.id.contact_stats_menu_cancel:
				// Closes without sending anything back, so the caller gets no result.
				Config.CloseActivity(this);

				break;
				
			case R.id.contact_stats_menu_create:
				try {
					item.setEnabled(false);
					// The copy and the send happen on a new thread, while the activity is closed
					// right away on this one.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							if (mode == Mode.CreateContactCard)
							{
								FillContactWithUserInput();
								Config.SendActivityMsg(callingActivity, "CreateContactCard", new Object[]{contact});
							}
						}
					}).start();
					item.setEnabled(true);
					
					Config.CloseActivity(this);
				}catch (Exception e) { }

				break;
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onDestroy()
	{
		// Undoes the registration made in onCreate.
		Config.UnregisterInvokableActivity(this);
		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Apart from card mode, the list goes back to MainActivity without the contact. In Create
		// mode a contact not yet saved is not in that list.
		if(mode != Mode.CreateContactCard)
			Config.SendActivityMsg(MainActivity.class, "OpenCustomEditor", new Object[]{callingActivity, contactList});

		Config.CloseActivity(this);
	}

	/**
	 * Handles the three dialog messages and "KillActivity". Each looks up the group's adapter and
	 * spinner by the type string sent as the first parameter, and errors are ignored.
	 */
	@Override
	public void SendMessage(String msg, Object[] parameterObjects)
	{
		if(msg.equals("KillActivity"))
			Config.CloseActivity(this);
		else if(msg.equals("Entry Dialog OK"))
		{
			try {
				String fieldType = parameterObjects[0].toString();
	
				CustomSpinnerAdapter adapter = spinnerAdapters.get(fieldType);
	
				SimpleEntry<Object, String> oldItem = (SimpleEntry<Object, String>) parameterObjects[1];
				SimpleEntry<Object, String> newItem = (SimpleEntry<Object, String>) parameterObjects[2];
	
				// The placeholder is removed first, so a group that was empty ends up holding only
				// the new value and "Add...".
				if (adapter.Items.contains(new SimpleEntry<String, String>("", "")))
					adapter.RemoveItem("");
	
				// Replacing in place keeps the entry's position; otherwise the entry goes in just
				// before "Add...". For example, ["", Add...] becomes [Add...] and then [x,
				// Add...].
				if (!adapter.ReplaceItem(oldItem, newItem))
					adapter.AddItem(newItem.getKey(), newItem.getValue());
	
				spinners.get(fieldType).setAdapter(adapter);
				// Always selects the entry just before "Add...", which is the newly added one;
				// after an in-place replace it is simply the last real entry.
				spinners.get(fieldType).setSelection(adapter.Items.size()-2, false);
			} catch (Exception e) { }
		}
		else if(msg.equals("Entry Dialog Cancel"))
		{
			try {
				String fieldType = parameterObjects[0].toString();

				// If "Add..." is still selected after a cancel, selection returns to the first
				// entry so it does not stay on "Add...".
				if(spinners.get(fieldType).getSelectedItemPosition() == spinnerAdapters.get(fieldType).getCount() - 1)
					spinners.get(fieldType).setSelection(0);
			} catch (Exception e) { }
		}
		else if(msg.equals("Entry Dialog Delete"))
		{
			try {
				String fieldType = parameterObjects[0].toString();
	
				CustomSpinnerAdapter adapter = spinnerAdapters.get(fieldType);
	
				// Removal is by the key's string form; -1 means nothing matched and the spinner is
				// left as it is.
				int position = adapter.RemoveItem(((SimpleEntry<Object, String>) parameterObjects[1]).getKey().toString());
	
				if (position != -1) {
					spinners.get(fieldType).setAdapter(adapter);
					
					// Selects the entry before the removed one, or the first entry when the first
					// was removed.
					if (position > 0)
						spinners.get(fieldType).setSelection(position - 1, false);
					else
						spinners.get(fieldType).setSelection(0, false);
				}
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Copies the screen into contact: the name becomes the display name and the first and last
	 * names are blanked. Each group is cleared, then refilled only if its box is checked.
	 */
	final void FillContactWithUserInput()
	{
		if(contact == null)
			contact = new Contact();

		contact.FirstName = "";
		contact.LastName = "";
		contact.setDisplayName(nameTextBox.getText().toString());
		
		Iterator it;

		// Drop the trailing "Add..." entry from every adapter
		for(CustomSpinnerAdapter adapter : spinnerAdapters.values())
			adapter.Items.remove(adapter.Items.size()-1);
		
		// Each call removes the last entry of every adapter's Items, so "Add..." must be last when
		// it is called.
		contact.PhoneNumbers.clear();
		if(checkboxes.get("Phone").isChecked())
		{
			it = spinnerAdapters.get("Phone").Items.iterator();
			while(it.hasNext())
			{
				SimpleEntry<Object,String> entry = (SimpleEntry<Object, String>) it.next();
	
				// Keys are trimmed, and blank ones such as the "" placeholder are skipped.
				String key = entry.getKey().toString().trim();
				
				if(!HelperTools.IsNullOrWhiteSpace(key))
					contact.PhoneNumbers.put(key, entry.getValue());
			}
		}
		
		contact.Emails.clear();
		if(checkboxes.get("Email").isChecked())
		{
			it = spinnerAdapters.get("Email").Items.iterator();
			while(it.hasNext())
			{
				SimpleEntry<Object,String> entry = (SimpleEntry<Object, String>) it.next();
				
				String key = entry.getKey().toString().trim();
				
				if(!HelperTools.IsNullOrWhiteSpace(key))
					contact.Emails.put(key, entry.getValue());
			}
		}
		
		contact.Addresses.clear();
		if(checkboxes.get("Address").isChecked())
		{
			it = spinnerAdapters.get("Address").Items.iterator();
			while(it.hasNext())
			{
				SimpleEntry<Object,String> entry = (SimpleEntry<Object, String>) it.next();
				
				// Only valid Address keys are kept; the "" placeholder is a String and fails the
				// type check.
				if(entry.getKey() instanceof Address)
					if(((Address)entry.getKey()).isValid())
						contact.Addresses.add((Address) entry.getKey());
			}
		}
		
		contact.IMs.clear();
		if(checkboxes.get("IM").isChecked())
		{
			it = spinnerAdapters.get("IM").Items.iterator();
			while(it.hasNext())
			{
				SimpleEntry<Object,String> entry = (SimpleEntry<Object, String>) it.next();
				
				String key = entry.getKey().toString().trim();
				
				if(!HelperTools.IsNullOrWhiteSpace(key))
					contact.IMs.put(key, entry.getValue());
			}
		}
	}
}
