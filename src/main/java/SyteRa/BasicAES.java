/*
 * Wraps AES in CBC mode with PKCS5 padding. The byte-array encrypt and decrypt take an explicit
 * key and IV; the other methods turn a text key into 16 bytes with getKeyBytes and pass that same
 * array as both key and IV. The String variants add UTF-8 text and Base64 framing, and
 * AndroidDecryptRaw decrypts a whole stream into memory.
 */
package SyteRa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BasicAES 
{
	private static final String characterEncoding = "UTF-8";
    /**
     * Padding always adds 1 to 16 bytes, so ciphertext length is the plaintext length rounded up
     * to the next multiple of 16: 5 bytes give 16, 16 bytes give 32.
     */
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String aesEncryptionAlgorithm = "AES";
    
    public static byte[] decrypt(byte[] cipherText, byte[] key, byte [] initialVector) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, aesEncryptionAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        // A wrong key or IV usually surfaces here as BadPaddingException, when the final block's
        // padding does not check out.
        return cipher.doFinal(cipherText);
    }
    
    public static byte[] encrypt(byte[] plainText, byte[] key, byte [] initialVector) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, aesEncryptionAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initialVector);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        return cipher.doFinal(plainText);
    }

	private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException
    {
        // The result is always 16 bytes, which fixes AES-128: a key like "abc" gives 3 bytes
        // followed by 13 zero bytes, and any bytes past the 16th of a longer key are dropped.
        byte[] keyBytes= new byte[16];
        byte[] parameterKeyBytes= key.getBytes(characterEncoding);
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }
    
    public static byte[] encryptRaw(byte[] plainText, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
    {
        byte[] keyBytes = getKeyBytes(key);
        // The same 16 bytes serve as key and IV, so decryptRaw with the same text key reverses
        // this.
        return encrypt(plainText, keyBytes, keyBytes);
    }
    
    public static byte[] decryptRaw(byte[] encryptedText, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
    {
        byte[] keyBytes = getKeyBytes(key);
        return decrypt(encryptedText, keyBytes, keyBytes);
    }
    
    public static byte[] AndroidDecryptRaw(String key, InputStream ins, int size) throws IOException
    {
    	byte[] ret = null;
    	CipherInputStream cIs = null;
		try
		{
	        byte[] keyBytes = getKeyBytes(key);
	        Cipher cipher = Cipher.getInstance(cipherTransformation);
	        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
	        IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
	        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
	        
        	 // Decryption happens as the loop reads; the padding is stripped when the stream
        	 // reaches its end.
        	 cIs = new CipherInputStream(ins, cipher);
	         ByteArrayOutputStream bout = new ByteArrayOutputStream();
	         byte[] buffer = new byte[16 * 1024];
	         int n = 0; 
	         while ((n = cIs.read(buffer)) != -1)  
	         {
	        	 bout.write(buffer, 0, n);
	         }
	        
	         
	         ret = bout.toByteArray();
	         // The caller's input stream is closed here, so it cannot be reused after this call.
	         ins.close();
	         cIs.close();
	         return ret;
		}
		catch(Exception e)
		{
			// Any failure, including a bad key or corrupt data, is swallowed here and the method
			// returns null.
			ins.close();
			if (cIs != null)
				try{cIs.close();}catch(Exception e2){}
		}
		return ret;
    }
    
    public static String encrypt(String plainText, String key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
    {
        byte[] plainTextbytes = plainText.getBytes(characterEncoding);
        byte[] keyBytes = getKeyBytes(key);
        // Returns Base64 text so the result can travel as a string; decrypt(String, String)
        // reverses both steps.
        return Base64.encodeBytes(encrypt(plainTextbytes, keyBytes, keyBytes));
    }
    
    public static String decrypt(String encryptedText, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
    {
        byte[] cipheredBytes = Base64.decode(encryptedText);
        byte[] keyBytes = getKeyBytes(key);
        return new String(decrypt(cipheredBytes, keyBytes, keyBytes), characterEncoding);
    }
    
}
