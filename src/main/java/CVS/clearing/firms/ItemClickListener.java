/*
 * Turns a left-button double click on the give-up list into the panel's Edit command, the same
 * path the Edit button takes.
 */
package CVS.clearing.firms;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ItemClickListener extends MouseAdapter {
	final GiveUpPanel panel;
	
	ItemClickListener(GiveUpPanel panel1) {
		Objects.requireNonNull(panel1);
		panel = panel1;
	}
	
	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
			panel.actionPerformed("Edit");
		}
	}
}
