/*
 * Reacts to clicks on the panel's table only while the panel is enabled. A left double click
 * edits, and a right click selects the row under the pointer and shows the popup menu there.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class TablePopupMouseAdapter extends MouseListenerAdapter {

    final OrderEntryPanel3 panel;

    TablePopupMouseAdapter(OrderEntryPanel3 orderentrypanel3) {
        super();
        panel = Objects.requireNonNull(orderentrypanel3);
    }

    @Override
    public void handleClicked(MouseEvent mouseevent) {
        if (!panel.isEnabled()) {
            return;
        }

        if (mouseevent.getSource().equals(panel.table)) {
            if (mouseevent.getClickCount() == 2 && mouseevent.getButton() == MouseEvent.BUTTON1) {
                panel.handleAction("Edit");
            } else if (mouseevent.getButton() == MouseEvent.BUTTON3) {
                // The row comes from the pointer's height divided by a fixed row height; for
                // example, y 47 with 16-pixel rows gives row 2.
                int rowIndex = mouseevent.getY() / panel.table.getRowHeight();

                panel.table.clearSelection();
                panel.table.setRowSelectionInterval(rowIndex, rowIndex);
                panel.popupMenu.show(panel.table, mouseevent.getX(), mouseevent.getY());
            }
        }
    }
}
