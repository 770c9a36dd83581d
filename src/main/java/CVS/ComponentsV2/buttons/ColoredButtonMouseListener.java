/*
 * Turns raw mouse events into ColoredButton state changes. Enter and exit toggle the hover state,
 * press and release toggle the pushed state, and a release near the press point counts as a click.
 * The press coordinates are kept between the two events for this check.
 */
package CVS.ComponentsV2.buttons;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ColoredButtonMouseListener extends MouseListenerAdapter {

	private int pressX;
	private int pressY;
	final ColoredButton owner;

	ColoredButtonMouseListener(ColoredButton owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void handleClicked(MouseEvent e) {
	}

	@Override
	public void handleEntered(MouseEvent e) {
		this.owner.press();
	}

	@Override
	public void handleExited(MouseEvent e) {
		this.owner.unpress();
	}

	@Override
	public void handlePressed(MouseEvent e) {
		this.pressX = e.getX();
		this.pressY = e.getY();
		this.owner.pushDown();
	}

	@Override
	public void handleReleased(MouseEvent e) {
		boolean clicked = false;
		// A release within 10 px of the press point on each axis is a click. A press at (5,5) and
		// release at (14,3) counts; a release at (16,5) does not.
		int tolerance = 10;

		if (Math.abs(e.getX() - pressX) <= tolerance
				&& Math.abs(e.getY() - pressY) <= tolerance) {
			clicked = true;
		}

		// The pushed state is cleared before handleClick, so listeners run with the caption back
		// in its resting position.
		this.owner.pushUp();

		if (clicked) {
			this.owner.handleClick();
		}
	}
}
