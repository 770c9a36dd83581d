/*
 * Captures the quote table's printable contents once, before paging. The constructor sizes a
 * row-by-column array, setColumns fixes which field each column holds, and load fills every cell
 * from the model. QuoteGridRenderer reads values, columns and headerRows directly, so load must
 * run after setColumns and before any measuring or painting.
 */
package CVS.quotes.monitor;

import java.util.Objects;
import java.util.Vector;

// Snapshot of the quote table cells used for printing.

public class CellGrid {
    /**
     * Row-major cell contents. Title rows fill only column 0, and a cell stays null when the model
     * has no quote or the text lookup throws.
     */
    Object[][] values;
    CellData[] columns;
    boolean[] headerRows;

    /**
     * The renderer is only null-checked and never stored. rows must be at least the model's row
     * count, because load indexes the arrays by that count.
     */
    public CellGrid(QuoteGridRenderer r, int rows, int columns) {
        super();
        Objects.requireNonNull(r);
        this.headerRows = new boolean[rows];
        this.columns = new CellData[columns];
        this.values = new Object[rows][columns];
    }

    /**
     * The vector must not be longer than the column count given to the constructor, since each
     * element is stored at its own index.
     */
    public void setColumns(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            this.columns[i] = (CellData) v.elementAt(i);
        }
    }

    public void load(QuoteTableModel model) {
        for (int i = 0; i < model.getRowCount(); i++) {
            if (model.isTitleRow(i)) {
                values[i][0] = model.getValueAt(i, 0).toString();
                headerRows[i] = true;
                continue;
            }
            for (int j = 0; j < columns.length; j++) {
                QuoteField t = columns[j].getValue();
                // The flag is rewritten as false for each column of a data row; only title rows
                // end up true.
                headerRows[i] = false;

                if (columns[j].getValue() == QuoteField.TICK) {
                    GridState state = model.getQuote(i);
                    if (state != null) {
                        values[i][j] = state.getFormat();
                    }
                } else if (columns[j].getValue() == QuoteField.MINI_CHART) {
                    GridState qs = model.getQuote(i);
                    if (qs != null) {
                        values[i][j] = qs.getFormat();
                    }
                } else if (columns[j].getValue() == QuoteField.PRESSURE) {
                    GridState qs = model.getQuote(i);
                    if (qs != null) {
                        values[i][j] = qs.getAlignment();
                    }
                } else {
                    try {
                        values[i][j] = model.getCellText(i, t);
                    } catch (NullPointerException npe) {
                        // leave the cell empty
                    }
                }
            }
        }
    }

    public int getRowCount() {
        return values.length;
    }

    public int getColumnCount() {
        return columns.length;
    }
}
