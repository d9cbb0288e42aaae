/*
 * Lets the user invite a friend in three ways. The first two are an on-screen barcode and an NFC
 * push, which both carry the same encrypted JSON message holding a random pass key. The third is
 * an email invite sent through the service client. onCreate builds the message, starts the NFC
 * transfer, renders the barcode on a worker thread, and then starts a polling thread that scans
 * the notifications for a friend invite carrying the pass key and accepts it. For email, the
 * contact picker fills the address box, the send button validates it and calls SendEmail off the
 * UI thread, and an "Error" reply leads to HandleFriendNotMember offering an install invitation.
 * onDestroy clears the polling flag and stops the NFC transfer.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.BasicAES;
import SyteRa.Contact;
import SyteRa.D2DMessage;
import SyteRa.HelperTools;
import SyteRa.SWUserServiceConnector;
import SyteRa.SmartThread;
import SyteRa.WaitingMessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.Gson;
import com.rendaza.sharewiiz.CustomPanel;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.Iterator;
import java.util.UUID;

public class FriendInviteActivity extends SherlockActivity {

	/**
	 * Request code passed to startActivityForResult by the pick-email button and matched again in
	 * onActivityResult.
	 */
	private static final int GET_CONTACT_EMAIL_REQUEST = 1203;
	TextView barcodeLabel;// TODO see if this is needed to be public
	ImageView barcodeView;// TODO see if this is needed to be public
	CustomPanel barcodePanel;
	CustomPanel invitePanel;
	EditText textBoxFriendEmail;
	EditText textBoxFriendMsg;
	/**
	 * While false, every change to the email box rebuilds the message box from msgTemplate; it
	 * becomes true once the user touches or edits the message box.
	 */
	boolean TextChanged = false;
	/**
	 * Replaces <!NAME!> in msgTemplate when the greeting is rebuilt.
	 */
	private String DisplayName = "";
	boolean emailInvite = false;// TODO see if this is needed to be public
	private Button sendButton;
	private String msgTemplate = "";
	private String SWInviteTemplate = "";
	private Thread NFCWaitThread;
	
	/**
	 * Payload shared by the NFC transfer and the barcode thread: the Gson JSON of the invite,
	 * encrypted and prefixed with five asterisks.
	 */
	String sD2DMessage = "";
	/**
	 * Random UUID that the polling thread compares with the FriendRequestMsg of incoming
	 * friend-invite notifications.
	 */
	String InvitePassKey = "";
	
	/**
	 * Loop condition of the polling thread; onDestroy sets it to false.
	 */
	boolean WaitForNFC=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_friend_invite);
		getSupportActionBar().setIcon(R.drawable.icon_friends_64_add_user);
		ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Invite Friend");
		
		// Any exception in this block ends setup silently, so none of the steps after the throwing
		// one (GUI listeners, NFC, barcode, polling) run.
		try{
		// get display name
		DisplayName = ShareService.Provider.AccountInfo.DisplayName;
		msgTemplate = "\nI'd like to add you as my friend on ShareWiiz.\n\n- <!NAME!>";
		SWInviteTemplate = "<!NAME!> has invited you to install ShareWiiz! ShareWiiz allows you to easily and securely share content with your friends, colleagues, and customers.\nLearn more here: http://invite.example/index.html?invitecode=<!SHARECODE!>";
		
		// Build D2D Message
		InvitePassKey=UUID.randomUUID().toString();
		D2DMessage D2DMsg = new D2DMessage();
		D2DMsg.MsgType = D2DMessage.D2DMsgType.FriendInvite;
		D2DMsg.Data.put("SenderName", ShareService.Provider.AccountInfo.DisplayName);
		D2DMsg.Data.put("SenderEmail", Config.Settings.Email);
		D2DMsg.Data.put("InvitePassKey", InvitePassKey);
		D2DMsg.Data.put("RequestingDeviceID", Config.Settings.DeviceID);
		
		// Runs before the barcode thread starts, so barcodeView and barcodeLabel are assigned
		// before its UI runnable uses them.
		InitializeGUI();
		
		sD2DMessage = new Gson().toJson(D2DMsg);
		// If encryption throws, only a toast is shown, and sD2DMessage keeps the plain JSON that
		// NFC and the barcode then use.
		try {sD2DMessage = "*****"+BasicAES.encrypt(sD2DMessage,"YOUR_D2D_ENCRYPTION_KEY");} catch (Exception e) {AndroidTools.ShowToastMsg(this, "Encryption Error: " + e.getMessage(), Toast.LENGTH_LONG);}
		
		
		//Initialize NFC
		ShareService.Provider.CheckInitializeNFC();
		// NFC push starts only when CheckInitializeNFC has left an NFCHost in place.
		if(ShareService.Provider.NFCHost!=null){
			ShareService.Provider.NFCHost.startNfcTransfer(this,sD2DMessage);
		}
		
		// Build barcode
		Point size = new Point(1000,1000);
		// Newer builds fill the Point through getSize; older ones build it from getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			getWindowManager().getDefaultDisplay().getSize(size);
		else
			size = new Point(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

		// The smaller screen side is used so the square barcode fits in either orientation.
		int barcodeHeight = Math.min(size.x, size.y);
		try {
			new Thread(new SmartThread(barcodeHeight) {
				@Override
				public void execute() {
					try {
						// Values given to the SmartThread constructor are read back from Args
						// inside execute; here Args[0] is the screen side.
						int barcodeSize = (Integer) Args[0];
						double ratio = 0.8;// fraction of the smaller screen side
						int paddingPX = 0;// in pixels

						// change layout settings based on device state
						switch (getResources().getConfiguration().orientation) {
						// Landscape uses 0.9 of the side but subtracts the action bar height, when
						// the theme resolves it, so the image clears the bar.
						case Configuration.ORIENTATION_LANDSCAPE:
							ratio = 0.9;
							TypedValue tv = new TypedValue();
							if (FriendInviteActivity.this.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
								paddingPX = TypedValue.complexToDimensionPixelSize(tv.data, FriendInviteActivity.this.getResources().getDisplayMetrics());
							break;
						case Configuration.ORIENTATION_PORTRAIT:
							paddingPX = 0;
							break;
						case Configuration.ORIENTATION_SQUARE:
							break;
						case Configuration.ORIENTATION_UNDEFINED:
							break;
						default:
							break;
						}

						// set the barcode size
						int barcodeSizeFinal = (int) Math.round(ratio * barcodeSize) - paddingPX;
						// The bitmap is built on the worker thread, and the views are touched only
						// inside runOnUiThread.
						final Bitmap barcodeImage = ServiceProvider.CreateBarcodeIdentifier(sD2DMessage, barcodeSizeFinal);
						FriendInviteActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									barcodeView.setImageBitmap(barcodeImage);
									// The placeholder label is hidden only once the image is
									// ready, so a failed build leaves the label showing.
									barcodeLabel.setVisibility(View.INVISIBLE);
									barcodeView.setVisibility(View.VISIBLE);
								} catch (Exception e) {
								}
							}
						});

					} catch (Exception e) {
					}
				}
			}).start();
		} catch (Exception ex) {
		}
		
		WaitForNFC();
		
		}
		catch(Exception e){
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		
		case GET_CONTACT_EMAIL_REQUEST: {
			// Make sure we have a valid result
			if (resultCode == Activity.RESULT_OK) {
				AndroidTools.ShowProgressDialog(FriendInviteActivity.this, "Please Wait...", false, null);
				new Thread(new SmartThread(intent) {
					@Override
					public void execute() {
						try {
							// Contact lookup runs off the UI thread; Args[0] is the result intent
							// whose data URI identifies the picked contact.
							final Contact contact = ShareService.Provider.GetContact(((Intent) Args[0]).getData(), getContentResolver());
							FriendInviteActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									// The progress dialog is closed first on both the success path
									// and the error path.
									AndroidTools.CloseProgressDialog();
									if (contact.Emails.size() == 0)
										AndroidTools.ShowToastMsg(FriendInviteActivity.this, "Contact has no email.", Toast.LENGTH_LONG);
									else {
										// The addresses are the keys of contact.Emails, copied
										// into an array in the map's iteration order so the dialog
										// can list them.
										final String[] emails = new String[contact.Emails.size()];
										int i = 0;
										Iterator<String> iter = contact.Emails.keySet().iterator();
										while (iter.hasNext()) {
											emails[i] = iter.next();
											i++;
										}

										// A single address fills the box directly, and several
										// open a dialog that cannot be cancelled. Either way,
										// setText fires the email watcher, which rebuilds the
										// message if it is untouched.
										if (emails.length == 1)
											textBoxFriendEmail.setText(emails[0]);
										else {
											AlertDialog.Builder builder = new AlertDialog.Builder(FriendInviteActivity.this);
											builder.setCancelable(false);
											builder.setTitle("Choose Email");
											builder.setItems(emails, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													textBoxFriendEmail.setText(emails[which]);
												}
											});
											builder.show();
										}
									}
								}
							});
						} catch (Exception e) {
							// On failure the dialog is closed and no message is shown.
							FriendInviteActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									AndroidTools.CloseProgressDialog();
								}
							});
						}
					}
				}).start();
			}
		}
		}
	}

	private void WaitForNFC(){
		NFCWaitThread=new Thread(new SmartThread(this){
			//Wait for response
			@Override
			public void execute(){
				// Half-second pause before the first pass.
				HelperTools.Sleep(500);
				while(WaitForNFC){
					// Asks the host to poll before each scan of the notification list.
					ShareService.Provider.host.ForcePolling();
					try{
						//Look for the friend invite notification that carries our pass key.
						
							for (Object messageObj : Config.Settings.Notifications.toArray()) {
								final WaitingMessage message = (WaitingMessage) messageObj;
								
								if(message.GetMessageType()==WaitingMessage.MessageType.FriendInvite)
								{
									String SenderAccountID = message.MessageContent.get("FriendRequestSenderAccountID");
									String SenderAccountName = message.MessageContent.get("FriendRequestSenderName");
									String FriendMessage = message.MessageContent.get("FriendRequestMsg");
									//The PassKey is stored in the Message content
									String ExpectedPassKey=FriendMessage;
									
									if(ExpectedPassKey.equals(InvitePassKey)){
										// The notification is removed before accepting so a later
										// pass cannot match it again. The break leaves only the
										// for loop, so polling continues until WaitForNFC is
										// cleared.
										Config.removeNotificationMsg(message,false);
										//This is our Notification, Accept Invite.
										ShareService.Provider.host.GetClient().AcceptFriendInvite(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, SenderAccountID);
										ShareService.Provider.UpdateAccountData.set();
										AndroidTools.ShowToastMsg(FriendInviteActivity.this,SenderAccountName+" has been added as a friend.",Toast.LENGTH_LONG);
										break;
									}
								}
								
							}
							
					
					}
					catch(Exception e)
					{}
					
					// Passes run about once a second, plus the time the poll and scan take.
					HelperTools.Sleep(1000);//Sleep for 1 second
				}
		}});
		NFCWaitThread.start();
	}
	
	@Override
	public void onDestroy() {
		try{
		// Stop NFC Transfer
		if(ShareService.Provider.NFCHost!=null||NFCWaitThread!=null){
			WaitForNFC=false;
			try {
				NFCWaitThread.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ShareService.Provider.NFCHost.stopNfcTransfer(this);
		}
		}catch(Exception e){
		}
		
		// Kept outside the try, so it runs even when the teardown throws.
		super.onDestroy();
	}
	
	// initialize all elements on the GUI with listeners
	public void InitializeGUI() {
		// check if device supports NFC
		TextView tv = (TextView) findViewById(R.id.action_friend_invite_nfc_status);
		// Without the NFC feature, the status text says so and the NFC progress spinner is hidden.
		if (getPackageManager().hasSystemFeature("android.hardware.nfc"))
			tv.setText(getResources().getString(R.string.hint_device_has_nfc));
		else {
			tv.setText("No NFC detected.");
			ProgressBar nfcProgress = (ProgressBar) findViewById(R.id.action_friend_invite_nfc_progress);
			nfcProgress.setVisibility(View.INVISIBLE);
		}

		// initialize barcode
		barcodeView = (ImageView) findViewById(R.id.action_friend_invite_barcode_image);
		barcodeLabel = (TextView) findViewById(R.id.action_friend_invite_barcode_label);

		// set button listeners
		ImageButton pickEmailButton = (ImageButton) findViewById(R.id.activity_friend_invite_pick_email);
		pickEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The picked contact comes back in onActivityResult under
					// GET_CONTACT_EMAIL_REQUEST.
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, GET_CONTACT_EMAIL_REQUEST);
				} catch (Exception e) {
				}
			}
		});

		sendButton = (Button) findViewById(R.id.activity_friend_invite_send_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Both texts are read on the UI thread and captured as finals for the worker
					// thread.
					final String friendMessage = textBoxFriendMsg.getText().toString();
					final String friendEmail = textBoxFriendEmail.getText().toString();

					// Validate email
					if (HelperTools.IsNullOrWhiteSpace(friendEmail)) {
						AndroidTools.ShowToastMsg(FriendInviteActivity.this, "Please enter an email.", Toast.LENGTH_SHORT);
						return;
					} else if (!AndroidTools.IsValidEmail(friendEmail.trim())) {
						AndroidTools.ShowToastMsg(FriendInviteActivity.this, "Please enter a valid email.", Toast.LENGTH_SHORT);
						return;
					}

					AndroidTools.ShowProgressDialog(FriendInviteActivity.this, "Please wait...", false, null);
					try {
						new Thread(new Runnable() {
							public void run() {
								try {
									// Exceptions from SendEmail are dropped, and the progress
									// dialog is closed afterward either way.
									SendEmail(friendEmail, friendMessage);
								} catch (final Exception ex) {
								}
								FriendInviteActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										try {
											AndroidTools.CloseProgressDialog();
										} catch (Exception e) {
										}
									}
								});
							}
						}).start();
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
					}

				} catch (Exception ex) {
					// Closes the dialog if anything on the UI thread threw after it was shown.
					AndroidTools.CloseProgressDialog();
				}
			}
		});

		textBoxFriendEmail = (EditText) findViewById(R.id.activity_friend_invite_email_input);
		textBoxFriendEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onTextBoxFriendEmailChanged();
			}
		});

		textBoxFriendMsg = (EditText) findViewById(R.id.activity_friend_invite_msg);
		textBoxFriendMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the message box, including one made by setText, marks the message as
				// changed.
				TextChanged = true;
			}
		});

		textBoxFriendMsg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false lets the touch still reach the EditText for focus and cursor
				// placement.
				TextChanged = true;// simulate when user types a character
				return false;
			}
		});

		// initialize panels
		barcodePanel = (CustomPanel) findViewById(R.id.activity_friend_invite_qr_panel);
		invitePanel = (CustomPanel) findViewById(R.id.activity_friend_invite_email_panel);

		// add listeners to panels so that only one panel can be open at a time
		barcodePanel.setOnExpandListener(new CustomPanel.OnExpandListener() {
			@Override
			public void onExpand(View handle, View content) {
				invitePanel.collapsePanel();
			}

			@Override
			public void onExpandStateChanging(View handle, View content, boolean isExpanding) {

			}

			@Override
			public void onCollapse(View handle, View content) {

			}
		});

		invitePanel.setOnExpandListener(new CustomPanel.OnExpandListener() {
			@Override
			public void onExpand(View handle, View content) {
				barcodePanel.collapsePanel();
			}

			@Override
			public void onExpandStateChanging(View handle, View content, boolean isExpanding) {

			}

			@Override
			public void onCollapse(View handle, View content) {

			}
		});
	}

	final void onTextBoxFriendEmailChanged() {

		if (!TextChanged) {
			String msg = "";
			String friendEmail = textBoxFriendEmail.getText().toString() + ",\n";
			msg += friendEmail;
			msg += msgTemplate.replace("<!NAME!>", DisplayName);
			textBoxFriendMsg.setText(msg);
			// setText above fires the message-box watcher, which sets TextChanged to true, so it
			// is reset here to keep auto-fill active.
			TextChanged = false;
		}

	}

	/**
	 * Called on a worker thread. A reply containing "Error" anywhere leads to the not-a-member
	 * dialog on the UI thread; any other reply is shown as a toast.
	 */
	final void SendEmail(final String friendEmail, final String friendMessage) throws Exception {
		String result = ShareService.Provider.host.GetClient().InviteFriend(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, Config.Settings.DeviceID, friendEmail, friendMessage);
		if (result.contains("Error"))
			FriendInviteActivity.this.runOnUiThread(new SmartThread(friendEmail) {
				@Override
				public void execute() {
					HandleFriendNotMember(Args[0].toString());
				}
			});
		else
			AndroidTools.ShowToastMsg(FriendInviteActivity.this, result, Toast.LENGTH_LONG);
	}

	final void HandleFriendNotMember(String friendEmail) {
		if (!AndroidTools.IsValidEmail(friendEmail)) {
			AndroidTools.ShowToastMsg(FriendInviteActivity.this, "Invalid email.", Toast.LENGTH_SHORT);
			return;
		}

		final String msg = friendEmail.substring(0, 1).toUpperCase() + friendEmail.substring(1) + " may not have a ShareWiiz account. Would you like to invite your friend to install ShareWiiz?";

		AlertDialog.Builder builder = new AlertDialog.Builder(FriendInviteActivity.this);
		// set the title and message of the alert dialog
		builder.setTitle("Invite Failed");
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon_sharewiiz_64);

		// start setting button listeners of the alert dialog
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					new Thread(new SmartThread() {
						@Override
						public void execute() {
							try {
								// The address is read from the box again at click time, so the
								// invitation goes to whatever the box holds then.
								String emailStr = textBoxFriendEmail.getText().toString();
								if (AndroidTools.IsValidEmail(emailStr)) {
									SWUserServiceConnector userServiceConnector = new SWUserServiceConnector("F963?6C77-B0e9-4B73-B99C-878C99526.FcB");
									userServiceConnector.SentInvitationEmail(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, emailStr);
									FriendInviteActivity.this.runOnUiThread(new Runnable() {
										public void run() {
											AndroidTools.ShowToastMsg(FriendInviteActivity.this, "Invitation Sent Successfully!", Toast.LENGTH_LONG);
											try {
												// After success the greeting is rebuilt, which
												// changes it only if the user has not touched the
												// message box.
												onTextBoxFriendEmailChanged();
											} catch (Exception e) {
											}
										}
									});
									emailInvite = true;
								}
							} catch (Exception e) {
								// Any exception from the connector is reported as a server
								// connection failure.
								FriendInviteActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										AndroidTools.ShowToastMsg(FriendInviteActivity.this, "Invitation was not sent. Unable to connect to server.", Toast.LENGTH_SHORT);
									}
								});
							}
						}
					}).start();
				} catch (Exception e) {
					AndroidTools.ShowToastMsg(FriendInviteActivity.this, "Invitation was not sent. Unable to connect to server.", Toast.LENGTH_SHORT);
				}
			}
		});
		// "No" only dismisses the dialog.
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		// show the alert dialog
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back is routed through Config.CloseActivity instead of the default handling.
		Config.CloseActivity(this);
	}
}
