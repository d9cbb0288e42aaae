/*
 * Prepares a ShareableObject for sharing and opens ShareActivity with it, off the calling thread.
 * It works on a copy made through Save and Load; for a file, the copy is pointed at the temp
 * storage item when that still exists, otherwise at the downloaded local file, and sharing stops
 * with a toast when neither is there. The copy and EditorActivity.class are posted to
 * ShareActivity before it is opened, and any exception ends the task quietly.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.HelperTools;
import SyteRa.SFile;
import SyteRa.ShareableObject;
import SyteRa.SmartThread;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.rendaza.sharewiiz.Activities.EditorActivity;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Activities.ShareActivity;
import com.rendaza.sharewiiz.Data.Config;

import java.io.File;
import java.util.concurrent.TimeUnit;

class OpenShareActivityThread extends SmartThread 
{
	final ServiceProvider serviceProvider;
	
	OpenShareActivityThread(ServiceProvider serviceProvider, Object... args) 
	{
		super(args);
		this.serviceProvider = serviceProvider;
	}
	
	@Override
	public void run() 
	{
		try
		{
			ShareableObject sObjTmp = (ShareableObject)Args[0];
			
			if(sObjTmp == null)
				return;
			
			SFile sObjTmpSFile = null;
			if(sObjTmp instanceof SFile)
				sObjTmpSFile = (SFile)sObjTmp;
			
			// Clone the object.
			ShareableObject sObjTmpClone = ShareableObject.Load(sObjTmp.Save());
			
			if(sObjTmpClone instanceof SFile)
			{
				// Check here if it's a local or cloud file.
				SFile sObjTmpCloneSFile = (SFile)sObjTmpClone;
				
				String origTempStorageURL = sObjTmpSFile.UniqueTempFolderUrl;
				
				// Waits up to 5 seconds for the deletion lock so the storage check does not
				// overlap a DeleteStorageFile; the check still runs if the wait times out, and the
				// lock is released only if it was taken.
				boolean locked = ServiceProvider.StorageFileDeletionLock.tryAcquire(5000, TimeUnit.MILLISECONDS);
				boolean stored = ServiceProvider.GetStorage(origTempStorageURL).ContainsStorageItem(origTempStorageURL);
				if(locked)
					ServiceProvider.StorageFileDeletionLock.release(); // DeleteStorageFile waits for it
				
				// The item is still in temp storage, so the copy shares from there and both of its
				// local paths are cleared.
				if(stored)
				{
					sObjTmpCloneSFile.DownloadedFilePath = null;
					sObjTmpCloneSFile.setLocalFilePath(null);
					sObjTmpCloneSFile.UniqueTempFolderUrl = sObjTmpSFile.UniqueTempFolderUrl;
				}
				// check to make sure user is sharing a file that exists
				else if(!HelperTools.IsNullOrWhiteSpace(sObjTmpSFile.DownloadedFilePath) &&
						(new File(sObjTmpSFile.DownloadedFilePath).exists()))
				{
					// No storage item remains, so the copy shares the downloaded file by its local
					// path instead.
					sObjTmpCloneSFile.UniqueTempFolderUrl = null;
					sObjTmpCloneSFile.DownloadedFilePath = null;
					sObjTmpCloneSFile.setLocalFilePath(sObjTmpSFile.DownloadedFilePath);
				}
				else
				{
					AndroidTools.ShowToastMsg(ShareService.ShareServiceInstance, "Share Failed: File " + 
							sObjTmpSFile.DownloadedFilePath + " does not exist.", Toast.LENGTH_LONG);
					return;
				}
			}
			
			Intent intent = new Intent(MainActivity.MainActivityInstance,
					ShareActivity.class);

			Config.PostActivityMessage(ShareActivity.class, sObjTmpClone);

			Config.PostActivityMessage(ShareActivity.class, EditorActivity.class);

			try
			{
				// Finally Open Share Activity
				Config.OpenActivity(intent, MainActivity.MainActivityInstance,
						ShareActivity.class);
			}
			catch(Exception ex)
			{
				Log.e("Error", ex.toString());
			}
		}
		catch(Exception ex) { }
	}
}
