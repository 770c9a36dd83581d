package CVS.M.orderentry;

import CVS.M.pages.MessageLabel;
import CVS.M.pages.QuantityLabel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Clicks on the order entry status item and on the labels it places in its right panel: a message
 * label opens its messages, a quantity label its notifications, and the item itself its menu.
 */
class MouseHandler extends MouseAdapter {

    private final OrderEntryStatusItem owner;

    MouseHandler(OrderEntryStatusItem owner) {
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();

        if (source instanceof MessageLabel) {
            owner.onPopunderClicked((MessageLabel) source);

        } else if (source instanceof QuantityLabel) {
            owner.showNotification((QuantityLabel) source);

        } else if (owner.activeView != null) {
            JPopupMenu menu = owner.activeView.getPopupMenu();
            if (menu != null) {
                owner.hidePopup();
                menu.show(e.getComponent(), e.getX(), e.getY() - menu.getPreferredSize().height);
            }
        }
    }
}
