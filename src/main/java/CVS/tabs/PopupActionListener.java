package CVS.tabs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Items of a select list's own popup menu: the item's command goes to the list.
 */
class PopupActionListener implements ActionListener {
    final SelectList list;

    PopupActionListener(SelectList list) {
        Objects.requireNonNull(list);
        this.list = list;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        list.handleMenuAction(e.getActionCommand());
    }
}
