package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.DateTime;
import SyteRa.IMobileStorageConnector;
import SyteRa.RepositoryTypes;
import SyteRa.SWTools;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session.AccessType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AndroidDropboxConnector implements IMobileStorageConnector {
	// /////////////////////////////////////////////////////////////////////////
	// ////////////////////////// PRIVATE MEMBERS ////////////////////////////
	// ///////////////////////////////////////////////////////////////////////
	private static final String OAuthKey = "YOUR_DROPBOX_APP_KEY";
	private static final String OAuthSecret = "YOUR_DROPBOX_APP_SECRET"; 
	private static final AccessType accessType = AccessType.APP_FOLDER;
	
	// ctor populated
	private DropboxAPI<AndroidAuthSession> dropBoxApi;

	@Override
	public RepositoryTypes getRepositoryType() {
		return RepositoryTypes.Dropbox;
	}	

	/**
	 * The first argument is the token secret and the second the token key, while AccessTokenPair
	 * takes key then secret, so callers must pass them in this constructor's order; no interactive
	 * login runs here.
	 */
	public AndroidDropboxConnector(String accessSecret, String accessKey) {

		AppKeyPair appKeys = new AppKeyPair(OAuthKey, OAuthSecret);
		AndroidAuthSession session = new AndroidAuthSession(appKeys, accessType);
		dropBoxApi = new DropboxAPI<AndroidAuthSession>(session);
		AccessTokenPair access = new AccessTokenPair(accessKey, accessSecret);
		dropBoxApi.getSession().setAccessTokenPair(access);

	}
	
	public void CloseConnection(){
		// The null and linked checks mean a second call, after the session is unlinked, does
		// nothing.
		if(dropBoxApi.getSession() != null && dropBoxApi.getSession().isLinked())
			dropBoxApi.getSession().unlink();
	}
	
	/**
	 * Keeps trying fresh names until Dropbox creates one. Each attempt uses a 32-character hex
	 * name from a UUID with the dashes removed. A failure whose message mentions an existing
	 * folder sets the flag and loops with a new name. Any other failure ends with "Failed to
	 * create directory", including a null Entry, whose own exception message doesn't match.
	 */
	@Override
	public String CreateDirectory() throws Exception {
		String i_folderPath = "";
		boolean i_createFolderFailed = true;

		while (i_createFolderFailed) {
			i_createFolderFailed = false;
			i_folderPath = UUID.randomUUID().toString().replace("-", "");

			try {
				Entry i_parse = this.dropBoxApi.createFolder(i_folderPath);
				if (i_parse == null)
					throw new Exception("Failed to create folder");
			} catch (Exception ex) {
				if (!ex.getMessage().toLowerCase()
						.contains("folder already exists"))
					throw new Exception("Failed to create directory");
				i_createFolderFailed = true;
			}
		}
		
		return i_folderPath;

	}

	/**
	 * Writes the bytes to "/<folder>/<fileName>", replacing any file of that name, then lists the
	 * folder to confirm the name appears. A listing that lacks it ends in "File Upload Failed"
	 * even though the put returned.
	 */
	@Override
	public void CreateFile(String storageId, String fileName, byte[] loadData)
			throws Exception {
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");
		ByteArrayInputStream i_bas = new ByteArrayInputStream(loadData);
		this.dropBoxApi.putFileOverwrite("/" + i_uniqueFolderId + "/"
		+ fileName, i_bas, loadData.length, null);
		
		if (!this.ContainsFile(storageId, fileName))
			throw new Exception("File Upload Failed");
		
	}

	/**
	 * Timeout is in seconds and measured from entry; the wait loop and the error retry share one
	 * counter and one start time.
	 */
	@Override
	public byte[] DownloadFile(String storageId, String fileName, int timeout)
			throws Exception {
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");
		
		int counter = 0;
		DateTime to = new DateTime();;
		 boolean download = false;
		    while(!download){	    
		    
		    	try {
		    		// While the checks succeed but find no file, polling continues until the timeout.
		    		while(!this.ContainsFile(storageId, fileName)){		    		
		    			counter++; 		
		    			counter = counter%10;		
		    			Thread.sleep(counter*(100));	    		
		    			if(((new DateTime()).getDateObject().getTime()-to.getDateObject().getTime())>timeout*1000)
		    				throw new Exception("Failed to download file");
		    		}
		    		download = true;
				} catch (Exception e) {
					counter++; 		
	    			counter = counter%10;		
	    			Thread.sleep(counter*(100));
	    			
	    			if(((new DateTime()).getDateObject().getTime()-to.getDateObject().getTime())>timeout*1000)
	    				throw new Exception("Failed to download file");
				}
		    }	    
		
		// The whole file is buffered in memory before it is returned.
		ByteArrayOutputStream i_bas = new ByteArrayOutputStream();
		this.dropBoxApi.getFile("/" + i_uniqueFolderId + "/" + fileName,
				null, i_bas, null);
		
		return i_bas.toByteArray();
		
	}

	@Override
	public boolean ContainsFile(String storageId, String fileName) {
		boolean fileExists = false;
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");
		// Requests the folder's child listing, capped at 1000 entries, and matches names ignoring
		// case; entries flagged as deleted are skipped, and the first match ends the scan.
		Entry parse = this.dropBoxApi.metadata("/" + i_uniqueFolderId, 1000,
				null, true, null);
		for (Entry item : parse.contents)
			if (!item.isDeleted
					&& fileName.equalsIgnoreCase(item.fileName())) {
				fileExists = true;
				break;
			}
		
		return fileExists;
		
	}

	/**
	 * Returns the names of every entry at the app-folder root, up to 1000; entries are not
	 * filtered by type, so files there are listed too.
	 */
	@Override
	public List<String> ListDirectories() {
		List<String> i_directories = new ArrayList<String>();

		Entry i_items = this.dropBoxApi.metadata("/", 1000, null, true, null);
		for (Entry item : i_items.contents) {
			i_directories.add(item.fileName());
		}
		return i_directories;
	}

	/**
	 * Deletes one folder per storage id in list order; an empty list does nothing.
	 */
	@Override
	public void DeleteDirectory(List<String> storageIDs) {
		for (String i_storageId : storageIDs) {
			// Extracting unique Folder ID from storage Address
			String i_uniqueFolderId = SWTools
					.ParseStorageUniqueFolderID(i_storageId).get("uniquefolderid");
			this.dropBoxApi.delete(i_uniqueFolderId);
		}
		
	}

	/**
	 * Sums the byte sizes of the folder's direct children only, so the contents of nested folders
	 * aren't counted; an empty folder gives 0.
	 */
	@Override
	public long GetSize(String folderId) {
		// Extracting unique Folder ID from storage Address
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(folderId).get("uniquefolderid");
		Entry parse = this.dropBoxApi.metadata("/" + i_uniqueFolderId, 1000,
				null, true, null);
		long fileSize = 0L;
		for (Entry item : parse.contents) {
			fileSize += item.bytes;
		}
		
		return fileSize;
		
	}

	/**
	 * Any failure, whether parsing the id or fetching metadata, is reported as false, so false can
	 * mean either absent or unreachable.
	 */
	@Override
	public boolean ContainsStorageItem(String folderId) {
		try {
			String i_uniqueFolderId = SWTools
					.ParseStorageUniqueFolderID(folderId).get(
							"uniquefolderid");

			Entry parse = this.dropBoxApi.metadata("/" + i_uniqueFolderId,
					1000, null, true, null);
			if (parse != null && !parse.isDeleted)
				return true;
		} catch (Exception ex) {
			ex.getMessage();
		}
		
		return false;
		
	}

	/**
	 * Uses the same wait and retry as DownloadFile and logs before the final timeout throw.
	 * Instead of buffering the file, it returns the open stream from the server, so the caller
	 * reads and closes it.
	 */
	@Override
	public InputStream GetDownloadStream(String storageId, String filename,
			int timeout) throws Exception {
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");
		
		int counter = 0;
		DateTime to = new DateTime();;
		 boolean download = false;
		    while(!download){	    
		    
		    	try {
		    		while(!this.ContainsFile(storageId, filename)){		    		
		    			counter++; 		
		    			counter = counter%10;		
		    			Thread.sleep(counter*(100));	    		
		    			if(((new DateTime()).getDateObject().getTime()-to.getDateObject().getTime())>timeout*1000)
		    				throw new Exception("Failed to download file");
		    		}
		    		download = true;
				} catch (Exception e) {
					counter++; 		
	    			counter = counter%10;		
	    			Thread.sleep(counter*(100));
	    			
	    			if(((new DateTime()).getDateObject().getTime()-to.getDateObject().getTime())>timeout*1000){
	    				Log.e("Dropbox Connector","Failed to download file");
	    				throw new Exception("Failed to download file");
	    			}
				}
		    }
		    
		    return this.dropBoxApi.getFileStream("/" + i_uniqueFolderId + "/" + filename,
					null);

	}

	/**
	 * outputBufferSize only sets the initial capacity of the output buffer, which still grows to
	 * fit the file, and a negative size throws IllegalArgumentException; the waiting works as in
	 * the three-argument form.
	 */
	@Override
	public byte[] DownloadFile(String storageId, String filename, int timeout,
			int outputBufferSize) throws Exception {
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");
		
		int counter = 0;
		DateTime to = new DateTime();;
		boolean download = false;
		while(!download){	    
		    
	    	try {
	    		while(!this.ContainsFile(storageId, filename)){		    		
	    			counter++; 		
	    			counter = counter%10;		
	    			Thread.sleep(counter*(100));	    		
	    			if(((new DateTime()).getDateObject().getTime()-to.getDateObject().getTime())>timeout*1000)
	    				throw new Exception("Failed to download file");
	    		}
	    		download = true;
			} catch (Exception e) {
				counter++; 		
    			counter = counter%10;		
    			Thread.sleep(counter*(100));
    			
    			if(((new DateTime()).getDateObject().getTime()-to.getDateObject().getTime())>timeout*1000){
    				Log.e("Dropbox Connector","Failed to download file");
    				throw new Exception("Failed to download file");
    			}
			}
	    }
	    	
		
	
		ByteArrayOutputStream i_bas = new ByteArrayOutputStream(outputBufferSize);
		this.dropBoxApi.getFile("/" + i_uniqueFolderId + "/" + filename,
				null, i_bas, null);
		
		return i_bas.toByteArray();
		
	}

}
