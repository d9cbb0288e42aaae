/*
 * Implements IStorageConnector against a remote file service over HTTP: each method opens a
 * BasicClient on one endpoint under a fixed base address, sends a text or JSON body, and reads a
 * text reply such as "OK", a number, a boolean, a date or a JSON list. Folder IDs come from
 * storage IDs through SWTools.ParseStorageUniqueFolderID. Most requests send that ID AES-encrypted
 * with EKey. The constructor has to run before any other call, because it sets the static key and
 * prepares the encrypted ServerInfo that uploads and downloads carry.
 */
package SyteRa;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ShareWiizFileServer implements IStorageConnector
{
	/**
	 * Static, so every instance shares one key and the most recent constructor call sets it for
	 * all of them.
	 */
	private static String EKey;
	private static String GetServerAddress() {
		return "http://file.host.example/FileService.svc";
	}

	/**
	 * Holds the encrypted form of the constructor's ServerInfo with ";" appended, not the plain
	 * text.
	 */
	private String ServerInfo = "";
	
	public ShareWiizFileServer(String ServerInfo, String EKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		ShareWiizFileServer.EKey = EKey;
		this.ServerInfo = BasicAES.encrypt(ServerInfo + ";", EKey);
	}

	@Override
	public RepositoryTypes getRepositoryType() {
		return RepositoryTypes.ShareWiizFileServer;
	}

	@Override
	public String CreateDirectory() throws Exception
	{
		// A random UUID with its hyphens removed, giving 32 hex characters. The caller gets it in
		// plain form, while only the encrypted form goes to the server.
		String uniqueid = UUID.randomUUID().toString().replace("-", "");
		try {
			String EId = BasicAES.encrypt(uniqueid, EKey);

			BasicClient c = new BasicClient(GetServerAddress() + "/CreateDirectory");
			String result = c.SendToServer(SWTools.ToStream(EId));
			// Only the exact reply "OK" counts as success. Any other reply falls through to the
			// failure exception below.
			if ("OK".equals(result)) {
				return uniqueid;
			}
		}
		catch (Exception e) {
			// Rethrows as a plain Exception that carries only the message, so the original
			// exception type and stack are not passed on.
			throw new Exception(e.getMessage());
		}
		throw new Exception("Failed to create folder");
	}
	
	@Override
	public void CreateFile(String storageid, String filename, byte[] data) throws Exception
	{
		// The parsed storage ID is a map, and only its "uniquefolderid" entry is used.
		String uniquefolderid = SWTools.ParseStorageUniqueFolderID(storageid).get("uniquefolderid");
		UploadFileRequest fr = new UploadFileRequest();
		fr.FileData = data;
		fr.FileName = filename;
		fr.ServerInfo = ServerInfo;
		fr.UniqueFolderID = uniquefolderid;
		// The whole request, including the raw file bytes, becomes one JSON byte array sent as the
		// upload body.
		byte[] frdta = fr.SerializeObject();

		String address = GetServerAddress() + "/UploadFile";

		BasicClient c = new BasicClient(address);
		ByteArrayInputStream ustream = new ByteArrayInputStream(frdta);
		String uresult = c.SendToServer(ustream);

		if (!"OK".equals(uresult)) {
			throw new Exception("Upload Failed");
		}
	}
	
	@Override
	public byte[] DownloadFile(String storageid, String filename, int timeout_seconds) throws IOException
	{
		String uniquefolderid = SWTools.ParseStorageUniqueFolderID(storageid).get("uniquefolderid");
		// The request body joins the encrypted ServerInfo, the folder ID and the file name with
		// "&".
		InputStream request = SWTools.ToStream(ServerInfo + "&" + uniquefolderid + "&" + filename);
		BasicClient c = new BasicClient(GetServerAddress() + "/DownloadFile");
		// Seconds become milliseconds, so 30 gives 30000.
		c.Timeout = timeout_seconds * 1000;
		InputStream response = c.SendToServerStream(request);
		// Reads the whole reply stream into memory before returning it.
		return SWTools.ReadToEnd(response);
	}

	@Override
	public void DeleteDirectory(List<String> occupiedstorageids) throws Exception
	{
		List<String> finalfolders = new ArrayList<String>();
		for (String s : occupiedstorageids) {
			String fid = SWTools.ParseStorageUniqueFolderID(s).get("uniquefolderid");
			finalfolders.add(fid);
		}
		// All folder IDs go in one request as a single encrypted JSON array, for example
		// ["a","b"]. An empty input list sends "[]".
		String EIds = BasicAES.encrypt(new Gson().toJson(finalfolders), EKey);
		BasicClient c = new BasicClient(GetServerAddress() + "/DeleteDirectory");
		String result = c.SendToServer(SWTools.ToStream(EIds));
		if (!"OK".equals(result)) {
			throw new Exception("Failed to delete folder");
		}
	}
	
	@Override
	public List<String> ListDirectories() throws IOException
	{
		BasicClient c = new BasicClient(GetServerAddress() + "/ListDirectories");
		// The body is the literal "all", unencrypted. The reply is parsed as a JSON array, and li
		// only supplies the runtime class ArrayList to Gson.
		String result = c.SendToServer(SWTools.ToStream("all"));
		ArrayList<String> li = new ArrayList<String>();
		 return new Gson().fromJson(result, li.getClass());
	}

	public DateTime GetModifieDate(String storageid) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		String fullpath = SWTools.ParseStorageUniqueFolderID(storageid).get("uniquefolderid");
		BasicClient c = new BasicClient(GetServerAddress() + "/GetModifiedDate");
		String result = c.SendToServer(SWTools.ToStream( BasicAES.encrypt(fullpath, EKey)));
		return DateTime.fromString(result);
	}

	@Override
	public long GetSize(String storageid) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		String fullpath = SWTools.ParseStorageUniqueFolderID(storageid).get("uniquefolderid");
		BasicClient c = new BasicClient(GetServerAddress() + "/GetSize");
		String result = c.SendToServer(SWTools.ToStream(BasicAES.encrypt(fullpath, EKey)));
		// Long.parseLong throws NumberFormatException if the reply is not a plain integer.
		return Long.parseLong(result);
	}

	@Override
	public boolean ContainsStorageItem(String storageid) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
			String fullpath = SWTools.ParseStorageUniqueFolderID(storageid).get("uniquefolderid");
			BasicClient c = new BasicClient(GetServerAddress() + "/ContainsStorageItem");
			String result = c.SendToServer(SWTools.ToStream(BasicAES.encrypt(fullpath, EKey)));
			// Boolean.valueOf gives true only for "true" in any letter case. Every other reply,
			// including null, gives false.
			return Boolean.valueOf(result);
	}

	@Override
	public boolean ContainsFile(String storageid, String filename) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
			// The folder ID and file name are joined as "folder/file" and encrypted as one string.
			String fullpath = SWTools.ParseStorageUniqueFolderID(storageid).get("uniquefolderid") + "/" + filename;
			BasicClient c = new BasicClient(GetServerAddress() + "/ContainsFile");
			String result = c.SendToServer(SWTools.ToStream(BasicAES.encrypt(fullpath, EKey)));
			return Boolean.valueOf(result);
	}
}
