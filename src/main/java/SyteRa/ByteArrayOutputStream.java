package SyteRa;

/**
 * java.io.ByteArrayOutputStream under the SyteRa name its callers use.
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream
{
    public ByteArrayOutputStream()
    {
    }

    public ByteArrayOutputStream(int size)
    {
        super(size);
    }
}
