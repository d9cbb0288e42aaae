package SyteRa;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * PBKDF2 with HMAC-SHA1 (RFC 2898) over the UTF-8 bytes of a password. Successive getBytes calls
 * continue the same derived byte stream.
 */
public class Rfc2898DeriveBytes
{
    private final Mac mac;
    private final byte[] salt;
    private final int iterations;
    private byte[] block = new byte[0];
    private int blockPos = 0;
    private int blockIndex = 0;

    public Rfc2898DeriveBytes(String password, byte[] salt, int iterations) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException
    {
        byte[] key = password.getBytes("UTF-8");
        mac = Mac.getInstance("HmacSHA1");
        // HMAC pads a short key with zeros, so the empty password is the same key as one zero byte
        mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA1"));
        this.salt = salt.clone();
        this.iterations = iterations;
    }

    public byte[] getBytes(int count)
    {
        byte[] result = new byte[count];
        int filled = 0;
        while (filled < count)
        {
            if (blockPos == block.length)
            {
                block = NextBlock();
                blockPos = 0;
            }
            int n = Math.min(count - filled, block.length - blockPos);
            System.arraycopy(block, blockPos, result, filled, n);
            blockPos += n;
            filled += n;
        }
        return result;
    }

    // T_i = U_1 ^ ... ^ U_c, where U_1 = PRF(salt || INT(i)) and U_j = PRF(U_j-1)
    private byte[] NextBlock()
    {
        blockIndex++;
        mac.update(salt);
        byte[] u = mac.doFinal(new byte[] { (byte) (blockIndex >>> 24), (byte) (blockIndex >>> 16), (byte) (blockIndex >>> 8), (byte) blockIndex });
        byte[] t = u.clone();
        for (int i = 1; i < iterations; i++)
        {
            u = mac.doFinal(u);
            for (int j = 0; j < t.length; j++)
            {
                t[j] ^= u[j];
            }
        }
        return t;
    }
}
