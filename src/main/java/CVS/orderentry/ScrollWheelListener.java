/*
 * Scrolls the chooser's list by a fixed step per wheel event, up for a negative rotation and down
 * otherwise, whatever the number of notches turned.
 */
package CVS.orderentry;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

class ScrollWheelListener implements MouseWheelListener {
	private int scrollStep;
	final ItemsChooser chooser;

	public ScrollWheelListener(ItemsChooser itemsChooser, int scrollStep) {
		Objects.requireNonNull(itemsChooser);
		this.chooser = itemsChooser;
		this.scrollStep = scrollStep;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		final int currentPos = chooser.scrollPane.getVerticalScrollBar().getValue();
		int newPos;
		if (e.getWheelRotation() < 0) {
			newPos = currentPos - scrollStep;
		}
		else {
			newPos = currentPos + scrollStep;
		}
		// JScrollBar.setValue keeps the value inside the bar's range, so a step past either end
		// stops at that end.
		chooser.scrollPane.getVerticalScrollBar().setValue(newPos);
	}
}
