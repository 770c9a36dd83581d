package CVS.indicator.builder;

import CVS.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads a simple text file.
 */
class TextFileReader {

/***********************************************************************************************/
	
	/**
	 * Forbidden constructor 
	 */
	private TextFileReader() {}
	
/***********************************************************************************************/

	/**
	 * Reads a text file from the parameter path and returns a string with it's content.
	 * Returns {@code null} if the file doesn`t exist or an error occurs.
	 * 
	 * @return a string with the content of the indicated file or {@code null}
	 * @param path the path to the text file
	 */
	public static String readTextFile(String path) {

		try {		
			// ---- create the file readers
			
			// first, check if the file exists
			File file = new File(path);
			// A missing file gives null, the same result as a read error.
			if (!file.exists()) {
				return null;
			}
			
			FileInputStream fis = new FileInputStream(path);
			DataInputStream dis = new DataInputStream(fis);
			// No charset is given, so the platform default charset decodes the bytes.
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			
			// ---- read the file
			
			StringBuffer buffer = new StringBuffer();
			String line = null;
			
			// Lines are joined with "\n" and no trailing newline, so the file's line endings are
			// lost. For example, "a\r\nb\r\n" becomes "a\nb".
			boolean first = true;
			
			while((line = reader.readLine()) != null) {
				if (first) {
					buffer.append(line);
					first = false;
				}
				
				else {
					buffer.append("\n");
					buffer.append(line);
				}
			}
			
			// ---- close the file
			
			String result = buffer.toString();
			
			// Closing the DataInputStream also closes the FileInputStream it wraps.
			dis.close();
			
			return result;
			
		} catch (Throwable th) {
			// Any Throwable is reported and turned into a null result.
			ErrorReporter.report(th, TextFileReader.class);
			return null;
		}
	}
	
/***********************************************************************************************/
	
}
