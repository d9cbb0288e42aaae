/*
 * Adapts a ByteBuffer to InputStream by reading from the buffer's current position and moving it
 * forward, so reading the stream uses up the buffer.
 */
package SyteRa;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An InputStream that reads from a ByteBuffer.
 */
public class ByteBufferInputStream extends InputStream {

    ByteBuffer buf;

    public ByteBufferInputStream(ByteBuffer buf) {
        this.buf = buf;
    }

    @Override
    public int read() {
        if (!buf.hasRemaining()) {
            return -1;
        }
        // The mask keeps each result in 0 to 255, so a stored byte of -1 is not taken for end of
        // stream.
        return buf.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes, int off, int len) {
        if (!buf.hasRemaining()) {
            return -1;
        }

        len = Math.min(len, buf.remaining());
        buf.get(bytes, off, len);
        return len;
    }
}
