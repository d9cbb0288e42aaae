/*
 * Runs one whole file download: it picks a temp path, registers a tracker in Config under the
 * file's temp-storage URL, waits through WaitForTransferThread, then has ServiceProvider download
 * to that path. Afterwards it drops the file from ServiceProvider.DownloadThreads and judges
 * success from the registered tracker: a complete, correctly sized file has its tracker removed
 * and its storage copy deleted, while anything else has its partial file deleted and a
 * notification shown. The outer handler, also reached by ThreadDeath, releases the wake lock and
 * transfer slot and removes what is left of the download.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.FileTransferTracker;
import SyteRa.FileTransferTracker.FileOperation;
import SyteRa.FileTransferTracker.TransferStatus;
import SyteRa.HelperTools;
import SyteRa.SFile;
import SyteRa.SmartThread;

import android.util.Log;

import com.rendaza.sharewiiz.Data.Config;

import java.io.File;
import java.util.ArrayList;

class DownloadSFileThread extends SmartThread
{
	final ServiceProvider serviceProvider;
	
	DownloadSFileThread(ServiceProvider serviceProvider, Object... args)
	{
		super(args);
		this.serviceProvider = serviceProvider;
	}
	
	@Override
	public void run()
	{
		SFile file = null;
		
		try
		{
			file = (SFile)Args[0];
			
			if (HelperTools.IsNullOrWhiteSpace(file.DownloadedFilePath)) // a restart writes where the first try did
				file.DownloadedFilePath = new File(Config.GetNewTempFolder(), file.FileName).toString();
			
			try
			{
				FileTransferTracker ftt = new FileTransferTracker(file, FileTransferTracker.FileOperation.Download, Thread.currentThread());
				ftt.SetTransferStatus(FileTransferTracker.TransferStatus.InProgress);
				ftt.SetCompletedFileParts(0);
				// Progress callbacks go to the service's shared provider.
				ftt.OnDownloadUpdate = ShareService.Provider;
				
				// Registering before the download lets the status lookups below, including the one
				// in the catch, find this tracker by the same key.
				Config.AddToTransferringFiles(file.UniqueTempFolderUrl, ftt);

				serviceProvider.WaitForTransferThread(true);
				
				serviceProvider.DownloadFile(file, file.DownloadedFilePath, ftt);
				
				Config.Save();
			}
			catch(Exception ex)
			{
				// Download failed: delete temp file.
				File dlFile = new File(file.DownloadedFilePath);
				if(dlFile.exists())
				{
					try { dlFile.delete(); } catch (Exception ex2) {}
				}
				
				Log.e("Download SFile Failed!", ex.toString(), ex);
				ShareService.ShowNotification("Download Failed/Aborted for " +
						file.FileName + ".");
				
				// The tracker is looked up again because ftt is scoped to the try block; it is the
				// same one registered above.
				Config.GetFileTransferTracker(file.UniqueTempFolderUrl, 
						FileTransferTracker.FileOperation.Download).SetTransferStatus(FileTransferTracker.TransferStatus.Failed);
			}
			
			// DownloadThreads is shared with other threads, so access is synchronized on the map
			// itself.
			synchronized(ServiceProvider.DownloadThreads)
			{
				if(ServiceProvider.DownloadThreads.containsKey(file))
					ServiceProvider.DownloadThreads.remove(file);
			}
			
			// Should also remove FileTransferTracker from Config Memory?
			
			FileTransferTracker ftt = Config.GetFileTransferTracker(file.UniqueTempFolderUrl, FileTransferTracker.FileOperation.Download);
			
			if(ftt != null)
			{
				// Rounding alone does not prove completion: 99.5 percent rounds to 100, so the
				// Completed status is required as well.
				if((Math.round(ftt.GetCompletedPercentage()) == 100) && 
						(ftt.GetTransferStatus() == FileTransferTracker.TransferStatus.Completed))
				{
					File finalFile = new File(file.DownloadedFilePath);
					// Only a file whose on-disk length equals FileLength counts as finished;
					// otherwise the tracker stays registered and the storage copy is kept.
					if(finalFile.exists() && (finalFile.length() == file.FileLength))
					{
						Config.RemoveTransferringFile(file.UniqueTempFolderUrl, FileTransferTracker.FileOperation.Download).
								SetTransferStatus(FileTransferTracker.TransferStatus.Completed);
						
						// Finished Successfully. Delete Storage File.
						ServiceProvider.DeleteStorageFile(file);
					}

					Log.d("Download Finished!", file.FileName);
					Config.Save();
				}
				else
				{
					File dlFile = new File(file.DownloadedFilePath);
					if(dlFile.exists())
						dlFile.delete();

					Log.e("Download Failed/Aborted!", file.FileName);
					ShareService.ShowNotification("Download Failed/Aborted for " +
							file.FileName + ".");
				}
			}
			
			// Pairs with the WaitForTransferThread(true) call made before the download.
			serviceProvider.ReleaseTransferThread(true);
		}
		catch(ThreadDeath | Exception ex)
		{
			// Something went wrong: release resources and clean up what is left of the download.
			try
			{
				// Because ThreadDeath is caught, a stop() of this thread also lands here, and the
				// wake lock and transfer slot are released first.
				serviceProvider.ReleaseWakeLock();
				serviceProvider.ReleaseTransferThread(true);
				
				file = null;
				
				// Args[0] is read again since the failure may have happened before file was
				// assigned.
				if((Args.length > 0) && (Args[0] != null))
				{
					// try to delete temp downloaded file
					file = (SFile)Args[0];
					if(!HelperTools.IsNullOrWhiteSpace(file.DownloadedFilePath))
					{
						File dlFile = new File(file.DownloadedFilePath);
						if(dlFile.exists())
							try { dlFile.delete(); } catch (Exception ex2) {} 
					}
				}
			}
			catch(Exception ex2) { return; }
			
			if(file != null)
			{
				try
				{
					synchronized(ServiceProvider.DownloadThreads)
					{
						if(ServiceProvider.DownloadThreads.containsKey(file))
							ServiceProvider.DownloadThreads.remove(file);
					}

					// Should also remove FileTransferTracker from Config Memory?

					ArrayList<String> tempFilesToRemove = new ArrayList<String>();
					tempFilesToRemove.add(file.UniqueTempFolderUrl);

					// Stored parts are discarded even though the download did not finish; a
					// failure here is only logged.
					try
					{
						// try deleting all temp parts, etc.
						ServiceProvider.DeleteStorageFile(file);
					}
					catch(Exception ex2) 
					{
						Log.e("Automatic Delete of SFile Failed!", ex2.toString(), ex2);
					}
				}
				catch(Exception ex2) { }
			}
		}
	}
}
