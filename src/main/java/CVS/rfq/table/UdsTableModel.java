package CVS.rfq.table;

import CVS.collections.ObjectListView;
import CVS.uds.ui.UdsListener;
import CVS.uds.ui.UdsManager;
import CVS.util.DateTime;
import CVS.util.SwingUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Table model of the UDS history: one row per entry of the UDS manager, kept in the order of the
 * row comparator (newest first by default) and rebuilt on the event thread whenever the manager's
 * history changes.
 */
class UdsTableModel extends AbstractTableModel implements UdsListener {

	private final StrategyTableHeaders columns;
	private final UdsSettings settings;
	private RowComparator comparator = new RowComparator(null, null, null, null, null, null);
	private List<UdsEntry> rows = new ArrayList<UdsEntry>();
	private boolean disposed;

	UdsTableModel(StrategyTableHeaders columns, UdsSettings settings) {
		this.columns = columns;
		this.settings = settings;
		UdsManager.getInstance().addListener(this);
		reload();
	}

	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		UdsManager.getInstance().removeListener(this);
		rows = new ArrayList<UdsEntry>();
	}

	public StrategyTableHeaders getColumnModel() {
		return columns;
	}

	public UdsSettings getSettings() {
		return settings;
	}

	public void setRowComparator(RowComparator comparator) {
		this.comparator = comparator;
		rows.sort(comparator::compareRows);
		fireTableDataChanged();
	}

	/** The row's entry, or null for an index outside the table. */
	public UdsEntry getEntry(int row) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		return rows.get(row);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columns.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return String.valueOf(columnAt(column).getHeaderValue());
	}

	@Override
	public Object getValueAt(int row, int column) {
		UdsEntry entry = getEntry(row);
		if (entry == null) {
			return null;
		}
		Object id = columnAt(column).getIdentifier();
		if ("Status".equals(id)) {
			return entry.getStatus();
		} else if ("Reason".equals(id)) {
			return entry.getReason();
		} else if ("Strategy".equals(id)) {
			return entry.getStrategyName();
		} else if ("Description".equals(id)) {
			return entry.getDescription();
		} else if ("Time".equals(id)) {
			return new DateTime(entry.getTimestamp()).getTimeString();
		} else if ("Date".equals(id)) {
			return new DateTime(entry.getTimestamp()).getDateString();
		}
		return null;
	}

	/** The column whose model index is the given one. */
	private TableColumn columnAt(int modelIndex) {
		for (int i = 0; i < columns.getColumnCount(); i++) {
			TableColumn column = columns.getColumn(i);
			if (column.getModelIndex() == modelIndex) {
				return column;
			}
		}
		return columns.getColumn(modelIndex);
	}

	@Override
	public void onLegsChanged(ObjectListView legs) {
		reloadLater();
	}

	@Override
	public void onEntryAdded(CVS.uds.ui.UdsEntry entry) {
		reloadLater();
	}

	@Override
	public void onDataChanged() {
		reloadLater();
	}

	private void reloadLater() {
		if (SwingUtils.isOnEventThread()) {
			reload();
		} else {
			SwingUtils.invokeLater(this::reload);
		}
	}

	private void reload() {
		if (disposed) {
			return;
		}
		ObjectListView history = UdsManager.getInstance().getLegs();
		List<UdsEntry> list = new ArrayList<UdsEntry>(history.size());
		for (int i = 0; i < history.size(); i++) {
			list.add(new UdsEntry((CVS.uds.ui.UdsEntry) history.get(i)));
		}
		list.sort(comparator::compareRows);
		rows = list;
		fireTableDataChanged();
	}
}
