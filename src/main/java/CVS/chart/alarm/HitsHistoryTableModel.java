/*
 * Table model for the hits history dialog. Rows come from the dialog's hits list, and one
 * timestamp column is defined by id in columns and mirrored as a TableColumn in columnModel, which
 * the table adopts. Values are chosen by column id, not label.
 */
package CVS.chart.alarm;

import CVS.GeneralSettings;
import CVS.chart.ContractResolver;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import javax.swing.table.AbstractTableModel;
import CVS.i18n.Messages;
import CVS.util.DateTime;

import java.util.Objects;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class HitsHistoryTableModel extends AbstractTableModel {
	private Vector columns = new Vector();
	private DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
	final HitsHistoryDialog dialog;

	public HitsHistoryTableModel(HitsHistoryDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
		buildColumns();
	}

	public void dispose() {
		// After dispose, columns is null, so getColumnCount reports 0 and getColumnId gives null.
		if (columns != null) {
			columns.removeAllElements();
			columns = null;
		}
		columnModel = null;
	}
	
	private void buildColumns() {
		columns.addElement(new HitsHistoryColumn(dialog, "Hit Timestamp", Messages.getMessage("Charts", "id_hit_timestamp")));
		// Emptying the column model first leaves exactly one TableColumn per entry in columns,
		// with model index i for entry i.
		while (columnModel.getColumnCount() > 0) {
			columnModel.removeColumn(columnModel.getColumn(0));
		}
		int i = 0;
		for (i = 0; i < columns.size(); i++) {
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(((HitsHistoryColumn) columns.elementAt(i)).getLabel());
			columnModel.addColumn(column);
		}
		fireTableStructureChanged();
	}

	public DefaultTableColumnModel getColumnModel() {
		return columnModel;
	}

	@Override
	public int getRowCount() {
		return dialog.hits.size();
	}

	@Override
	public int getColumnCount() {
		if (columns == null)
			return 0;
		return columns.size();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columns.elementAt(columnIndex).toString();
	}

	public String getColumnId(int columnIndex) {
		if (columns == null)
			return null;
		if (columns.size() <= columnIndex)
			return null;
		return((HitsHistoryColumn)columns.elementAt(columnIndex)).getId();
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		String columnId = getColumnId(columnIndex);
		
		// The timestamp value is cast to Long and stored as the trigger's raw timestamp.
		if (columnId.equals("Hit Timestamp")) {		 //$NON-NLS-1$
			AlarmTrigger trigger = (AlarmTrigger)dialog.hits.get(rowIndex);
			if (trigger != null)
				trigger.setTimestamp((Long)value);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		// An out-of-range row or column gives null instead of an exception.
		if (row >= dialog.hits.size() || col >= columns.size())
			return null;

		String columnId = getColumnId(col);
		if (columnId.equals("Hit Timestamp")) {
			//convert timestamp long value to DateTime
			long rawTimestamp = ((AlarmTrigger) dialog.hits.get(row)).getTimestamp();
			// The contract is looked up from the alarm's description, which is held as alarmName.
			Contract contract = ContractResolver.getInstance().getContractFromSymbol(dialog.alarmName);
			TimeBasis timeBasis = GeneralSettings.getInstance().getTimestampMode();
			// Exchange basis leaves the stored time unchanged; any other basis is shifted by that
			// basis's offset for the contract.
			if(timeBasis != TimeBasis.EXCHANGE)
				rawTimestamp = TimeOffsets.applyBasisOffset(rawTimestamp, timeBasis, contract);
			DateTime timestamp = new DateTime(rawTimestamp);
			return timestamp.toString();
		}
		return null;
	}

}
