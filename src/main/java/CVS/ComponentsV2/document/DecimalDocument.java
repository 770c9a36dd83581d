/*
 * Swing document that strips inserted text down to digits, '.', '+', '-', 'E' and 'e' after
 * trimming, then stores it subject to an optional length cap.
 */
package CVS.ComponentsV2.document;

import CVS.ComponentsV2.editors.LatchedDocument;
import CVS.util.StringBuilderPool;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class DecimalDocument extends LatchedDocument {
	private int maxLength;

	public DecimalDocument() {
		super();
		// -1 means no cap; insertString tests for it before comparing lengths.
		maxLength = -1;
	}

	public String filterNumeric(String value) {
		value = value.trim();
		StringBuilder builder = StringBuilderPool.borrow();
		for (int i = 0; i < value.length(); i++) {
			char digit = value.charAt(i);
			if ((digit >= '0' && digit <= '9') || (digit=='.') || (digit=='-') || (digit=='+') || (digit=='E') || (digit=='e')) {
				builder.append(digit);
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
		value = filterNumeric(value);
		if ((maxLength == -1) || ((super.getLength() + value.length()) < maxLength)) {
			super.insertString(offset, value, attrs);
		}
		else if (maxLength > super.getLength()) {
			// Reached only when the chunk would meet or pass the cap, so the substring keeps
			// exactly the room left: with 3 characters stored, a cap of 5 and "1234" inserted, 3+4
			// is not below 5, so "12" goes in.
			String excess = value.substring(0, (maxLength - super.getLength()));
			super.insertString(offset, excess, attrs);
		}
		
	}
}
