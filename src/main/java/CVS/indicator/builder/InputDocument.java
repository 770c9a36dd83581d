package CVS.indicator.builder;

import CVS.ComponentsV2.editors.LatchedDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for the user input
 */
public class InputDocument extends LatchedDocument {
	@Override
    public void insertString(int offset, String str, AttributeSet a)
            throws BadLocationException {
        if (str == null) {
            return;
        }
        if (offset == 0) {
            // Only the first character is held to the start rule. Any invalid character anywhere
            // rejects the whole insert, and accepted text is upper-cased, e.g. "rsi_2" becomes
            // "RSI_2".
            if (Character.isDigit(str.charAt(0)) || (str.charAt(0) == '_')) {
                // don't allow start with a digit or '_'
                return;
            }
        }
        if (hasInvalidChars( str)) {
        	return;
        }
        super.insertString(offset, str.toUpperCase(), a);
    }

	@Override
    public void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
        String firstLetter = "";
        if (getLength() > 0) {
            firstLetter = getText(0, 1);
        }
        // The recursion repeats until the text starts with a letter or is empty; e.g. deleting "A"
        // from "A12B" leaves "B".
        if (!firstLetter.isEmpty() && offset == 0
                && (Character.isDigit(firstLetter.charAt(0))
                            || firstLetter.charAt(0) == '_')) {
            // don't allow start with number
            remove(0, 1);
        }
    }
	/**
	 * Whether str contains characters other than letters, digits or '_'
	 * @param str
	 * @return true if the string has a character other than a letter, digit or '_'
	 */
	private boolean hasInvalidChars( String str) {
		if ( str.length() > 1) {
        	for ( int i = 0; i < str.length(); i++) {
        		char c = str.charAt( i);
        		// isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
        		if (Character.isLetterOrDigit( c) || (c == '_')) {
        			;
        		} else {
        			return true;
        		}
        	}   
        } else {
        	if (Character.isLetterOrDigit( str.charAt(0)) || (str.charAt(0) == '_')) {
        	} else {
    			return true;
    		}
        }
		return false;
	}

}
