/*
 * Handles finished selection changes in the panel's table: the hits log button is enabled only
 * while a row is selected, and the row, or -1, goes to each registered row listener.
 */
package CVS.alarms;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import CVS.util.ErrorReporter;

class SelectionHandler
implements ListSelectionListener {
    
    final AlarmTablePanel2 panel;
    
    SelectionHandler(AlarmTablePanel2 panel) {
        this.panel = Objects.requireNonNull(panel);
    }
    
    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Events that are still adjusting are ignored, so a drag notifies listeners only once,
        // when it ends.
        if (!evt.getValueIsAdjusting()) {
            int row = panel.table.getSelectedRow();
            boolean selected = row >= 0;
            if (panel.hitsLogButton != null) {
                panel.hitsLogButton.setEnabled(selected);
            }
            for (RowSelectionListener l : (Iterable<RowSelectionListener>) panel.listeners) {
                // A failing listener is reported and the loop goes on, so the remaining listeners
                // are still notified.
                try {
                    l.onRowSelected(row);
                }
                catch (Exception ex) {
                    ErrorReporter.report(
                            ex,getClass(),
                            "notify chart alarm table selection changed");
                }
            }
        }
    }
    
}
