/*
 * Document filter for a SpecialInstructionsField. Inserted and replacing text is stripped of
 * control characters and double spaces, the document is capped at the owner's maxLength (negative
 * means no cap) by truncating and beeping, and the owner's character count is updated after each
 * edit. A BadLocationException is reported, hides the count and is rethrown. Any other error is
 * reported, applies the original unfiltered text and hides the count.
 */
package CVS.accounts.combo;

import CVS.util.ErrorReporter;
import CVS.util.TextUtils;

import java.awt.Toolkit;
import java.util.Objects;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class SizeLimitFilter extends DocumentFilter {
	final SpecialInstructionsField owner;

	// / <summary>
	// / Initialize a SizeLimitFilter instance
	// / </summary>
	// / <param name="owner">Value of owner</param>
	SizeLimitFilter(final SpecialInstructionsField argOwner) {
		super();
		Objects.requireNonNull(argOwner);
		owner = argOwner;
	}

	// Support to alert user that size limit has been reached
	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		// The raw text is kept for the error fallback, which inserts it unfiltered and without the
		// length cap.
		String sNew = string;

		try {
			if (string == null) {
				return;
			}

			// Insert also trims, unlike replace. A single replace pass only halves runs of spaces:
			// four spaces become two.
			string = TextUtils.replaceControlChars(string).trim().replace("  ", " ");

			// In unlimited mode the method returns before the character count is updated.
			if (owner.maxLength < 0) {
				super.insertString(fb, offset, string, attr);
				return;
			}

			int currentLength = fb.getDocument().getLength();
			if (currentLength + string.length() <= owner.maxLength) {
				super.insertString(fb, offset, string, attr);
			} else {
				// Example: with maxLength 10, length 8 and the string "abcd", size is 2 and only
				// "ab" is inserted. With size 0 or less nothing is inserted, but the beep still
				// sounds.
				int size = owner.maxLength - currentLength;

				// Insert content for the size limit and alert user
				if (size > 0 && size < string.length()) {
					super.insertString(fb, offset, string.substring(0, size), attr);
				}

				Toolkit.getDefaultToolkit().beep();
			}
			owner.updateCharsCount(fb.getDocument().getLength(), owner.maxLength);

		} catch (BadLocationException ex) {
			ErrorReporter.report(ex, getClass(), "SpecialInstructionsField.DocumentSizeFilter.insertString()");
			owner.hideCharsCount();
			throw ex;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "SpecialInstructionsField.DocumentSizeFilter.insertString()");
			super.insertString(fb, offset, sNew, attr);
			owner.hideCharsCount();
		}
	}

	@Override
	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		String sNew = text;

		try {
			// Filter the parameters
			if (text == null) {
				// Null becomes empty, so a null replacement acts as a plain deletion of the
				// selected range.
				text = "";
			}

			// Clean up text entries
			text = TextUtils.replaceControlChars(text).replace("  ", " ");

			if (owner.maxLength < 0) {
				super.replace(fb, offset, length, text, attrs);
				return;
			}

			int currentLength = fb.getDocument().getLength();

			// If we won't have exceeded the limit, just replace.
			if (currentLength + text.length() - length <= owner.maxLength) {
				super.replace(fb, offset, length, text, attrs);
			} else {
				// Example: with maxLength 10, length 9, and 3 chars replaced by "abcde", 9+5-3 =
				// 11 is over the cap, so size is 4 and "abcd" is used. When size is 0 or less the
				// selected text is not removed either.
				int size = owner.maxLength - currentLength + length;

				// Replace for the size limit and alert user
				if (size > 0 && size < text.length()) {
					super.replace(fb, offset, length, text.substring(0, size), attrs);
				}

				Toolkit.getDefaultToolkit().beep();
			}

			owner.updateCharsCount(fb.getDocument().getLength(), owner.maxLength);

		} catch (BadLocationException ex) {
			ErrorReporter.report(ex, getClass(), "SpecialInstructionsField.DocumentSizeFilter.replace()");
			owner.hideCharsCount();
			throw ex;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "SpecialInstructionsField.DocumentSizeFilter.replace()");
			super.replace(fb, offset, length, sNew, attrs);
			owner.hideCharsCount();
		}
	}

	@Override
	public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
		// Remove character(s)
		try {
			// Removal is never limited; only the count is refreshed.
			super.remove(fb, offset, length);
			owner.updateCharsCount(fb.getDocument().getLength(), owner.maxLength);
		} catch (BadLocationException ex) {
			ErrorReporter.report(ex, getClass(), "SpecialInstructionsField.DocumentSizeFilter.remove()");
			owner.hideCharsCount();
			throw ex;
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "SpecialInstructionsField.DocumentSizeFilter.remove()");
			owner.hideCharsCount();
		}
	}
}
