/*
 * Sends every action event from a DrawerButton to its openDrawer, always passing the button's own
 * key as the command and ignoring the event's contents.
 */
package CVS.ComponentsV2.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class DrawerButtonActionForwarder implements ActionListener {

	final DrawerButton owner;

	DrawerButtonActionForwarder(DrawerButton owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		this.owner.openDrawer(this.owner.command);
	}
}
