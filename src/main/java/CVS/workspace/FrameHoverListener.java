/*
 * Feeds pointer hover into the state EdgeScrollTask polls under frameLock: entering or moving over
 * a collapsed bar sets hiddenFlag and clears enabledFlag so the task counts pressedIndex toward
 * hoverDelay, and leaving resets the count so the delay restarts on the next visit.
 */
package CVS.workspace;

class FrameHoverListener extends javax.swing.event.MouseInputAdapter {
	final InternalFrameTitlePane owner;

	FrameHoverListener(InternalFrameTitlePane pane) {
		java.util.Objects.requireNonNull(pane);
		owner = pane;
	}

	@Override
	public void mouseEntered(java.awt.event.MouseEvent e) {
		synchronized (owner.frameLock) {
			if (owner.expanded) {
				return;
			}
			owner.hiddenFlag = true;
			owner.enabledFlag = false;
		}
	}

	@Override
	public void mouseExited(java.awt.event.MouseEvent e) {
		synchronized (owner.frameLock) {
			owner.enabledFlag = true;
			owner.hiddenFlag = false;
			owner.pressedIndex = 0;
		}
	}

	@Override
	public void mouseMoved(java.awt.event.MouseEvent e) {
		synchronized (owner.frameLock) {
			if (owner.expanded) {
				return;
			}
			owner.hiddenFlag = true;
			owner.enabledFlag = false;
		}
	}
}
