/*
 * Recomputes the owner's scroll range when the table model reports rows inserted or deleted.
 * UPDATE events, including those from fireTableDataChanged, are ignored.
 */
package CVS.contractview;

import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableChangeListener implements TableModelListener {
    final StripScrollPane owner;

    TableChangeListener(StripScrollPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.DELETE || e.getType() == TableModelEvent.INSERT) {
            owner.refreshScrollRange();
        }
    }
}
