package CVS.accounts.combo;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

import javax.swing.JTextField;

/**
 * Selecting all text on focus lets typing replace the shown account. Focus loss is ignored.
 */
class EditorFocusListener implements FocusListener {
	final AccountEditor owner;

	EditorFocusListener(final AccountEditor argOwner) {
		super();
		Objects.requireNonNull(argOwner);
		owner = argOwner;
	}

	// / <summary>
	// / Invoked when a component gains the keyboard focus.
	// / </summary>
	// / <param name="e">The e.</param>
	@Override
	public void focusGained(FocusEvent e) {
		((JTextField) owner.getEditorComponent()).selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

}
