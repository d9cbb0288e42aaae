package SyteRa;

import java.util.Date;

/**
 * Progress of one Wi-Fi Direct transfer, counted in bytes (FileTransferTracker counts parts).
 * PackageLength is the file's length for an SFile, else 0.
 */
public class WifiDirectTransferTracker
{
	public enum TransferOperation
	{
		Send,
		Receive
	}

	public long PackageLength = 0;
	private long TransferedLength = 0;
	private Date StartTime = new Date();
	private Date EndTime;

	public WifiDirectTransferTracker(ShareableObject transferObject, TransferOperation operation)
	{
		if (transferObject instanceof SFile)
		{
			PackageLength = ((SFile) transferObject).FileLength;
		}
	}

	public synchronized void SetTransferedLength(long length)
	{
		TransferedLength = length;
		EndTime = new Date();
	}

	public synchronized long GetTransferedLength()
	{
		return TransferedLength;
	}

	public synchronized float GetCompletedPercentage()
	{
		if (PackageLength <= 0)
		{
			return 0;
		}
		return ((float) TransferedLength / (float) PackageLength) * 100;
	}

	/**
	 * Bytes so far over the time since the tracker was made, shown in bits as in
	 * FileTransferTracker; "N/A" before the first whole second.
	 */
	public synchronized String GetTransferSpeed()
	{
		if (EndTime == null)
		{
			return "N/A";
		}
		long seconds = (EndTime.getTime() - StartTime.getTime()) / 1000;
		if (seconds <= 0)
		{
			return "N/A";
		}
		return HelperTools.GetReadableFileSizeInBits(TransferedLength / seconds) + "/sec";
	}
}
