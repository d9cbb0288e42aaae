/*
 * Implements the storage-connector interface against a remote file service over HTTP. Each
 * operation is a request to a fixed base address plus an operation name such as "/UploadFile".
 * Folder ids come from the "uniquefolderid" entry that SWTools parses out of a storage id, and
 * most requests send that id AES-encrypted with the key given to the constructor. The constructor
 * also encrypts the server info once, and that ciphertext travels in upload and download requests.
 * Replies are plain strings: "OK" for commands, or a value parsed into a boolean, number, date or
 * JSON list.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.BasicAES;
import SyteRa.BasicClient;
import SyteRa.DateTime;
import SyteRa.IMobileStorageConnector;
import SyteRa.RepositoryTypes;
import SyteRa.SWTools;
import SyteRa.UploadFileRequest;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AndroidShareWiizFileServer implements IMobileStorageConnector {

	/**
	 * Passed to BasicClient by the command requests; CreateFile computes its own timeout, and the
	 * downloads take theirs from the caller.
	 */
	public int DefaultTimeout = 30000;
	/**
	 * Static, so each constructor call replaces the key that every instance uses for later
	 * encryption, while an instance's ServerInfo stays encrypted under the key in force when it
	 * was built.
	 */
	private static String EKey;
	private String ServerInfo = "";

	public AndroidShareWiizFileServer(String serverInfo, String key)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The key must be stored before ServerInfo is encrypted, because the encrypt call reads
		// it.
		EKey = key;
		// The ';' is appended before encryption, so the ciphertext covers serverInfo plus the
		// separator.
		this.ServerInfo = BasicAES.encrypt(serverInfo + ";", EKey);
	}
	
	private static String GetServerAddress() {
		return "https://files.example/FileService.svc";
	}

	@Override
	public RepositoryTypes getRepositoryType() {
		return RepositoryTypes.ShareWiizFileServer;
	}

	/**
	 * The name is chosen locally as a dashless UUID and sent encrypted. It is not retried on any
	 * reply other than "OK". Every failure, including I/O and encryption errors, is rethrown as a
	 * plain Exception carrying only the original message.
	 */
	@Override
	public String CreateDirectory() throws Exception {
		String i_folderPath = UUID.randomUUID().toString().replace("-", "");
		try{
			String i_encString = BasicAES.encrypt(i_folderPath, EKey);
			String serverResponse = (new BasicClient(
					GetServerAddress() + "/CreateDirectory",
					this.DefaultTimeout)).SendToServer(SWTools
					.ToStream(i_encString));
	
			if (!serverResponse.equals("OK")){
				throw new Exception("Failed to create folder");
			}
		}
		catch(Exception ex){
			throw new Exception(ex.getMessage());
		}
		return i_folderPath;
	}

	@Override
	public void CreateFile(String storageId, String fileName, byte[] loadData)
			throws Exception {
		// Extracting unique Folder ID from storage Address
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");

		UploadFileRequest i_uploadRequest = new UploadFileRequest();
		i_uploadRequest.FileData = loadData;
		i_uploadRequest.FileName = fileName;
		i_uploadRequest.ServerInfo = this.ServerInfo.toString();
		i_uploadRequest.UniqueFolderID = i_uniqueFolderId;

		// The request carries the raw bytes, the file name, the unencrypted folder id and the
		// encrypted server info, and its serialized form is the whole request body.
		byte[] i_buffer = i_uploadRequest.SerializeObject();

		// timeout scales with upload size, at least 30 seconds
		int i_sizeInKb = loadData.length / 1000;
		// The division floors, so 12,500 bytes gives 12, which is raised to 30, and the timeout
		// passed is 30000; 5,000,000 bytes gives 5000 and a timeout of 5,000,000.
		i_sizeInKb = i_sizeInKb < 30 ? 30 : i_sizeInKb;

		String serverResponse = (new BasicClient(
				GetServerAddress() + "/UploadFile",
				i_sizeInKb * 1000)).SendToServer(new ByteArrayInputStream(
				i_buffer));

		if (!serverResponse.equals("OK"))
			throw new Exception("Upload Failed");
	}

	/**
	 * Timeout is in seconds, as in the four-argument form this calls.
	 */
	@Override
	public byte[] DownloadFile(String storageId, String filename, int timeout)
			throws IOException {
		return this.DownloadFile(storageId, filename, timeout, 1024);
		
	}

	@Override
	public byte[] DownloadFile(String storageId, String fileName, int timeout,
			int outputBufferSize) throws IOException {
		
		// Extracting unique Folder ID from storage Address
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");

		// Fields are joined with '&' in the order server info, folder id, file name; only the
		// server info part is ciphertext, and the id and name go as plain text.
		String i_PackedString = this.ServerInfo + "&" + i_uniqueFolderId + "&"
				+ fileName;
		InputStream i_buffer = SWTools.ToStream(i_PackedString);
		BasicClient i_sendRequest = new BasicClient(GetServerAddress()
				+ "/DownloadFile");
		// The timeout is taken in seconds and set in milliseconds, so 30 becomes 30000.
		i_sendRequest.Timeout = timeout * 1000;
		// The reply stream is read fully into memory before returning.
		return SWTools.ReadToEnd(i_sendRequest.SendToServerStream(i_buffer));
	}

	@Override
	public void DeleteDirectory(List<String> storageIDs) throws Exception {

		// Extracting unique Folder IDs from storage Addresses
		List<String> i_uniqueFolderIDs = new ArrayList<String>();
		for (String i_storageId : storageIDs) {
			String i_uniqueFolderId = SWTools
					.ParseStorageUniqueFolderID(i_storageId).get("uniquefolderid");
			i_uniqueFolderIDs.add(i_uniqueFolderId);
		}

		// All ids go in one request as a JSON array such as ["ab12","cd34"], and an empty list
		// sends "[]"; the reply must be exactly "OK".
		CharSequence uniquefolderName = new Gson().toJson(i_uniqueFolderIDs);
		String i_encString = BasicAES.encrypt(uniquefolderName.toString(),
				EKey);
		String serverResponse = (new BasicClient(
				GetServerAddress() + "/DeleteDirectory",
				this.DefaultTimeout)).SendToServer(SWTools
				.ToStream(i_encString));

		if (!serverResponse.equals("OK"))
			throw new Exception("Failed to delete folder");
	}

	@Override
	public List<String> ListDirectories() throws IOException {
		// The body is the literal word "all" in plain text, and the reply is parsed as a JSON
		// array of folder names.
		String serverResponse = (new BasicClient(
				GetServerAddress() + "/ListDirectories",
				this.DefaultTimeout)).SendToServer(SWTools.ToStream("all"));
		List<String> i_directories = new ArrayList<String>();
		Type listType = i_directories.getClass();
		i_directories = new Gson().fromJson(serverResponse, listType);

		return i_directories;
	}
	
    /**
     * Sends the encrypted folder id and parses the reply with DateTime.fromString, so the reply
     * must be in a form that parser accepts.
     */
    public DateTime GetModifieDate(String storageId) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String i_uniqueFolderId = SWTools.ParseStorageUniqueFolderID(storageId).get("uniquefolderid");
        String i_encString = BasicAES.encrypt(i_uniqueFolderId, EKey);

        String serverResponse = (new BasicClient(GetServerAddress() + "/GetModifiedDate", this.DefaultTimeout)).SendToServer(SWTools.ToStream(i_encString));
        return DateTime.fromString(serverResponse);
    }
	
	@Override
	public long GetSize(String folderId) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(folderId).get(
						"uniquefolderid");
		String i_encString = BasicAES.encrypt(i_uniqueFolderId, EKey);

		String serverResponse = (new BasicClient(
				GetServerAddress() + "/GetSize",
				this.DefaultTimeout)).SendToServer(SWTools
				.ToStream(i_encString));
		// A reply that isn't a decimal long, such as an error text, throws NumberFormatException.
		return Long.parseLong(serverResponse);
	}

	@Override
	public boolean ContainsStorageItem(String folderId) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(folderId).get(
						"uniquefolderid");
		String i_encString = BasicAES.encrypt(i_uniqueFolderId, EKey);

		String serverResponse = (new BasicClient(
				GetServerAddress() + "/ContainsStorageItem",
				this.DefaultTimeout)).SendToServer(SWTools
				.ToStream(i_encString));
		// Boolean.valueOf gives true only for "true" in any letter case; any other reply,
		// including an error message, reads as false.
		return Boolean.valueOf(serverResponse);

	}
	
    @Override
    public InputStream GetDownloadStream(String storageID, String filename, int timeout) throws IOException {
        // Extracting unique Folder ID from storage Address
        String i_uniqueFolderId = SWTools.ParseStorageUniqueFolderID(storageID).get("uniquefolderid");

        // Builds the same request as DownloadFile but hands back the open response stream, so the
        // caller reads and closes it.
        String i_PackedString = this.ServerInfo + "&" + i_uniqueFolderId + "&" + filename;
        InputStream i_buffer = SWTools.ToStream(i_PackedString);
        BasicClient i_sendRequest = new BasicClient(GetServerAddress() + "/DownloadFile");
        i_sendRequest.Timeout = timeout*1000;
        return i_sendRequest.SendToServerStream(i_buffer);
    }
	
	@Override
	public boolean ContainsFile(String storageId, String fileName)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		String i_uniqueFolderId = SWTools
				.ParseStorageUniqueFolderID(storageId).get(
						"uniquefolderid");

		// The encrypted payload is "<folder>/<fileName>", for example "ab12/photo.jpg", unlike the
		// '&'-joined form the downloads send.
		String i_packedString = i_uniqueFolderId + "/" + fileName;
		String i_encString = BasicAES.encrypt(i_packedString, EKey);

		String serverResponse = (new BasicClient(
				GetServerAddress() + "/ContainsFile",
				this.DefaultTimeout)).SendToServer(SWTools
				.ToStream(i_encString));
		// As with ContainsStorageItem, any reply other than "true" in some letter case counts as
		// absent.
		return Boolean.valueOf(serverResponse);

	}
	
	
}
