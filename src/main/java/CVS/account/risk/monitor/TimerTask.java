package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the triggered alerts history: it keeps every alert row handed in, and shows the
 * rows that pass the history filters, in the order of the current comparator.
 */
class TimerTask extends AbstractTableModel {
	private final AlertColumnModel columnModel;
	private final AlertHistoryTableModel historyModel;
	private ObjectList alerts = new ObjectList();
	private ObjectList rows = new ObjectList();
	private ObjectComparator comparator;

	TimerTask(final TriggeredAlertsHistory history, final AccountColumnModel definitions,
			final AlertColumnModel columnModel, final AlertHistoryTableModel historyModel)
	{
		super();
		Objects.requireNonNull(history);
		this.columnModel=Objects.requireNonNull(columnModel);
		this.historyModel=Objects.requireNonNull(historyModel);
	}

	/**
	 * The columns the history table shows.
	 */
	public AlertColumnModel getDefinitions() {return columnModel;}

	public void addAlerts(final ObjectListView list) {
		if(list==null||alerts==null) return;
		alerts.addAll(list);
		reload();
	}

	public boolean hasAlerts() {
		return alerts!=null&&alerts.size()>0;
	}

	/**
	 * Filters and sorts the rows again, then tells the table.
	 */
	public void reload() {
		if(alerts==null) return;
		ObjectList filtered=historyModel.filter(alerts);
		if(filtered==null) {
			filtered=new ObjectList();
			filtered.addAll(alerts.getView());
		}
		rows=filtered;
		if(comparator!=null) Sorter.sort(rows, comparator);
		fireTableDataChanged();
	}

	/**
	 * A null comparator keeps the rows in the order they came in.
	 */
	public void setComparator(final ObjectComparator comparator) {
		this.comparator=comparator;
		reload();
	}

	/**
	 * Releases the alert rows; the model stays empty afterwards.
	 */
	public void stop() {
		if(alerts==null) return;
		for(int i=0; i<alerts.size(); i++) ((AlertRow)alerts.get(i)).release();
		alerts.release();
		alerts=null;
		rows=new ObjectList();
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {return rows.size();}

	@Override
	public int getColumnCount() {return columnModel.getColumnCount();}

	@Override
	public String getColumnName(final int col) {
		return columnModel.getColumn(col).getHeaderValue().toString();
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if(rowIndex<0||rowIndex>=rows.size()) return null;
		final AlertRow row=(AlertRow)rows.get(rowIndex);
		final Object columnId=columnModel.getColumn(columnIndex).getIdentifier();
		if("Account".equals(columnId)) return row.getAccount();
		if("Rule".equals(columnId)) return row.getRule();
		if("Trigger Time".equals(columnId)) return row.getTimeText();
		if("Trigger Value".equals(columnId)) return row.getValueText();
		if("Trigger Column".equals(columnId)) return row.getTriggerColumn();
		return null;
	}
}
