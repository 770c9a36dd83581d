package CVS.ComponentsV2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Timer used for scrolling items on the scrollable menu.
 * Every 100 ms it scrolls the section of the hovered arrow label.
 */
class ScrollTimer extends Timer implements ActionListener {
	ScrollArrowLabel hoveredItem;
	final ScrollablePopupMenu owner;

	public ScrollTimer(final ScrollablePopupMenu p1) {
		// Ticks every 100 ms while an arrow is hovered.
		super(100, null);
		if (p1 == null) {
			throw new NullPointerException();
		}
		owner = p1;
		addActionListener(this);
	}

	public void actionPerformed(final ActionEvent e) {
		// hoveredItem is null between hovers, so stray ticks do nothing.
		if (hoveredItem != null) {
			hoveredItem.scroll();
		}
	}
}
