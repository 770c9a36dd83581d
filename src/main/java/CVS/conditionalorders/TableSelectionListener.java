/*
 * Forwards finished table selection changes to the panel's RowSelectionListeners, skipping events
 * that are still adjusting, and passes the selected row, or -1 when no row is selected.
 */
package CVS.conditionalorders;

import java.util.Objects;

class TableSelectionListener implements javax.swing.event.ListSelectionListener {

    final ConditionalOrderPanel panel;

    TableSelectionListener(ConditionalOrderPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            int selRow = this.panel.table.getSelectedRow();
            for (RowSelectionListener listener : (Iterable<RowSelectionListener>) this.panel.listeners) {
                // Each listener's exception is reported and the loop goes on, so one failing
                // listener does not stop the others from being notified.
                try {
                    listener.rowSelected(selRow);
                } catch (Exception ex) {
                    CVS.util.ErrorReporter.report(ex, this.getClass(), "notify conditional order table selection changed");
                }
            }
        }
    }
}
