package CVS.r.i.order;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows or hides the arrows of a ScrollArrowsPanel whenever its viewport moves or resizes.
 */
class ScrollListener implements ChangeListener {
	final ScrollArrowsPanel owner;

	ScrollListener(ScrollArrowsPanel owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		owner.updateArrowVisibility(owner.viewport.getViewPosition());
	}
}
