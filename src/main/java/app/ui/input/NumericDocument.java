/*
 * Filters typing for a NumericField so its text stays close to a signed decimal number, beeping
 * and dropping inserts that break the rules. After each accepted insert or removal, isNumeric
 * checks the whole text again. The owner then gets a white background and valid set to true if it
 * passes, or red and false if not.
 */
package app.ui.input;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.Objects;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class NumericDocument  extends PlainDocument  {
	/**
	 * Caps the digits after the decimal point; zero or less disables the cap.
	 */
	protected int maxLength = 0;
	protected boolean allowNegative = false;
	final NumericField owner;

	public NumericDocument(NumericField o, int m, boolean negative) {
		super();
		Objects.requireNonNull(o);
		owner = o;
		maxLength = m;
		allowNegative = negative;
	}

	public void insertString(int arg0, String arg1, AttributeSet arg2) throws BadLocationException {
		if (arg1 != null) {
			if (!isNumeric(arg1) && !arg1.equals(".") && !arg1.equals("-")) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			if (arg1.equals(".") && ((super.getText(0,super.getLength())).contains(".") || (super.getLength()) == 0)) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			if (isNumeric(arg1) && (super.getText(0,super.getLength())).indexOf(".") != -1) {
				// With maxLength 2 and text "1.23", the point is at index 1 and 4 - 1 = 3 > 2, so
				// a third decimal typed after the point is refused.
				if (arg0 > (super.getText(0,super.getLength())).indexOf(".")
				&& ((super.getLength() - (super.getText(0,super.getLength())).indexOf(".")) > maxLength) &&  (maxLength >0)) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}

			// A minus is accepted only at offset 0, only when negatives are allowed, and only
			// once.
			if (arg1.equals("-") && (arg0 !=0 || !allowNegative || (super.getText(0,super.getLength())).startsWith("-"))) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.insertString(arg0, arg1, arg2);
		}
		// Partial input such as "-" or "1." is kept but shown red until it is completed; empty
		// text counts as valid.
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
	 * Accepts "NaN" in any case, a leading minus that is not alone, and at most one point that is
	 * neither first nor last and follows a digit, so "-.5" fails.
	 */
	public boolean isNumeric(String str) {
		if (str == null) {
			return false;
		}
		if (str.equalsIgnoreCase("NaN")) {
			return true;
		}

		int dotCount = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if(c == '-') {
				if (i != 0 || str.length() == 1) {
					return false;
				}
			} else if (c == '.') {
				dotCount++;
				if (dotCount >= 2 || i == 0 || i==str.length()-1) {
					return false;
				}
				if (!Character.isDigit(str.charAt(i - 1)))
					return false;
			} else {
				if (!Character.isDigit(str.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

}
