/*
 * Turns focus into selection: when the focused component is a JPanel, the owning icon panel is
 * selected, which restyles it and notifies its listeners.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

import javax.swing.JPanel;

class FrameFocusHandler extends FocusListenerAdapter {
	final FrameIconPanel owner;

	// --- constructors
	FrameFocusHandler(FrameIconPanel owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	// --- overridden methods
	@Override
	public void handleFocusGained(FocusEvent evt) {
		if (evt.getComponent() instanceof JPanel)
			owner.select();
	}
}
