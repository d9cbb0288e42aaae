package SyteRa;

import java.io.IOException;

/**
 * Standard Base64 on one line, without line breaks.
 */
public class Base64
{
    public static String encodeBytes(byte[] source)
    {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Skips line breaks and other characters outside the alphabet; malformed input throws
     * IOException.
     */
    public static byte[] decode(String s) throws IOException
    {
        try
        {
            return java.util.Base64.getMimeDecoder().decode(s);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }
}
