/*
 * Sets the owner's pressed flag on a mouse press over the more button, so that onAction shows the
 * pop-up instead of toggling it.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class SwatchPressListener extends MouseListenerAdapter {
	final ColorSwatch owner;

	SwatchPressListener(ColorSwatch owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handlePressed(MouseEvent e) {
		owner.pressed = true;
	}
}
