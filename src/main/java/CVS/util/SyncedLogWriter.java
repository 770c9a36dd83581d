/*
 * A character writer over a file that counts the encoded bytes passed to write(String), and can
 * force the file to disk through the stream's file descriptor. LogManager reads that count for
 * size-based rotation and, in split mode, flushes and syncs before closing.
 */
package CVS.util;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;

class SyncedLogWriter extends OutputStreamWriter {

    private FileDescriptor fileDescriptor;

    private final String encoding;
    private boolean isCp1252;
    private boolean countingBytes;
    private long bytesWritten;


    private SyncedLogWriter(FileOutputStream fileStream) throws IOException {
        super(new BufferedOutput(fileStream));

        this.fileDescriptor = fileStream.getFD();

        this.encoding = this.getEncoding();
        this.isCp1252 = this.encoding.equalsIgnoreCase("Cp1252");
        this.countingBytes = true;
        this.bytesWritten = 0;
    }

    public SyncedLogWriter(String file, boolean append) throws IOException {
        this (new FileOutputStream(file, append));
    }


    public synchronized void sync() throws SyncFailedException  {
        long start = System.currentTimeMillis();

        // Forces bytes already handed to the OS onto the disk. It does not empty this writer's
        // buffers, which is why flushAndSync flushes first.
        this.fileDescriptor.sync();

        System.out.println("\tLogs: disk sync claimed [ms]: " + (System.currentTimeMillis() - start));
    }

    public void flushAndSync() throws IOException {
        this.flush();
        this.sync();
    }



    // In Cp1252 each character is one byte,
    // so the String length is added to bytesWritten directly.

    @Override
    public void write(String str) throws IOException {
        super.write(str);

        if (!this.countingBytes)
            return;

        // Example: 'héllo' counts 5 bytes under Cp1252 but 6 under UTF-8, where 'é' takes two.
        // Only write(String) is counted, and the count includes text still held in buffers.
        if (this.isCp1252) {
            // then byteLength is simply String length
            bytesWritten += str.length();
            return;
        }

        // for all other encodings, use String.getBytes()
        int byteLength = str.getBytes(this.encoding).length;

        bytesWritten += byteLength;
    }

    public long getBytesWritten() {
        return this.bytesWritten;
    }

}
