/*
 * Press, drag and release form one cycle. A press on a FrameTitleButton records the pointer's
 * offset from the frame corner, starts the desktop manager's drag, snapshots the desktop as a
 * FrameStatus and blocks the UndoManager. Drags move the frame through the desktop manager.
 * Release ends the drag, unblocks undo and records one undo step only if the snapshot changed.
 * Enter and exit toggle enabledFlag under frameLock, the flag EdgeScrollTask reads before it
 * counts toward collapsing the bar.
 */
package CVS.workspace;

/**
 * Handles mouse events on the title bar: dragging the frame, double click to maximize and the
 * popup menu.
 */
public class FrameDragHandler2 extends javax.swing.event.MouseInputAdapter {

	/**
	 * Pointer position minus frame origin at press time, subtracted on each drag so the grab point
	 * stays under the cursor.
	 */
	private int				dragOffsetX;
	private int				dragOffsetY;
	private boolean			dragged;
	/**
	 * True only after a press on a title button of an unlocked frame; it gates dragging and the
	 * undo unblock.
	 */
	private boolean			pressed;
	private FrameStatus		dragStart;
	final InternalFrameTitlePane owner;

	protected FrameDragHandler2(InternalFrameTitlePane pane) {
		java.util.Objects.requireNonNull(pane);
		owner = pane;
	}
	
	@Override
	public void mouseClicked(java.awt.event.MouseEvent e) {
		owner.frame.setTitleBarFocus(true);

		// Any double click except with the right button restores an iconified frame, or otherwise
		// asks the action listener to maximize.
		if (e.getClickCount() > 1 && e.getButton() != java.awt.event.MouseEvent.BUTTON3) {
			if (owner.frame.isIconifiable() && owner.frame.isIcon()) {
				try {
					owner.frame.setIcon(false);
				} catch (Throwable t) {
				}
			} else if (owner.actionListener != null) {
				owner.actionListener.actionPerformed("int_frame_maximize");
			}
		}
		
		if (e.getButton() == java.awt.event.MouseEvent.BUTTON3)
			owner.showPopupMenu(owner.titleBar, e);
			
	}

	@Override
	public void mousePressed(java.awt.event.MouseEvent e) {
		owner.frame.setPressed(true);
		owner.frame.setDragging(false);

		// Presses elsewhere start no drag and leave pressed and dragStart unset.
		if (!(e.getSource() instanceof FrameTitleButton)) {
			return;
		}
			
		// Locked bounds: no drag and no undo block, so release will not unblock either.
		if (owner.frame.isBoundsLocked()) {
			pressed = false;
			return;
		}

		pressed = true;

		// set the drag offsets
		java.awt.Point framePos = javax.swing.SwingUtilities.convertPoint(
				(java.awt.Component) e.getSource(), e.getX(), e.getY(), null);
		// Example: pointer at (250, 40) with the frame at (200, 30) gives an offset of (50, 10).
		dragOffsetX = framePos.x - owner.frame.getX();
		dragOffsetY = framePos.y - owner.frame.getY();
		owner.getDesktopManager().beginDraggingFrame(owner.frame);

		dragged = false;

		WorkspaceDesktop desktop = (WorkspaceDesktop) owner.frame.getDesktopPane();
		dragStart = new FrameStatus(desktop);
		UndoManager.ensureInstance().block();
	}

	@Override
	public void mouseReleased(java.awt.event.MouseEvent e) {
		boolean wasPressed = pressed;
		pressed = false;
		owner.getDesktopManager().endDraggingFrame(owner.frame);

		if (dragged) {
			if (owner.frameListener != null) { // fire to the frame listener
				// that a frame was dropped
				owner.frameListener.onFrameStateChanged(false, (WorkspaceDesktop) owner.frame.getDesktopPane());
			}
			dragged = false;
		}

		if (owner.frame != null) {
			// A frame with a saved location snaps back to owner.dimensions[0] and [1] after every
			// release.
			if (owner.frame.hasSavedLocation()) {
				owner.frame.setLocation(owner.dimensions[0], owner.dimensions[1]);
			}
			
			try {
				if (!owner.frame.isSelected())
					owner.frame.setSelected(true);
				owner.frame.setTitleBarFocus(true);
			}
			catch (Throwable t) {
			}
		}

		if (wasPressed)
			UndoManager.ensureInstance().unblock();

		if (dragStart != null) {
			WorkspaceDesktop desktop = (WorkspaceDesktop) owner.frame.getDesktopPane();
			FrameStatus dragEnd = new FrameStatus(desktop);
			// A changed layout becomes one undo step holding the before and after states; an
			// unchanged pair is released instead.
			if (dragStart.equals(dragEnd) == false) { // it has changed
				CVS.M.undo.ResizeInternalFramesAction resizeStart = new CVS.M.undo.ResizeInternalFramesAction(
						dragStart);
				CVS.M.undo.ResizeInternalFramesAction resizeEnd = new CVS.M.undo.ResizeInternalFramesAction(
						dragEnd);
				UndoManager.ensureInstance().addUndoable(resizeStart, resizeEnd);
			}
			else { // no change
				dragStart.release();
				dragEnd.release();
			}
			dragStart = null;
		}
	}

	@Override
	public void mouseDragged(java.awt.event.MouseEvent e) {

		if (!pressed)
			return;

		if (owner.frame.isMaximum())
			return;

		// no left mouse button?
		if ((e.getModifiers() & java.awt.event.MouseEvent.BUTTON1_MASK) != java.awt.event.MouseEvent.BUTTON1_MASK)
			return;

		// do the dragging
		java.awt.Point framePos = javax.swing.SwingUtilities.convertPoint(
				(java.awt.Component) e.getSource(), e.getX(), e.getY(), null);

		// The top-left corner is clamped to [0, width - 10] by [0, height - 10]: in an 800x600
		// desktop a target of (820, -5) becomes (790, 0).
		int posX = framePos.x - dragOffsetX;
		int posY = framePos.y - dragOffsetY;

		java.awt.Dimension parentSize = owner.frame.getDesktopPane().getSize();
		final int marginX = 5;
		final int marginY = marginX;
		int maxX = parentSize.width - (marginX + marginX);
		int maxY = parentSize.height- (marginY + marginY);

		if (posX < 0)
			posX = 0;
		if (posY < 0)
			posY = 0;
		if (posX > maxX)
			posX = maxX;
		if (posY > maxY)
			posY = maxY;

		owner.getDesktopManager().dragFrame(owner.frame, posX, posY);
		dragged = true;
		return;
	}

	@Override
	public void mouseEntered(java.awt.event.MouseEvent e) {
		synchronized (owner.frameLock) {
			// Cleared while the pointer is over the bar, so EdgeScrollTask skips its collapse
			// countdown.
			owner.enabledFlag = false;
		}
	}

	@Override
	public void mouseExited(java.awt.event.MouseEvent e) {
		synchronized (owner.frameLock) {
			// Leaving lets EdgeScrollTask count toward collapsing the bar.
			owner.enabledFlag = true;
		}
	}

}
