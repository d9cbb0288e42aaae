/*
 * Edits a location to be shared. It loads a Location passed in through Config's activity messages,
 * or starts a blank one for the current account, and fills the title, address and coordinate
 * fields from it. The "My Location" button reads Config.LastKnownLocation, state shared with code
 * elsewhere. Background threads poll that value and hand results back to the UI thread, while a
 * progress dialog's cancel interrupts the poll. On save, only the checked sections are copied into
 * a new Location and a maps URL is built; a verified location is sent to MainActivity and the
 * editor closes.
 */
package com.rendaza.sharewiiz.Activities;

import static SyteRa.HelperTools.IsNullOrWhiteSpace;

import SyteRa.DateTime;
import SyteRa.Location;
import SyteRa.SWTools;
import SyteRa.SmartThread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.net.URLEncoder;
import java.util.Date;

public class LocationActivity extends SHEditorBase
{
	
	//Member Fields
	Location location;
	/**
	 * Index 0 is the address check box and index 1 the coordinates check box; InitializeGUI,
	 * UpdateEditorFields and onSaveClicked all depend on this order.
	 */
	private CheckBox[] checkBoxes;
	private EditText titleTextBox;
	private Button myLocationButton;
	EditText longitudeTextBox, latitudeTextBox, addressTextBox;
	/**
	 * False until the first My Location request has used the cached Config.LastKnownLocation;
	 * after that, each request asks MainActivity for a fresh fix and waits for it.
	 */
	private boolean MyLocationRequestedOnce = false;
	
	/**
	 * Assigned at the end of onCreate, so it stays null if anything earlier fails, and both
	 * provider checks then report disabled.
	 */
	private LocationManager locManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// A failure anywhere in setup goes to the catch, which still calls super.onCreate, shows a
		// long toast, tries to bring the main activity forward and closes this editor.
		try
		{
		SetPageLayout(R.layout.page_locationeditor);
		SetTitleIcon(R.drawable.location);
		ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Location");

		//Try to get Location info, loop through all objects just in case others are in the list
		for (Object obj : Config.GetActivityMessage(LocationActivity.class))
		{
			// If the message list holds several Location objects, each overwrites the previous
			// one, so the last one is used.
			if (obj instanceof Location)
			{
				location = (Location) obj;
			}
		}
		if (location == null)
		{
			location = new Location(ShareService.Provider.AccountInfo.AccountID);
		}

		// location is resolved before this call and before InitializeGUI, which reads its fields
		// directly.
		super.onCreate(savedInstanceState);
		
		InitializeGUI();
		
		locManager = (LocationManager) getSystemService(LOCATION_SERVICE);

	} catch (Exception ex)
		{
			super.onCreate(savedInstanceState);
			try
			{
				AndroidTools.ShowToastMsg(
						ShareService.ShareServiceInstance,
						"Error: Location Service is unavailable! "
								+ "If this issue continues, please contact ShareWiiz Support. "
								+ "Error Info = "
								+ SWTools.GetExceptionMessage(ex, false), Toast.LENGTH_LONG);
				// Each step has its own try so that a failure in bringing the main activity
				// forward does not stop this activity from closing.
				try{ShareService.BringMainActivityToFront(ShareService.ShareServiceInstance, null);}catch(Exception bringToFront){}
				Config.CloseActivity(this);
			}catch(Exception unimportantException){}
		}

	}



	
	/**
	 * The checked-change listeners are attached before setChecked is called further down, so a box
	 * checked from existing data also enables its text fields.
	 */
	private void InitializeGUI()
	{
		myLocationButton = (Button) findViewById(R.id.locationButton_MyLocation);
		myLocationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean gpsEnabled = IsGPSEnabled(), networkProviderEnabled = IsNetworkProviderEnabled();
				// No provider leads to the settings prompt, network only leads to an accuracy
				// warning before locating, and GPS enabled (with or without network) locates at
				// once.
				if(!gpsEnabled && !networkProviderEnabled)
				{
					ShowGPSDialog();
				}
				else if(!gpsEnabled && networkProviderEnabled)
				{
					ShowMyLocationDialog();
				}
				else
				{
					GetMyLocation();
				}
			}
		});
		
		
		
		// The accuracy is shown only when positive; zero or a negative value gives the plain
		// label, as in UpdateEditorFields.
		if(location.LocationAccuracy > 0)
		{
		myLocationButton.setText("My Location (Accuracy of " + location.LocationAccuracy + " Meters)");		
		}
		else
		{
		myLocationButton.setText("My Location");					
		}
		
		titleTextBox = (EditText) findViewById(R.id.editTextTitle);
		titleTextBox.setText(location.Title);
		addressTextBox = (EditText) findViewById(R.id.editTextAddress);
		longitudeTextBox = (EditText) findViewById(R.id.editTextLongitude);
		latitudeTextBox = (EditText) findViewById(R.id.editTextLatitude);
		checkBoxes = new CheckBox[2];

		CheckBox addressCheckBox = (CheckBox) findViewById(R.id.checkBoxAddress);
		addressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked)
			{
				addressTextBox.setEnabled(isChecked);
				addressTextBox.setClickable(isChecked);
			}
		});
		checkBoxes[0] = addressCheckBox;
		
		CheckBox coordinatesCheckBox = (CheckBox) findViewById(R.id.checkBoxCoordinates);
		coordinatesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked)
			{
				longitudeTextBox.setEnabled(isChecked);
				longitudeTextBox.setClickable(isChecked);
				latitudeTextBox.setEnabled(isChecked);
				latitudeTextBox.setClickable(isChecked);
			}
		});
		checkBoxes[1] = coordinatesCheckBox;
		
		if(!IsNullOrWhiteSpace(location.Address))
		{
			checkBoxes[0].setChecked(true);
		}
		// The coordinates box is checked when either value is present, not only when both are.
		if(!(IsNullOrWhiteSpace(location.Longitude)) || !IsNullOrWhiteSpace(location.Latitude))
		{
			checkBoxes[1].setChecked(true);
		}
		
		addressTextBox.setText(location.Address);
		longitudeTextBox.setText(location.Longitude);
		latitudeTextBox.setText(location.Latitude);
		
	}
	
	final boolean IsGPSEnabled()
	{
		// A null manager counts as a disabled provider rather than throwing.
		if(locManager == null)
		{
			return false;
		}
		else
		{
			return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
	}
	
	final boolean IsNetworkProviderEnabled()
	{
		if(locManager == null)
		{
			return false;
		}
		else
		{
			return locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
	}
	
	final void ShowMyLocationDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("My Location");
		alertDialogBuilder.setMessage("GPS is not enabled. ShareWiiz will attempt to find your current location, but it may not be accurate.");
		// The dialog cannot be dismissed by back or outside taps, so the user must pick a button;
		// only Continue goes on to GetMyLocation.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				GetMyLocation();
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
			alertDialogBuilder.show();
	}
	
	final void ShowGPSDialog()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("GPS Status");
		alertDialogBuilder.setMessage("Your device's GPS is disabled. Do you want to enable it?");
		alertDialogBuilder.setCancelable(false);
		
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				//Send user to the security settings to enable GPS/Location services
				Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
				// Nothing retries after returning from settings; the user must press the button
				// again.
				Config.StartActivitySimple(LocationActivity.this, gpsOptionsIntent);
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
			alertDialogBuilder.show();
	}
	
	/**
	 * Three cases. On the first press with a cached location, the fields are filled at once with
	 * no thread. On later presses, a refresh is requested and the code waits for a location shared
	 * within the last second. On a first press with no cache, it polls every 100 ms until any
	 * location appears.
	 */
	final void GetMyLocation()
	{


		if(Config.LastKnownLocation!= null && !MyLocationRequestedOnce){
			location = Config.LastKnownLocation.Clone();
			if(IsNullOrWhiteSpace(location.Longitude) && IsNullOrWhiteSpace(location.Latitude))
			{
				AndroidTools.ShowToastMsg(LocationActivity.this, "ShareWiiz was unable to obtain your location.", Toast.LENGTH_LONG);
			}
			else
			{
				UpdateEditorFields();
			}
			// Set even when the cached location was empty, so the next press always takes the
			// refresh path.
			MyLocationRequestedOnce = true;
		}else if(MyLocationRequestedOnce)
		{
			// Wait until a fresh location (shared within the last second) is available
			final Thread thread = new Thread (new Runnable()
			{
				@Override
				public void run()
				{
					try{
					boolean didFail = false;
					// Example: if the last share was 5000 ms ago, the difference is 5000 > 1000
					// and polling continues; once MainActivity shares a fix 300 ms old, the loop
					// ends. Math.abs also accepts a share time up to one second in the future.
					while ((Config.LastKnownLocation == null) || (Math.abs(Config.LastKnownLocation.getShareTime().getDateObject().getTime() - new Date().getTime()) > 1000))
					{
						Thread.sleep(100);
						// An interrupt during sleep throws and ends the run in the outer catch
						// without posting anything; this check handles an interrupt that arrives
						// between sleeps.
						if(Thread.currentThread().isInterrupted())
						{
							didFail = true;
							break;
						}
					}

					// didFail travels as Args[0] of the SmartThread; when it is true, only the
					// progress dialog is closed and the fields stay unchanged.
					runOnUiThread(new SmartThread(didFail)
					{
						@Override
						public void execute()
						{
							AndroidTools.CloseProgressDialog();
							if(!((Boolean)Args[0]))
							{
							location = Config.LastKnownLocation.Clone();
							if(IsNullOrWhiteSpace(location.Longitude) && IsNullOrWhiteSpace(location.Latitude))
							{
								AndroidTools.ShowToastMsg(LocationActivity.this, "ShareWiiz was unable to obtain your location.", Toast.LENGTH_LONG);
							}
							else
							{
								UpdateEditorFields();
							}
						}
						}
					});
					}catch(Exception ex){}
				}
			});
			// The dialog is shown before the thread starts, so a cancel always has a thread to
			// interrupt, and it interrupts only while the thread is alive.
			AndroidTools.ShowProgressDialog(this, "Updating Location...", true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					try{
					if(thread.isAlive()){thread.interrupt();}
					}catch(Exception ex){}					
				}
			});
			// The wait loop ends only if MainActivity answers this message by updating
			// Config.LastKnownLocation with a current share time.
			Config.SendActivityMsg(MainActivity.class, "Refresh My Location");
			thread.start();
		}else{
			final Thread thread = new Thread (new Runnable()
			{
				@Override
				public void run()
				{	
					// Any non-null location ends this wait, with no freshness check and no
					// empty-coordinates toast, unlike the refresh path.
					while(Config.LastKnownLocation == null)
					{
						try {
							Thread.sleep(100);
						} catch (Exception ex) {
							return; // a cancel during the sleep throws and clears the interrupted flag
						}
						
						//If the thread is interrupted, we need to stop it from running.
						//Otherwise it will continue to run in the background.
						if(Thread.currentThread().isInterrupted())
						{
							return;
						}
					}
					
					
					// Views may only be touched on the UI thread, so the clone and field updates
					// are posted there.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							location = Config.LastKnownLocation.Clone();
							UpdateEditorFields();
							AndroidTools.CloseProgressDialog();
						}
					});
				}
			});

			AndroidTools.ShowProgressDialog(this, "Retrieving location...", true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					thread.interrupt();
					
				}
			});
		
			thread.start();
		}

	}
	
	final void UpdateEditorFields()
	{
		// A title the user typed is kept. The default is possessive: "James" gives "James'
		// Location" and "Anna" gives "Anna's Location".
		if(IsNullOrWhiteSpace(titleTextBox.getText().toString()))
		{
			String displayName = ShareService.Provider.AccountInfo.DisplayName;
			String possessiveName = displayName.endsWith("s") ? (displayName + "' ") : displayName + "'s ";
			titleTextBox.setText(possessiveName + "Location");
		}
		// Boxes are only ever checked here, never unchecked; the text fields below are overwritten
		// even with empty values.
		if(!IsNullOrWhiteSpace(location.Address))
		{
			checkBoxes[0].setChecked(true);
		}
		if(!(IsNullOrWhiteSpace(location.Latitude)) || !IsNullOrWhiteSpace(location.Longitude))
		{
			checkBoxes[1].setChecked(true);
		}
	
		addressTextBox.setText(location.Address);
		longitudeTextBox.setText(location.Longitude);
		latitudeTextBox.setText(location.Latitude);
		
		if(location.LocationAccuracy > 0)
		{
		myLocationButton.setText("My Location (Accuracy of " + location.LocationAccuracy + " Meters)");		
		}
		else
		{
		myLocationButton.setText("My Location");					
		}
	}
	
	private String GetGoogleMapsUrl(Location loc)
	{
		// Both values must be non-null because trim is called on them; onSaveClicked always sets
		// them to strings first.
		String longitude = loc.Longitude.trim(), latitude = loc.Latitude.trim();
		String googleMapsString = "";
		
		// Coordinates take precedence over the address. Example: latitude "40.7", longitude
		// "-74.0" and title "Home" give q=40.7,-74.0(Home)&z=16.
		if(!IsNullOrWhiteSpace(longitude) && !IsNullOrWhiteSpace(latitude))
		{
			googleMapsString = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
		}
		else if(!IsNullOrWhiteSpace(loc.Address))
		{
			googleMapsString = "http://maps.google.com/maps?q=" + URLEncoder.encode(loc.Address).replace("\r", "").replace("\n", ",");
		}
		else
		{
			googleMapsString = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
		}
		
		if(!IsNullOrWhiteSpace(loc.Title))
		{
			// The title goes in parentheses after the query, with line breaks turned into spaces
			// so it stays on one line.
			googleMapsString += "(" + loc.Title.trim().replace("\n", " ") + ")";
		}
		googleMapsString += "&z=16";
		
		return googleMapsString;
	}

	@Override
	protected void onSaveClicked(final MenuItem item)
	{
		// Disabling the item stops a double tap from sending twice; every path that leaves the
		// editor open enables it again.
		item.setEnabled(false);
		try
		{
			// If no check boxes have been checked , then we don't want to save the location
			if (checkBoxes[0].isChecked() || checkBoxes[1].isChecked())
			{
				// A new Location is built from the fields, so an unchecked section is saved as an
				// empty string rather than keeping its old value.
				location = new Location(ShareService.Provider.AccountInfo.AccountID);
				// When creating location, set the title of the location
				location.Title = titleTextBox.getText().toString();

				// Determines if the address will be saved
				if (checkBoxes[0].isChecked())
				{
					location.Address = addressTextBox.getText().toString();
				} else
				{
					location.Address = "";
				}

				// Determines if the Longitude/Latitude coordinates will be saved
				if (checkBoxes[1].isChecked())
				{
					location.Longitude = longitudeTextBox.getText().toString();
					location.Latitude = latitudeTextBox.getText().toString();
				} else
				{
					location.Longitude = location.Latitude = "";
				}

				location.Url = GetGoogleMapsUrl(location);
				// a zero span: a one-off share, no location tracking requested (getRequestRSVP)
				location.setShareTime(new DateTime(new Date(0)));
				// Only a location that passes CheckVerify is sent; otherwise a short toast is
				// shown and the editor stays open.
				if (location.CheckVerify())
				{
					// Sending and closing run on a background thread; the item stays disabled
					// because the editor closes, and it closes even if sending throws.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try {
								Config.SendActivityMsg(MainActivity.class, "OnShareOpen",location, LocationActivity.class);
							}
							catch (Exception e) { }

							Config.CloseActivity(LocationActivity.this);
						}
					}).start();

				}
				else
				{
					AndroidTools.ShowToastMsg(this, "Invalid entry.", Toast.LENGTH_SHORT);
					item.setEnabled(true);
				}

			}
			else
			{
				AndroidTools.ShowToastMsg(this, "Please select one of the options.", Toast.LENGTH_SHORT);
				item.setEnabled(true);
			}
		}catch(Exception ex)
		{
			item.setEnabled(true);

		}
	}

	/**
	 * Cancel closes the editor without sending anything.
	 */
	@Override
	protected void onCancelClicked(MenuItem item)
	{
		Config.CloseActivity(this);
	}

}
