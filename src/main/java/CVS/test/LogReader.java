package CVS.test;

import CVS.xml.TextAccess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Objects;

/**
 * Line source for XmlParser. setText can push back a single line, which is returned before the
 * next line of the file.
 */
class LogReader implements TextAccess {

	private String pushedLine;
	
	private FileReader fileReader;
	
	private BufferedReader reader;

	/**
	 * If the file cannot be opened, fileReader stays null and the BufferedReader constructor
	 * throws. reader then stays null, so hasMoreLines returns false.
	 */
	public LogReader (ImportRfqDialog dialog, String fileName) {
		Objects.requireNonNull(dialog);
		try {
			fileReader = new FileReader (fileName);
		}
		catch (Throwable tex) {
			fileReader = null;
		}
		try {
			reader = new BufferedReader (fileReader);
		}
		catch (Throwable tex) {
			reader = null;
		}
	}
	
	public void close () {
		try {
			if (reader != null) {
				reader.close();
			}
			reader = null;
		}
		catch (Throwable tex) {}
		try {
			if (fileReader != null) {
				fileReader.close();
			}
			fileReader = null;
		}
		catch (Throwable tex) {}
	}
	
	/**
	 * Reads a line of text from the input stream.
	 * In case of errors this method returns null.
	 * @return a text line or null if end of file has been reached or in
	 * case of errors.
	 */
	@Override // TextAccess
	public String getText() {
		if (pushedLine != null) {
			String pushed = pushedLine;
			pushedLine = null;
			return pushed;
		}
		try {
			return reader.readLine();
		}
		catch (Throwable tex) {
			return null;
		}
	}

	/**
	 * Checks if this reader can read more lines.
	 * In case of errors this method returns false.
	 * @return true if more input data is available,
	 * false if end has been reached or in case of errors.
	 */
	public boolean hasMoreLines () {
		try {
			if (reader == null) {
				return false;
			}
			// Counts only unread file data. A pushed-back line is not counted.
			return reader.ready();
		}
		catch (Throwable tex) {
			return false;
		}
	}

	/**
	 * Pushes back a line. This line will be fed to the reader
	 * before any real input will be read.
	 * @param line line to push back to this reader.
	 */
	@Override // TextAccess
	public void setText(String line) {
		// Holds one line only, so a second push replaces the first.
		pushedLine = line;
	}
}
