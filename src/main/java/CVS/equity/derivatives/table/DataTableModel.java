package CVS.equity.derivatives.table;

import CVS.collections.ObjectList;
import CVS.equity.derivatives.settings.EquityDerivativesSettings;
import CVS.equity.table.QuoteTableModel;
import CVS.q.j.monitor.columns.ColumnSet;
import CVS.quote.display.AbstractQuoteAdapter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ColorRole;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Swing table model of one equity derivatives table: rows are quote adapters held by a
 * QuoteTableModel, columns come from the column set. The adapters report changed cells through
 * updateCell.
 */
public class DataTableModel extends AbstractTableModel {

    private final ColumnSet columns;
    private final EquityDerivativesSettings settings;
    private final QuoteTableModel quotes;

    public DataTableModel(AbstractContentPane pane, ColumnSet columns, EquityDerivativesSettings settings) {
        this.columns = columns;
        this.settings = settings;
        this.quotes = new QuoteTableModel(pane, columns, this);
    }

    public ColumnSet getColumns() {
        return columns;
    }

    public EquityDerivativesSettings getSettings() {
        return settings;
    }

    /**
     * Replaces the rows (quote adapters). While the table is subscribed, the old rows' quotes are
     * cancelled and the new rows' quotes requested; otherwise they wait for subscribe.
     */
    public void setData(ObjectList rows) {
        boolean subscribed = quotes.isSubscribed();
        quotes.setRows(rows);
        if (subscribed) {
            quotes.subscribe();
        }
    }

    public void subscribe() {
        quotes.subscribe();
    }

    public void unsubscribe() {
        quotes.unsubscribe();
    }

    /**
     * Requests the quotes again at the bid/ask level of the new side.
     */
    public void onSideChanged(ColorRole side) {
        quotes.onSideChanged(side);
    }

    public AbstractQuoteAdapter getRow(int rowIndex) {
        return quotes.getRow(rowIndex);
    }

    @Override
    public int getRowCount() {
        return quotes.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return columns.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        Object header = columns.getColumn(columnIndex).getHeaderValue();
        return header == null ? "" : header.toString();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return quotes.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Called by a row adapter when one of its fields changed; the cell is repainted on the event
     * thread. Columns not shown are ignored.
     */
    public void updateCell(final int slot, String columnName) {
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            if (column.getIdentifier() != null && column.getIdentifier().toString().equals(columnName)) {
                final int columnIndex = i;
                SwingUtils.invokeLater(() -> {
                    if (slot < getRowCount()) {
                        fireTableCellUpdated(slot, columnIndex);
                    }
                });
                return;
            }
        }
    }

    /**
     * Cancels the quotes and releases the rows; the model is not used afterwards.
     */
    public void release() {
        quotes.unsubscribe();
        quotes.release();
    }
}
