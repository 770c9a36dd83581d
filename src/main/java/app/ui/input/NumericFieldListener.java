/*
 * Forwards every insert, removal and attribute change of the field's document to
 * NumericField.fireChanged. Inserts that NumericDocument rejects never reach the document, so they
 * produce no event.
 */
package app.ui.input;

import java.util.Objects;

import javax.swing.event.DocumentEvent;

class NumericFieldListener implements javax.swing.event.DocumentListener {

	final NumericField owner;

	NumericFieldListener(NumericField o) {
		super();
		Objects.requireNonNull(o);
		owner = o;
	}

	public void changedUpdate(DocumentEvent e) {
		owner.fireChanged();
	}

	public void insertUpdate(DocumentEvent e) {
		owner.fireChanged();
	}

	public void removeUpdate(DocumentEvent e) {
		owner.fireChanged();
	}

}
