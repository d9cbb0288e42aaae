/*
 * Reads, encrypts and uploads one part of a file, sharing a file channel and a concurrency
 * semaphore with sibling part threads. Args holds the part index, semaphore, failed-part list and
 * tracker; a part that uploads is removed from failedParts and counted on fileTransfer, while one
 * that does not is added to the list once.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.BasicAES;
import SyteRa.FileTransferTracker;
import SyteRa.HelperTools;
import SyteRa.SFile;
import SyteRa.SmartThread;

import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

class UploadPartThread extends SmartThread
{
	final ServiceProvider serviceProvider;
	final SFile fileToUpload;
	final Object streamReadLock;
	final FileChannel fileChannel;
	final FileTransferTracker fileTransfer;
	
	UploadPartThread(ServiceProvider serviceProvider, Object[] args, SFile fileToUpload,
			Object streamReadLock, FileChannel fileChannel, FileTransferTracker fileTransfer) 
	{
		super(args);
		this.serviceProvider = serviceProvider;
		this.fileToUpload = fileToUpload;
		this.streamReadLock = streamReadLock;
		this.fileChannel = fileChannel;
		this.fileTransfer = fileTransfer;
	}
	
	public void run()
	{
		Integer currentPart = (Integer)Args[0];
		Semaphore uploadSemaphore = (Semaphore)Args[1];
		ArrayList failedParts = (ArrayList)Args[2];
		FileTransferTracker ftt = (FileTransferTracker)Args[3];
		
		try
		{
			long chunkSize = fileToUpload.ChunkSize;

			// The last part takes the remainder: FileLength 2,500,000 with ChunkSize 1,000,000 and
			// 3 parts gives part 2 a size of 500,000 bytes.
			if(currentPart == (fileToUpload.NumFileParts - 1))
				chunkSize = fileToUpload.FileLength - (fileToUpload.ChunkSize * currentPart);

			byte[] data;

			// Positioning and reading must not interleave with other parts on the shared channel.
			synchronized(streamReadLock)
			{
				fileChannel.position(currentPart * fileToUpload.ChunkSize);
				Boolean readFlag = false;
				data = HelperTools.BlockingRead(fileChannel, (int)chunkSize, readFlag);
			}

			byte[] encryptedData = BasicAES.encryptRaw(data, fileToUpload.EncryptionKey);
			boolean partUploaded = ServiceProvider.UploadPart(fileToUpload, currentPart, encryptedData, ftt);
			
			if(ftt.AbortRequested)
			{
				uploadSemaphore.release();
				// Aborted Upload
				return;
			}

			if(partUploaded)
			{
				synchronized(failedParts)
				{
					// An Integer argument selects remove(Object), so the value is removed rather
					// than an index.
					failedParts.remove(currentPart);
				}
				
				fileTransfer.IncrementCompletedFileParts();
			}
			else
			{
				synchronized(failedParts)
				{
					if(!failedParts.contains(currentPart))
						failedParts.add(currentPart);
				}
			}
		}
		catch(Exception ex)
		{

		}
		
		// Reached after success, failure or an exception, so every path but abort releases here;
		// abort releases above.
		uploadSemaphore.release();
	}
}
