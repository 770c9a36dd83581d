/*
 * Tracks press and hover on an IconButton, repaints it on each change, and triggers its listeners
 * on release.
 */
package CVS.login;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class IconButtonMouseHandler extends MouseAdapter {
	private boolean pressed, hovered;
	final IconButton owner;
	
	IconButtonMouseHandler (final IconButton owner) {
		super ();
		Objects.requireNonNull (owner);
		this.owner = owner;
		return;
	}

	@Override
	public void mousePressed (final MouseEvent e) {
		pressed = true;
		owner.repaint ();
		return;
	}

	@Override
	public void mouseReleased (final MouseEvent e) {
		// The action fires only when the release follows a press while the pointer is still over
		// the button; leaving clears hovered, so dragging off and then releasing cancels the
		// click.
		final boolean performAction = pressed && hovered;
		pressed = false;
		owner.repaint ();
		if (performAction)
			owner.notifyListeners ();
		return;
	}

	@Override
	public void mouseEntered (final MouseEvent e) {
		hovered = true;
		owner.repaint ();
		return;
	}

	@Override
	public void mouseExited (final MouseEvent e) {
		hovered = false;
		owner.repaint ();
		return;
	}
	
	public boolean isPressed () {
		return pressed;
	}
	
	public boolean isHovered () {
		return hovered;
	}
}
