/*
 * Handles a tap on the tray notification. It brings the main activity forward on its first tab,
 * acts on ShareService.Provider.LastShownTrayNotificationItem, then closes itself. When the item's
 * sender account equals this device's AccountID, it opens the preview page and also acts on the
 * attached object: a Note's long description goes to the clipboard, a Link is opened, and an SFile
 * is opened or downloaded. An item from any other sender only opens the preview page. An exception
 * at any step still closes the activity.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.FileTransferTracker;
import SyteRa.HelperTools;
import SyteRa.Link;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.io.File;

public class NotificationClickedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_notification_clicked);
			ShareService.BringMainActivityToFront(this, null);
			Config.SendActivityMsg(MainActivity.class, "SetSelectedTab", new Object[]{0});
			if (ShareService.Provider.LastShownTrayNotificationItem != null)
			{
				if (ShareService.Provider.LastShownTrayNotificationItem.SenderAccountID.compareTo(Config.Settings.AccountID) == 0)
				{
					Config.SendActivityMsg(MainActivity.class, "OpenPreviewPage", new Object[]{ShareService.Provider.LastShownTrayNotificationItem});
					if (ShareService.Provider.LastShownTrayNotificationItem.AttachedSHObject != null)
					{
						ShareableObject object = ShareService.Provider.LastShownTrayNotificationItem.AttachedSHObject;
						if (object instanceof Note)
						{
							String contentToCopy = ((Note)object).getLongDescription();
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							// "label" is only the clip's description. The copied text is the
							// Note's long description.
							ClipData clip = ClipData.newPlainText("label", contentToCopy);
							clipboard.setPrimaryClip(clip);
						}
						else if (object instanceof Link)
							AndroidTools.OpenLink(this, Uri.parse(((Link)object).URL));
						else if (object instanceof SFile)
							HandleSFilePreview((SFile)object);
					}
				}
				else
					Config.SendActivityMsg(MainActivity.class, "OpenPreviewPage", new Object[]{ShareService.Provider.LastShownTrayNotificationItem});
			}
			else
				ShareService.BringMainActivityToFront(this, null);
			Config.CloseActivity(NotificationClickedActivity.this);
		}
		catch(Exception e){Config.CloseActivity(NotificationClickedActivity.this);}
	}

	/**
	 * A file counts as new when its path is blank, the file is missing, or its length differs from
	 * FileLength. For example, a 400-byte file with a FileLength of 1000 counts as new. For a new
	 * file, the transfer page is opened, one thread downloads the file and a second thread waits
	 * to open it.
	 */
	private void HandleSFilePreview(SFile sFile)
	{
		if(HelperTools.IsNullOrWhiteSpace(sFile.DownloadedFilePath) || !new File(sFile.DownloadedFilePath).exists() || new File(sFile.DownloadedFilePath).length() != sFile.FileLength) // new file
		{
			Config.SendActivityMsg(MainActivity.class, "OpenTransferPage", new Object[]{ShareService.Provider.LastShownTrayNotificationItem});
			new Thread(new SmartThread(sFile){
				@Override
				public void execute(){
					try
					{
						ShareService.Provider.DownloadSFile((SFile)Args[0]);
					}
					catch(Exception e){}
				}
			}).start();
			// Waits up to 30 seconds for the download to complete, then opens the file
			new Thread(new SmartThread(sFile){
				@Override
				public void execute(){
					try
					{
						// The one-second pause comes before the transfer tracker is looked up. If
						// no tracker is found, the preview page is opened instead.
						HelperTools.Sleep(1000);
						long startingTime = System.currentTimeMillis();			
						SFile sFile = ((SFile)Args[0]);
						
						FileTransferTracker ftt = Config.FindTransferringFile(sFile);
						if (ftt != null)
						{
							// Polls once a second for up to 30 seconds. The file is opened only
							// when the tracker reports Completed and the file on disk has the
							// expected length.
							while (System.currentTimeMillis() - startingTime < 30000)
							{
								if (ftt.GetTransferStatus() == FileTransferTracker.TransferStatus.Completed && new File(sFile.DownloadedFilePath).exists() && new File(sFile.DownloadedFilePath).length() == sFile.FileLength) 
								{
									try
									{
										// The file is opened with the service's context, since
										// onCreate closes this activity right after starting the
										// threads.
										AndroidTools.OpenFile(ShareService.ShareServiceInstance, new File(sFile.DownloadedFilePath));
									}
									catch(Exception e){}
									try
									{
										Config.SendActivityMsg(TransfersActivity.class, "Close", new Object[]{});
									}
									catch(Exception e){}
									break;
								}
								else
									HelperTools.Sleep(1000);
							}
						}
						else
							Config.SendActivityMsg(MainActivity.class, "OpenPreviewPage", new Object[]{ShareService.Provider.LastShownTrayNotificationItem});
					}
					catch(Exception e){}
				}
			}).start();
		}
		else // existing file
		{
			try
			{
				// An existing, complete file is opened at once with this activity's context.
				AndroidTools.OpenFile(this, new File(sFile.DownloadedFilePath));
			}
			catch(Exception e){}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void onBackPressed(){
		Config.CloseActivity(NotificationClickedActivity.this);
	}
	
	@Override
	public void finish(){
		// finish always reports RESULT_OK with an empty Intent, whichever path closed the
		// activity.
		Intent intent=new Intent();
		setResult(RESULT_OK,intent);
		super.finish();
	}

}
