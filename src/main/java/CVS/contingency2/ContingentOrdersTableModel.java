/*
 * Supplies the cell text for ContingentOrdersTable. Row i is the i-th order type, and column 0
 * shows its description. Column j shows a check mark when ContingencyManager.requiresInteraction
 * holds for that order type on exchange j-1. Column 0 has a blank header, and the others carry
 * exchange names. Both lists are kept as given and read on each call, so every cell asks the
 * manager afresh.
 */
package CVS.contingency2;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.collections.ObjectListView;
import CVS.contract.Exchange;
import CVS.contingency.OrderType;
import CVS.util.ErrorReporter;

class ContingentOrdersTableModel extends TableModelBase {

	/**
	 * Exchanges, one for each column after the first.
	 */
	private ObjectListView columns;
	/**
	 * Order types, one per row.
	 */
	private ObjectListView rows;
	final ContingentOrdersTable owner;

	//--------------------------------------------------------------------
	//
	// constructors/creators
	//
	//--------------------------------------------------------------------	
	
	public ContingentOrdersTableModel(
			ContingentOrdersTable owner,
			ObjectListView columns,
			ObjectListView rows) {
		
		super();
		
		this.owner = owner;
		
		this.columns = columns;
		this.rows = rows;
	}
	
	//--------------------------------------------------------------------
	//
	// dimensions
	//
	//--------------------------------------------------------------------	
	
	@Override
	public int getRowCount() {

		// A null list gives zero rows.
		if (rows != null) {
			return rows.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getColumnCount() {
	
		// Example: four exchanges give five columns, and a null list gives none.
		if (columns != null) {
			//we're adding +1 because the first column is not with exchanges but with order types
			return columns.size() + 1;
		} else {
			return 0;
		}
	}

	//--------------------------------------------------------------------
	//
	// content
	//
	//--------------------------------------------------------------------	

	public String getCellText(int row, int col) {
		
		try {
			OrderType orderType = (OrderType) rows.get(row);
			if (col == 0) {

			    return orderType.getDescription();

			} else {

				// Column 1 maps to the first exchange, so the index is shifted back by one.
				Exchange exchange = (Exchange) columns.get(col - 1);

				// A check mark marks a pair that needs interaction, and an empty string marks one
				// that does not.
				if (ContingencyManager.getInstance().requiresInteraction(orderType, exchange)) {
					return "\u2713";
				} else {
					return "";
				}
			}
			
		} catch (Throwable e) {
			// Any failure is reported, and the cell gets null.
			ErrorReporter.report(
		    	e, getClass(), "ContingentOrdersTable.ContigenciesExchangeTableModel.getValueAt() - ");			
			return null;
		}		
	}
	
	//--------------------------------------------------------------------
	//
	// column names
	//
	//--------------------------------------------------------------------	

	@Override
	public String getColumnName(int col) {
		
		try {
			if (col == 0) {
				return "";
			} 	else {
				// Same shift by one as in getCellText.
				return ((Exchange) columns.get(col - 1)).getName();
			}			
		} catch (Throwable e) {
			ErrorReporter.report(
		    	e, getClass(), "ContingentOrdersTab.ContigenciesExchangeTableModel.getColumnName() - " + col);			
			return null;
		}
	}

	//--------------------------------------------------------------------
	//
	// objects
	//
	//--------------------------------------------------------------------	

	@Override
	public Object getValueAt(int row, int col) {
		// Cell values are the display strings themselves.
		return getCellText(row, col);
	}	
}
