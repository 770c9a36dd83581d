package CVS.chainpanel.model;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

/**
 * Responds to mouse wheel events and scrolls the list inside the viewport.
 */
class WheelScroller implements MouseWheelListener {

	/**
	 * The owner.
	 */
	final PadList list;
	
	/**
	 * Constructor.
	 * @param list PadList the owner
	 */
	WheelScroller(PadList list) {
		Objects.requireNonNull(list);
		this.list = list;
	}

	/**
	 * Scroll the list.
	 * @param evt MouseWheelEvent the mouse event. 
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent evt) {
		/*
		 * The number of notches the mouse wheel was rotated. If the value is negative, the mouse wheel was
		 * rotated up, away from the user, if the value is positive, the mouse wheel was rotated down,
		 * toward the user.
		 */
		int notches = evt.getWheelRotation();
		// The rotation is passed on unchanged, with its sign: two notches up give -2, one notch
		// down gives 1.
		list.scrollTo(notches);
	}

}
