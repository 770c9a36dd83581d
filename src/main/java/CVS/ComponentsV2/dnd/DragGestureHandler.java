/*
 * Turns mouse presses and drags into a Swing drag export. A press is remembered only when the
 * subclass's canStartDrag accepts it and getDragAction yields an action. Once the pointer moves
 * past the system drag threshold on either axis, the component's TransferHandler exports from that
 * remembered press and then forgets it, so one press starts at most one drag. A mouse release also
 * forgets the press.
 */
package CVS.ComponentsV2.dnd;

import CVS.ComponentsV2.TextUtils;

import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public abstract class DragGestureHandler implements MouseListener,
		MouseMotionListener {
	private MouseEvent pressEvent = null;

	private int dragThreshold() {
		return DragSource.getDragThreshold();
	}

	protected abstract boolean canStartDrag(MouseEvent e);

	protected int getDragAction(MouseEvent press) {
		// Without the left button held there is no action. Otherwise the modifier keys narrow the
		// handler's source actions through resolveFlags.
		int modifiers_ex = press.getModifiersEx();
		if ((modifiers_ex & InputEvent.BUTTON1_DOWN_MASK) 
				!= InputEvent.BUTTON1_DOWN_MASK)
			return TransferHandler.NONE;

		JComponent comp = getSourceComponent(press);
		int actions = comp.getTransferHandler().getSourceActions(comp);
		return TextUtils.resolveFlags(modifiers_ex, actions);
	}

  	public void mouseClicked(MouseEvent e) {
	}

  	public void mousePressed(MouseEvent e) {
		pressEvent = null;
		if (canStartDrag(e) && getDragAction(e) != TransferHandler.NONE) {
			pressEvent = e;
		}
	}

  	public void mouseReleased(MouseEvent e) {
		pressEvent = null;
	}

  	public void mouseEntered(MouseEvent e) {
	}

  	public void mouseExited(MouseEvent e) {
	}

  	public void mouseDragged(MouseEvent e) {
		if (pressEvent != null) {
			e.consume();

			int action = getDragAction(e);
			if (action == TransferHandler.NONE)
				return;

			int dx = Math.abs(e.getX() - pressEvent.getX());
			int dy = Math.abs(e.getY() - pressEvent.getY());
			// With a threshold of 5, a move of 6 pixels on x alone starts the drag.
			if (dx > dragThreshold() || dy > dragThreshold()) {
				JComponent comp = getSourceComponent(e);
  				comp.getTransferHandler().exportAsDrag(comp,
						pressEvent, action);
				pressEvent = null;
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
	}

	protected JComponent getSourceComponent(MouseEvent mouseEvent) {
		if (mouseEvent.getSource() instanceof JComponent)
			return (JComponent) mouseEvent.getSource();
		return null;
	}
}
