/*
 * Filters typing for a ScientificField so the text reads as a number with at most one "^" exponent
 * part, beeping on rejected inserts. As in NumericDocument, each accepted insert or removal runs
 * isNumeric on the whole text again and sets the owner's colour and valid flag.
 */
package app.ui.input;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.Objects;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class ScientificDocument  extends PlainDocument  {
	protected int maxLength = 0;
	protected boolean allowNegative = false;
	final ScientificField owner;

	public ScientificDocument(ScientificField o, int m, boolean negative) {
		super();
		Objects.requireNonNull(o);
		owner = o;
		maxLength = m;
		allowNegative = negative;
	}

	public void insertString(int arg0, String arg1, AttributeSet arg2) throws BadLocationException {
		if (arg1 != null) {
			// A lone "-" passes isNumeric, so a minus can be typed at any offset; away from the
			// start it turns the field red.
			if (!isNumeric(arg1) && !arg1.equals(".") && !arg1.equals("^")) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			// A caret is refused if one exists, if the text is empty, or if a point is already
			// present, because isNumeric rejects a point before the caret.
			if (arg1.equals("^") && ((super.getText(0,super.getLength())).contains("^") || (super.getLength()) == 0 || (super.getText(0,super.getLength())).contains("."))) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			if (arg1.equals(".") && ((super.getText(0,super.getLength())).contains(".") || (super.getLength()) == 0)) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			super.insertString(arg0, arg1, arg2);
		}
		if (!isNumeric(super.getText(0,super.getLength()))) {
			owner.setBackground(Color.RED);
			owner.valid = false;
		} else {
			owner.setBackground(Color.WHITE);
			owner.valid = true;
		}
	}

	public void remove(int off, int len) throws BadLocationException {
		super.remove(off, len);
		if (!isNumeric(super.getText(0,super.getLength()))) {
			owner.setBackground(Color.RED);
			owner.valid = false;
		} else {
			owner.setBackground(Color.WHITE);
			owner.valid = true;
		}
	}


	/**
	 * Allows one point and one caret, neither first nor last, with no point before the caret, and
	 * '-' only at index 0. So "2^10" and "2^1.5" pass, while "1.5^2" fails.
	 */
	public boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		if (str.equalsIgnoreCase("NaN")) {
			return true;
		}

		int dotCount = 0;
		int hochCount = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '.') {
				dotCount++;
				if (dotCount > 1 || i == 0 || i==str.length()-1) {
					return false;
				}
			} else if (c == '^') {
				hochCount++;
				if (dotCount > 0 || hochCount > 1 || i == 0 || i==str.length()-1) {
					return false;
				}
			} else {
				if (!Character.isDigit(str.charAt(i)) && (i > 0 || c != '-')) {
					return false;
				}
				if (c == '-' && i > 0) {
					return false;
				}
			}
		}
		return true;
	}

}
