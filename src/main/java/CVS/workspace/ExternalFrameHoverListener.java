package CVS.workspace;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Hover over the content of an external frame: entering highlights the frame's link group and
 * leaving resets it.
 */
class ExternalFrameHoverListener extends MouseListenerAdapter {

	final WorkspaceFrame frame;

	ExternalFrameHoverListener(WorkspaceFrame frame) {
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public void handleEntered(MouseEvent e) {
		frame.onMouseEnter();
	}

	@Override
	public void handleExited(MouseEvent e) {
		frame.onMouseExit();
	}
}
