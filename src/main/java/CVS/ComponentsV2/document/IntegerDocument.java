/*
 * Integer entry document: inserted text is cut down to digits with an optional leading minus and
 * capped by maxLength when one is set. StringActionListeners are notified if the chunk held the
 * enter character. The enterPressed flag is cleared in insertString, set as a side effect of
 * filterNumeric, and checked after the text is stored.
 */
package CVS.ComponentsV2.document;

import CVS.ComponentsV2.editors.LatchedDocument;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class IntegerDocument extends LatchedDocument {
	private String value;
	private int maxLength;
	private boolean enterPressed;
	private char enterChar;
	private ObjectList listeners;

	public IntegerDocument(String value) {
		super();
		this.value = value;
		this.enterChar = '\n';
		this.maxLength = -1;
		this.enterPressed = false;
		listeners = new ObjectList(1);
	}

	@Override
	public void latch() {
		if (isLatched()) {
			return;
		}
		listeners.release();
		super.latch();
	}

	public String filterNumeric(String value) {
		value = value.trim();
		StringBuilder builder = StringBuilderPool.borrow();
		for (int i = 0; i < value.length(); i++) {
			char digit = value.charAt(i);
			// '-' is the only sign allowed, and only as the first character of the trimmed chunk:
			// "-42" stays as it is, while "+42" becomes "42".
			if (((digit >= '0') && (digit <= '9')) || ((digit == '-') && (i == 0))) {
				builder.append(digit);
			}
			else {
				if (digit == enterChar) {
					enterPressed = true;
				}
			}
		}
		String result = builder.toString();
		StringBuilderPool.recycle(builder);
		return result;
	}

	@Override
	public void insertString(int offset, String value, AttributeSet attrs) throws BadLocationException {
		if (value == null) {
			return;
		}
		enterPressed = false;
		value = filterNumeric(value);
		// -1 disables the cap; otherwise the chunk goes in whole only if the new total stays below
		// maxLength.
		if ((maxLength == -1) || ((super.getLength() + value.length()) < maxLength)) {
			super.insertString(offset, value, attrs);
		}
		else if (maxLength > super.getLength()) {
			// With 4 characters stored, a cap of 6 and "789" inserted, 4+3 is not below 6, so "78"
			// fills the 2 free places.
			String excess = value.substring(0, (maxLength - super.getLength()));
			super.insertString(offset, excess, attrs);
		}
		if (enterPressed) {
			notifyListeners();
		}
		
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void addActionListener(StringActionListener listener) {
		listeners.add(listener);
	}

	public void removeActionListener(StringActionListener listener) {
		listeners.removeIdentity(listener);
	}

	private void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			StringActionListener listener = (StringActionListener) listeners.get(i);
			try {
				// Each listener receives the constructor's value field. Exceptions are reported
				// per listener, so later listeners still run.
				listener.actionPerformed(value);
			}
			catch (Exception error) {
				ErrorReporter.report(error, getClass(), "ComponentsV2/Editors/Documents/IntegerDocument - actionPerformed" + value);
			}
		}
	}
}
