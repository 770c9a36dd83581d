/*
 * Refreshes its owning filter component on every table model event, whatever rows or columns it
 * names.
 */
package CVS.bots.table.model;

import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class TableChangeListener implements TableModelListener {
  final TableFilterComponent owner;

  TableChangeListener(TableFilterComponent owner) {
    // Fails at construction on a null owner instead of on the first event.
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  public void tableChanged(TableModelEvent e) {
    this.owner.refresh();
  }
}
