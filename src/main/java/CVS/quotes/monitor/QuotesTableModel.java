/*
 * Serves a fixed sample quote table: eight localized column names, six rows of canned strings and
 * a StateGrid of per-cell states. getValueAt filters the canned text by row and by the
 * trading-size setting in TableProperties. randomUpdate marks cells in the grid and fires an
 * update for each cell the grid reports dirty. getState exposes the grid's per-cell state to
 * callers.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.i18n.Messages;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

class QuotesTableModel extends TableModelBase {
	private StateGrid grid;
	private DefaultTableColumnModel columnModel;
	/**
	 * The names are looked up through Messages once, when the model is built.
	 */
	private final List columnNames = Arrays.asList(
		new String[] {
			Messages.getMessage("QuotesMonitor", "Contract"), Messages.getMessage("QuotesMonitor", "Ask"),
			Messages.getMessage("QuotesMonitor", "Last"), Messages.getMessage("QuotesMonitor", "Net Change"),
			Messages.getMessage("QuotesMonitor", "Low"), Messages.getMessage("QuotesMonitor", "Tick"),
			Messages.getMessage("QuotesMonitor", "Open"), Messages.getMessage("QuotesMonitor", "Timestamp")
		});
	private String[][] cells = {
			{"INDICES", "", "", "", "", "", "", ""},
			{"ES", "1118.75 ( 245 )", "1118.5 ( 42 )", "- 9.5", "1116.5", "+++--++-+--==+-", "1119", "07:19:55 PM"},
			{"SP", "1118.8 ( 43 )", "1118.4 ( 5 )", "-4.6", "1116.5", "---++==++-++---", "1119.8", "07:10:19 PM"},
			{"NQ", "1378 ( 32 )", "1378 (19)", "-9.5", "1369", "++---++++-+--++--", "1372.5", "07:08:35 PM"},
			{"CR", "202.75 ( 43 )", "202.25 ( 12 )", "1", "202.25", "++===-=++=+-===", "203.25", "02:56:12 PM"},
			{"", "", "", "", "", "", "", ""}};
	
	private final TableProperties source;

	public QuotesTableModel(TableProperties source) {
		super();
		this.source = source;
		
		// The grid is 6 by 8 to match cells and columnNames, and randomUpdate scans exactly these
		// bounds.
		grid = new StateGrid(6, 8);
		
//Create columns
		columnModel = new DefaultTableColumnModel();
		for (int i = 0; i < columnNames.size(); i++) {
			String colName = (String) columnNames.get(i);
			TableColumn col = new TableColumn(i);
			col.setHeaderValue(colName);
			col.setPreferredWidth(75);
			columnModel.addColumn(col);
		}
	}

	@Override
	public String getColumnName(int columnIndex) {
		return (String) columnNames.get(columnIndex);
	}

	@Override
	public int getRowCount() {
		return cells.length;
	}
	
	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Out-of-range indices return null rather than throwing.
		if(rowIndex < 0 || columnIndex < 0 || rowIndex >= cells.length || columnIndex >= columnNames.size()) {
			return null;
		}
		// Row 0 is the title row, so every column returns its first cell.
		if(rowIndex == 0) {
			return cells[0][0];
		}
		// Only rows 1 to 4 return data. Column 5 always yields null, and the blank last row yields
		// null.
		if(rowIndex > 0 && rowIndex < 5 && columnIndex < 8) {
			if (columnIndex == 5) {
				return null;
			}
			String result = cells[rowIndex][columnIndex];
			if (source != null) {
				if (!source.isTradingSizeVisible()) {
					// Hiding the trading size cuts at the character before '('. For example,
					// "1118.75 ( 245 )" has '(' at 8 and becomes "1118.75". Text without '(', or
					// that starts with it, stays whole.
					int ind = result.indexOf("(");
					if (ind > 0) {
						result = result.substring(0, ind-1);
					}
				}
			}
			return result;
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public DefaultTableColumnModel getColumnModel() {
		return columnModel;
	}

	/*
	 * Marks a randomly chosen set of cells as changed and fires updates for them.
	 */
	public void randomUpdate() {
		grid.advanceAll();
		// Math.round(random*7) gives 0 to 7, with 0 and 7 half as likely as the rest. Pairs 0/1,
		// 2/3 and 4/5 mark the same cells, and 6 or 7 only advance the grid.
		long randRow = Math.round(Math.random() * 7);
		if( randRow == 0 ) {
			grid.setCell( 1, 2 );
			grid.setCell( 1, 3 );
			grid.setCell( 1, 5 );
			grid.setCell( 1, 7 );
		} else  if ( randRow == 1 ) {
			grid.setCell( 1, 2 );
			grid.setCell( 1, 3 );
			grid.setCell( 1, 5 );
			grid.setCell( 1, 7 );
		} else  if( randRow == 2 ) {
			grid.setCell( 2, 1 );
			grid.setCell( 2, 2 );
			grid.setCell( 2, 3 );
			grid.setCell( 2, 5 );
			grid.setCell( 2, 6 );
			grid.setCell( 2, 7 );
			grid.setCell( 4, 4 );
			grid.setCell( 4, 7 );
		} else  if( randRow == 3 ) {
			grid.setCell( 2, 1 );
			grid.setCell( 2, 2 );
			grid.setCell( 2, 3 );
			grid.setCell( 2, 5 );
			grid.setCell( 2, 6 );
			grid.setCell( 2, 7 );
			grid.setCell( 4, 4 );
			grid.setCell( 4, 7 );
		} else  if( randRow == 4 ) {
			grid.setCell( 3, 1 );
			grid.setCell( 3, 4 );
			grid.setCell( 3, 6 );
		} else  if( randRow == 5 ) {
			grid.setCell( 3, 1 );
			grid.setCell( 3, 4 );
			grid.setCell( 3, 6 );
		}
		// Each cell for which consumeDirty returns true gets one fireTableCellUpdated.
		for (int r = 0; r < getRowCount(); r++) {
			for (int c = 0; c < getColumnCount(); c++) {
				if (grid.consumeDirty(r,c)) {
					fireTableCellUpdated(r,c);
				}
			}
		}
	}

	public byte getState(int row, int col) {
		return grid.getState(row,col);
	}

	/**
	 * Returns the raw canned text, without the trading-size filter or the row 0 and column 5 rules
	 * of getValueAt. Out-of-range indices throw.
	 */
	public String getCellText(int row, int col) {
		return cells[row][col];
	}
}
