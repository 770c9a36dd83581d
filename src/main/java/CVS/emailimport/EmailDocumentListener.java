/*
 * Reparses the whole input text after every insertion, removal or attribute change in the input
 * pane's document, so the preview follows the current text.
 */
package CVS.emailimport;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EmailDocumentListener
implements DocumentListener {

	final ImportEmailPanel	owner;

	EmailDocumentListener( ImportEmailPanel owner) {
		this.owner= Objects.requireNonNull( owner);
	}

	@Override
	public void insertUpdate( DocumentEvent e) {
		owner.parseText();
	}

	@Override
	public void removeUpdate( DocumentEvent e) {
		owner.parseText();
	}

	@Override
	public void changedUpdate( DocumentEvent e) {
		owner.parseText();
	}

}
