/*
 * Mirrors the keyboard focus of the owning frame's workspaces combo into the shared static flag
 * AbstractContentPane.focusRequested. The flag is set to true when the combo gains focus and to
 * false when it loses focus, and focus events from any other source are ignored.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class FocusFlagListener extends FocusListenerAdapter {

	FocusFlagListener(final WorkspacesFrame pFrame) {
		super();
		Objects.requireNonNull(pFrame);
		owner = pFrame;
	}

	final WorkspacesFrame owner;

	@Override
	public void handleFocusGained(FocusEvent pEvent) {
		if (pEvent.getSource() == owner.workspacesCombo) {
			AbstractContentPane.focusRequested = true;
		}
	}

	@Override
	public void handleFocusLost(FocusEvent pEvent) {
		if (pEvent.getSource() == owner.workspacesCombo) {
			AbstractContentPane.focusRequested = false;
		}
	}

}
