/*
 * Turns a left click on an icon panel or its toggle button into a focus request, which
 * FrameFocusHandler then turns into a selection.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

class FrameMouseHandler extends MouseListenerAdapter {
	final FrameIconPanel owner;

	// --- constructors
	FrameMouseHandler(FrameIconPanel owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	// --- overridden methods
	@Override
	public void handleClicked(MouseEvent evt) {
		if (SwingUtilities.isLeftMouseButton(evt))
			owner.requestFocusInWindow();
	}
}
