/*
 * Turns each mouse-wheel event into a step command on the owning window: positive rotation sends
 * Decrease, zero or negative rotation sends Increase, and the wheel is ignored while the window is
 * disabled.
 */
package CVS.strategy.config;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

class WheelSpinListener implements MouseWheelListener{
	final StrategyConfigWindow owner;
	WheelSpinListener(StrategyConfigWindow owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}
	public void mouseWheelMoved(MouseWheelEvent event) {
		if(owner.isEnabled()){
			String dir = event.getWheelRotation() > 0? 
					"Decrease":"Increase";
			owner.adjustValue(dir);
		}
	}
}
