/*
 * Builds the list of contacts to share and hands it back to the main screen. onCreate reads any
 * message posted for this class through Config, taking a ContactList and/or a single Contact from
 * it, and registers the page so other code can reach it through SendMessage. The list view shows a
 * copy of contactList.Contacts, so each change is followed by RefreshListView. Editing, adding a
 * custom contact and saving all send contactList to MainActivity by message on a background thread
 * and then close this page; importing from the phone posts the list first so it can be read back
 * later.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;
import SyteRa.ContactList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.ContactsListAdapter;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

import java.util.ArrayList;

public class ContactsActivity extends SHEditorBase implements ISWActivity {
    /**
     * The working list; every button, the options dialog and the save action read and change this
     * one object.
     */
    ContactList contactList;
	private Button customContactButton;
	private Button selectContactButton;
	private ListView contactListView;
	private TextView noContactLabel;
	private ContactsListAdapter adapter;
	
	// ========================== METHODS ===================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SetPageLayout(R.layout.contacspage_layout);
		SetTitleIcon(R.drawable.ic_actionbar_contacts);
		super.onCreate(savedInstanceState);
		
		// If Config does not allow this activity to open, it closes at once and skips all setup.
		if(!Config.IsAllowedActivityOpen(this.getClass())) {
			Config.CloseActivity(this);
			AndroidTools.ShowToastMsg(this, "Unexpected Behavior: Closing Activity...",
					Toast.LENGTH_SHORT);
			return;
		}
		
		try {
			// Registering lets other code deliver messages to SendMessage; onDestroy undoes it.
			Config.RegisterInvokableActivity(this);
			ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(),
					"Contact");

			Object[] msg = Config.GetActivityMessage(ContactsActivity.class);
			if (msg != null && msg.length > 0) {
				Contact receivedSingleContact = null;
				
				// The loop keeps the last ContactList and the last Contact found. For example, a
				// message holding a list of two contacts plus a Contact not already in it ends
				// with a list of three.
				for(Object o : msg) {
					if (o instanceof ContactList)
						contactList = (ContactList) o;

					else if (o instanceof Contact)
						receivedSingleContact = (Contact) o;
				}

				if (contactList == null)
					contactList = new ContactList();

				// The single contact is added only when contains finds no equal entry, so one that
				// is already present is not added twice.
				if (receivedSingleContact != null
						&& !contactList.Contacts.contains(receivedSingleContact))
					contactList.Contacts.add(receivedSingleContact);
			}
			
			// With no message, or one holding neither type, the page starts with an empty list.
			if(contactList == null)
				contactList = new ContactList();
			
			InitializeGUI();

		} catch (Exception e) {
			AndroidTools.ShowToastMsg(this, "Unexpected Error: Closing Activity...",
					Toast.LENGTH_SHORT);
			Config.CloseActivity(this);
		}
	}

	private void InitializeGUI() {
		// Initialize empty view
		noContactLabel = (TextView) findViewById(R.id.contactsPageNoContactLabel);
		if (contactList.Contacts.size() > 0)
			noContactLabel.setVisibility(View.GONE);
		else
			noContactLabel.setVisibility(View.VISIBLE);
		
		// Initialize ListView
		adapter = new ContactsListAdapter(ContactsActivity.class, this, new ArrayList<Contact>(
				contactList.Contacts));
		// The adapter gets a copy of Contacts, so later list changes only show after
		// RefreshListView builds a new adapter.
		contactListView = (ListView) findViewById(R.id.contactListView);
		contactListView.setAdapter(adapter);

		// Initialize select contact button
		selectContactButton = (Button) findViewById(R.id.contactsPageContactSelectButton);
		selectContactButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Import is offered only while both MainActivity and SharePageActivity are
				// registered as running. The list is posted under this class's key, which is the
				// key onCreate reads back, so the current contacts survive the trip through the
				// contact selector.
				if(Config.CheckInvokableActivityRunning(MainActivity.class) &&
				   Config.CheckInvokableActivityRunning(SharePageActivity.class)) {
					Config.PostActivityMessage(ContactsActivity.class, contactList);
					Config.SendActivityMsg(SharePageActivity.class, "CloseAndInvoke",
							new Object[] { ContactsActivity.this, SharePageActivity.class, "OpenAndroidContactSelector",
										   new Object[] {ContactsActivity.class} });
				} else
					AndroidTools.ShowToastMsg(ContactsActivity.this,
							"Import contact is not available",
							Toast.LENGTH_SHORT);
			}
		});

		// Same condition as the click handler, so the button is hidden whenever import would be
		// refused.
		if(!Config.CheckInvokableActivityRunning(MainActivity.class) ||
		   !Config.CheckInvokableActivityRunning(SharePageActivity.class))
			selectContactButton.setVisibility(View.GONE);

		// Initialize custom contact button
		customContactButton = (Button) findViewById(R.id.contactsPageCustomcontactButton);
		customContactButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The message is sent on a new thread and any failure is ignored; this page closes
				// at once without waiting for the editor to open.
				new Thread(new Runnable() {
					public void run() {
						try {
							Config.SendActivityMsg(MainActivity.class, "ShowCustomContactEditor",
									new Object[] { ContactsActivity.class,
											CustomContactActivity.Mode.Create,
											contactList });
						} catch (Exception ce) {
						}
					}
				}).start();
				Config.CloseActivity(ContactsActivity.this);
			}
		});
	}
	
	/**
	 * Rebuilds the adapter from a fresh copy and updates the empty label, keeping list positions
	 * in step with contactList.Contacts.
	 */
	final void RefreshListView() {
		adapter = new ContactsListAdapter(ContactsActivity.class, this, new ArrayList<Contact>(
				contactList.Contacts));
		contactListView.setAdapter(adapter);
		
		if (contactList.Contacts.size() > 0)
			noContactLabel.setVisibility(View.GONE);
		else
			noContactLabel.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering stops further messages to SendMessage once the page is gone.
		contactList = null;
		Config.UnregisterInvokableActivity(ContactsActivity.this);
		super.onDestroy();
	}

	// ===============================================================
	// Custom Methods
	// ===============================================================
	

	private void ShowListViewOptionsDialog(final int itemPosition) {
		final CharSequence[] items = { "Edit", "Delete" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Options");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				
				// Item 0 is Edit and item 1 is Delete, in the order of items; itemPosition indexes
				// contactList.Contacts, which matches the adapter's order because the adapter is
				// rebuilt after every change.
				if (item == 0) {
					new Thread(new Runnable() {
						public void run() {
							try {
								Config.SendActivityMsg(
										MainActivity.class,
										"ShowCustomContactEditor",
										new Object[] { ContactsActivity.class,
												CustomContactActivity.Mode.Edit,
												contactList,
												contactList.Contacts.get(itemPosition)});
							} catch (Exception ce) {
							}

						}
					}).start();
					Config.CloseActivity(ContactsActivity.this);
					
				} else if (item == 1) {
					contactList.Contacts.remove(itemPosition);
					RefreshListView();
				}
			}
		});
		builder.show();
	}

	@Override
	public void SendMessage(String msgKey, Object[] args) {
		if (msgKey.equals("OnItemLongClick")) {
			try {
				// args[0] must be the clicked position as an Integer; a wrong type or a bad index
				// is swallowed.
				ShowListViewOptionsDialog((Integer)args[0]);
			} catch (Exception e) { 
			}
		} else if(msgKey.equals("KillActivity")) {
			// Closing is posted to the UI thread, so this message can be sent from any thread.
			ContactsActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Config.CloseActivity(ContactsActivity.this);
				}
			});
		}
	}

	// ===============================================================
	// Menu Implementation
	// ===============================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.contacts_page_action_bar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_contactsPage_importMyContact:
			if (Config.Settings.MeButtonContactCard != null
					&& Config.Settings.MeButtonContactCard.CheckVerify()) {
				
				// Each selection adds another entry; unlike onCreate there is no contains check
				// here.
				contactList.Contacts.add(new Contact(Config.Settings.MeButtonContactCard));
				RefreshListView();
					
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle("Import My Contact Card");
				builder.setMessage("Configure your personal contact card in the app settings to be able to quickly share your contact information.");
				builder.setCancelable(true);
				builder.setNeutralButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				builder.show();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onSaveClicked(MenuItem item) {
		// Disabling the item blocks repeated taps while saving; it is turned back on only when
		// verification or setup fails, since a successful save closes the page.
		item.setEnabled(false);
		try {
			if (!contactList.CheckVerify()) {
				// An empty list gets its own message, "No contacts entered.", and any other failed
				// check gets "Invalid entry.".
				AndroidTools.ShowToastMsg(
						this,
						contactList.Contacts.size() == 0 ? "No contacts entered." : "Invalid entry.",
						Toast.LENGTH_SHORT);
				item.setEnabled(true);

			} else {
				new Thread(new Runnable() {
					public void run() {
						try {	
							Config.SendActivityMsg(MainActivity.class, "OnShareOpen",
									new Object[] { contactList, ContactsActivity.class });
						} catch (Exception e) {
						}
						// Runs after the send attempt even if it threw, so the page closes either
						// way.
						Config.CloseActivity(ContactsActivity.this);
					}
				}).start();
			}
		} catch (Exception e) {
			item.setEnabled(true);
		}
	}

	@Override
	protected void onCancelClicked(MenuItem item) {
		item.setEnabled(false);
		try {
			Config.CloseActivity(ContactsActivity.this);
		} catch (Exception e) {
			item.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Closes through Config without calling super.onBackPressed.
		Config.CloseActivity(ContactsActivity.this);
	}
}
