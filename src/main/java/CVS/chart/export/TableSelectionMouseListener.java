/*
 * Lets a plain left click clear the dialog's table selection. A press on an already selected cell
 * clears it, and a completed click clears any selection.
 */
package CVS.chart.export;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class TableSelectionMouseListener extends MouseListenerAdapter {

    final TabularDataDialog dialog;

    TableSelectionMouseListener(final TabularDataDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void handleClicked(final MouseEvent evt) {
        // Other buttons and clicks with Ctrl or Shift held are ignored, so multi-cell selection
        // and the popup menu keep the current selection.
        if (evt.getButton() != MouseEvent.BUTTON1 || evt.isControlDown() || evt.isShiftDown()) {
            return;
        }
        dialog.table.clearSelection();
    }

    @Override
    public void handlePressed(final MouseEvent evt) {
        if (evt.getButton() != MouseEvent.BUTTON1 || evt.isControlDown() || evt.isShiftDown()) {
            return;
        }
        final int colAtEvt = dialog.table.columnAtPoint(evt.getPoint());
        final int rowAtEvt = dialog.table.rowAtPoint(evt.getPoint());
        if (dialog.table.isCellSelected(rowAtEvt, colAtEvt)) {
            dialog.table.clearSelection();
        }
    }
}
