/*
 * Handles presses on SwatchCell sources. A cell with a colour sets that colour on the owner, fires
 * its actions, then hides the pop-up; a cell whose colour is null is ignored.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Objects;

class SwatchPickListener extends MouseListenerAdapter {
	final ColorSwatch owner;

	SwatchPickListener(ColorSwatch owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void handlePressed(MouseEvent e) {
		if (e.getSource() instanceof SwatchCell) {
			Color c = ((SwatchCell) e.getSource()).getColor();
			if (c == null)
				return;
			owner.setColor(c);
			owner.fireActions();
			owner.hidePopup();
		}
	}
}
