/*
 * Table model that holds exactly one SummaryRow. Every row index reads that row, and updateTotals
 * stores new totals in it and then notifies the listeners so that tables repaint.
 */
package CVS.opm.tradesummary;

import CVS.util.ErrorReporter;

public class SummaryTableModel extends BaseTableModel {

    private SummaryRow row = new SummaryRow();
    
    /**
     * Creates new summary table model.
     */
    public SummaryTableModel(SummaryColumnModel model) {
        super(model);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return 1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row index is ignored; the column index is turned into the column's id, which
        // SummaryRow then matches.
        String id = getColumnId(columnIndex);
        return this.row.getValue(id);
    }

    public RowData getRowData(int rowIndex) {
        return this.row;
    }

    /**
     * Updates currently active row with the specified value.
     */
    public void updateTotals( TradeTotals totals) {
        try {
            this.row.setTotals(totals);
            // The order matters: the row must hold the new totals before listeners re-read the
            // cells, since that re-read is what rebuilds the row's text.
            this.notifyListeners();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OPM - trades summary - update summary");
        }
    }

}
