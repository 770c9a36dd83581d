package CVS.chainpanel.model;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handler for pressing the scroll.
 */
class ScrollMouseHandler extends MouseListenerAdapter {
	
	/**
	 * The owner.
	 */
	final DropdownScroll owner;

	/**
	 * Constructor.
	 * @param owner DropdownScroll the owner.
	 */
	ScrollMouseHandler(DropdownScroll owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}


	/**
	 * Respond to a mouse entered event.
	 * @param evt MouseEvent the mouse event.
	 */
	@Override
	public void handleEntered(MouseEvent evt) {
		// Entering only changes the look.
		owner.onHover();
	}

	/**
	 * Respond to a mouse exited event.
	 * @param evt MouseEvent the mouse event.
	 */
	@Override
	public void handleExited(MouseEvent evt) {
		// Exit also stops scrolling, even while the button is held down.
		owner.onHoverEnd();
	}

	/**
	 * Respond to a press event.
	 * @param evt MouseEvent the mouse event.
	 */
	@Override
	public void handlePressed(MouseEvent evt) {
		// Starts repeated scrolling, unless the button is disabled.
		owner.onPressScroll();
	}

	/**
	 * Respond to a release event.
	 * @param evt MouseEvent the mouse event.
	 */
	@Override
	public void handleReleased(MouseEvent evt) {
		// Release always stops scrolling.
		owner.onReleaseScroll();
	}

}
