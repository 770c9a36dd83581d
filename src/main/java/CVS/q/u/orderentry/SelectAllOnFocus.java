package CVS.q.u.orderentry;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

import javax.swing.JTextField;

/**
 * SelectAllOnFocus implements FocusListener and provides the logic to automatically highlight
 * the text as soon as it gains focus
 */
class SelectAllOnFocus implements FocusListener {
	final SymbolComboEditor owner;

	SelectAllOnFocus(SymbolComboEditor owner) {

		Objects.requireNonNull(owner);

		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		((JTextField) owner.getEditorComponent()).selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {}
}
