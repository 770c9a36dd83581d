package CVS.quickentry;

import CVS.util.ErrorReporter;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Styled document that splits text at "/" delimiters and colors each part: delimiters red, a
 * segment's third space-separated field bold blue, the rest black.
 */
public class QuickEntryDocument extends DefaultStyledDocument {

	private boolean 				locked;
	private SimpleAttributeSet 		plainStyle;
	private SimpleAttributeSet 		delimiterStyle;
	private SimpleAttributeSet 		accentStyle;
	private String[] 				delimiters	= {"/"};
	private Fragment 				fragment;
	
	public QuickEntryDocument(){
		super();
		this.locked = false;
		
	}
	
	public void lock() {
		if (this.locked ) {
			return;
		}
		this.locked = true;
	}
	
	@Override
	public void insertString(int offset, String text, AttributeSet attrs){
		try {
			int pos = -1;
			String delimiter = null;
			text = text.replaceAll("\t", "");
			text = text.toUpperCase();  // allows user to type lower-case.
			
			// check for an embedded line feed, which is an Enter key. We handle
			// this elsewhere, so truncate at this point.
			pos =  text.indexOf('\n');
			// A line feed at position 0 inserts nothing; otherwise only the text before it is
			// kept, so "B 5\nX" inserts "B 5".
			if ( pos >= 0) {
				if (pos == 0 ) {
					return;
				}
				text = text.substring(0, pos);
			}
			
			
			// Each pass inserts the segment before the nearest delimiter, then the delimiter, and
			// drops both from text: "A/B/C" becomes "A", "/", "B", "/", "C".
			do {
				pos = -1;
				delimiter = null;
				// find the position of the first delimiter
				for(int i = 0; i < this.delimiters.length; i++) {
					int p = text.indexOf(this.delimiters[i]);
					if ( p >= 0) {
						// With several delimiters the nearest one wins; on a tie the one listed
						// first is kept, since only a strictly smaller position replaces it.
						if(pos < 0 ) {
							// first delimiter... use it.
							pos = p;
							delimiter = this.delimiters[i];
						} else if (p < pos) {
							// a new nearer delimiter found. Use it.
							delimiter = this.delimiters[i];
							pos = p;
						}
					}
				}
				if (pos < 0 ){
					// no more delimiters. Place the remaining text and leave.
					this.insertSegment(offset, text, attrs);
					break;
				}
				
				// We have a delimiter, pass the segment up to it to insertSegment
				offset = this.insertSegment(offset, text.substring(0, pos), attrs);
				// then place the delimiter
				super.insertString(offset, delimiter, this.getDelimiterStyle(attrs));
				// update our offset within the document
				offset += delimiter.length();
				// and isolate the remaining text.
				text = text.substring(pos + delimiter.length());
			} while (true);
			
		} catch (Throwable t ) {
			// Failures are reported, not thrown. Parts already inserted stay in the document, and
			// text here is only the unprocessed remainder.
			ErrorReporter.report(t, this.getClass(), "Quick Entry Bar - insert text: " + text);
		}
	}
	
	/**
	 * Returns the document offset just past everything inserted, so the caller can continue from
	 * it.
	 */
	private int insertSegment(int offset, String text, AttributeSet attrs) throws BadLocationException{

		// look for the field after the second space.
		Fragment insideFrag = findField(text, 2, ' ');
		
		if(insideFrag == null ) {
			// no such field: insert the whole text in the plain style.
			super.insertString(offset, text, this.getPlainStyle(attrs));
			return offset+ text.length();
		}
		
		String insertedText = null;
		// place the text before the field.
		insertedText = text.substring(0, insideFrag.offset);
		super.insertString(offset, insertedText, this.getPlainStyle(attrs));
		offset += insertedText.length();
		
		// place the field itself, accented
		super.insertString(offset, insideFrag.text, this.getAccentStyle(attrs));
		offset += insideFrag.text.length();
		
		// the rest after the field
		insertedText = text.substring(insideFrag.offset + insideFrag.text.length());
		
		// an '@' in the rest is styled as a delimiter.
		int atPos = insertedText.indexOf('@');
		if (atPos >= 0) {
			String cpyString = insertedText.substring(0, atPos);
			String preString = insertedText.substring(atPos + 1);
			
			super.insertString(offset, cpyString, this.getPlainStyle(attrs));
			offset += cpyString.length();
			super.insertString(offset, "@", this.getDelimiterStyle(attrs));
			offset++;
			super.insertString(offset, preString, this.getPlainStyle(attrs));
			offset += preString.length();
		} else {
			super.insertString(offset, insertedText, this.getPlainStyle(attrs));
			offset += insertedText.length();
		}
		return offset;
	}
	
	/**
	 * One Fragment is reused, so each lookup overwrites the last. Read the result before calling
	 * findField again.
	 */
	private Fragment makeFragment(String text, int offset) {
		if (text == null ) {
			return null;
		}
		
		if (this.fragment == null ) {
			this.fragment = new Fragment(this);
		}
		this.fragment.text = text;
		this.fragment.offset = offset;
		return this.fragment;
	}
	
	/**
	 * Returns the field-th (0-based) delim-separated field, or null if there are fewer. Leading
	 * and repeated delimiters do not count, so field 2 of "A  B C" is "C". A trailing delimiter
	 * yields an empty field, not null.
	 */
	private Fragment findField(String text, int field, char delim) {
		int offset = -1;
		int cindex = 0;
		int start = -1;
		int end = -1;
		
		if (field < 0) {
			return null;
		}
		if (field == 0) {
			start = 0;
		} else {
			do {
				offset = text.indexOf(delim, offset + 1);
				if (offset < 0) break;
				// a leading delimiter or a repeated one does not start a field
				if (offset == 0) continue;
				if (text.charAt(offset - 1) == delim) continue;
				if (++cindex == field) {
					start = offset + 1;
					break;
				}
			}
			while (true);
		}

		if (start < 0) return null;
		end = text.indexOf(delim, start);
		if (end < 0) end = text.length();
		return makeFragment(text.substring(start, end), start);
	}

	
	/**
	 * Styles are built once from the first attrs passed and then cached, so later font family or
	 * italic changes in attrs are ignored.
	 */
	SimpleAttributeSet getPlainStyle(AttributeSet attrs) {
		if(this.plainStyle == null) {
			 this.plainStyle =  new SimpleAttributeSet();
			 StyleConstants.setForeground(this.plainStyle, Color.BLACK);
			 StyleConstants.setFontFamily(this.plainStyle, StyleConstants.getFontFamily(attrs));
			 StyleConstants.setBold(this.plainStyle, false);
			 StyleConstants.setItalic(this.plainStyle, StyleConstants.isItalic(attrs));
		}
		return this.plainStyle;
	}
	
	SimpleAttributeSet getDelimiterStyle(AttributeSet attrs) {
		if(this.delimiterStyle == null) {
			this.delimiterStyle =  new SimpleAttributeSet();
			StyleConstants.setForeground(this.delimiterStyle, Color.RED);
			StyleConstants.setFontFamily(this.delimiterStyle, StyleConstants.getFontFamily(attrs));
			StyleConstants.setBold(this.delimiterStyle, false);
			StyleConstants.setItalic(this.delimiterStyle, StyleConstants.isItalic(attrs));
		}
		return this.delimiterStyle;
	}	
	
	SimpleAttributeSet getAccentStyle(AttributeSet attrs) {
		if(this.accentStyle == null) {
			this.accentStyle = new SimpleAttributeSet();
			StyleConstants.setForeground(this.accentStyle, Color.BLUE);
			StyleConstants.setFontFamily(this.accentStyle, StyleConstants.getFontFamily(attrs));
			StyleConstants.setBold(this.accentStyle, true);
			StyleConstants.setItalic(this.accentStyle, StyleConstants.isItalic(attrs));
		}
		return this.accentStyle;
	}	
}
