/*
 * Keeps the owning DrawerButton's hovered flag in step with mouse enter and exit. All other mouse
 * events are ignored.
 */
package CVS.ComponentsV2.buttons;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

class DrawerButtonMouseTracker implements MouseListener {

	final DrawerButton owner;

	DrawerButtonMouseTracker(DrawerButton owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		this.owner.hovered = true;
	}

	@Override
	public void mouseExited(MouseEvent event) {
		this.owner.hovered = false;
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}
}
