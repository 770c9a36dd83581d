/*
 * Forwards focus changes to its TwoFactorField: gaining focus places the caret as a click does,
 * and losing focus saves the current text.
 */
package CVS.login;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class TwoFactorFocusHandler implements FocusListener {
	final TwoFactorField field;
	
	TwoFactorFocusHandler (final TwoFactorField field) {
		super ();
		Objects.requireNonNull (field);
		this.field = field;
	    return;
	}

	@Override
	public void focusGained (final FocusEvent e) {
		field.onFocusGained ();
		return;
	}

	@Override
	public void focusLost (final FocusEvent e) {
		field.onFocusLost ();
		return;
	}
}
