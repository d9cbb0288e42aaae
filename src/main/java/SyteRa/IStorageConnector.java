/*
 * Declares operations on a folder-based file store: making folders, adding files, testing whether
 * folders or files exist, measuring a folder, listing and deleting folders, and fetching file
 * bytes. Several of these methods declare cryptographic exceptions, so callers must handle key,
 * cipher and padding failures as well as I/O errors.
 */
package SyteRa;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface IStorageConnector
{
    /**
     * Reports which repository kind backs this connector.
     */
    RepositoryTypes getRepositoryType();
    
    // <summary>
    // Adds a file to the storage repository given the desired folder, file name and contents
    // </summary>
   void CreateFile(String folder, String fileName, byte[] contents) throws Exception;

    long GetSize(String folder) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
    
    List<String> ListDirectories() throws IOException;

    /**
     * Takes a list so that several directories can be removed in one call.
     */
    void DeleteDirectory(List<String> directories) throws Exception;

    boolean ContainsStorageItem(String folderId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    String CreateDirectory() throws Exception;
    /**
     * Looks a file up by storage id and file name, the same pair that DownloadFile takes.
     */
    boolean ContainsFile(String storageId, String fileName) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * timeout is in seconds, matching GetDownloadStream in the mobile variant.
     */
    byte[] DownloadFile(String storageId, String fileName, int timeout) throws Exception;
}
