package CVS.order.entry2;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Listens to every item of an order entry popup menu. A chosen item closes the menu and fires its
 * command with the item's value and the account name of that value.
 */
class MenuActionListener implements ActionListener {
    final OrderEntryPopupMenu menu;

    MenuActionListener(OrderEntryPopupMenu menu) {
        this.menu = Objects.requireNonNull(menu);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Items other than value items stand for the menu's own value.
        Object source = e.getSource();
        Object value = (source instanceof ValueMenuItem) ? ((ValueMenuItem) source).getValue() : menu.getModelValue();
        String accountName = null;
        if (value instanceof CVSOrder && ((CVSOrder) value).getAccount() != null) {
            accountName = ((CVSOrder) value).getAccount().getDescription();
        } else if (value instanceof OrderEntry) {
            accountName = ((OrderEntry) value).getAccountName();
        }
        menu.setVisible(false);
        menu.fireAction(e.getActionCommand(), value, accountName);
    }
}
