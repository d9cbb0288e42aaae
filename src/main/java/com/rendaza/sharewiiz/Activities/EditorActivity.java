/*
 * Loads the shareable object posted to this activity through Config, picks a layout by the
 * object's runtime type (note, link, file, business card, event or website), and fills the views
 * from its fields. On save, onSaveClicked copies the views back into that same object and checks
 * it with CheckVerify. Most types are then passed to the share window on a background thread, and
 * the activity closes. A website instead gets an ID from the server, then an alias dialog, and
 * PostSiteToServer creates it and adds it to Config.Settings.MySites. SHObj is shared by every
 * listener and thread here, and server calls run on plain threads that report back through
 * runOnUiThread.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.BusinessCard;
import SyteRa.Event;
import SyteRa.HelperTools;
import SyteRa.IReplyable;
import SyteRa.Link;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;
import SyteRa.Site;
import SyteRa.SiteInfo;
import SyteRa.TitleExtractor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.BusinessCardView;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;

@SuppressWarnings("unused")public class EditorActivity extends SHEditorBase {
	/*
	 * Edits a shareable object. On save the object is either handed
	 * to the share window (and this activity closes) or, for websites,
	 * created on the server.
	 */
	ShareableObject SHObj = null;

	/**
	 * In every branch, SetPageLayout and SetTitleIcon run before super.onCreate, and views are
	 * looked up only after super.onCreate has run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
			
		try {
			
			Object[] params = Config.GetActivityMessage(EditorActivity.class);
			
			// The loop does not stop at the first match, so if several elements are
			// ShareableObject the last one is used; all other elements are ignored.
			for (int i = 0; i <  params.length; i++)
			{
				if (params[i] instanceof ShareableObject)
					SHObj = (ShareableObject)params[i];
			}
			
			// A missing object jumps to the catch at the end of onCreate, which still finishes
			// creation and then closes the activity.
			if (SHObj == null)
				throw new Exception("Share object is null");
			
			boolean blnPreventEditing = false;
			
			// Only replyable objects are checked: editing is refused when the host account ID
			// differs from the signed-in AccountID, and objects that are not IReplyable always
			// pass.
			if (SHObj instanceof IReplyable)
			{
				if (!((IReplyable)SHObj).getHostAccountID().equals(Config.Settings.AccountID))
				{
					blnPreventEditing = true;
				}
			}

			// Check if User is attempting to edit a message he didn't originally have a part of
			if (blnPreventEditing)
			{
				AndroidTools.ShowToastMsg(EditorActivity.this, "This message cannot be edited.", Toast.LENGTH_SHORT);	
				// The exception carries no message; it only routes control to the same close path
				// as a missing object.
				throw new Exception();
			}
			else if (SHObj instanceof Note)
			{
				SetPageLayout(R.layout.activity_editnote);
				SetTitleIcon(R.drawable.ic_file_note);
				
				super.onCreate(savedInstanceState);	
				
				((EditText)findViewById(R.id.txtNoteTitle)).setText(((Note)SHObj).Title);
				((EditText)findViewById(R.id.txtMessage)).setText(((Note)SHObj).Description);		
				
				ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Note");
			
			}
			else if (SHObj instanceof Link) {
				SetPageLayout(R.layout.activity_editlink);
				SetTitleIcon(R.drawable.ic_file_link);
				super.onCreate(savedInstanceState);	
				
				((EditText)findViewById(R.id.txtLink)).setText(((Link)SHObj).URL);
				
				((EditText)findViewById(R.id.txtMessage)).setText(((Link)SHObj).Description);
				

			
				// The page title is looked up only when the link has no description yet; if the
				// lookup fails the exception is swallowed and the description stays empty.
				if (HelperTools.IsNullOrWhiteSpace(((Link)SHObj).Description)) {
					Thread t = new Thread(new SmartThread(SHObj) {
						@Override
						public void run() {
							try {
								// TitleExtractor runs on the new thread because it reads the page
								// over the network; the result is posted back with runOnUiThread
								// before any view is touched.
								String title = TitleExtractor.getPageTitle(((Link)Args[0]).URL);
								runOnUiThread(new SmartThread(title) {			
									@Override public void run() {
										try {
											String title = Args[0].toString();
											((Link)SHObj).Description = title;
											EditText txtMessage = (EditText)findViewById(R.id.txtMessage);
											// The object's Description takes the title either way,
											// but the text box is filled only if the user has not
											// typed anything; onSaveClicked later copies the box
											// back, so typed text wins on save.
											if (HelperTools.IsNullOrWhiteSpace(txtMessage.getText().toString()))
												txtMessage.setText(((Link)SHObj).Description);
										}
										catch (Exception e) { }
									}
								});
							}
							catch (Exception e) { }
						}
					});
					
					t.start();
				}
				
				ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Link");
			}
			else if (SHObj instanceof SFile) {
				SetPageLayout(R.layout.activity_editfile);
				SetTitleIcon(R.drawable.ic_file_file);
				super.onCreate(savedInstanceState);	
								
				final EditText txtFileName = (EditText)findViewById(R.id.txtFileName);
				if (!HelperTools.IsNullOrWhiteSpace(((SFile)SHObj).FileName))
					txtFileName.setText(((SFile)SHObj).FileName);
				// A tap replaces the field's text with the result of
				// HelperTools.getSHFileNameNoExt applied to that text.
				txtFileName.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						try {
							
							((EditText)v).setText(HelperTools.getSHFileNameNoExt(((EditText)v).getText().toString()));
							
						} catch (Exception e) { }
					}
				});
				
				final EditText txtMessage = (EditText)findViewById(R.id.txtMessage);
				if (!HelperTools.IsNullOrWhiteSpace(((SFile)SHObj).Description))
					txtMessage.setText(((SFile)SHObj).Description);
				
				
				txtMessage.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// before < count means the edit added characters rather than removing
						// them, so deleting from the message never touches the file name. The name
						// is derived from the message only while the name is blank or shorter than
						// two characters; for example, a name of "a" is replaced on each character
						// typed into the message.
						if (before < count)
							
							if (HelperTools.IsNullOrWhiteSpace(txtFileName.getText().toString()) || txtFileName.getText().toString().length() < 2)
								txtFileName.setText(HelperTools.getSHFileNameNoExt(txtMessage.getText().toString()));
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,  int after) { }
					
					@Override
					public void afterTextChanged(Editable s) { }
				});
				
		
				
				Button btnPreview = (Button)findViewById(R.id.btnPreview);
				btnPreview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

				
				ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "File");
			}
			else if (SHObj instanceof BusinessCard)
			{
				SetPageLayout(R.layout.activity_viewcard);
				SetTitleIcon(R.drawable.ic_note_buscard);
				super.onCreate(savedInstanceState);	
				
				// Fill up the business card view using the properties of the card
				BusinessCard tmpCard = (BusinessCard)SHObj;	
				// The card is shown read-only here; onSaveClicked has no BusinessCard branch, so
				// the object reaches CheckVerify unchanged.
				BusinessCardView viewCard = (BusinessCardView)findViewById(R.id.layBusinessCard);
				viewCard.FillViewsWithData(tmpCard);
				
				ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Business Card");
			}
			else if (SHObj instanceof Event) {
				SetPageLayout(R.layout.activity_editevent);
				SetTitleIcon(R.drawable.ic_file_event);
				super.onCreate(savedInstanceState);	
				ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Event");
				
				Event evtObj = (Event)SHObj;	
				
				final CheckBox chkRequestRSVP = (CheckBox)findViewById(R.id.chkRequestRSVP);
				chkRequestRSVP.setChecked(evtObj.RequestRSVP);
				
				chkRequestRSVP.setVisibility(CheckBox.VISIBLE);
				// Each checkbox writes into the Event as soon as it changes; onSaveClicked reads
				// both checkboxes again, so the saved values match the boxes either way.
				chkRequestRSVP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked)
						{
							((Event)SHObj).RequestRSVP = true;
						}
						else
						{
							((Event)SHObj).RequestRSVP = false;
						}
					}
				});
				
				final CheckBox chkAllowFriendsToShare = (CheckBox)findViewById(R.id.chkAllowShareWithFriends);
				chkAllowFriendsToShare.setVisibility(CheckBox.VISIBLE);
				chkAllowFriendsToShare.setChecked(evtObj.AllowSharedWithOthers);
				
				chkAllowFriendsToShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked)
						{  
							((Event)SHObj).AllowSharedWithOthers = true;
						}
						else
							((Event)SHObj).AllowSharedWithOthers = false;
					}
				});
				
				
				
				((Button)findViewById(R.id.layShareEvent)).setVisibility(View.GONE);
				
				((EditText)findViewById(R.id.txtEventName)).setText(evtObj.Name);
				((EditText)findViewById(R.id.txtEventLocation)).setText(evtObj.Location);
				((EditText)findViewById(R.id.txtEventTime)).setText(evtObj.Time);
				((EditText)findViewById(R.id.txtMessage)).setText(evtObj.getDescription());	
			}
			else if (SHObj instanceof Site) {
				SetPageLayout(R.layout.activity_editsite);
				SetTitleIcon(R.drawable.ic_file_site);
				super.onCreate(savedInstanceState);	
				ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Website");
				
				// MySites is created when null so the size checks, the adapter and the long-click
				// removal below can all use it.
				if (Config.Settings.MySites == null)
					Config.Settings.MySites = new ArrayList<Site>();
				
				if (Config.Settings.MySites.size() == 0)
					((TextView)findViewById(R.id.lblFirstTimeMessage)).setVisibility(View.VISIBLE);
				
				// onSaveClicked maps the chosen label to a permission by searching it for
				// "Friends" and "Public", so changing these labels changes what gets saved; index
				// 0 (Private) is the default selection.
				final String[] items = new String[] { "Private - only you can post to your site", "Friends - friends can also post to the site", "Public - anyone can post to the site"};
			
				IcsSpinner dropdownList = (IcsSpinner)findViewById(R.id.spnSitePermissions);
				ArrayAdapter<String> permissionsAdapter= 
				        new ArrayAdapter<String>(EditorActivity.this, android.R.layout.simple_list_item_1, items);
				dropdownList.setAdapter(permissionsAdapter);
				dropdownList.setSelection(0, true);
				
				
				
				// The adapter wraps the MySites list itself, so a removal from that list followed
				// by notifyDataSetChanged updates the view.
				ArrayAdapter<Site> adapter = new ArrayAdapter<Site>(this, R.layout.activity_editsite_list_item, Config.Settings.MySites);
				
				ListView lv = ((ListView)findViewById(R.id.lstMySites));
				
				
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						// remove
						try
						{
							// position indexes MySites directly because the adapter is backed by
							// that same list; the settings are saved right after the removal, and
							// the method returns false so the long click is reported as not
							// consumed.
							Site site = Config.Settings.MySites.get(position);
							Config.Settings.MySites.remove(site);
							((ArrayAdapter<Site>)parent.getAdapter()).notifyDataSetChanged();
							
							//save the settings file
							Config.Save();
							
							if (Config.Settings.MySites.size() == 0)
								((TextView)findViewById(R.id.lblFirstTimeMessage)).setVisibility(View.VISIBLE);
							
						} catch (Exception e) { }
						return false;
					}
				});
				
				// On press the list tells its direct parent not to intercept touches, so the list
				// can scroll inside a scrolling parent; on release interception is allowed again.
				// Every event is then passed to the list's own onTouchEvent, and true marks it
				// handled.
				lv.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 int action = event.getAction();
					        switch (action) {
					        case MotionEvent.ACTION_DOWN:
					           // Disallow ScrollView to intercept touch events.
					           v.getParent().requestDisallowInterceptTouchEvent(true);
					           break;

					        case MotionEvent.ACTION_UP:
					           // Allow ScrollView to intercept touch events.
					           v.getParent().requestDisallowInterceptTouchEvent(false);
					           break;
					        }

					        // Handle ListView touch events.
					        v.onTouchEvent(event);
					        return true;
					}
				});
				
				lv.setAdapter(adapter);
				
			}

		} catch (Exception e)
		{
			// super.onCreate is called here too because Android requires an activity's onCreate to
			// call through to its superclass; the note layout lets the base finish creating before
			// Config.CloseActivity closes it.
			SetPageLayout(R.layout.activity_editnote);
			super.onCreate(savedInstanceState);
			
			Config.CloseActivity(EditorActivity.this);
			
		}
	}
	
	@Override
	protected void onSaveClicked(final MenuItem item) {
		// Disabled so a second tap cannot start another save. It is re-enabled where the save
		// stops early, and where the server fails a website's save.
		item.setEnabled(false);

		try
		{
			// Each branch overwrites the object's fields with the current view text, so edits
			// exist only in the views until this runs.
			if (SHObj instanceof Note)
			{
				EditText txtTitle = (EditText)findViewById(R.id.txtNoteTitle);
				((Note)SHObj).Title = txtTitle.getText().toString();
				
				EditText txtDescription = (EditText)findViewById(R.id.txtMessage);
				((Note)SHObj).Description = txtDescription.getText().toString();
			}
			else if (SHObj instanceof Link)
			{
				EditText txtLink = (EditText)findViewById(R.id.txtLink);
				((Link)SHObj).URL = txtLink.getText().toString();
				
				EditText txtDescription = (EditText)findViewById(R.id.txtMessage);
				((Link)SHObj).Description = txtDescription.getText().toString();
			}
			else if (SHObj instanceof SFile)
			{
				EditText txtDescription = (EditText)findViewById(R.id.txtMessage);
				((SFile)SHObj).Description = txtDescription.getText().toString();
				
				String strFN = (((EditText)findViewById(R.id.txtFileName)).getText().toString()).trim();
				String strExt = HelperTools.GetFileExtension(strFN);
				// Whenever the typed name's extension is blank or differs from the local file's,
				// the local extension is appended after a dot. For example, if GetFileExtension
				// gives "jpg" for the local file, "beach" is saved as "beach.jpg" and "beach.png"
				// as "beach.png.jpg", while "beach.jpg" is kept as typed.
				final String strCurExt = HelperTools.GetFileExtension(((SFile)SHObj).getLocalFilePath());
				
				if (HelperTools.IsNullOrWhiteSpace(strExt) || !strCurExt.equals(strExt))
				{
					((SFile)SHObj).FileName = strFN + "." + strCurExt;
				} else	((SFile)SHObj).FileName = strFN;
			}
			else if (SHObj instanceof Event)
			{
				Event evtObj = (Event)SHObj;
				
				evtObj.RequestRSVP = ((CheckBox)findViewById(R.id.chkRequestRSVP)).isChecked();
				evtObj.AllowSharedWithOthers = ((CheckBox)findViewById(R.id.chkAllowShareWithFriends)).isChecked();
				
				evtObj.Name = ((EditText)findViewById(R.id.txtEventName)).getText().toString();
				evtObj.Location = ((EditText)findViewById(R.id.txtEventLocation)).getText().toString();
				evtObj.Time = ((EditText)findViewById(R.id.txtEventTime)).getText().toString();
				// The text is saved to EventDescription, while onCreate filled the box from
				// getDescription().
				evtObj.EventDescription = ((EditText)findViewById(R.id.txtMessage)).getText().toString();
			}
			else if (SHObj instanceof Site)
			{
				Site siteObj = (Site)SHObj;
				
				// The website layout reuses the txtNoteTitle and txtMessage IDs for the site name
				// and description, which PostSiteToServer clears after a successful post.
				siteObj.SiteName = ((EditText)findViewById(R.id.txtNoteTitle)).getText().toString();
				
				siteObj.WebsiteDescription = ((EditText)findViewById(R.id.txtMessage)).getText().toString();
				
				String strPermission= ((IcsSpinner)findViewById(R.id.spnSitePermissions)).getSelectedItem().toString();
				
				// "Friends" is tested before "Public", and the first label contains neither word,
				// so anything else maps to Private.
				if (strPermission.contains("Friends"))
					siteObj.Permissions = "Friends";
				else if (strPermission.contains("Public"))
					siteObj.Permissions = "Public";
				else
					siteObj.Permissions = "Private";
			}
			
			// A failed check sends nothing and re-enables Save so the user can correct the entry.
			if (!SHObj.CheckVerify())
			{
				AndroidTools.ShowToastMsg(EditorActivity.this, "Invalid entry.", Toast.LENGTH_SHORT);
				item.setEnabled(true);
				return;
			}
			
			if (SHObj instanceof Site)
			{
				// The count of stored sites is compared with MaxAllowedSites: with a limit of 3, a
				// user with 2 sites can create a third, while a user with 3 gets the upgrade
				// prompt and no site is created.
				if (Config.Settings.MySites.size() >= ShareService.Provider.AccountInfo.MaxAllowedSites)
				{
					AndroidTools.CreateYesNoDialog(EditorActivity.this, 
							"Site Limit Reached", 
							"Your current version of ShareWiiz doesn't allow for the creation of more websites. Would you like to upgrade to access more features?", 
							new String[] {"Yes", "No"},  
							new DialogInterface.OnClickListener[] { new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try
									{
										Config.ShowUpgradeWindow(EditorActivity.this);
									} catch (Exception e) { }
									
								}
							}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}
							}}).setCancelable(false).show();
				}
				else
				{
					// The progress dialog opens on the UI thread before the worker starts, and it
					// is closed on both the success path and the failure path below.
					AndroidTools.ShowProgressDialog(EditorActivity.this, "Please Wait...", false, null);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							final Site siteObj = (Site)SHObj;
							try
							{
								
								// The reply counts as an ID only if it is non-blank and contains
								// "S-". It is stored on SHObj before the alias dialog opens,
								// because CreateSiteInfo builds the dialog's data from the site.
								String siteID = ShareService.Provider.host.GetClient().CreateSiteBeaconID(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID);
								
								if (HelperTools.IsNullOrWhiteSpace(siteID) || !siteID.contains("S-"))
									throw new Exception("Failed to create website.");
								
								((Site)SHObj).SiteBeaconID = siteID;
								
								EditorActivity.this.runOnUiThread(new SmartThread(siteObj) {
									
									@Override
									public void run() {
										AndroidTools.CloseProgressDialog();
										// The Save item is passed along so that a later failure in
										// PostSiteToServer can re-enable it.
										ShowCreateSiteAliasDialog((Site)Args[0], item);
										
									}
								});
							}
							catch (Exception e)
							{
								EditorActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										AndroidTools.CloseProgressDialog();
										item.setEnabled(true);
										AndroidTools.ShowToastMsg(EditorActivity.this, "Unable to create website.", Toast.LENGTH_LONG);										
									}
								});
							}
						}
					}).start();
				}
			}
			else
			{
				// The share window is opened from a background thread, and the activity closes
				// afterwards whether or not that call threw, since the catch is empty and
				// CloseActivity follows it.
				new Thread(new SmartThread(SHObj) {
					
					@Override
					public void execute() {
						try
						{
							ShareService.TryShowShareWindow((ShareableObject)Args[0], EditorActivity.class);
						} catch (Exception e) { }
						
						//close activity
						Config.CloseActivity(EditorActivity.this);
					}
				}).start();
			}
				
			
			
		} 
		catch (Exception e) { item.setEnabled(true);}
		
	}
	
	@Override
	protected void onCancelClicked(MenuItem item) {
		// Text edits are copied into SHObj only by onSaveClicked, so closing here leaves them out
		// of the object; Save is re-enabled only if closing throws.
		item.setEnabled(false);
		//revert changes and close activity
		try
		{
			Config.CloseActivity(EditorActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			item.setEnabled(true);
		}
	
	}
	
	/**
	 * Builds a SiteInfo from the site and shows a non-cancelable dialog, so the user must pick OK
	 * (verify and reserve an alias, then post) or Skip (post with no alias).
	 */
	final void ShowCreateSiteAliasDialog(final Site site, final MenuItem item)
	{
		final SiteInfo info = site.CreateSiteInfo();
	

		AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
	
		builder.setCancelable(false);
		builder.setTitle("Create Site Alias?");
		
		// Both buttons get null listeners here and real ones in onShow, because an AlertDialog
		// button click dismisses the dialog by default; overriding the button after show keeps the
		// dialog open when the alias is rejected.
		builder.setPositiveButton("OK", null);
		builder.setNegativeButton("Skip", null);
		
		LayoutInflater inflater = getLayoutInflater();
		
		final View v = inflater.inflate(R.layout.dialog_create_site_alias, null);
		
		final EditText txtSiteUrl = (EditText)v.findViewById(R.id.lblSiteURL);
		txtSiteUrl.setText(info.getSiteUrl());
		
		final EditText txtSiteBeaconID = (EditText)v.findViewById(R.id.txtSiteBeaconID);
		// The field starts out holding the beacon ID, and the watcher treats that exact text as
		// "no alias".
		txtSiteBeaconID.setText(info.SiteBeaconID);
		txtSiteBeaconID.setHint(info.SiteBeaconID);
			
		final TextWatcher txtWatcherSiteBeaconID = new TextWatcher() {
	        public void afterTextChanged(Editable s) {
	        	// Spaces are stripped, and the alias is cleared when the text equals the beacon
	        	// ID. The URL preview is refreshed on every edit; for example, typing "my site"
	        	// becomes "mysite". The rewrite fires this watcher again, but that second pass
	        	// finds no spaces, so it stops there.
	        	String strSiteAlias = s.toString().replaceAll(" ", "");
	        	
	        	if (!strSiteAlias.equals(info.SiteBeaconID))
	        		info.SiteAlias = strSiteAlias;
	        	else info.SiteAlias = "";
	        	
	        	txtSiteUrl.setText(info.getSiteUrl());
	        	
	        	if (!s.toString().equals(strSiteAlias))
	            {	        		
	        		txtSiteBeaconID.setText(strSiteAlias);
	                txtSiteBeaconID.setSelection(strSiteAlias.length());
	            }
	        }
	        public void  onTextChanged(CharSequence s, int start, int count, int after) { }
	        public void  beforeTextChanged(CharSequence s, int start, int count, int after) {}
	    };
	    	
		txtSiteBeaconID.addTextChangedListener(txtWatcherSiteBeaconID);
		
		builder.setView(v);
		
		final AlertDialog dialog = builder.create();;
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dlgInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE ).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try
						{
							final String strSiteAlias = info.SiteAlias.trim();
							
							// The URL built from the alias must match Patterns.WEB_URL, otherwise
							// a toast is shown and the dialog stays open. A blank alias passes
							// this check but neither branch runs, so OK does nothing and only Skip
							// moves on.
							if (!Patterns.WEB_URL.matcher(info.getSiteUrl()).matches())
							{
								AndroidTools.ShowToastMsg(EditorActivity.this, "Alias contains invalid characters.", Toast.LENGTH_SHORT);
							}
							else if (!HelperTools.IsNullOrWhiteSpace(strSiteAlias))
							{
								AndroidTools.ShowProgressDialog(EditorActivity.this, "Verifying Alias...", false, null);
								
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										boolean blnSucceeded = false;
										try
										{
											// The reply is accepted only if it contains "Success",
											// contains the alias ignoring case, and does not
											// contain "error" ignoring case. For example,
											// "Success: MySite" passes for the alias "mysite"; a
											// thrown exception leaves the result false.
											String ret = ShareService.Provider.host.GetClient().CheckReserveSiteAlias(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, info.SiteBeaconID, strSiteAlias);
											if (ret.contains("Success"))
												if (ret.toLowerCase().contains(strSiteAlias.toLowerCase()))
													if(!ret.toLowerCase().contains("error"))
													{
														blnSucceeded = true;
														// The alias is copied onto the real site only after
														// the server accepts it, so a rejected alias never
														// reaches PostSiteToServer.
														site.SiteAlias = info.SiteAlias;
													}
										} catch (Exception e) { }
										
										runOnUiThread(new SmartThread(blnSucceeded) {
											
											@Override
											public void execute() {
												AndroidTools.CloseProgressDialog();
												boolean success = (boolean)Args[0];
												if (success)
												{
													// On success the site is posted and the dialog
													// closes; on failure an info dialog opens on top and
													// the alias dialog stays open for another try.
													PostSiteToServer(site, item);
													dialog.dismiss();
												}
												else
												{
													AndroidTools.CreateInfoDialog(EditorActivity.this, "Alias Not Created", "The provided website alias may be invalid or could already be in use by another ShareWiiz member. Please provide another alias.", true, "OK", null).show();
												}
											}
										});
										
									}
								}).start();
							}
						} catch (Exception e) {

						}
					}
				});

				dialog.getButton(AlertDialog.BUTTON_NEGATIVE ).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Skip clears any alias typed so far, so the site is posted under its
						// beacon ID alone.
						site.SiteAlias = "";
						PostSiteToServer(site, item);
						dialog.dismiss();
					}
				});
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Creates the website on the server in the background. On success it adds the site to MySites
	 * and refreshes the list; on failure the Save item is enabled again.
	 */
	final void PostSiteToServer(final Site site, final MenuItem item) {
		AndroidTools.ShowProgressDialog(EditorActivity.this, "Creating Website...", false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// success stays false unless the share reply is Posted, so a thrown exception and
				// any other status are both treated as failure.
				boolean success = false;
				try
				{
					// the site goes up as a share to its own SiteBeaconID, where GetShareBeaconMessage finds it
					if (ShareActivity.PerformShare(site, site.SiteBeaconID, "", null).Status == SyteRa.ShareResponseInfo.ShareStatus.Posted)
					{
						// The site is recorded and the settings saved only when the server reply
						// is Posted.
						Config.Settings.MySites.add(site);
						// The settings are saved right after the add, so the new site is stored
						// even if the UI update below fails.
						Config.Save();				
						success = true;
					}
				}
				catch (Exception e) { }
				
				final boolean blnSuccess = success;
				
				runOnUiThread(new SmartThread(blnSuccess) {
					
					@Override
					public void run() {
						// The flag starts false so that if reading Args throws, the Save item is
						// re-enabled instead of the success dialog being shown.
						boolean blnSuccess = false;
						try
						{
							blnSuccess = (boolean)Args[0];
							
							if (blnSuccess)
							{
								((EditText)findViewById(R.id.txtNoteTitle)).setText("");
								((EditText)findViewById(R.id.txtMessage)).setText("");
								
								if (Config.Settings.MySites.size() > 0)
									((TextView)findViewById(R.id.lblFirstTimeMessage)).setVisibility(View.GONE);
		
								ArrayAdapter<Site> adapter = new ArrayAdapter<Site>(EditorActivity.this, R.layout.activity_editsite_list_item, Config.Settings.MySites);
								((ListView)findViewById(R.id.lstMySites)).setAdapter(adapter);
							}
						} catch (Exception e) { }
						
						// The progress dialog is closed on both outcomes, before either the
						// success dialog is shown or Save is re-enabled.
						AndroidTools.CloseProgressDialog();
						
						if (blnSuccess)
						{
							AndroidTools.CreateInfoDialog(EditorActivity.this, "Website Created!", "You can now post items to this site by selecting it as a target in the Share window.", false, "OK", null).show();
						}
						else item.setEnabled(true);
					}
				});
				
			}
		}).start();
	}



}
