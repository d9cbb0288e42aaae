/*
 * Holds a shared object waiting for delivery, with its request ID, creation time and the storage
 * folders it used. GetEncryptedData serializes the object with Save and encrypts that text with
 * BasicAES when a key is given. It then wraps the text in SerializableContent with a flag saying
 * whether it is encrypted, and returns that as JSON built by Gson.
 */
package SyteRa;

import com.google.gson.Gson;
import com.owlike.genson.annotation.JsonProperty;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PendingShareRequest 
{
	public String RequestID;
	public ShareableObject SharedObj;
	public DateTime ShareTime;
	@JsonProperty
	private String EncryptionKey;
	
	
	public List<String> UsedStorageDirs;
	
	public  PendingShareRequest(String RequestID, ShareableObject sharedObj)
	{
		this.SharedObj = sharedObj;
		this.ShareTime = new DateTime();
		this.RequestID = RequestID;
		UsedStorageDirs = new ArrayList<String>();
	}
	
	
	public String GetEncryptedData(String encryptionKey) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		String cipherData;
		// A blank key clears the stored key and passes the saved text on unencrypted, so the flag
		// built below is false.
		if(HelperTools.IsNullOrWhiteSpace(encryptionKey))
		{
			EncryptionKey = null;
			cipherData = SharedObj.Save();
		}
		else
		{
			EncryptionKey = encryptionKey;
			cipherData = BasicAES.encrypt(SharedObj.Save(), encryptionKey);
		}
		SerializableContent sContent = new SerializableContent(cipherData, !HelperTools.IsNullOrWhiteSpace(EncryptionKey));
		
		Gson gson = new Gson();
		return gson.toJson(sContent);//Json stringify
	}
}
