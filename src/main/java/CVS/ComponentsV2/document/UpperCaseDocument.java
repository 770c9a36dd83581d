/*
 * Document that stores every inserted chunk after toUpperCase, which uses the default locale; null
 * text is skipped.
 */
package CVS.ComponentsV2.document;

import CVS.ComponentsV2.editors.LatchedDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class UpperCaseDocument extends LatchedDocument {
	@Override
	public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
		if (text != null) {
			super.insertString(offset, text.toUpperCase(), attr);
		}
	}

}
