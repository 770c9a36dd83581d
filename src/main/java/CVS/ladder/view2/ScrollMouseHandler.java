package CVS.ladder.view2;

import java.awt.event.MouseEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

/**
 * Reports the scroll state at mouse press and at mouse release to the updater.
 */
class ScrollMouseHandler extends MouseListenerAdapter 
{
	final PriceLadderPane ladder;

	/**
	 * Constructor.
	 */
	ScrollMouseHandler(PriceLadderPane ladder) {
		super();

		Objects.requireNonNull(ladder);
		this.ladder = ladder;
	}

	@Override
	public void handlePressed(MouseEvent e)
	{
		// remember the state of the scroll before it happened - it has been pressed
		ScrollState2 current = new ScrollState2(this.ladder.scrollChangeListener.maximum, this.ladder.scrollChangeListener.extent, this.ladder.scrollChangeListener.value);
		// The state comes from the listener's stored values, meaning the last change it processed,
		// and not from the scroll bar itself.
		this.ladder.updater.onMousePressedOnScroll(current);
	}

	@Override
	public void handleReleased(MouseEvent e) 
	{
		// remember the state of the scroll before movement applied - it has been released
		ScrollState2 current = new ScrollState2(this.ladder.scrollChangeListener.maximum, this.ladder.scrollChangeListener.extent, this.ladder.scrollChangeListener.value);
		this.ladder.updater.fireMouseReleasedOnScroll(current);
	}
}
