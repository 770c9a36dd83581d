/*
 * Turns a readable .txt, .csv or .docx file, or a block of text, into a list of distinct e-mail
 * addresses in order of first appearance. Files are checked for existence and readability, then by
 * lower-cased extension. Text files are read line by line and .docx files paragraph by paragraph,
 * and every line goes through the same regex scan in extractEmails. Read and scan failures are
 * reported and yield whatever was collected before the failure; only an unsupported extension
 * throws.
 */
package CVS.emailimport;

import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

class EmailFileParser
extends LifecycleObject {

	private static final Pattern EMAIL_PATTERN = Pattern.compile( "[A-Za-z0-9+_.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");


	EmailFileParser() {	}


	/**
	 * Parst eine Datei und extrahiert E-Mail-Adressen.
	 * <p>Die Endung der Datei muss .txt .csv oder .docx sein, ansonsten wird eine Exception geworfen.</p>
	 * @param file File to parse
	 * @return distinct E-Mail-Adressen in order of appearance; or null, if the file could not be read
	 */
	ObjectListView parseFile( File file) throws UnsupportedFormatException {
		String			fileName;
		List<String>	lines;
		String			errorMsg;
		HashMap<String,String> msgArgs;

		// A missing, non-regular or unreadable file gives null rather than an exception, and the
		// panel then leaves its preview unchanged.
		if (!this.isReadableFile( file)) return null;

		// Lower-cased so that "Liste.DOCX" passes the same extension checks as "liste.docx".
		fileName = file.getName().toLowerCase();

		if (!this.isSupportedName( fileName)) {
			msgArgs = new HashMap<>( 1);
			msgArgs.put( "fileName", fileName);
			errorMsg = Messages.getMessage( "Email", "id_unsupported_format", msgArgs);
			throw new UnsupportedFormatException( errorMsg);
		}
		else {
			lines = new ArrayList<>();
			lines = this.readFileLines( file);
			if (lines != null)
				return this.extractEmails( lines);
			return null;
		}
	}

	private boolean isSupportedName( String fileName) {
		return fileName.endsWith( ".txt") || fileName.endsWith( ".csv") || fileName.endsWith( ".docx");
	}


	/**
	 * Parst den übergebenen Text und extrahiert E-Mail-Adressen.
	 * @param text Text to parse
	 * @return eine Liste der gefundenen E-Mail-Adressen
	 */
	ObjectListView parseText( String text) {
		List<String> lines;

		// \R splits on any line break, including \r\n; empty text yields one empty line and thus
		// an empty result list.
		lines = Arrays.asList( text.split( "\\R"));
		if (lines != null)
			return this.extractEmails( lines);
		return null;
	}


	private boolean isReadableFile( File file) {
		return file != null && file.exists() && file.isFile() && file.canRead();
	}


	private List<String> readFileLines( File file) {
		String name = file.getName().toLowerCase();

		if (name.endsWith( ".txt") || name.endsWith( ".csv"))
			return this.readTextLines( file);
		else if (name.endsWith( ".docx"))
			return this.readDocxLines( file);
		return null;
	}


	private List<String> readTextLines( File file) {
		List<String> lines;

		lines = new ArrayList<>();
		try (BufferedReader wd = new BufferedReader( new FileReader( file))) {
			String line;
			while( (line = wd.readLine()) != null)
				lines.add( line);
		} catch (IOException e) {
			ErrorReporter.report( e,
				this.getClass(),
				"ImportHandler - readLines() - error reading file: " + file.getAbsolutePath() + " " + file.getName());
			e.printStackTrace();
		}

		// On an IOException the lines read so far are still returned, so a partly read file is
		// scanned rather than dropped.
		return lines;
	}


	private List<String> readDocxLines( File file) {
		List<String> lines;

		lines = new ArrayList<>();

		try( FileInputStream fis = new FileInputStream( file);
				XWPFDocument doc = new XWPFDocument( fis)) {
			for (XWPFParagraph para : doc.getParagraphs()) {
				lines.add( para.getText());
			}
		} catch( Throwable t) {
			ErrorReporter.report( t,
						this.getClass(),
						"ImportHandler - readDocx() - error reading .docx file: " + file.getAbsolutePath() + " " + file.getName());
		}

		return lines;
	}


	private ObjectListView extractEmails( List<String> lines) {
		ObjectList emails;
		String line;
		Matcher matcher;
		String email;

		emails = new ObjectList();
		try {
			for (String text: lines) {
				line = text.trim();
				matcher = EMAIL_PATTERN.matcher( line);
				while (matcher.find()) {
					email = matcher.group();
					if (emails.indexOfEqual( email) == -1)		// noch nicht in der Liste
						emails.add( email);
				}
			}
		} catch (Throwable t) {
			// A failure during the scan still returns the addresses collected up to that point.
			ErrorReporter.report( t, this.getClass(), "ImportHandler - extractEmails()");
		}
	return emails.getView();
	}



	@Override
	public void release() {
		// nothing to do
	}

}
