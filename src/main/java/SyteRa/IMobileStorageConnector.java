package SyteRa;

import java.io.InputStream;

// A connector that is especially tuned for mobile devices:
// Allowing the receiver to manage the download stream, such as the ability to cancel when finished

public interface IMobileStorageConnector extends IStorageConnector
{
    byte[] DownloadFile(String storageId, String fileName, int timeout) throws Exception;
    byte[] DownloadFile(String storageId, String fileName, int timeout, int bufferSize) throws Exception;
    /**
     * Unlike DownloadFile, this hands back the stream; the caller owns it and closes it.
     */
    InputStream GetDownloadStream(String storageId, String fileName, int timeout) throws Exception;
}
