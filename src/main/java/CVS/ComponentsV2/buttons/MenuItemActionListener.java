/*
 * Forwards a Swing action event from a DrawerMenuItem to that item's fireAction and refuses a null
 * item.
 */
package CVS.ComponentsV2.buttons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class MenuItemActionListener implements ActionListener{

	final DrawerMenuItem menuItem;
	
	MenuItemActionListener(DrawerMenuItem menuItem){
		Objects.requireNonNull(menuItem);
		this.menuItem = menuItem;

	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		menuItem.fireAction();
	}
}
