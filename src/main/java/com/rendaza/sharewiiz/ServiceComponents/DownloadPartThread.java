/*
 * Downloads one numbered part of a file and writes it into the shared output file at that part's
 * offset, alongside sibling part threads. The semaphore limits how many parts run at once;
 * firstChunkSize, set by part 0, gives every part its offset; errorEncountered is a shared stop
 * flag that any failing part raises; a finished part is removed from failedParts.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.FileTransferTracker;
import SyteRa.HelperTools;
import SyteRa.SFile;
import SyteRa.SmartThread;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

class DownloadPartThread extends SmartThread
{
	final ServiceProvider serviceProvider;
	final Semaphore downloadSemaphore;
	final ServiceProvider.RInt firstChunkSize;
	final String filePath;
	final ArrayList failedParts;
	
	DownloadPartThread(ServiceProvider serviceProvider, Object[] args, Semaphore downloadSemaphore,
			ServiceProvider.RInt firstChunkSize, String filePath, ArrayList failedParts) 
	{
		super(args);
		this.serviceProvider = serviceProvider;
		this.downloadSemaphore = downloadSemaphore;
		this.firstChunkSize = firstChunkSize;
		this.filePath = filePath;
		this.failedParts = failedParts;
	}
	
	public void run()
	{
		// Args holds the file, the part index, the shared error flag and the tracker, in that
		// order.
		SFile file = (SFile)Args[0];
		Integer currentPart = (Integer)Args[1];
		ServiceProvider.RBoolean errorEncountered = (ServiceProvider.RBoolean)Args[2];
		FileTransferTracker ftt = (FileTransferTracker)Args[3];
		
		try
		{
			downloadSemaphore.acquire();
			
			Exception exception = null;
			
			try
			{
				// Another part has already failed, so this one skips its download; each early
				// return releases the permit itself because it bypasses the release after the
				// catch.
				if(errorEncountered.Value)
				{
					downloadSemaphore.release();
					return;
				}
				
				byte[] data = serviceProvider.PartialDownload(file, currentPart, ftt);
				
				if(ftt.AbortRequested)
				{
					downloadSemaphore.release();
					return;
				}
				
				if(currentPart == 0)
					firstChunkSize.Value = data.length;
					
				RandomAccessFile raf = null;

				// Wait until the size of the first chunk is known to compute the write offset.
				while(true)
				{
					if(firstChunkSize.Value != -1)
					{
						// Offset is the part index times part 0's length, e.g. part 3 with a
						// 1,048,576-byte first chunk starts at byte 3,145,728, so all parts but
						// the last must be that length.
						long writeLocation = (long)currentPart * firstChunkSize.Value;
						
						try
						{
							raf = new RandomAccessFile(filePath, "rw");
							raf.seek(writeLocation);
							raf.write(data);
							raf.close();
						}
						catch(Exception iex)
						{
							if(raf != null)
								raf.close();
							throw iex;
						}
						
						break;
					}
					
					// Polls every 50 ms until part 0 stores its size, and this thread keeps its
					// semaphore permit while it waits.
					HelperTools.Sleep(50);
					
					if(errorEncountered.Value)
					{
						downloadSemaphore.release();
						return;
					}
				}
			}
			catch(Exception ex)
			{
				// Held back so the permit is released exactly once before the exception is
				// rethrown.
				exception = ex;
			}
			
			downloadSemaphore.release();
			
			if(exception != null)
				throw exception;
			
			ftt.IncrementCompletedFileParts();
			// currentPart is an Integer, so this removes the matching value rather than the
			// element at that index.
			failedParts.remove(currentPart);
		}
		catch(Exception ex)
		{
			ex.getMessage();
			// Signal the other part threads to stop.
			errorEncountered.Value = true;
		}
	}

}
