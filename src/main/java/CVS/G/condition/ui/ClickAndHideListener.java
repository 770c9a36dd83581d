/*
 * Turns an action into a programmatic click on the dropdown, then hides the dropdown's parent
 * container when it has one.
 */
package CVS.G.condition.ui;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ClickAndHideListener implements ActionListener {
	final FilterDropdown button;

	ClickAndHideListener(FilterDropdown b) {
		Objects.requireNonNull(b);
		button = b;
	}

	public void actionPerformed(ActionEvent e) {
		button.doClick();
		Container c = button.getParent();
		if (c != null) c.setVisible(false);
	}
}
