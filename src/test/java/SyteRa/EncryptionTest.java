/*
 * Checks the app's cipher helpers against reference setups built from the standard Java crypto
 * classes. BasicAES must interoperate with a reference AES cipher in both directions.
 * AsymmetricEncryption must produce RSA PKCS#1 ciphertext that the matching private key opens,
 * both for a public key written in the XML key form and for keys made by its own GenerateKeys.
 * HashPassword must equal a PBKDF2 computation done here.
 */
package SyteRa;

import static org.junit.Assert.*;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The ciphers client and server share, checked against the protocol's own definition. */
public class EncryptionTest
{
	// AES-128-CBC, key = the secret's UTF-8 bytes cut or zero-padded to 16, IV = key, PKCS#5/7 padding
	private static Cipher SpecAes(int mode, String secret) throws Exception
	{
		// copyOf cuts longer keys to 16 bytes and pads shorter ones with zero bytes. The 3-byte
		// short key becomes 3 key bytes plus 13 zeros, and the long key keeps its first 16 bytes.
		byte[] key = Arrays.copyOf(secret.getBytes("UTF-8"), 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
		return c;
	}

	@Test
	public void AesMatchesTheProtocolBothWays() throws Exception
	{
		// One key shorter and one longer than 16 bytes cover both sides of the cut. The text holds
		// non-ASCII characters and spans more than one 16-byte block, so encoding, padding and
		// chaining are all tested.
		String shortKey = "k3y", longKey = "0123456789abcdef-and-more";
		String text = "{\"AccountNumber\":\"Ünïcode & more than one block\"}";

		// Encrypt with BasicAES and decrypt with the reference; the next pair of lines runs the
		// reverse direction.
		String sent = BasicAES.encrypt(text, shortKey);
		assertEquals(text, new String(SpecAes(Cipher.DECRYPT_MODE, shortKey).doFinal(Base64.decode(sent)), "UTF-8"));

		String received = Base64.encodeBytes(SpecAes(Cipher.ENCRYPT_MODE, longKey).doFinal(text.getBytes("UTF-8")));
		assertEquals(text, BasicAES.decrypt(received, longKey));
	}

	@Test
	public void RsaEncryptsWithTheServersXmlKey() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair pair = g.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
		// .NET writes the modulus unsigned (no leading zero byte)
		byte[] modulus = pub.getModulus().toByteArray();
		// BigInteger.toByteArray is two's complement and adds a zero byte when the top bit is set.
		// A 1024-bit modulus gives 129 bytes, which are trimmed to the unsigned 128.
		if (modulus[0] == 0)
			modulus = Arrays.copyOfRange(modulus, 1, modulus.length);
		String xml = "<RSAKeyValue><Modulus>" + Base64.encodeBytes(modulus) + "</Modulus><Exponent>"
				+ Base64.encodeBytes(pub.getPublicExponent().toByteArray()) + "</Exponent></RSAKeyValue>";

		String secret = "5f0c1d2e-aaaa-bbbb-cccc-0123456789ab";
		String sent = AsymmetricEncryption.EncryptText(secret, xml);

		// Decrypting with PKCS#1 padding only succeeds if EncryptText used the same padding.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertEquals(secret, new String(c.doFinal(Base64.decode(sent)), "UTF-8"));
	}

	@Test
	public void GeneratedKeysEncryptAndDecrypt() throws Exception
	{
		StringBuilder pub = new StringBuilder(), priv = new StringBuilder();
		// GenerateKeys writes into both builders. The private key is read back as Base64 PKCS#8
		// DER, and the public key text is passed to EncryptText unchanged.
		AsymmetricEncryption.GenerateKeys(1024, pub, priv);
		String sent = AsymmetricEncryption.EncryptText("5f0c1d2e-secret", pub.toString());

		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priv.toString()))));
		assertEquals("5f0c1d2e-secret", new String(c.doFinal(Base64.decode(sent)), "UTF-8"));
	}

	private static byte[] Pbkdf2(String password, byte[] salt, int iterations) throws Exception
	{
		// The key length is given in bits, asking for a 25-byte result.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 25 * 8);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
	}

	@Test
	public void PasswordHashIsPbkdf2OfADerivedSalt() throws Exception
	{
		// iterations -1 means 500; the salt is itself PBKDF2 of the salt data with a fixed salt
		String salt = Base64.encodeBytes(Pbkdf2("ann@example.com", "C37C12D9".getBytes(), 500));
		// The salt for the password round is the bytes of the Base64 text from the first round,
		// not the raw derived bytes.
		String expected = Base64.encodeBytes(Pbkdf2("pässword", salt.getBytes(), 500));
		assertEquals(expected, SWTools.HashPassword("ann@example.com", "pässword", -1));
	}
}
