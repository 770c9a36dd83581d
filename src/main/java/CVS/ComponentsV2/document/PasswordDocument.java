/*
 * Password field document that keeps the real text in a second LatchedDocument and displays either
 * that text or one '*' per character. Every insert and remove is applied to both documents at the
 * same offsets. This keeps their lengths equal, so getPassword can read the hidden copy using this
 * document's length.
 */
package CVS.ComponentsV2.document;

import CVS.ComponentsV2.editors.LatchedDocument;
import CVS.ComponentsV2.editors.PasswordVisibilityObserver;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class PasswordDocument extends LatchedDocument implements PasswordVisibilityObserver {
	private LatchedDocument plain;
	private boolean masked;

	public PasswordDocument() {
		super();
		plain = new LatchedDocument();
	}

	@Override
	public void latch() {
		if (isLatched()) {
			return;
		}
		plain.latch();
		super.latch();
	}

	@Override
	public void remove(int offset, int length) throws BadLocationException {
		super.remove(offset, length);
		plain.remove(offset, length);
	}

	@Override
	public void insertString(int offset, String newText, AttributeSet attribs) throws BadLocationException {
		if (newText == null) {
			return;
		}
		// The real text always goes to the hidden copy; only the displayed form depends on masked,
		// which starts false and so shows asterisks.
		plain.insertString(offset, newText, attribs);
		if (!masked) {
			StringBuilder replacement = StringBuilderPool.borrow();
			for (int i = 0; i < newText.length(); i++) {
				replacement.append('*');
			}
			String value = replacement.toString();
			StringBuilderPool.recycle(replacement);
			super.insertString(offset, value, attribs);
		}
		else {
			super.insertString(offset, newText, attribs);
		}
	}

	public String getPassword() {
		try {
			return plain.getText(0, this.getLength());
		}
		catch (Throwable error) {
			return "";
		}
	}

	@Override
	public void onVisibilityChanged(boolean passwordMasked) {
		this.masked = passwordMasked;
		// Read before removing, since remove empties the hidden copy too; reinserting then
		// rebuilds both documents in the new display mode.
		String password = getPassword();
		try {
			this.remove(0, this.getLength());
			this.insertString(0, password, null);
		}
		catch (BadLocationException error) {
			/* ignored */
		}
		catch (Throwable error2) {
			ErrorReporter.report(error2, getClass(), "PasswordDocument - pass state");
		}
	}

}
