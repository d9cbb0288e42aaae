/*
 * Runs account setup as three fragment pages in a swipeable pager, kept in step with three action
 * bar tabs so that a swipe selects the tab and a tab selection moves the pager. Other components
 * drive it through SendMessage, which runs named commands on the UI thread: switch tab, offer a
 * guest account, or open the contact picker. A picked contact is resolved on a background thread
 * and sent to the register page as a message. Guest account creation makes its network call on a
 * background thread, then returns to the UI thread to hand off to the register page.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;
import SyteRa.HelperTools;
import SyteRa.ShareWiizClient;
import SyteRa.SmartThread;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rendaza.sharewiiz.CustomViewPager;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools.AppEventType;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;
import com.rendaza.sharewiiz.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Account setup: tabs 0 StartUpActivity, 1 LoginActivity, 2 RegisterActivity. The login and
 * register pages finish this activity with result 3156 once the device is registered; back
 * cancels.
 */
public class SetupWizard extends SherlockFragmentActivity implements ISWActivity
{
	/**
	 * Static, so every instance shares it; each onCreate resets it to false.
	 */
	public static boolean SetupSuccessful = false;
	/**
	 * Lets onActivityResult tell the contact picker's result apart from any other result.
	 */
	private static final int PICK_CONTACT_REQUEST = 1102;

	CustomViewPager pager;
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SetupSuccessful = false;
		setContentView(R.layout.setup_wizard);
		Config.RegisterInvokableActivity(this);

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ServiceProvider.SetActivityTitle(this, actionBar, getString(R.string.setup_wizard_title));
		pager = (CustomViewPager) findViewById(R.id.setup_wizard_viewpager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			public void onPageSelected(int position)
			{
				// Selecting the tab also runs onTabSelected, so swipes post the same login and
				// register stats as tab taps.
				actionBar.setSelectedNavigationItem(position);
			}
		});
		pager.setAdapter(new ViewPagerAdapter(this, getSupportFragmentManager(), ViewPagerAdapter.Type.SetupWizard));
		pager.setPagingEnabled(true);
		// All three pages stay attached: they look their views up through this activity.
		pager.setOffscreenPageLimit(2);

		// One listener serves all three tabs and goes by position: 1 posts the login event, 2 the
		// register event, and 0 posts nothing.
		TabListener listener = new TabListener()
		{
			public void onTabSelected(Tab tab, FragmentTransaction ft)
			{
				pager.setCurrentItem(tab.getPosition());
				if (tab.getPosition() == 1)
					Config.TryPostStats(SetupWizard.this, AppEventType.OnLoginPage, false);
				else if (tab.getPosition() == 2)
					Config.TryPostStats(SetupWizard.this, AppEventType.OnRegisterPage, false);
			}

			public void onTabUnselected(Tab tab, FragmentTransaction ft)
			{
			}

			public void onTabReselected(Tab tab, FragmentTransaction ft)
			{
			}
		};
		// Tabs are added in page order, so a tab's position equals its page index; reordering one
		// without the other breaks both the sync and the stats.
		actionBar.addTab(actionBar.newTab().setText(R.string.setup_wizard_tab_welcome).setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText(R.string.setup_wizard_tab_login).setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText(R.string.setup_wizard_tab_register).setTabListener(listener));
	}

	@Override
	public void onDestroy()
	{
		// Undoes the registration made in onCreate, before the base class tears down.
		Config.UnregisterInvokableActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The caller gets RESULT_CANCELED, and the activity is closed through Config instead of
		// the default back handling.
		setResult(RESULT_CANCELED);
		Config.CloseActivity(this);
	}

	@Override
	public void SendMessage(String message, Object[] args)
	{
		// SendMessage may be called off the UI thread, so the message and its arguments travel as
		// Args[0] and Args[1] into a task run on the UI thread.
		runOnUiThread(new SmartThread(message, args)
		{
			@Override
			public void execute()
			{
				try
				{
					String message = (String) Args[0];
					Object[] args = (Object[]) Args[1];
					// Unknown messages are ignored; "SwitchTab" expects args[0] to be an Integer
					// page index, and a wrong type is caught and logged.
					if (message.equals("SwitchTab"))
						actionBar.setSelectedNavigationItem((Integer) args[0]);
					else if (message.equals("ShowCreateTempAccountDialog"))
						ShowCreateTempAccountDialog();
					else if (message.equals("ShowAndroidContactSelector"))
						startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT_REQUEST);
				}
				catch (Exception e)
				{
					Log.e("Setup Wizard Error", e.toString());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick for this request that carries data goes on.
		if (requestCode != PICK_CONTACT_REQUEST || resultCode != RESULT_OK || data == null)
			return;
		// The contact is looked up off the UI thread, wrapped as a one-item list and sent to the
		// register page; any failure is dropped without notice.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					ArrayList<Contact> contacts = new ArrayList<Contact>();
					contacts.add(ShareService.Provider.GetContact(data.getData(), getContentResolver()));
					Config.SendActivityMsg(RegisterActivity.class, "HandleImportedContacts", new Object[] { contacts });
				}
				catch (Exception e) { }
			}
		}).start();
	}

	final void ShowCreateTempAccountDialog()
	{
		// Only "Continue" has a handler; "Cancel" gets null and just closes the dialog.
		AndroidTools.CreateYesNoDialog(this, "Guest Account",
				"Continue without signing up? A guest account will be created for you. You can upgrade it to a full account later in Settings.",
				new String[] { "Continue", "Cancel" },
				new DialogInterface.OnClickListener[] { new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						CreateTempAccount();
					}
				}, null }).show();
	}

	/**
	 * Creates the guest account, then continues like a registration: the register page asks for
	 * the device name, adds the device, saves the settings and finishes with 3156.
	 */
	final void CreateTempAccount()
	{
		AndroidTools.ShowProgressDialog(this, "Creating Guest Account...", false, null);
		Config.TryPostStats(this, AppEventType.CreatingTempAccount, false);
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// The email is a random UUID with its dashes removed (32 hex characters) plus
					// a fixed domain; the password is a whole random UUID.
					String email = UUID.randomUUID().toString().replace("-", "") + "@guest.example";
					String password = UUID.randomUUID().toString();
					String result = new ShareWiizClient().CreateNewTempAccount("ShareWiiz", "Guest", email, password);
					// The reply is used as the account ID. A blank reply, or one containing
					// "error" or "already exist" in any case, is a failure; for example "Error:
					// timeout" lowercases to contain "error" and throws.
					if (HelperTools.IsNullOrWhiteSpace(result) || result.toLowerCase().contains("error") || result.toLowerCase().contains("already exist"))
						throw new Exception("Guest account not created: " + result);

					// Settings change only after the reply passes the checks, so a failure leaves
					// the previous credentials untouched.
					Config.Settings.Email = email;
					Config.Settings.Password = password;
					Config.Settings.AccountID = result;
					Config.TryPostStats(SetupWizard.this, AppEventType.CreatedTempAccount, false);

					runOnUiThread(new Runnable()
					{
						public void run()
						{
							AndroidTools.CloseProgressDialog();
							// The register page, at pager position 2, is looked up by its fragment
							// tag; the offscreen limit of 2 keeps it attached so the lookup can
							// find it.
							RegisterActivity registerPage = (RegisterActivity) getSupportFragmentManager().findFragmentByTag(
									"android:switcher:" + R.id.setup_wizard_viewpager + ":2");
							// The device model is offered as the default device name.
							registerPage.ShowEnterDeviceName(Build.MODEL);
						}
					});
				}
				catch (Exception e)
				{
					Log.e("Setup Wizard Error", e.toString());
					// Back on the UI thread, the progress dialog closes and a toast asks the user
					// to check their connection.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							AndroidTools.CloseProgressDialog();
							AndroidTools.ShowToastMsg(SetupWizard.this, "Failed to create a guest account. Please make sure you are connected to the internet.", Toast.LENGTH_LONG);
						}
					});
				}
			}
		}).start();
	}
}
