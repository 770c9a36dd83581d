/*
 * Turns mouse input on the search dialog's table into actions. A double-click opens the editor for
 * the cell under the pointer. A single right-button press selects that cell, so the popup Copy
 * acts on it.
 */
package CVS.i18n;

import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

class TableMouseAdapter extends MouseListenerAdapter {
    final SearchEntryDialog dialog;

    TableMouseAdapter(SearchEntryDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void handleClicked(MouseEvent e) {
        try {
            int clickedOnNItems = e.getClickCount();

            // handle double click
            if (clickedOnNItems == 2) {
                // The point gives view indices; editRow converts the row to model order itself.
                int col = dialog.table.columnAtPoint(e.getPoint());
                int row = dialog.table.rowAtPoint(e.getPoint());
                dialog.editRow(row, col);
            }

        } catch (Throwable t) {
            // Any error from editing is reported here instead of propagating out of the mouse
            // handler.
            ErrorReporter.report(t, this.getClass(),
                    "SearchEntryDialog.TableMouseListener.adapter_mouseClicked() - ");
        }
    }

    @Override
    public void handlePressed(MouseEvent e) {
        int clickedOnNItems = e.getClickCount();

        if (clickedOnNItems != 1)
            return;

        if (SwingUtilities.isRightMouseButton(e)) {
            int row = dialog.table.rowAtPoint(e.getPoint());
            int col = dialog.table.columnAtPoint(e.getPoint());

            dialog.table.setRowSelectionInterval(row, row);
            dialog.table.setColumnSelectionInterval(col, col);
        }
    }

}
