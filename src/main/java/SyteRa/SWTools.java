/*
 * Static helpers for the client: free space for an account, password hashing, stream reading, and
 * building and parsing storage folder IDs. BuildStorageUniqueFolderID writes key=value pairs
 * joined by &. ParseStorageUniqueFolderID reads them back into a map, and FindStorageConnector
 * picks a connector from the servertype entry.
 */
package SyteRa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SWTools {

	
	/**
	 * Subtracts the summed file sizes from the account limit; in MB mode each size is divided by
	 * 1,048,576 and negatives count as zero, so a 50 MB limit with files of 3,145,728 and
	 * 1,048,576 bytes leaves 46, while byte mode gives 52,428,800 - 4,194,304 = 48,234,496.
	 */
	public static double GetAvailableSpace(ShareWiizClient shareWiizClient, IStorageConnector storageConnector, UserAccountSettings accountSettings, boolean inMB)
	{
		double diff = 0;
		Map<String,Map.Entry<DateTime,Long>> fileInfo = shareWiizClient.GetShareBeaconsDisplayInfo(storageConnector, accountSettings.Email, accountSettings.Password, accountSettings.AccountID);
		for (Map.Entry<String, Map.Entry<DateTime,Long>> entry : fileInfo.entrySet()) 
		{
			if(inMB)
			{
				double fileSize = entry.getValue().getValue() / (1024.0 * 1024);
				if(fileSize <= 0)
					fileSize = 0;
				diff += fileSize;
			}
			else
				diff += entry.getValue().getValue();
		}
		return (inMB) ? accountSettings.MaxMBAllowedSpace - diff : (accountSettings.MaxMBAllowedSpace * (1024*1024) )- diff;
	}
	
	
	public static String HashPassword(String saltData, String plainTextData, int iterations) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		// -1 selects the default of 500 iterations, and the same count is used to derive both the
		// salt and the hash.
		if(iterations == -1)
			iterations = 500;
		String salt = CreateSalt(saltData, iterations);
		Rfc2898DeriveBytes rfc = new Rfc2898DeriveBytes(plainTextData, salt.getBytes(), iterations);
		byte[] derivedKey = rfc.getBytes(25);
		return Base64.encodeBytes(derivedKey);
	}
	
	public static byte[] ReadToEnd(InputStream stream)
			  throws IOException {
			
		// For a byte-array stream, available() reports every remaining byte, so one read gets it
		// all; other streams are read in 1,024-byte chunks until the end, and the stream is left
		// open.
		if(stream instanceof ByteArrayInputStream)
		{
			int len = stream.available();
			byte[] data = new byte[len];
			stream.read(data,0,len);
			return data;
		}
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

			  byte[] buffer = new byte[1024];
			  while (true) {
			    int read = stream.read(buffer,0,1024);
			    if (read == -1)
			    {
			      return byteStream.toByteArray();
			    }
			    byteStream.write(buffer, 0, read);

			  }
			}
	
	public static InputStream ToStream(String data) throws UnsupportedEncodingException
	{
		return new ByteArrayInputStream(data.getBytes("UTF-8"));
	}
	
	// derives the salt from the given data with a fixed extra salt
	private static String CreateSalt(String saltData, int iterations) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		byte[] magicSalt = "C37C12D9".getBytes();
		Rfc2898DeriveBytes saltGenerator = new Rfc2898DeriveBytes(saltData, magicSalt, iterations);
		byte[] derivedsalt = saltGenerator.getBytes(25);
		return Base64.encodeBytes(derivedsalt);
	}
	
	
	public static String GetExceptionMessage(Exception ex, boolean includeStack)
	{
		String msg = "";
		try{
			// Appending an empty string turns a null message into the text null.
			msg = ex.getMessage()+"";
			if(includeStack)
				msg += "\n" + ex.getStackTrace();
		}
		catch(Exception tmpEx)
		{
		}
		return msg;
	}
	
	/**
	 * This function will build the folder ID for the storage url
	 * @param uniqueFolderID The unique ID for the folder of the share requests.
	 * @param repositoryType the type of repository to use.  Supported values {"Dropbox","ShareWiizFileServer"}
	 * @param serverInfo repository specific information required.  Leave null if not required.
	 * @return The custom id for the storage url.
	 */
	public static String BuildStorageUniqueFolderID(String uniqueFolderID, String repositoryType, String serverInfo)
	{
		
		// Blank type or info get defaults, so ("abc", null, null) yields
		// servertype=dropbox&serverinfo=none&uniquefolderid=abc.
		return "servertype=" + ((HelperTools.IsNullOrWhiteSpace(repositoryType)) ? "dropbox" : repositoryType) +
				"&serverinfo=" + ((HelperTools.IsNullOrWhiteSpace(serverInfo)) ? "none" : serverInfo) +
				"&uniquefolderid=" + uniqueFolderID
				;
	}
	
	public static <T extends Enum<T>> T getEnumFromString(Class<T> classOf, String value) 
	{
	    for (T enumValue : classOf.getEnumConstants()) {
	        // Matching ignores case, so the lowercase dropbox default maps to
	        // RepositoryTypes.Dropbox; with no match the result is null.
	        if (enumValue.name().equalsIgnoreCase(value)) {
	            return enumValue;
	        }
	    }
	    return null;
	}
	
	public static IStorageConnector FindStorageConnector(HashMap<RepositoryTypes, IStorageConnector> storageConnectors, String folderUrl)
	{
		IStorageConnector foundConnector = null;
		try{
			HashMap<String,String> map = ParseStorageUniqueFolderID(folderUrl);
			// An unknown servertype gives a null enum key and so no connector unless the map holds
			// a null key; a folder ID without servertype uses the Dropbox connector.
			if(map.containsKey("servertype"))
				foundConnector = storageConnectors.get(getEnumFromString(RepositoryTypes.class,map.get("servertype")));
			else
				foundConnector = storageConnectors.get(RepositoryTypes.Dropbox);
		}
		catch(Exception ex)
		{
			
		}
		return foundConnector;
	}
	
	public static HashMap<String,String> ParseStorageUniqueFolderID(String folderUrl)
	{
		HashMap<String,String> map = new HashMap<String,String>();
		try{
			// Parsed as pairs only with both & and = present; otherwise the whole string, with
			// those characters removed, becomes the uniquefolderid value, and a null folderUrl
			// yields an empty map.
			if(folderUrl.contains("&") && folderUrl.contains("="))
			{
				String[] kvPairs = folderUrl.split("&");
				for (String kvPair : kvPairs) {
					if(HelperTools.IsNullOrWhiteSpace(kvPair))
						continue;
					String[] kV = kvPair.split("=");
					// A pair with nothing after = throws on kV[1], which stops parsing and returns
					// the pairs read so far; text after a second = is dropped.
					if(HelperTools.IsNullOrWhiteSpace(kV[0]) || HelperTools.IsNullOrWhiteSpace(kV[1]))
						continue;
					map.put(kV[0].trim(), kV[1].trim());
				}
			}
			else
			{
				map.put("uniquefolderid", folderUrl.replace("&", "").replace("=", ""));
			}
		}
		catch(Exception ex)
		{
			
		}
		return map;
	}
}
