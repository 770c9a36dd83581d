package CVS.ComponentsV2.scroll;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

/**
 * Scrolls the list by one unit per notch of the mouse wheel over its items.
 */
class PreviousOrdersContingency extends MouseAdapter {

	final ScrollableList list;

	PreviousOrdersContingency(ScrollableList list) {
		super();
		Objects.requireNonNull(list);
		this.list = list;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		list.scrollBy(e.getWheelRotation());
	}
}
