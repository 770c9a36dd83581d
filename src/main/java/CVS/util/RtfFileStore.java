package CVS.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Saves styled documents as RTF files, keeping their attributes
 * (e.g. bold, underline, italic), and reads files back as bytes.
 */
public class RtfFileStore {

	/** Singleton pattern. */
	public static RtfFileStore getInstance() {
		// The holder class is initialised only on first call here, so the instance is created
		// lazily without any locking.
		return RtfFileStoreHolder.instance;
	}

	/**
	 * Writes the whole document, from offset 0 to its length, as RTF. Each stage reports its own
	 * failure and does not throw, so callers get no signal that a file may be partial.
	 */
	public void saveDocument(StyledDocument doc, File file) {
		RTFEditorKit rtffmt = new RTFEditorKit ();
		FileOutputStream out = null;
		

		if (file.exists() == false) {
			// create file
			try {
				file.createNewFile();
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(), "create file");
			}
		}

		try {
			out = new FileOutputStream (file);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "open stream");
		}

		try {
			rtffmt.write(out, doc, 0, doc.getLength());	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "write doc to stream");
		}
		
		try {
			out.flush();
			out.close();
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "close stream");
		}
	}

	
	/**
	 * Read in a file and return the contents as an array of bytes the size of which corresponds exactly to the file length
	 * 
	 * @param file Path to the file to be read.
	 * @return The contents of the file as a byte array.
	 */
	public byte[] readBytes(File file) {
		return readFile(file);
	}
	
	/**
	 * The array is sized from file.length() before reading. A short read leaves the tail
	 * zero-filled and is only reported; the full-size array is still returned.
	 */
	private byte[] readFile(File file) {
        FileInputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return new byte[0];
		}
        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        try {
			// Stops when the array is full or read returns -1. Each read asks only for the
			// remaining space, e.g. a 10-byte file read as 6 then 4 bytes ends with offset 10.
			while (offset < bytes.length
			       && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
			    offset += numRead;
			}
        } catch (IOException e) {
			e.printStackTrace();
		}


        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // The exception is thrown and caught at once only to print its trace; the method still
            // returns the array.
            try {
				throw new IOException("Could not completely read file "+file.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return bytes;
    }
}
