/*
 * Startup runs in order. onCreate loads settings, starts ShareService and calls Continue, which
 * picks the intro wizard, the EULA, the setup wizard or StartMain. onActivityResult and the EULA's
 * accept button call back into that same choice. StartMain runs once: it builds the four-tab
 * pager, starts location tracking, and on a background thread waits for the service before
 * starting its listeners, reloading the notifications page and handing over a share kept in
 * PendingExternalShare. Location fixes become Config.LastKnownLocation off the UI thread, and
 * messages from other screens reach HandleMessage on the UI thread.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.DateTime;
import SyteRa.HelperCondition;
import SyteRa.HelperTools;
import SyteRa.Location;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.CustomViewPager;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools.AppEventType;
import com.rendaza.sharewiiz.ServiceComponents.NotificationService;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;
import com.rendaza.sharewiiz.ViewPagerAdapter;

import java.util.List;
import java.util.Stack;

/**
 * The launcher. Without an accepted EULA it runs the intro wizard and the EULA, without an account
 * the setup wizard; then it shows the tabs (0 notifications, 1 share, 2 my shares, 3 friends),
 * starts the share service's listeners and takes shares sent from other apps. Other screens
 * reach it through SendMessage.
 */
public class MainActivity extends SherlockFragmentActivity implements ISWActivity
{
	/**
	 * onDestroy clears this only while it still refers to the activity being destroyed, so a newer
	 * instance's value is kept.
	 */
	public static MainActivity MainActivityInstance = null;
	/**
	 * True between onResume and onPause, and set false again in onDestroy.
	 */
	public static boolean IsVisible = false;
	public static Stack<Class> ActivityResultCallbackStack = new Stack<Class>();

	/**
	 * These codes let onActivityResult tell the two wizards apart, so they must differ from each
	 * other.
	 */
	private static final int INTRO_WIZARD_REQUEST = 3150;
	private static final int SETUP_WIZARD_REQUEST = 3151;

	CustomViewPager pager;
	ActionBar actionBar;
	/**
	 * Set by the first StartMain call. It stops the tabs being built twice, and gates tab
	 * selection and immediate handling of new shares.
	 */
	private boolean MainStarted = false;
	/**
	 * Holds the latest send intent not yet given to the share service; a newer one replaces an
	 * unprocessed older one.
	 */
	private Intent PendingExternalShare = null;
	private LocationManager locationManager;

	/**
	 * Only new fixes are used; provider status and enable/disable events are ignored.
	 */
	private final LocationListener locationListener = new LocationListener()
	{
		public void onLocationChanged(android.location.Location fix)
		{
			SetLastKnownLocation(fix);
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onProviderDisabled(String provider)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		Config.RegisterInvokableActivity(this);
		// HasAccount and Continue read Settings, so it must be loaded before they run.
		if (Config.Settings == null)
			Config.Load();

		// The setup pages register the device through the service's provider, so the service
		// starts before there is an account.
		startService(new Intent(this, ShareService.class));
		Config.TryPostStats(this, AppEventType.MainActivityOpen, false);
		// Kept rather than handled here, because processing needs the started service and happens
		// at the end of StartMain.
		KeepExternalShare(getIntent());
		Continue();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Makes later getIntent calls return this newest intent.
		setIntent(intent);
		KeepExternalShare(intent);
		// Before the main screen and service are up, the share stays pending for StartMain's
		// background thread to handle.
		if (MainStarted && ShareService.IsStarted())
			ProcessExternalShare();
	}

	private void KeepExternalShare(Intent intent)
	{
		// Other actions leave any pending share as it was.
		if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())))
			PendingExternalShare = intent;
	}

	private boolean HasAccount()
	{
		// All three values must be non-blank; a saved email with a blank password, for example,
		// counts as no account.
		return !(HelperTools.IsNullOrWhiteSpace(Config.Settings.AccountID) || HelperTools.IsNullOrWhiteSpace(Config.Settings.Email)
				|| HelperTools.IsNullOrWhiteSpace(Config.Settings.Password));
	}

	/**
	 * Runs the next first-run step that is still due, or opens the main screen.
	 */
	final void Continue()
	{
		try
		{
			// A user with an account but no accepted EULA sees only the EULA. A new user sees the
			// intro wizard first, whose RESULT_OK leads to the EULA in onActivityResult. After
			// acceptance, a missing account opens the setup wizard, and StartMain runs only when
			// both steps are done.
			if (!Config.Settings.EulaAccepted)
			{
				if (HasAccount())
					ShowEula();
				else
					Config.OpenActivityForResult(new Intent(this, IntroWizardActivity.class), this, IntroWizardActivity.class, INTRO_WIZARD_REQUEST);
			}
			else if (!HasAccount())
				Config.OpenActivityForResult(new Intent(this, SetupWizard.class), this, SetupWizard.class, SETUP_WIZARD_REQUEST);
			else
				StartMain();
		}
		catch (Exception e)
		{
			// Failures are only logged, and the activity stays open without tabs.
			Log.e("Main Activity Error", e.toString());
		}
	}

	final void ShowEula()
	{
		Config.TryPostStats(this, AppEventType.OnEULA, false);
		// Decline keeps ShowEULA's own handling, which ends the app.
		ServiceProvider.ShowEULA(this, true, new DialogInterface.OnClickListener[] { new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String version = "";
				try
				{
					// If the version can't be read, an empty string is saved as LastVersionOpen
					// and the EULA still counts as accepted.
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				}
				catch (Exception e) { }
				Config.Settings.EulaAccepted = true;
				Config.Settings.LastVersionOpen = version;
				Config.Save();
				// Running Continue again now skips the EULA and goes on to setup or the main
				// screen.
				Continue();
			}
		}, null });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == INTRO_WIZARD_REQUEST)
		{
			if (resultCode == RESULT_OK)
				ShowEula();
			else
				Config.CloseActivity(this);
		}
		else if (requestCode == SETUP_WIZARD_REQUEST)
		{
			// Either result code 3156 or the static SetupSuccessful flag counts as success. With
			// both absent, the activity closes.
			if (resultCode == 3156 || SetupWizard.SetupSuccessful)
				Continue();
			else
				Config.CloseActivity(this);
		}
	}

	private void StartMain()
	{
		// onActivityResult and the EULA can both lead here, so repeat calls return early.
		if (MainStarted)
			return;
		MainStarted = true;
		InitializeGUI();
		StartLocationTracking();

		new Thread(new Runnable()
		{
			public void run()
			{
				// Blocks only this background thread while the condition reports the service as
				// not yet initialized. Afterwards Provider is checked for null before use.
				HelperTools.Sleep(100, 30000, new HelperCondition()
				{
					public boolean Check()
					{
						return !ShareService.IsInitialized();
					}
				});
				if (ShareService.Provider == null)
					return;
				// Falls back to the account info saved in settings when the provider has none yet.
				if (ShareService.Provider.AccountInfo == null)
					ShareService.Provider.AccountInfo = Config.Settings.SavedAccountInfo;
				ShareService.StartServices(ShareService.ShareServiceInstance);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// the notifications tab was made before the provider existed: load it, then register it
						NotificationsActivity notifications = (NotificationsActivity) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":0");
						if (notifications != null)
						{
							// Unregistering first keeps the page from being registered twice if it
							// already was.
							ShareService.Provider.UnregisterEventHandler(notifications);
							notifications.LoadData();
							ShareService.Provider.RegisterEventHandler(notifications);
						}
						// Runs on the UI thread after StartServices, so a share kept since
						// onCreate or onNewIntent is handled once the service exists.
						ProcessExternalShare();
					}
				});
			}
		}).start();
	}

	private void InitializeGUI()
	{
		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ServiceProvider.SetActivityTitle(this, actionBar, getString(R.string.app_name));
		pager = (CustomViewPager) findViewById(R.id.main_viewpager);
		// A swipe selects the matching tab here, and the TabListener below moves the pager on a
		// tab tap, keeping the two in step.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			public void onPageSelected(int position)
			{
				actionBar.setSelectedNavigationItem(position);
			}
		});
		pager.setAdapter(new ViewPagerAdapter(this, getSupportFragmentManager(), ViewPagerAdapter.Type.Main));
		pager.setPagingEnabled(true);
		// All four pages stay attached: they find their views through this activity and take
		// messages while another tab is shown.
		pager.setOffscreenPageLimit(3);

		TabListener listener = new TabListener()
		{
			public void onTabSelected(Tab tab, FragmentTransaction ft)
			{
				pager.setCurrentItem(tab.getPosition());
			}

			public void onTabUnselected(Tab tab, FragmentTransaction ft)
			{
			}

			public void onTabReselected(Tab tab, FragmentTransaction ft)
			{
			}
		};
		// Tabs are added in page order because positions map one to one. StartMain looks up
		// position 0 and the filter menu selects position 2.
		actionBar.addTab(actionBar.newTab().setText(R.string.main_tab_notifications).setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText(R.string.main_tab_share).setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText(R.string.main_tab_my_shares).setTabListener(listener));
		actionBar.addTab(actionBar.newTab().setText(R.string.main_tab_friends).setTabListener(listener));
	}

	private void ProcessExternalShare()
	{
		// With no service instance the intent stays pending, so a later call can still handle it.
		if (PendingExternalShare == null || ShareService.ShareServiceInstance == null)
			return;
		Intent share = PendingExternalShare;
		// Cleared before processing, so a share that throws is not retried on the next call.
		PendingExternalShare = null;
		try
		{
			ShareService.ProcessExternalShare(this, share.getExtras(), share.getAction());
		}
		catch (Exception e)
		{
			AndroidTools.ShowToastMsg(this, "Unable to share this content.", Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		IsVisible = true;
	}

	@Override
	public void onPause()
	{
		IsVisible = false;
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Back goes through Config.CloseActivity instead of the default finish.
		Config.CloseActivity(this);
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// locationManager is set only once StartMain has run.
			if (locationManager != null)
				locationManager.removeUpdates(locationListener);
		}
		catch (Exception e) { }
		IsVisible = false;
		Config.TryPostStats(this, AppEventType.OnAppClose, false);
		Config.UnregisterInvokableActivity(this);
		if (MainActivityInstance == this)
			MainActivityInstance = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.main_menu_filter)
		{
			// Switches to tab 2, my shares, before telling that page the filter was clicked.
			actionBar.setSelectedNavigationItem(2);
			Config.SendActivityMsg(MySharesActivity.class, "FilterButtonClicked", new Object[0]);
		}
		else if (id == R.id.main_menu_scan)
			OpenPage(QRScannerActivity.class);
		else if (id == R.id.main_menu_invite)
			OpenPage(FriendInviteActivity.class);
		else if (id == R.id.main_menu_transfers)
			OpenPage(TransfersActivity.class);
		else if (id == R.id.main_menu_settings)
			OpenPage(SettingsActivity.class);
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	private void OpenPage(Class page)
	{
		try
		{
			Config.OpenActivity(new Intent(this, page), this, page);
		}
		catch (Exception e)
		{
			Log.e("Main Activity Error", e.toString());
		}
	}

	/**
	 * Messages may come from any thread; they are handled on the UI thread.
	 */
	@Override
	public void SendMessage(String message, Object[] args)
	{
		// The SmartThread carries the message as Args[0] and the args array as Args[1].
		// runOnUiThread runs it at once when the caller is already on the UI thread.
		runOnUiThread(new SmartThread(message, args)
		{
			@Override
			public void execute()
			{
				try
				{
					HandleMessage((String) Args[0], (Object[]) Args[1]);
				}
				catch (Exception e)
				{
					Log.e("Main Activity Error", e.toString());
				}
			}
		});
	}

	private void HandleMessage(String message, Object[] args)
	{
		// Unknown messages are ignored. Args are cast per message, so a wrong type throws and is
		// logged by SendMessage's catch.
		if (message.equals("OpenUrl"))
			AndroidTools.OpenLink(this, Uri.parse((String) args[0]));
		else if (message.equals("ShowMsg"))
			AndroidTools.ShowToastMsg(this, (String) args[0], Toast.LENGTH_LONG);
		else if (message.equals("Start Fake Service"))
			startService(new Intent(this, NotificationService.class));
		else if (message.equals("SetSelectedTab"))
		{
			// actionBar is only set by InitializeGUI, so selection waits until StartMain has run.
			if (MainStarted)
				actionBar.setSelectedNavigationItem((Integer) args[0]);
		}
		else if (message.equals("OpenPreviewPage"))
		{
			// The object is posted first so it is waiting for PreviewActivity when it opens.
			Config.PostActivityMessage(PreviewActivity.class, args[0]);
			OpenPage(PreviewActivity.class);
		}
		else if (message.equals("OpenTransferPage"))
			OpenPage(TransfersActivity.class);
		else if (message.equals("OpenEditor"))
		{
			// Arguments that are not a ShareableObject are ignored, and no page opens.
			if (args[0] instanceof ShareableObject)
			{
				Config.PostActivityMessage(EditorActivity.class, args[0]);
				OpenPage(EditorActivity.class);
			}
		}
		else if (message.equals("OpenCustomEditor"))
		{
			// args[0] is the page to open, the rest is posted to it.
			Class page = (Class) args[0];
			// For example, {ContactsActivity.class, list} posts list to ContactsActivity and then
			// opens it.
			for (int i = 1; i < args.length; i++)
				Config.PostActivityMessage(page, args[i]);
			OpenPage(page);
		}
		else if (message.equals("ShowCustomContactEditor"))
		{
			for (Object arg : args)
				Config.PostActivityMessage(CustomContactActivity.class, arg);
			OpenPage(CustomContactActivity.class);
		}
		else if (message.equals("CloseAndInvoke"))
			Config.CloseActivityAndInvoke((Activity) args[0], (Class) args[1], (String) args[2], args.length > 3 ? (Object[]) args[3] : null);
		else if (message.equals("OnShareOpen"))
			ShareService.TryShowShareWindow((ShareableObject) args[0], args.length > 1 ? (Class) args[1] : null);
		else if (message.equals("Refresh My Location"))
			RefreshLocation();
	}

	private void StartLocationTracking()
	{
		try
		{
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are used. Each one first reports its last known fix, so a
			// location can exist before any update arrives.
			for (String provider : locationManager.getProviders(true))
			{
				SetLastKnownLocation(locationManager.getLastKnownLocation(provider));
				// Updates come at most every 5 * 60 * 1000 = 300000 ms (five minutes), and only
				// after a move of 100 metres.
				locationManager.requestLocationUpdates(provider, 5 * 60 * 1000, 100, locationListener);
			}
		}
		catch (Exception e)
		{
			Log.e("Main Activity Error", "Location unavailable: " + e.toString());
		}
	}

	private void RefreshLocation()
	{
		try
		{
			// One fresh fix is requested from each enabled provider. With a null Looper the
			// callback runs on the calling thread's looper, here the UI thread.
			for (String provider : locationManager.getProviders(true))
				locationManager.requestSingleUpdate(provider, locationListener, null);
		}
		catch (Exception e)
		{
			Log.e("Main Activity Error", "Location unavailable: " + e.toString());
		}
	}

	/**
	 * Turns a fix into Config.LastKnownLocation, stamped with the time it was taken over, with the
	 * street address when the geocoder knows it. Skipped while tracking is paused.
	 */
	private void SetLastKnownLocation(final android.location.Location fix)
	{
		// getLastKnownLocation may return null, and nothing is recorded then.
		if (fix == null || Config.TempDisableLocationTracking)
			return;
		// Geocoder lookups can block, so the Location is built off the UI thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				Location location = new Location(Config.Settings.AccountID);
				location.Longitude = String.valueOf(fix.getLongitude());
				location.Latitude = String.valueOf(fix.getLatitude());
				// The accuracy is cut to an int, so 12.8 becomes 12.
				location.LocationAccuracy = (int) fix.getAccuracy();
				try
				{
					List<Address> found = new Geocoder(MainActivity.this).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
					if (found != null && found.size() > 0)
					{
						StringBuilder address = new StringBuilder();
						// Every line of the first match is joined with ", ", so lines "A" and "B"
						// give "A, B".
						for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++)
							address.append(i > 0 ? ", " : "").append(found.get(0).getAddressLine(i));
						location.Address = address.toString();
					}
				}
				catch (Exception e) { }
				// A failed geocoder lookup leaves Address unset; the coordinates and time are
				// still stored.
				location.setShareTime(new DateTime());
				// Assigned only after every field is filled.
				Config.LastKnownLocation = location;
			}
		}).start();
	}
}
