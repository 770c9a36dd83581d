package CVS.chainpanel.model;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handler for the pad.
 */
class PadMouseHandler extends MouseListenerAdapter {

	/**
	 * Flag, true if the mouse is over a pad.
	 */
	private boolean hovered;
	
	/**
	 * The owner.
	 */
	final DropdownItemPad owner;

	/**
	 * Constructor.
	 * @param owner DropdownItemPad the pad.
	 */
	PadMouseHandler(DropdownItemPad owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	
	/**
	 * Respond to a mouse enter event.
	 * @param evt MouseEvent the mouse event.
	 */
	@Override
	public void handleEntered(MouseEvent evt) {
		// Set before notifying the owner, so the pad's look reads the new hover state.
		hovered = true;
		owner.onPress();
	}

	/**
	 * Respond to a mouse exit event.
	 * @param evt MouseEvent the mouse event.
	 */
	@Override
	public void handleExited(MouseEvent evt) {
		// Cleared before notifying the owner, for the same reason.
		hovered = false;
		owner.onRelease();
	}
	
	/**
	 * Returns true, if the mouse hovers over a pad.
	 * @return boolean the state.
	 */
	public boolean isHovered() {
		return hovered;
	}

}
