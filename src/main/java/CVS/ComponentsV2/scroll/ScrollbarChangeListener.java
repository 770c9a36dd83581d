/*
 * Recomputes the list's scroll button enable states on every change of the vertical scroll bar
 * model, including scrolling and content resizing.
 */
package CVS.ComponentsV2.scroll;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ScrollbarChangeListener implements ChangeListener {
	
	final ScrollableList list;
	
	ScrollbarChangeListener(ScrollableList list) {
		super();

		Objects.requireNonNull(list);
		this.list = list;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		this.list.updateButtons();
	}
	
}
