/*
 * Turns each action of the unit combo box into a UnitField change notification.
 */
package app.ui.input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class UnitBoxListener implements ActionListener {

	final UnitField owner;

	UnitBoxListener(UnitField o) {
		super();
		Objects.requireNonNull(o);
		owner = o;
	}

	public void actionPerformed(ActionEvent e) {
		owner.fireChanged();	
	}


}
