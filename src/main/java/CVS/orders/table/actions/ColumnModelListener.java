package CVS.orders.table.actions;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Re-reads the column offsets and widths whenever columns are added, removed, moved or resized.
 * Selection changes do not touch the layout and are ignored.
 */
class ColumnModelListener implements TableColumnModelListener {

	final ColumnsMonitor owner;

	ColumnModelListener(ColumnsMonitor owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void columnAdded(TableColumnModelEvent e) {
		owner.updateColumns();
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e) {
		owner.updateColumns();
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
		owner.updateColumns();
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
		owner.updateColumns();
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

}
