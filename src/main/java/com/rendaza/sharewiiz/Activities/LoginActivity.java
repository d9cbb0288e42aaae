/*
 * Runs the sign-in screen. It reads the email and password fields and checks them with the server
 * on a background thread. On success it asks for a device name, then either registers a new device
 * or reuses a registered one with that name, and finishes the host activity. Each step hands its
 * results to later steps through the shared Config.Settings fields Email, Password, AccountID and
 * DeviceID, so the account lookup must succeed before any device call runs. Network calls run on
 * plain threads, and dialogs are posted back with runOnUiThread.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.DeviceInfo;
import SyteRa.HelperTools;
import SyteRa.ShareWiizClient;
import SyteRa.SmartThread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.List;

public class LoginActivity extends SherlockFragment 
{
	private Button loginButton;
	private EditText userName, passWord;
	/**
	 * Server client used for every account and device call; it is created in onViewCreated.
	 */
	ShareWiizClient client;
	/**
	 * Counts rejected credential attempts for the life of the fragment and is never reset here, so
	 * the password-reset prompt appears from the second rejection onward.
	 */
	int loginFailedCount = 0;
	/**
	 * Device whose name matched during registration; ShowDeviceExistsDialog reads it from here and
	 * its cancel handler clears it.
	 */
	DeviceInfo info;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{			
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.login_tab, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		// The client is created before the click handlers are wired, so any login started from
		// them has a client to use.
		client = new ShareWiizClient();
		InitializeGUI();
		
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Looks up the views through the host activity rather than through the fragment's own view.
	 */
	private void InitializeGUI()
	{
		//Login button
		loginButton = (Button)getActivity().findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	PerformLogin();
            }
        });
        
        //sign up textview       
        ((TextView)getActivity().findViewById(R.id.sign_up_textview)).setOnClickListener(new View.OnClickListener() {					
			public void onClick(View v) 
			{
				ActionBar ab = getSherlockActivity().getSupportActionBar();
				// Selects the action bar navigation item at zero-based index 2, the third entry.
				ab.setSelectedNavigationItem(2);
			}
		});
        
        //username and password
        userName = (EditText) getSherlockActivity().findViewById(R.id.userNameEditText);
		passWord = (EditText) getSherlockActivity().findViewById(R.id.passWordEditText);
		
		//Create temp account
		((TextView)getActivity().findViewById(R.id.create_temp_account_textview)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				try 
				{					
					// Asks SetupWizard, through Config's message helper, to show its
					// temporary-account dialog; if that throws, the click does nothing.
					Config.SendActivityMsg(SetupWizard.class, "ShowCreateTempAccountDialog");
				} 
				catch (Exception e) {}
			}
		});
	}
	
	/**
	 * If email or password is blank, it shows a toast and makes no network call.
	 */
	public void PerformLogin()
	{
		try
		{
		String email = userName.getText().toString();
		String password = passWord.getText().toString();		
		if(HelperTools.IsNullOrWhiteSpace(email) || HelperTools.IsNullOrWhiteSpace(password))
			AndroidTools.ShowToastMsg(getActivity(), "Invalid entry.", Toast.LENGTH_SHORT);
		else
		{
			// The progress dialog opened here is closed in every branch of the worker below, on
			// success, rejection, timeout and exception.
			AndroidTools.ShowProgressDialog(getActivity(), "Logging In...", false, null);
			
			// Email and password travel in the SmartThread Args, so the worker uses the values
			// read at click time.
			new Thread(new SmartThread(email, password)
			{
				public void run()
				{
					try 
					{						
						String email = (String)Args[0];
						String password = (String)Args[1];
						// The reply is either an account ID or an error text, told apart by
						// lower-cased substring checks; for example, a reply containing "Does Not
						// Exist" counts as a rejection.
						String uID = client.GetUserAccountID(email, password);
						if(uID.toLowerCase().contains("unauthorized") ||
							uID.toLowerCase().contains("does not exist"))
						{
							loginFailedCount++;
							AndroidTools.ShowToastMsg(getActivity(), "Login failed. Please try again.", Toast.LENGTH_SHORT);
							AndroidTools.CloseProgressDialog();
							// First rejection: the count becomes 1 and the method returns. Second
							// rejection: the count is 2, so control falls through to the
							// reset-password prompt below.
							if(loginFailedCount < 2)
								return;						
						}
						else if(uID.toLowerCase().contains("timeout") ||
								uID.toLowerCase().contains("no internet"))
						{
							AndroidTools.ShowToastMsg(getActivity(), "Failed to connect to the server. Please make sure you have internet connection.", Toast.LENGTH_SHORT);
							AndroidTools.CloseProgressDialog();
							return;
						}	
						else
						{
							// Credentials and the account ID are stored before the device step
							// because RegisterDeviceAndLogin and the rename dialog read them from
							// Config.Settings.
							Config.Settings.Email = email;
							Config.Settings.Password = password;
							Config.Settings.AccountID = uID;							
							getActivity().runOnUiThread(new Runnable()
							{	
								public void run() 
								{
									AndroidTools.CloseProgressDialog();
									// Pre-fills the device name with the hardware model string.
									ShowEnterDeviceName(Build.MODEL);						
								}
							});
							return;						
						}	
					}
					catch (Exception e)
					{
						// Checks connectivity to pick the more specific message; if that check
						// itself throws, the generic message is shown instead.
						AndroidTools.CloseProgressDialog();
						try
						{
							if(!AndroidTools.IsConnectedToInternet(getActivity()))
							{
								AndroidTools.ShowToastMsg(getActivity(), "Login Failed: No Internet Connection. Please make sure you are connected to the internet and try again.", Toast.LENGTH_LONG);
								return;
							}
						}
						catch (Exception e2) {}
						//catch all
						AndroidTools.ShowToastMsg(getActivity(), "Login Failed: Please make sure you are connected to the internet.", Toast.LENGTH_LONG);
						return;
					}	
					//If it gets here, that means the login failed so let's ask the user
					//if they want to reset their password.			
					try 
					{
						getActivity().runOnUiThread(new Runnable() 
						{							
							public void run()
							{
								ShowResetPasswordDialog();
							}
						});					
					} 
					catch (Exception e) {}
				}
			}).start();			
		}
		}
		catch(Exception e){}
	}
	
	final void ShowEnterDeviceName(final String deviceNamePlaceholder)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog is not cancelable, so the back key cannot dismiss it and the user must choose
		// OK or Cancel.
		builder.setCancelable(false);
		builder.setTitle("Enter Device Name");
		final EditText text = new EditText(getActivity());
			
		text.setTextColor(getResources().getColor(R.color.dark_cyan));
		text.setSelectAllOnFocus(true);
		text.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		if(!HelperTools.IsNullOrWhiteSpace(deviceNamePlaceholder))
			text.setText(deviceNamePlaceholder);
		
		builder.setView(text);
		
		builder.setPositiveButton("OK", new OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{					
				String name = text.getText().toString();
				// With a blank name only a toast is shown; the builder button still closes the
				// dialog, so the user has to start the login again.
				if(HelperTools.IsNullOrWhiteSpace(name))
				{
					AndroidTools.ShowToastMsg(getActivity(), "Invalid device name.", Toast.LENGTH_SHORT);					
				}
				else
				{
					AndroidTools.HideSoftKeyboard(getActivity());
					// This progress dialog is closed by RegisterDeviceAndLogin's thread or, when
					// the name is already taken, by the device-exists or rename dialog paths.
					AndroidTools.ShowProgressDialog(getActivity(), "Authorizing...", false, null);					
					RegisterDeviceAndLogin(name);					
				}
			}
		});
		builder.setNegativeButton("Cancel", new OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				AndroidTools.HideSoftKeyboard(getActivity());
				AndroidTools.ShowToastMsg(getActivity(), "Login canceled.", Toast.LENGTH_SHORT);
			}
		});
		
		builder.show();
	}
	
	final void RegisterDeviceAndLogin(final String deviceName)
	{
		new Thread(new Runnable() 
		{			
			public void run() 
			{					
				try
				{	
					// Fetches the account's devices and compares names with equals, so the match
					// is exact and case-sensitive.
					List<DeviceInfo> deviceList = client.GetDevices(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
					for(DeviceInfo info : deviceList)
					{
						if(deviceName.equals(info.DeviceName))
						{
							// Stored in the field because ShowDeviceExistsDialog reads the device
							// from there, not from a parameter.
							LoginActivity.this.info = info;
							
							getActivity().runOnUiThread(new Runnable() 
							{								
								public void run() 
								{							
									ShowDeviceExistsDialog();
								}
							});
							// Returns without closing the progress dialog; the device-exists
							// dialog's Login and cancel paths close it later.
							return;
						}
					}

					// No name matched, so the device is registered with platform "Android" and the
					// push-messaging ID from ShareService, and the returned ID becomes the stored
					// DeviceID.
					Config.Settings.DeviceID = client.AddDevice(Config.Settings.Email, 
							Config.Settings.Password, Config.Settings.AccountID, deviceName, 
							"Android", ShareService.Provider.GetGCMDeviceID());		

					// Settings are saved before OnLoginSuccess finishes the activity.
					Config.Save();
					OnLoginSuccess();
				}
				catch (Exception e)
				{
					AndroidTools.ShowToastMsg(getActivity(), "Login Failed: Please make sure you are connected to the internet.", Toast.LENGTH_LONG);
				}
				// Runs after both success and failure, but not after the early return for an
				// existing name.
				AndroidTools.CloseProgressDialog();
			}
		}).start();
	}
	
	final void ShowDeviceExistsDialog()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		
		StringBuilder sb = new StringBuilder();
		sb.append("The device \"");
		sb.append(info.DeviceName);
		sb.append("\" has already been registered under your account. This may happen if you have previously installed ShareWiiz on this device.");
		sb.append("\n\nWould you like to rename this device or continue logging in as \"");
		sb.append(info.DeviceName);
		sb.append("\"?");
		
		dialog
		.setMessage(sb.toString())
		.setCancelable(true)
		.setPositiveButton("Login", new OnClickListener() 
		{							
			public void onClick(DialogInterface dialog, int which) 
			{
				// Reuses the existing device's ID instead of registering a new device.
				Config.Settings.DeviceID = info.DeviceID;		
				Config.Save();
				AndroidTools.CloseProgressDialog();
				
				OnLoginSuccess();			
			}
		})
		.setNegativeButton("Rename", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{				
                // A new EditText is created on each Rename click, so the rename dialog starts
                // empty.
                final EditText text = new EditText(getActivity());
                ShowRenameDeviceDialog(text);
			}
		})
		.setOnCancelListener(new OnCancelListener() 
		{
			public void onCancel(DialogInterface dialogInterface) 
			{
				AndroidTools.CloseProgressDialog();
				AndroidTools.ShowToastMsg(getActivity(), "Login canceled.", Toast.LENGTH_SHORT);
				// Clearing info drops the matched device once the login is abandoned.
				info = null;
			} 
		}).show();		
	}
	
	final void ShowRenameDeviceDialog(final EditText text)
	{
		// The buttons get null listeners here, and the real ones are attached in onShow. Their
		// clicks then do not auto-dismiss, so the dialog stays open while the name is blank or
		// taken.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setCancelable(false)
		.setTitle("Rename Device")
		.setView(text)
		.setPositiveButton("OK", null)
		.setNegativeButton("Cancel", null)
		.create();
		
		dialog.setOnShowListener(new OnShowListener() 
		{			
			public void onShow(DialogInterface dialogInterface) 
			{
				// getButton only returns the buttons once the dialog has been shown, which is why
				// this is done in the OnShowListener.
				Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				Button cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				okButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						try
						{
							final String deviceName = text.getText().toString();			                		
							if(HelperTools.IsNullOrWhiteSpace(deviceName))
							{
								AndroidTools.ShowToastMsg(getActivity(), "Invalid device name.", Toast.LENGTH_SHORT);	
							}
							else
							{
								new Thread(new Runnable() 
								{			
									public void run() 
									{					
										try
										{	
											List<DeviceInfo> deviceList = client.GetDevices(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
											for(DeviceInfo info : deviceList)
											{
												if(deviceName.equals(info.DeviceName))
												{
						                			// The name is taken, so it shows a toast and
						                			// returns; the rename dialog stays open for another
						                			// try, and CloseProgressDialog is skipped.
						                			AndroidTools.ShowToastMsg(getActivity(), "Device already exists.", Toast.LENGTH_SHORT);
													return;
												}
											}

											Config.Settings.DeviceID = client.AddDevice(Config.Settings.Email, 
													Config.Settings.Password, Config.Settings.AccountID, deviceName, 
													"Android", ShareService.Provider.GetGCMDeviceID());		

											Config.Save();

											OnLoginSuccess();
											
											// The dismissal is posted to the UI thread because
											// this code runs on the worker thread.
											getActivity().runOnUiThread(new Runnable() 
											{											
												public void run() 
												{
													dialog.dismiss();
												}
											});												
										}
										catch (Exception e)
										{
											AndroidTools.ShowToastMsg(getActivity(), "Login Failed: Please make sure you are connected to the internet.", Toast.LENGTH_LONG);
										}
										// Closes the progress dialog opened in
										// ShowEnterDeviceName, except after the taken-name return
										// above.
										AndroidTools.CloseProgressDialog();
									}
								}).start();
							}
						}
						catch (Exception e) {}
					}
				});
				
				cancelButton.setOnClickListener(new View.OnClickListener() 
				{					
					public void onClick(View v) 
					{
						AndroidTools.CloseProgressDialog();
						AndroidTools.ShowToastMsg(getActivity(), "Login canceled.", Toast.LENGTH_SHORT);
						dialog.dismiss();
					}
				});
			}
		});
		
		dialog.show();	
	}
	
	final void OnLoginSuccess()
	{
		// Sets SetupWizard's static success flag, gives the host activity result code 3156, and
		// finishes it.
		SetupWizard.SetupSuccessful = true;
		getActivity().setResult(3156);
		getActivity().finish();		
	}
	
	final void ShowResetPasswordDialog()
	{
		// "Yes" opens the password-reset page through OpenLink and ignores any error; "No" only
		// dismisses the dialog.
		AndroidTools.CreateYesNoDialog(getActivity(), "Reset Password?", 
				"It looks like you're having trouble logging in. Would you like to reset your password?", 
				new String[] { "Yes", "No" }, 
				new DialogInterface.OnClickListener[] 
				{ 
					new DialogInterface.OnClickListener() 
					{						
						public void onClick(DialogInterface dialog, int which) 
						{	
							try 
							{
								AndroidTools.OpenLink(getActivity(), Uri.parse("http://app.example/forgotpassword.aspx"));
							} 
							catch (Exception e) {}
						}
					}, 
					new DialogInterface.OnClickListener() 
					{						
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					}
				
				}).setCancelable(true).show();	
	}
}
