/*
 * Backs the share page: each button tap builds a shareable item (note, link, event, location,
 * site, business card, contact card or file) and hands it to an editor or picker screen by posting
 * it to Config before opening that screen. System pickers for photos, videos, contacts and the
 * camera are launched with startActivityForResult, and onActivityResult resolves what comes back,
 * turning picked media URIs into local paths through getPath and its helpers. ShareSelectedFiles
 * then opens a single file directly in the editor, or first zips several files on a worker thread.
 * The fragment registers with Config as an invokable target so named commands reach SendMessage.
 * The camera and contact flows store state before launching, as a posted photo path or a pushed
 * callback class, and read it back when the result arrives.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.Event;
import SyteRa.HelperTools;
import SyteRa.Link;
import SyteRa.Location;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.Site;
import SyteRa.SmartThread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;
import com.rendaza.sharewiiz.ZipTools;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class SharePageActivity extends SherlockFragment implements ISWActivity
{
	/**
	 * Request codes tell onActivityResult which launch a result belongs to, so each must differ
	 * from the others passed to startActivityForResult here; only CAMERA_REQUEST is public.
	 */
	private static final int SELECT_PICTURES = 1503;
	private static final int SELECT_VIDEOS = 1604;
	public static final int CAMERA_REQUEST = 3897;
	private static final int PICK_CONTACT_REQUEST = 1101;

	/**
	 * Button fields are filled in InitializeGUI by looking them up in the host activity's view
	 * tree; they are null until then.
	 */
	private Button contactButton;
	private Button noteButton;
	private Button fileButton;
	private Button linkButton;
	private Button businessCardButton;
	private Button locationButton;
	private Button eventButton;
	private Button siteButton;

	/**
	 * Popup menus for the file and contact buttons, built in InitializeGUI; the click listener
	 * checks them for null, so a tap before setup does nothing.
	 */
	QuickAction fileQuickAction;
	QuickAction contactQuickAction;

	@Override
	public View onCreateView(LayoutInflater factory, ViewGroup container, Bundle instance)
	{
		// Passing false leaves the inflated view unattached, since the fragment manager adds it to
		// the container itself.
		return factory.inflate(R.layout.fragmentsharepage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Registers this fragment with Config as an invokable target; onResume registers it again
		// if Config no longer reports it running, and onDestroy unregisters it.
		Config.RegisterInvokableActivity(this);
		// InitializeGUI wraps all its setup in a single catch, so the first failure stops the
		// remaining popups and buttons from being wired.
		InitializeGUI();		

		// call at last
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Dispatches on the request code to one of four branches; results carrying any other code are
	 * ignored, and the camera, photo and video branches act only on RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both the success and the cancel path pop one entry from ActivityResultCallbackStack,
		// which balances the push made in SendMessage before the contact picker opened.
		if (requestCode == PICK_CONTACT_REQUEST)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Loading the contact runs on a new thread, with the result intent handed over as
				// SmartThread's Args[0].
				Thread t = new Thread(new SmartThread(data)
				{
					@Override
					public void execute()
					{
						try
						{
							// The picked contact's URI from the result intent is read through the
							// host activity's content resolver.
							Contact contact = ShareService.Provider.GetContact(((Intent) Args[0]).getData(), getActivity().getContentResolver());

							// A blank display name is replaced so the editor always receives a
							// non-empty name.
							if (HelperTools.IsNullOrWhiteSpace(contact.getDisplayName()))
								contact.setDisplayName("Unknown");

							// The pop happens only after the contact has loaded; an exception from
							// GetContact skips both the pop and the message, because the catch is
							// empty.
							Config.SendActivityMsg(MainActivity.class, "OpenCustomEditor", new Object[] { MainActivity.ActivityResultCallbackStack.pop(),
									contact });
						}
						catch (Exception err)
						{
						}
					}
				});
				t.start();
			}
			else
			{
				// cancelled
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// On cancel the popped class is sent alone, without a contact, so
							// MainActivity reopens the editor with nothing new.
							Config.SendActivityMsg(MainActivity.class, "OpenCustomEditor", new Object[] { MainActivity.ActivityResultCallbackStack.pop() });
						}
						catch (Exception err)
						{
						}
					}
				});
				t.start();
			}
		}
		else if (requestCode == CAMERA_REQUEST)
		{
			// open the captured photo in the editor
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					// Element 0 of this class's message is the path that SendMessage posted before
					// launching the camera; if the camera wrote nothing there, exists() is false
					// and nothing opens.
					String photoPath = Config.GetActivityMessage(SharePageActivity.class)[0].toString();

					File f = new File(photoPath);

					if (f.exists())
					{
						Intent i = new Intent(getActivity(), EditorActivity.class);

						// Name, size and path are filled from the captured file, and the item is
						// posted for EditorActivity before the editor opens so it is there when
						// the editor starts.
						SFile cf = new SFile();

						cf.FileName = f.getName();
						cf.FileLength = f.length();
						cf.setLocalFilePath(photoPath);

						Config.PostActivityMessage(EditorActivity.class, cf);

						Config.OpenActivity(i, getActivity(), null);
					}
				}
				catch (Exception err)
				{
				}
			}
		}
		else if (requestCode == SELECT_PICTURES)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					ArrayList<String> strFiles = new ArrayList<String>();

					// Multi-select results arrive as ACTION_SEND_MULTIPLE with a list of URIs
					// under EXTRA_STREAM; anything else carries one URI in getData(). Paths that
					// resolve blank are dropped, so with three picked images of which one cannot
					// be resolved, strFiles holds two and ShareSelectedFiles zips them.
					if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction()) && data.hasExtra(Intent.EXTRA_STREAM))
					{
						ArrayList<Parcelable> list = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						for (Parcelable parcel : list)
						{
							Uri selectedImageUri = (Uri) parcel;
							String pth = getPath(getActivity(), selectedImageUri, "Photo");

							if (!HelperTools.IsNullOrWhiteSpace(pth))
								strFiles.add(pth);
						}
					}
					else
					{
						Uri selectedImageUri = data.getData();
						String pth = getPath(getActivity(), selectedImageUri, "Photo");

						if (!HelperTools.IsNullOrWhiteSpace(pth))
							strFiles.add(pth);
					}

					// A toast is shown only when no URI resolved to a path; partial success shares
					// the resolved files silently.
					if (strFiles.size() == 0)
					{
						// could not retrieve image
						AndroidTools.ShowToastMsg(getActivity(), "Could not retrieve image.", Toast.LENGTH_LONG);
					}
					else
					{
						ShareSelectedFiles(strFiles);
					}
				}
				catch (Exception ex)
				{
					// could not retrieve image
					AndroidTools.ShowToastMsg(getActivity(), "Could not retrieve image.", Toast.LENGTH_LONG);
				}
			}
		}
		else if (requestCode == SELECT_VIDEOS)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					ArrayList<String> strFiles = new ArrayList<String>();

					// Mirrors the picture branch, but passes "Video" so getPath falls back to the
					// video media store for URIs that are neither content nor file.
					if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction()) && data.hasExtra(Intent.EXTRA_STREAM))
					{
						ArrayList<Parcelable> list = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

						for (Parcelable parcel : list)
						{
							Uri selectedMediaUri = (Uri) parcel;
							String pth = getPath(getActivity(), selectedMediaUri, "Video");

							if (!HelperTools.IsNullOrWhiteSpace(pth))
								strFiles.add(pth);
						}
					}
					else
					{
						Uri selectedMediaUri = data.getData();
						String pth = getPath(getActivity(), selectedMediaUri, "Video");
						if (!HelperTools.IsNullOrWhiteSpace(pth))
							strFiles.add(pth);
					}

					if (strFiles.size() == 0)
					{
						// could not retrieve video
						AndroidTools.ShowToastMsg(getActivity(), "Could not retrieve video.", Toast.LENGTH_LONG);
					}
					else
					{
						ShareSelectedFiles(strFiles);
					}
				}
				catch (Exception ex)
				{
					// could not retrieve video
					AndroidTools.ShowToastMsg(getActivity(), "Could not retrieve video.", Toast.LENGTH_LONG);
				}
			}
		}
	}

	/**
	 * Builds one shared click listener that dispatches on view id, sets up both popup menus, then
	 * wires every button to that listener.
	 */
	private void InitializeGUI()
	{
		try
		{
			View.OnClickListener buttonListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// cls and intent stay null for the contact and file buttons, which only show a
					// popup, so the shared open at the end is skipped for them.
					Class cls = null;
					Intent intent = null;

					if (v.getId() == R.id.documentsPageContactButton)
					{		
						if(contactQuickAction!=null)
							contactQuickAction.show(v);
					}
					else if (v.getId() == R.id.documentsPageFileButton)
					{
						if(fileQuickAction!=null)
							fileQuickAction.show(v);
					}
					else if (v.getId() == R.id.documentsPageNoteButton)
					{
						// Each editor-type branch posts a fresh model object for the target class
						// before the shared open call, which launches the screen that reads it.
						intent = new Intent(getActivity(), EditorActivity.class);
						Config.PostActivityMessage(EditorActivity.class, new Note());
						cls = EditorActivity.class;
					}
					else if (v.getId() == R.id.documentsPageLinkButton)
					{
						intent = new Intent(getActivity(), EditorActivity.class);
						Config.PostActivityMessage(EditorActivity.class, new Link());
						cls = EditorActivity.class;
					}
					else if (v.getId() == R.id.documentsPageBusinessCardButton)
					{
						// A business card is shared only when one is saved and passes CheckVerify;
						// otherwise a dialog offers to open BusinessCardActivity, and the return
						// skips the shared open.
						if (Config.Settings.SavedBusinessCard == null || !Config.Settings.SavedBusinessCard.CheckVerify())
						{
							/* construct dialog */
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("Configure Business Card");
							builder.setMessage("You need to set up a business card before proceeding. Would you like to do that now?");
							builder.setCancelable(false);
							builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									Intent intent = new Intent(getActivity(), BusinessCardActivity.class);
									try
									{
										Config.OpenActivity(intent, getActivity(), BusinessCardActivity.class);
									}
									catch (Exception e)
									{
										Log.e("Error", e.toString());
									}
								}
							});
							builder.setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
								}
							});

							builder.show();
							return;
						}
						else
						{
							intent = new Intent(getActivity(), EditorActivity.class);
							cls = EditorActivity.class;
							// The saved card itself is posted as the editor's item.
							Config.PostActivityMessage(EditorActivity.class, Config.Settings.SavedBusinessCard);
						}
					}
					else if (v.getId() == R.id.documentsPageEventButton)
					{
						intent = new Intent(getActivity(), EditorActivity.class);

						cls = EditorActivity.class;

						// The event is stamped with the account ID held in
						// ShareService.Provider.AccountInfo and this device's ID before it goes to
						// the editor.
						Event e = new Event(true);

						// add account info
						e.HostAccountID = ShareService.Provider.AccountInfo.AccountID;
						e.HostDeviceID = Config.Settings.DeviceID;

						Config.PostActivityMessage(EditorActivity.class, e);
					}
					else if (v.getId() == R.id.documentsPageLocationButton)
					{
						intent = new Intent(getActivity(), LocationActivity.class);
						cls = LocationActivity.class;
						// Locations go to LocationActivity instead of the editor, built with the
						// current account ID.
						Config.PostActivityMessage(LocationActivity.class, new Location(ShareService.Provider.AccountInfo.AccountID));
					}
					else if (v.getId() == R.id.documentsPageSiteButton)
					{
						intent = new Intent(getActivity(), EditorActivity.class);
						Config.PostActivityMessage(EditorActivity.class, new Site());
						cls = EditorActivity.class;
					}

					// Shared exit for every branch that set an intent; a failure to open is only
					// logged.
					if (intent != null)
						try
						{
							Config.OpenActivity(intent, getActivity(), cls);
						}
						catch (Exception e)
						{
							Log.e("Error", e.toString());
						}
				}
			};

			// initialize fileQuickAction
			fileQuickAction = new QuickAction(getActivity(), 0);

			ActionItem cameraItem = new ActionItem(0, "Camera", getResources().getDrawable(R.drawable.menu_action_camera));
			cameraItem.setSticky(false);
			ActionItem photosItem = new ActionItem(1, "Photos", getResources().getDrawable(R.drawable.menu_action_photos));
			photosItem.setSticky(false);
			ActionItem videosItem = new ActionItem(2, "Videos", getResources().getDrawable(R.drawable.menu_action_videos));
			videosItem.setSticky(false);
			ActionItem filesItem = new ActionItem(3, "Files", getResources().getDrawable(R.drawable.menu_action_folder));
			filesItem.setSticky(false);

			fileQuickAction.addActionItem(cameraItem);
			fileQuickAction.addActionItem(photosItem);
			fileQuickAction.addActionItem(videosItem);
			fileQuickAction.addActionItem(filesItem);
			fileQuickAction.setAnimStyle(3);

			fileQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
			{
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId)
				{
					if (pos == 1)
					{
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);

						// On KitKat and later CATEGORY_OPENABLE limits results to URIs that can be
						// opened as streams.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
							intent.addCategory(Intent.CATEGORY_OPENABLE);

						// Adds a vendor-specific folderType extra on devices whose model name
						// starts with this prefix.
						if (android.os.Build.MODEL.startsWith("HTC"))
							intent.putExtra("folderType", "com.htc.HTCAlbum.ALL_PHOTOS");

						startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURES);
					}
					else if (pos == 2)
					{
						Intent intent = new Intent();
						intent.setType("video/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
							intent.addCategory(Intent.CATEGORY_OPENABLE);

						startActivityForResult(Intent.createChooser(intent, "Select Video"), SELECT_VIDEOS);
					}
					else if (pos == 0)
					{
						// The camera is not launched here; the message to this class matches the
						// ShareFileFromCamera branch of SendMessage, which prepares the output
						// file first.
						Config.SendActivityMsg(SharePageActivity.class, "ShareFileFromCamera", new Object[] {});
					}
					else if (pos == 3)
					{
						// open the file browser with an empty file; the chosen file comes back to the editor
						Intent intent = new Intent(getActivity(), FilesActivity.class);
						// FilesActivity starts from an empty SFile posted under its class.
						Config.PostActivityMessage(FilesActivity.class, new SFile());

						try
						{
							Config.OpenActivity(intent, getActivity(), FilesActivity.class);
						}
						catch (Exception e)
						{
							Log.e("Error", e.toString());
						}
					}
				}
			});

			// initialize contactQuickAction
			ActionItem myCardItem = new ActionItem(0, "My Card", getResources().getDrawable(R.drawable.menu_action_user_editor));
			myCardItem.setSticky(false);
			ActionItem contactsItem = new ActionItem(1, "Contacts", getResources().getDrawable(R.drawable.menu_action_contacts));
			contactsItem.setSticky(false);

			contactQuickAction = new QuickAction(getActivity(), 0);

			contactQuickAction.addActionItem(myCardItem);
			contactQuickAction.addActionItem(contactsItem);

			contactQuickAction.setAnimStyle(3);

			// Dispatches by position in insertion order: 0 is My Card, 1 is Contacts.
			contactQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
			{
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId)
				{
					if (pos == 0)
					{
						// My Card needs a stored card that passes CheckVerify; it is wrapped in a
						// new Contact inside a one-item ContactList and sent to MainActivity as
						// OnShareOpen together with ContactsActivity.class, off the UI thread.
						if (Config.Settings.MeButtonContactCard != null && Config.Settings.MeButtonContactCard.CheckVerify())
						{
							Thread t = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										ContactList contactList = new ContactList();

										// add contact
										contactList.Contacts.add(new Contact(Config.Settings.MeButtonContactCard));

										// share the contact card
										Config.SendActivityMsg(MainActivity.class, "OnShareOpen", new Object[] { contactList, ContactsActivity.class });
									}
									catch (Exception err)
									{
									}
								}
							});
							t.start();
						}
						else
						{
							/* construct dialog */
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("Configure Contact Card");
							builder.setMessage("You need to set up a contact card before proceeding. Would you like to do that now?");
							builder.setCancelable(false);
							builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									Thread t = new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												// Creates an empty card in settings if none exists,
												// so the custom contact editor, opened in
												// CreateContactCard mode with
												// SettingsActivity.class, always edits the stored
												// object.
												if (Config.Settings.MeButtonContactCard == null)
													Config.Settings.MeButtonContactCard = new Contact();

												Contact c = Config.Settings.MeButtonContactCard;

												if (c == null)
													c = new Contact();

												Config.SendActivityMsg(MainActivity.class, "ShowCustomContactEditor", new Object[] { SettingsActivity.class,
														CustomContactActivity.Mode.CreateContactCard, c });
											}
											catch (Exception err)
											{
											}
										}
									});
									t.start();
								}
							});
							builder.setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
								}
							});

							builder.show();
						}
					}
					else if (pos == 1)
					{
						// open the contacts list
						Intent intent = new Intent(getActivity(), ContactsActivity.class);
						// The contacts screen starts from an empty ContactList posted under its
						// class.
						Config.PostActivityMessage(ContactsActivity.class, new ContactList());

						try
						{
							Config.OpenActivity(intent, getActivity(), ContactsActivity.class);
						}
						catch (Exception e)
						{
							Log.e("Error", e.toString());
						}
					}
				}
			});

			// find buttons
			contactButton = (Button) getActivity().findViewById(R.id.documentsPageContactButton);
			contactButton.setOnClickListener(buttonListener);
			contactButton.setBackgroundResource(R.drawable.button_custom_selector);

			fileButton = (Button) getActivity().findViewById(R.id.documentsPageFileButton);
			fileButton.setOnClickListener(buttonListener);
			fileButton.setBackgroundResource(R.drawable.button_custom_selector);

			noteButton = (Button) getActivity().findViewById(R.id.documentsPageNoteButton);
			noteButton.setOnClickListener(buttonListener);
			noteButton.setBackgroundResource(R.drawable.button_custom_selector);

			linkButton = (Button) getActivity().findViewById(R.id.documentsPageLinkButton);
			linkButton.setOnClickListener(buttonListener);
			linkButton.setBackgroundResource(R.drawable.button_custom_selector);

			businessCardButton = (Button) getActivity().findViewById(R.id.documentsPageBusinessCardButton);
			businessCardButton.setOnClickListener(buttonListener);
			businessCardButton.setBackgroundResource(R.drawable.button_custom_selector);

			locationButton = (Button) getActivity().findViewById(R.id.documentsPageLocationButton);
			locationButton.setOnClickListener(buttonListener);
			locationButton.setBackgroundResource(R.drawable.button_custom_selector);

			eventButton = (Button) getActivity().findViewById(R.id.documentsPageEventButton);
			eventButton.setOnClickListener(buttonListener);
			eventButton.setBackgroundResource(R.drawable.button_custom_selector);

			siteButton = (Button) getActivity().findViewById(R.id.documentsPageSiteButton);
			siteButton.setOnClickListener(buttonListener);
			siteButton.setBackgroundResource(R.drawable.button_custom_selector);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Registers this fragment again when it returns to the foreground, but only if Config does not
	 * already report this class as running, so it is not registered twice.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (Config.CheckInvokableActivityRunning(this.getClass()) == false)
				Config.RegisterInvokableActivity(this);
		}
		catch (Exception err)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// Unregisters before super.onDestroy so Config stops routing messages to this
			// fragment; errors are ignored.
			Config.UnregisterInvokableActivity(this);
		}
		catch (Exception err)
		{
		}

		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Entry point for named commands; unknown messages are ignored, and any exception, such as one
	 * from a wrong argument type, is caught and dropped.
	 */
	@Override
	public void SendMessage(String msg, Object args[])
	{
		try
		{
			// Args[0] must be a Class, the screen to return to. It is pushed before the picker
			// opens so that the pop in onActivityResult finds it, and the launch runs on the UI
			// thread of the host activity.
			if (msg.equals("OpenAndroidContactSelector"))
			{
				getActivity().runOnUiThread(new SmartThread(args)
				{
					@Override
					public void execute()
					{
						try
						{
							MainActivity.ActivityResultCallbackStack.push((Class) Args[0]);
							Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
						}
						catch (Exception err)
						{
						}
					}
				});
			}
			else if (msg.equals("CloseAndInvoke"))
			{
				// Expects at least four args: the Activity to close, a Class, a String message and
				// an Object[] or null, all forwarded to Config on a new thread.
				Thread t = new Thread(new SmartThread(args)
				{
					@Override
					public void execute()
					{
						if (Args[3] != null)
							Config.CloseActivityAndInvoke((Activity) Args[0], (Class) Args[1], (String) Args[2], (Object[]) Args[3]);
						else
							Config.CloseActivityAndInvoke((Activity) Args[0], (Class) Args[1], (String) Args[2], null);
					}
				});
				t.start();
			}
			else if (msg.equals("ShareFileFromCamera"))
			{
				// create a new file in DCIM
				String filePath = Config.GetNewTempFile(Config.GetTempShareWiizDCIMFolder(), ".jpg");

				// launch camera
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));

				Config.PostActivityMessage(SharePageActivity.class, filePath);

				startActivityForResult(intent, CAMERA_REQUEST);
			}
		}
		catch (Exception err)
		{
		}
	}

	/**
	 * A null or empty list only shows a toast; one file opens directly in the editor with its size
	 * read from disk; two or more are zipped first.
	 */
	@SuppressLint("NewApi")
	private void ShareSelectedFiles(final ArrayList<String> strFiles)
	{
		if (strFiles == null || strFiles.size() == 0)
		{
			AndroidTools.ShowToastMsg(getActivity(), "No files were selected.", Toast.LENGTH_SHORT);
		}
		else if (strFiles.size() == 1)
		{
			// create file and use editor as viewer
			SFile cf = new SFile();

			// The item is filled from the first path; its name is the path's last segment, and its
			// length is 0 if the file does not exist.
			cf.setLocalFilePath(strFiles.get(0));
			cf.FileName = new File(strFiles.get(0)).getName();
			cf.FileLength = new File(cf.getLocalFilePath()).length();

			Intent i = new Intent(getActivity(), EditorActivity.class);

			Config.PostActivityMessage(EditorActivity.class, cf);

			try
			{
				Config.OpenActivity(i, getActivity(), EditorActivity.class);
			}
			catch (Exception e)
			{
				Log.e("Error", e.toString());
			}
		}
		else
		{
			// The progress dialog is shown on the calling thread before the worker starts; the
			// success path closes it in the UI runnable, and the failure path closes it in the
			// catch.
			AndroidTools.ShowProgressDialog(getActivity(), "Compressing files...", false, null);

			// create zip file
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final SFile cf = new SFile();

					/* run the task */
					String zipFolderPath = Config.GetAppFolderPath() + "/Temp/" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);

					File zipFolderPathFile = new File(zipFolderPath);
					if (zipFolderPathFile.exists() == false)
						zipFolderPathFile.mkdirs();

					String zipFilePath = zipFolderPath + "/SharedFiles.zip";

					File zipFile = new File(zipFilePath);

					// Takes the text after the last slash, which here is always "SharedFiles.zip".
					String zipFileName = zipFile.getAbsolutePath().substring(zipFile.getAbsolutePath().lastIndexOf('/') + 1);

					try
					{
						// zip the files
						ZipTools.Zip(strFiles.toArray(new String[strFiles.size()]), zipFilePath);

						// set file properties
						cf.setLocalFilePath(zipFilePath);
						cf.FileName = zipFileName;
						cf.FileLength = new File(cf.getLocalFilePath()).length();

						// Opening the editor must happen on the UI thread; the finished SFile is
						// handed over as SmartThread's Args[0].
						getActivity().runOnUiThread(new SmartThread(cf)
						{
							@Override
							public void execute()
							{
								AndroidTools.CloseProgressDialog();

								Intent i = new Intent(getActivity(), EditorActivity.class);
								Config.PostActivityMessage(EditorActivity.class, (SFile) Args[0]);

								try
								{
									Config.OpenActivity(i, getActivity(), EditorActivity.class);
								}
								catch (Exception e)
								{
									Log.e("Error", e.toString());
								}
							}
						});
					}
					catch (Exception ex)
					{
						Log.e("Files Activity Error: error zipping files", ex.toString());
						AndroidTools.CloseProgressDialog();
						AndroidTools.ShowToastMsg(getActivity(), "Error compressing files", Toast.LENGTH_LONG);
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Resolves a picker URI to a filesystem path, or returns null. KitKat document URIs are
	 * handled by provider authority, other content URIs through the _data column, and the rest
	 * through a file-scheme path or a media-store lookup chosen by mediaType. A document URI whose
	 * authority matches none of the three checks ends at the final return null.
	 */
	private static String getPath(final Context context, final Uri uri, String mediaType)
	{
		/* check whether the current Android version supports the storage access
		 * framework */
		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		String selection = null;
		String[] selectionArgs = null;

		if (isKitKat && DocumentsContract.isDocumentUri(context, uri))
		{
			if (isExternalStorageDocument(uri))
			{
				// ExternalStorageProvider
				final String docId = DocumentsContract.getDocumentId(uri);
				// A document id such as "primary:DCIM/a.jpg" splits into type "primary" and
				// "DCIM/a.jpg", which gives the external storage directory plus "/DCIM/a.jpg"; any
				// volume other than primary falls through to null.
				final String[] split = docId.split(":");
				final String type = split[0];

				if ("primary".equalsIgnoreCase(type))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			else if (isDownloadsDocument(uri))
			{
				// DownloadsProvider
				final String id = DocumentsContract.getDocumentId(uri);
				// The downloads document id is parsed as a long; a non-numeric id throws
				// NumberFormatException, and the callers in onActivityResult catch it and show
				// their toast.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
				return getDataColumn(context, contentUri, null, null);
			}
			else if (isMediaDocument(uri))
			{
				// MediaProvider
				final String docId = DocumentsContract.getDocumentId(uri);
				// A media document id such as "image:42" gives type "image" and row "42", which is
				// queried in the images table with _id=?; a type other than image, video or audio
				// leaves contentUri null.
				final String[] split = docId.split(":");
				final String type = split[0];

				Uri contentUri = null;
				if ("image".equals(type))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(type))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(type))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

				selection = "_id=?";
				selectionArgs = new String[] { split[1] };

				return getDataColumn(context, contentUri, selection, selectionArgs);
			}
		}
		else if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			// For this photos-app authority the last path segment of the URI is returned as the
			// path.
			if (isGooglePhotosUri(uri))
				return uri.getLastPathSegment();

			return getDataColumn(context, uri, null, null);
		}
		else
		{
			// file Uris carry their path; otherwise query the media store
			String filePath = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : "";
			// A file-scheme URI returns its own path; any other scheme gets an empty string here
			// and moves on to the media-store lookup, with "Photo" in mediaType choosing images
			// and anything else choosing video.
			if (!HelperTools.IsNullOrWhiteSpace(filePath))
				return filePath;

			if (mediaType.contains("Photo"))
				return GetPathFromImageUri(uri, context);
			else
				return GetPathFromVideoUri(uri, context);
		}

		return null;
	}

	/**
	 * Queries only the _data column and returns the first row's value; it returns null for a null
	 * cursor or an empty result, and the finally block closes the cursor on every path. A provider
	 * without that column makes getColumnIndexOrThrow throw to the caller.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		String column = "_data";
		String[] projection =
		{ column };

		try
		{
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if (cursor == null)
				return null;
			if (cursor.moveToFirst())
			{
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * 
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	private static boolean isExternalStorageDocument(Uri uri)
	{
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * 
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	private static boolean isDownloadsDocument(Uri uri)
	{
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * 
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	private static boolean isMediaDocument(Uri uri)
	{
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * 
	 * @param uri
	 *            The Uri to check.
	 * @return Whether the Uri authority is Google Photos.
	 */
	private static boolean isGooglePhotosUri(Uri uri)
	{
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}

	/**
	 * Returns null for a null uri. Otherwise it reads the DATA column from the media store and, if
	 * that gives a blank result, falls back to uri.getPath(); errors from the query are swallowed
	 * and also lead to the fallback.
	 */
	private static String GetPathFromImageUri(Uri uri, Context context)
	{
		String retVal = null;
		if (uri != null)
		{
			retVal = "";

			String selectedImagePath = "";
			try
			{
				/* attempt pulling file directly from media store */
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };
				Cursor cursor = null;

				cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);

				if (cursor != null)
				{
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

					if (columnIndex != -1)
					{
						// The result of moveToFirst is not checked, so an empty cursor makes
						// getString throw, and the catch turns that into the getPath fallback.
						cursor.moveToFirst();
						selectedImagePath = cursor.getString(columnIndex);
					}
					else
						selectedImagePath = "";

					cursor.close();
				}
			}
			catch (Exception ex)
			{
			}

			retVal = selectedImagePath;

			if (!HelperTools.IsNullOrWhiteSpace(retVal))
				return retVal;

			try
			{
				retVal = uri.getPath();
			}
			catch (Exception e)
			{
			}
		}

		return retVal;
	}

	/**
	 * Same two-step lookup as GetPathFromImageUri, reading the video table's DATA column before
	 * falling back to uri.getPath().
	 */
	private static String GetPathFromVideoUri(Uri uri, Context context)
	{
		String retVal = null;
		if (uri != null)
		{
			retVal = "";

			String selectedVideoPath = "";
			try
			{
				/* attempt pulling file directly from media store */
				String[] filePathColumn =
				{ MediaStore.Video.Media.DATA };
				Cursor cursor = null;

				cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);

				if (cursor != null)
				{
					int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);

					if (columnIndex != -1)
					{
						cursor.moveToFirst();
						selectedVideoPath = cursor.getString(columnIndex);
					}
					else
						selectedVideoPath = "";

					cursor.close();
				}
			}
			catch (Exception ex)
			{
			}

			retVal = selectedVideoPath;

			if (!HelperTools.IsNullOrWhiteSpace(retVal))
				return retVal;

			try
			{
				retVal = uri.getPath();
			}
			catch (Exception e)
			{
			}

		}

		return retVal;
	}
}
