/*
 * While the owner is enabled, an upward (negative) wheel rotation steps the amount up one cent,
 * and a zero or positive rotation steps it down.
 */
package CVS.ComponentsV2.editors;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

class WheelListener implements MouseWheelListener {
	final CurrencyField owner;
	WheelListener(CurrencyField owner ){
		this.owner = Objects.requireNonNull(owner);
	}
	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		if(owner.isEnabled()){
			if (e.getWheelRotation() < 0) {
				owner.increaseValue();
			} else {
				owner.decreaseValue();
			}
		}
	}
}
