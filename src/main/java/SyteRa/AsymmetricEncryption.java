/*
 * Offers RSA helpers that pass keys around as text. GenerateKeys writes the public key as XML with
 * Base64 Modulus and Exponent elements, the shape EncryptText parses, and writes the private key
 * as Base64 PKCS#8 bytes. EncryptText rebuilds the public key from that XML, encrypts the UTF-8
 * bytes of the text and returns the result in Base64. DecryptText rebuilds a key from a Base64
 * modulus and a fixed exponent, and reads the plaintext as UTF-16LE.
 */
package SyteRa;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AsymmetricEncryption
{
	/**
	 * Selects the cipher transformation in both methods; nothing here sets it to true, so
	 * PKCS1Padding is what runs.
	 */
	private static boolean _optimalAsymmetricEncryptionPadding = false;

	public static String EncryptText(String text, String publickeyXml) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
	{
		Cipher cipher = null;

		if (_optimalAsymmetricEncryptionPadding)
			cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		else
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The key XML needs no DTD, so doctypes and entity expansion are refused
		try
		{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// the parser does not support this feature
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(publickeyXml));

		Document doc = db.parse(is);
		// Only the first Modulus and Exponent elements are read; if either is missing, item(0)
		// returns null and getTextContent throws a NullPointerException.
		String modulusstr = doc.getElementsByTagName("Modulus").item(0).getTextContent();
		String exponentstr = doc.getElementsByTagName("Exponent").item(0).getTextContent();
		// Signum 1 makes the bytes read as an unsigned magnitude, so a high first byte still gives
		// a positive modulus.
		BigInteger modulus = new BigInteger(1, Base64.decode(modulusstr));
		BigInteger exponent = new BigInteger(1, Base64.decode(exponentstr));

		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
		KeyFactory fact = KeyFactory.getInstance("RSA");
		PublicKey pubKey = fact.generatePublic(rsaPublicKeySpec);
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		// With PKCS#1 v1.5 padding the input may be at most the modulus length minus 11 bytes,
		// e.g. 245 bytes for a 2048-bit key; longer text makes doFinal throw.
		return Base64.encodeBytes(cipher.doFinal(new String(text).getBytes("UTF-8")));
	}

	public static String DecryptText(String encryptedMsg, String b64modulus) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		byte[] modulusBytes = Base64.decode(b64modulus);
		byte[] exponenetBytes = Base64.decode("AQAB");

		BigInteger modulus = new BigInteger(1, modulusBytes);
		BigInteger exponent = new BigInteger(1, exponenetBytes);

		RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, exponent);
		KeyFactory fact = KeyFactory.getInstance("RSA");
		PrivateKey privKey = fact.generatePrivate(rsaPrivateKeySpec);

		Cipher cipher = null;
		if(_optimalAsymmetricEncryptionPadding)
			cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		else
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.DECRYPT_MODE, privKey);
		byte[] cipherData = cipher.doFinal(Base64.decode(encryptedMsg));
		return new String(cipherData, "UTF-16LE");
	}

	public static void GenerateKeys(int bitSize, StringBuilder publicKey, StringBuilder privateKey ) throws NoSuchAlgorithmException
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(bitSize);
		KeyPair kp = kpg.generateKeyPair();
		// the public key as the key XML EncryptText reads, the private key as Base64 PKCS#8
		RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
		// toByteArray can add a leading zero sign byte, e.g. 257 bytes for a 2048-bit modulus;
		// EncryptText still reads the same value because it parses with signum 1. Both
		// StringBuilders are appended to, not cleared.
		publicKey.append("<RSAKeyValue><Modulus>" + Base64.encodeBytes(pub.getModulus().toByteArray()) + "</Modulus><Exponent>"
				+ Base64.encodeBytes(pub.getPublicExponent().toByteArray()) + "</Exponent></RSAKeyValue>");
		privateKey.append(Base64.encodeBytes(kp.getPrivate().getEncoded()));
	}
}
