/*
 * Keeps a cached list of each table column's identifier, left offset and width, rebuilt by
 * updateColumns. Callers look up a column's offset by identifier. After every rebuild the listener
 * is notified through a task posted to ThreadSupport.invokeLater rather than directly.
 */
package CVS.orders.table.actions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import javax.swing.table.TableColumn;
import java.util.Objects;

class ColumnsMonitor extends LifecycleObject {

	private OrdersTable table;
	private ColumnsListener listener;
	private ColumnModelListener columnListener;
	private ObjectList columns;
	private int totalWidth;

	public ColumnsMonitor(OrdersTable table, ColumnsListener listener) {

		this.table = table;
		this.listener = listener;
		columns = new ObjectList(table.getColumnCount());
		columnListener = new ColumnModelListener(this);
		table.addColumnModelListener(columnListener);
		updateColumns();
	}

	@Override
	public void release() {

		if (isReleased2()) {
			return;
		}

		// Unregisters from the table first so no further rebuild starts; nulling table then turns
		// updateColumns into a no-op.
		table.removeColumnModelListener(columnListener);
		columns.release();

		table = null;
		listener = null;
		super.release();
	}

	final void updateColumns() {

		OrdersTable table = this.table;
		if (table == null) {
			return;
		}

		try {

			// Existing entries are reused; the list only grows or shrinks to match the current
			// column count.
			for (int i = columns.size(); i < table.getColumnCount(); i++) {
				ColumnInfo colInfo = new ColumnInfo(this);
				columns.add(colInfo);
			}

			if (columns.size() > table.getColumnCount()) {
				columns.removeRange(table.getColumnCount(), columns.size() - table.getColumnCount());
			}

			int offset = 0;
			for (int i = 0; i < table.getColumnCount(); i++) {

				TableColumn column = table.getColumn(i);
				ColumnInfo info = (ColumnInfo) columns.get(i);
				// Offsets are running sums of widths; widths 100, 250 and 150 give offsets 0, 100
				// and 350.
				info.offset = offset;
				info.width = column.getWidth();
				info.identifier = column.getIdentifier().toString();

				offset += info.width;
			}

			totalWidth = table.getTotalColumnWidth();
			scheduleNotify();

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "MM - columns monitor change");
		}
	}

	public int getTotalWidth() {
		return totalWidth;
	}

	private ColumnInfo findColumn(String columnID) {

		ColumnInfo column = null;
		ObjectList list = columns;
		// Returns the first entry whose identifier equals the id, or null.
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {

				ColumnInfo columnInfo = (ColumnInfo) list.get(i);
				if (Objects.equals(columnInfo.identifier, columnID)) {
					column = columnInfo;
					break;
				}
			}
		}
		return column;
	}

	public int getColumnOffset(String columnID) {

		// An unknown identifier yields -1.
		int offset = -1;
		ColumnInfo column = findColumn(columnID);
		if (column != null) {
			offset = column.offset;
		}
		return offset;
	}

	private void scheduleNotify() {
		ThreadSupport.invokeLater(new NotifyColumnsTask(this));
	}

	final void notifyListener() {

		ColumnsListener listener = this.listener;
		if (listener != null) {
			listener.onColumnsChanged();
		}
	}

}
