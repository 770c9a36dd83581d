/*
 * Forwards left-button clicks on a DayButton to its notifySelected; clicks with other mouse
 * buttons are ignored.
 */
package CVS.strategy.config;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handler that is associated to a day
 */
class DayButtonMouseHandler extends MouseAdapter {

	final DayButton button;
	
	DayButtonMouseHandler(DayButton b) {
		Objects.requireNonNull(b);
		this.button = b;
	}

	@Override
	public void mouseClicked(MouseEvent mouseEvt) {
		if (mouseEvt.getButton() == MouseEvent.BUTTON1) {
			button.notifySelected();
		}
	}

}
