package CVS.extension;

import CVS.LifecycleObject;
import CVS.collections.Queue2;
import CVS.util.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;

/**
 * Utility for checking exe flags
 */
class ExecutableChecker extends LifecycleObject {

    /**
     * If the executable has MZ flag
     */
    private boolean mzHeader;

    /**
     * If the executable has .NET flag
     */
    private boolean dotNet;

    /**
     * Create a checker for an executable
     *
     * @param path the executable path
     */
    public ExecutableChecker(final String path) {

        // Check if input path is empty (invalid argument)
        if (path == null) {
            // With a null path no header is read, and both flags stay false.
            return;
        }

        // Normalize the path
        String _path = path;
        // Collapses "." and ".." segments; for example, "a/./b/../c.exe" becomes "a/c.exe" on a
        // Unix system.
        _path = FilenameUtils.normalize(_path);

        // Read header
        this.readHeader(new File(_path));
    }

    /**
     * @param file the file to check
     */
    public ExecutableChecker(final File file) {

        // Read header
        this.readHeader(file);
    }

    /**
     * Release the resources
     */
    @Override
    protected void release() {

        if (this.isReleased2()) {
            return;
        }

        super.release();
    }

    /**
     * Check exe flags (MZ, .NET)
     *
     * @param file the file to check
     */
    private void readHeader(final File file) {

        try {
            // Get a 512 byte long array of the exe file header
            final byte[] fbuf = this.readFileHeader(file);
            // A null buffer means no file, a directory, or a failed open; both flags stay false.
            if (fbuf == null) {
                return;
            }

            // Byte counter and PE signature found flag
            int i = 0, b = 0;

            // Holds the hex text of the most recent bytes. The signature tests compare these
            // entries joined together.
            final Queue2 nofile = new Queue2();

            // Read the bytes of the array
            for (final byte current : fbuf) {

                // Append the hexadecimal value of the byte to the queue
                nofile.push(this.toHex(current));

                // Check for MZ flags on the first two bytes
                if (i == 1 && b == 0) {
                    // True on the second byte, when the queue holds exactly the first two bytes.
                    if (this.concatenate(nofile).equalsIgnoreCase("4D5A")) {
                        this.mzHeader = true;
                    } else {
                        this.mzHeader = false;
                    }
                }

                // Keep only the last bytes in the queue
                if (nofile.size() > 4) {
                    // Caps the window at four entries.
                    nofile.pop();
                }
                // Check for PE Signature flag
                if (nofile != null && this.concatenate(nofile).equalsIgnoreCase("504500")) {

                    // Mark the signature as found and restart counting from it
                    b = 1;
                    // The count restarts at the signature and i becomes 1 just below, so i reaches
                    // 90 on the 89th byte after it. A later match restarts the count again.
                    i = 0;
                }

                i = i + 1;

                // Read the 90th position after the PE signature
                if (i == 90 && b != 0) {

                    // Drop two values and check the remaining ones
                    nofile.pop();
                    // The oldest two of the four entries are dropped, and the newest two are
                    // compared.
                    nofile.pop();

                    if (this.concatenate(nofile).equalsIgnoreCase("03")) {

                        this.dotNet = true;
                        break;
                    }
                    // The scan stops either way. If the signature never appears in the first 512
                    // bytes, dotNet stays false.
                    this.dotNet = false;
                    break;
                }

            } // end for loop

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Checking flags");
        }
    }

    /**
     * Convert a byte to hexadecimal
     *
     * @param in the byte
     * @return the hexadecimal value
     */
    private String toHex(final byte in) {

        // Masking keeps a negative byte at two digits: (byte) 0xFF gives "ff", not "ffffffff".
        // There is no zero padding: 0x05 gives "5".
        final int resize = in & 0xff;
        final String sig = Integer.toHexString(resize);

        return sig;
    }

    /**
     * Concatenate the values of a queue into string
     *
     * @param queue the queue to concatenate
     * @return the string
     */
    private String concatenate(final Queue2 queue) {

        String concatenatedValues = "";
        final Iterator<?> it = queue.iterator();
        while (it.hasNext()) {
            concatenatedValues = concatenatedValues + (String) it.next();
        }
        return concatenatedValues;
    }

    /**
     * @param file the file to read
     * @return the file header in an array
     */
    private byte[] readFileHeader(final File file) {

        byte[] fbuf = null;

        try {
            if (file == null) {
                return null;
            }
            // if file does not exist, then return null
            else if (! file.exists()) {
                return null;
            }
            // if file is a directory, then return null
            if (file.isDirectory()) {
                return null;
            }

            final FileInputStream fis = new FileInputStream(file);
            try {
                final BufferedInputStream bs = new BufferedInputStream(fis);
                // The buffer is always 512 bytes; after a short file or short read, the tail stays
                // zero.
                fbuf = new byte[512];
                bs.read(fbuf, 0, 512);
                bs.close();
            }

            catch (final Throwable e) {
                // A read error still returns the allocated buffer.
                ErrorReporter.report(e, this.getClass(), " Executable - reading file");
            }

            fis.close();

        } catch (final Throwable e) {
            ErrorReporter.report(e, this.getClass(), " Executable - reading file to buffer");
        }

        return fbuf;
    }

    /**
     * @return if the executable file is dotNet
     */
    public boolean isDotNet() {
        return this.dotNet;
    }
}
