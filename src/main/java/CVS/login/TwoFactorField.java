/*
 * Text field for a six-digit verification code, masked as two groups of three digits, with
 * underscores marking the places not yet filled. Focus and mouse handlers call back into it to put
 * the caret at the start of an empty code or at the first unfilled place, and to save the text
 * when focus leaves. getEntryStatus classifies the entry as empty, incomplete or complete, and
 * getCode returns the digits without the space only when the code is complete.
 */
package CVS.login;

import CVS.util.ErrorReporter;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

class TwoFactorField extends JFormattedTextField {
	private TwoFactorFocusHandler focusHandler;
	private TwoFactorMouseHandler mouseHandler;
	private MaskFormatter maskFormatter;
	private String lastText;
	private char placeholderChar;
	
	public TwoFactorField () {
		super ();
		try {
			// The mask accepts only digits in six places, with a fixed space between the two
			// groups.
			maskFormatter = new MaskFormatter("### ###");
			placeholderChar = '_';
			setPlaceholder (placeholderChar);
			setFormatterFactory (new DefaultFormatterFactory (maskFormatter));
			focusHandler = new TwoFactorFocusHandler (this);
			addFocusListener (focusHandler);
			mouseHandler = new TwoFactorMouseHandler (this);
			addMouseListener (mouseHandler);
		}catch (final Exception ex) {
			ErrorReporter.report (ex, getClass (), "Creating 2FA field");
		}
		return;
	}
	
	public
	void release () {
		if (focusHandler != null) {
			removeFocusListener (focusHandler);
			focusHandler = null;
			lastText = null;
		}
		if (mouseHandler != null) {
			removeMouseListener (mouseHandler);
			mouseHandler = null;
		}
		maskFormatter = null;
	    return;
	}

	private
	void setPlaceholder (final char value) {
		if (maskFormatter != null)
			maskFormatter.setPlaceholderCharacter (value);
		return;
	}
	
	public
	String getCode () {
		if (isFilled ())
			return getText ().replaceAll (" ", "");
		return null;
	}
		
	private boolean isFilled() {
		final String value = getText ();
		if ((value != null) && (maskFormatter != null))
			if (value.indexOf ('_') == -1)
				return true;
		return false;
	}
	
	private
	boolean containsDigit (final String code) {
		if (code != null)
			return code.matches (".*\\d+.*");
		return false;
	}
	
	final
	void onFocusGained () {
		onMouseClick ();
		return;
	}
	
	final
	void onFocusLost () {
		// getEntryStatus reads this saved text, not the live text, whenever the field lacks focus.
		lastText = getText ();
		return;
	}
	
	final
	void onMouseClick () {
		if (getEntryStatus () == VerificationStatus.EMPTY)
			setCaretPosition (0);
		else if (getEntryStatus () == VerificationStatus.INCOMPLETE)
			moveCaretToPlaceholder ();
		return;
	}
	
	private void moveCaretToPlaceholder () {
		final String text = getText ();
		if (text != null) {
			// For "12_ ___" the caret moves to 2, the first unfilled place.
			final int chIndex = text.indexOf (placeholderChar);
			if ((chIndex >= 0) && (chIndex < text.length ()))
				setCaretPosition (chIndex);
		}
		return;
	}
	
	public
	VerificationStatus getEntryStatus () {
		try {
			if (isFilled ())
				return VerificationStatus.COMPLETE;
			else {
				String actualText = null;
				if (hasFocus ())
					actualText = getText ();
				else
					actualText = lastText;
				if (actualText != null) {
					// An entry that is not complete counts as incomplete if it holds any digit;
					// text without digits, or no saved text, counts as empty.
					if (containsDigit (actualText))
						return VerificationStatus.INCOMPLETE;
					else
						return VerificationStatus.EMPTY;
				}
			}
			return VerificationStatus.EMPTY;
		} catch (final Exception ex) {
			ErrorReporter.report (ex, getClass (), "Updating field status");
		}
		return VerificationStatus.EMPTY;
	}
}
