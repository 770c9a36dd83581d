/*
 * Document for a NewsField that refuses any insertion that would make its text longer than a fixed
 * maximum.
 */
package CVS.q.s.a.newsbar;

import CVS.ComponentsV2.editors.LatchedDocument;
import CVS.util.ErrorReporter;

import javax.swing.text.AttributeSet;

class NewsFieldTextLimit extends LatchedDocument {
	private final int maxLength;
	final NewsField field;

	NewsFieldTextLimit(NewsField field, int maxLength) {
		super();
		this.field = field;
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String textToInsert,
			AttributeSet attrs) {
		try {
			// Null text is dropped here rather than passed to the superclass.
			if (textToInsert == null) {
				return;
			}
			// The whole insertion is dropped, never cut short: with 28 characters and a limit of
			// 30, pasting "abc" gives 31 and inserts nothing, while "ab" fits exactly.
			int finalSize = getLength() + textToInsert.length();
			if (finalSize <= maxLength) {
				super.insertString(offset, textToInsert, attrs);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "NewsField.TextFieldLimit.insertString() - ");
		}
	}
}
