/*
 * Shows the override accounts of an OverrideAccountsStruct as a table of symbol, instrument type
 * and account. Rows are read from the struct's account list on every call, and each mutator fires
 * a full table-data-changed event so the view redraws every row.
 */
package CVS.q.u.orderentry;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.model.TableModelBase;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

/**
 * This class provides the table model listing override accounts by symbol, instrument type
 * and account.
 */
class LegsTableModel
		extends TableModelBase {

	private OverrideAccountsStruct rowSource = new OverrideAccountsStruct();
	private ObjectList columnNames = new ObjectList();

	public LegsTableModel() {
		columnNames.add("Symbol");
		columnNames.add("Instrument Type");
		columnNames.add("Account");
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}


	@Override
	public String getColumnName(int column) {
		return (String) columnNames.get(column);
	}

	@Override
	public int getRowCount() {
		return rowSource.getAccountList().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		OverrideAccount row = (OverrideAccount) rowSource.getAccountList().get(rowIndex);

		// Cells are chosen by column name, so a header renamed in the constructor must also be
		// renamed in the checks below, or its cells come back null.
		String column = (String) columnNames.get(colIndex);

		// Symbol prefers the contract's short name, then the symbol, else an empty string.
		if (column.equals("Symbol")) {
			if (row.getContract() != null) {
				return row.getContract().getShortName();
			}
			else if (row.getSymbol() != null) {
				return row.getSymbol().toString();
			}
			else {
				return "";
			}
		}
		else if (column.equals("Instrument Type")) {
			if (row.getContract() != null) {
				return "";
			}
			else {
				// The type is a bitmask: 5 sets bits 1 and 4, giving "Futures, Formulas"; 0 gives
				// an empty string, and a separator is only added after an earlier name.
				int type = row.getType();
				StringBuilder b = new StringBuilder();
				if ((type & 1) > 0) {
					if (b.length() > 0) b.append(", ");
					b.append("Futures");
				}
				if ((type & 2) > 0) {
					if (b.length() > 0) b.append(", ");
					b.append("Options");
				}
				if ((type & 4) > 0) {
					if (b.length() > 0) b.append(", ");
					b.append("Formulas");
				}
				if ((type & 8) > 0) {
					if (b.length() > 0) b.append(", ");
					b.append("Strategies");
				}
				return b.toString();
			}
		}
		else if (column.equals("Account")) {
			if (row.getAccount() != null) {
				// The account is looked up in paper mode when its feed source is PTS and in live
				// mode otherwise, falling back to its own description if the lookup finds nothing.
				boolean paper = (row.getAccount().getAccount() == FeedSource.PTS);
				AccountDescription d = OrderEntryAPI.getInstance()
						.getAccountForRefMode(row.getAccount(), paper ? TradingMode.PAPER : TradingMode.LIVE);
				return (d != null) ? d.toString() : row.getAccount().getDescription();
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}

	public void setRowSource(OverrideAccountsStruct rowSource) {
		this.rowSource = rowSource;
		fireTableDataChanged();
	}

	public void addRow(OverrideAccount row) {
		// A single added or removed row still triggers a full data-changed event rather than a
		// row-level one.
		rowSource.addAccount(row);
		fireTableDataChanged();
	}

	public void removeRow(int row) {
		rowSource.removeAccount(row);
		fireTableDataChanged();
	}

	public OverrideAccountsStruct getRowSource() {
		return this.rowSource;
	}

	public OverrideAccount getRow(int i) {
		return (OverrideAccount) rowSource.getAccountList().get(i);
	}
}
