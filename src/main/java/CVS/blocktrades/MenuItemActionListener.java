package CVS.blocktrades;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of a chosen context menu item to the menu's listeners.
 */
class MenuItemActionListener implements ActionListener {

    final ContractMenu menu;

    MenuItemActionListener(ContractMenu menu) {
        this.menu = Objects.requireNonNull(menu);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        menu.fireAction(e.getActionCommand());
    }
}
