/*
 * Collects small writes in a fixed-size byte array and passes them to the wrapped stream in
 * blocks. Writes at least as large as the array skip it, after what is already pending is drained,
 * so byte order is kept. flush drains the array, then flushes the wrapped stream.
 */
package CVS.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BufferedOutput extends FilterOutputStream {

    /**
     * Holds pending bytes; only the first count entries are valid, and the size is fixed at
     * construction (8192 by default).
     */
    private byte[] buffer;

    private int count;

    public BufferedOutput(OutputStream out) {
        this(out, 8192);
    }

    public BufferedOutput(OutputStream out, int size) {
        super(out);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        buffer = new byte[size];
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    public void write(int b) throws IOException {
        if (count >= buffer.length) {
            flushBuffer();
        }
        buffer[count++] = (byte) b;
    }

    public void write(byte b[], int off, int len) throws IOException {
        if (len >= buffer.length) {
            flushBuffer();
            out.write(b, off, len);
            return;
        }

        // Example with 8192 bytes: if 8150 are pending, a 100-byte write is larger than the 42
        // free bytes, so the pending bytes are drained first and the 100 bytes are then copied in.
        if (len > buffer.length - count) {
            flushBuffer();
        }

        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }
}
