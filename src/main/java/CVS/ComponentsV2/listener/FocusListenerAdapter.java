/*
 * FocusListener base that forwards focus gained and lost to overridable handlers, with no
 * try/catch, so a handler's exception reaches the caller.
 */
package CVS.ComponentsV2.listener;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class FocusListenerAdapter implements FocusListener {
	@Override
	public final void focusGained(FocusEvent event) {
		handleFocusGained(event);
	}

	@Override
	public final void focusLost(FocusEvent event) {
		handleFocusLost(event);
	}

	public void handleFocusGained(FocusEvent event) {
		;
	}

	public void handleFocusLost(FocusEvent event) {
		;
	}
}
