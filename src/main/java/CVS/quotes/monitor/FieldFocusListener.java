package CVS.quotes.monitor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Focus listener tied to one FreeTextField: the text is selected when the field gains the focus,
 * so typing replaces the cell's text.
 */
class FieldFocusListener implements FocusListener {

	final FreeTextField owner;

	FieldFocusListener(FreeTextField owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.selectAll();
	}

	/**
	 * Leaving the field keeps its text; only Enter submits it.
	 */
	@Override
	public void focusLost(FocusEvent e) {
	}
}
