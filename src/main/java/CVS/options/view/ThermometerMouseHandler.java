/*
 * Mouse listener that recomputes the ThermometerBar's ask and bid positions for its tooltip each
 * time the pointer enters the bar.
 */
package CVS.options.view;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

// refreshes the tooltip range of the thermometer bar
class ThermometerMouseHandler extends MouseListenerAdapter {
	
	final ThermometerBar owner;

	ThermometerMouseHandler(final ThermometerBar target) {
		
		Objects.requireNonNull(target);
		this.owner = target;
	}

	@Override
	public void handleEntered(MouseEvent e) {

		owner.updateTooltip();
	}
}
