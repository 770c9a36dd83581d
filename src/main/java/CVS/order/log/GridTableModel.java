package CVS.order.log;

import CVS.collections.ObjectList;
import CVS.filter.FilterField;
import CVS.util.ObjectComparator;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a log table: one row per log entry, one column per configured field. Column 0
 * holds the entry's icon and the message column its styled document; the other columns read the
 * entry through OrderColumnValueProvider.
 */
class GridTableModel extends AbstractTableModel
{
	/** the log entries, in display order */
	final ObjectList rows = new ObjectList();
	final LogTablePane owner;
	private final Vector columns;
	private final OrderColumnValueProvider values = new OrderColumnValueProvider();

	GridTableModel(LogTablePane owner, Vector columns)
	{
		this.owner = owner;
		this.columns = columns;
	}

	/**
	 * Appends the entry and tells the table.
	 */
	void addRecord(LogEntry record)
	{
		int index = rows.size();
		rows.add(record);
		fireTableRowsInserted(index, index);
	}

	/**
	 * Inserts the entry at its place in the given column order, without telling the table; the
	 * caller fires one change for the whole batch. A null column or direction 0 appends.
	 */
	void addRecord(LogEntry record, String columnName, int direction)
	{
		if (columnName == null || direction == 0)
		{
			rows.add(record);
			return;
		}
		ObjectComparator comparator = LogTablePane.createComparator(columnName, direction);
		int index = rows.size();
		while (index > 0 && comparator.compare(rows.get(index - 1), record) > 0)
		{
			index--;
		}
		rows.insert(record, index);
	}

	/**
	 * Removes the entry at the row and tells the table.
	 */
	void removeRow(int row)
	{
		rows.removeRange(row, 1);
		fireTableRowsDeleted(row, row);
	}

	void clearRows()
	{
		rows.clear();
		fireTableDataChanged();
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return columns.size();
	}

	@Override
	public String getColumnName(int column)
	{
		return ((FilterField) columns.get(column)).getName();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		LogEntry entry = (LogEntry) rows.get(row);
		if (entry == null)
		{
			return null;
		}
		if (column == 0)
		{
			return entry.getIcon();
		}
		String name = getColumnName(column);
		if (OrderTableColumns.MESSAGE_ID_HEADER.equals(name))
		{
			return entry.getDocument();
		}
		return values.extract(entry, name);
	}
}
