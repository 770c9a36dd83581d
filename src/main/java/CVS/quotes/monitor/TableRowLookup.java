/*
 * Answers per-cell questions about a QuoteTableModel: it finds the CellFontStyle override for a
 * row and column, and tells odd rows from even ones counting from model.findRowBefore(row). getRow
 * and getColumn pass straight through to the model.
 */
package CVS.quotes.monitor;

import java.util.Vector;

public class TableRowLookup {
    private final QuoteTableModel model;

    public TableRowLookup(QuoteTableModel model) {
        this.model = model;
    }

    public CellFontStyle findCell(int row,  int col) {
        if (model == null)
            return null;

        Vector override = model.getOverrides();
        if (override == null)
            return null;

        // A linear scan in which the first match wins. An entry matches when its getSize() equals
        // row and its getName() equals the column's name.
        for(int i=0; i<override.size(); i++) {
            CellFontStyle ai = (CellFontStyle)override.elementAt(i);
            if (ai.getSize() == row && ai.getName().equals(model.getColumnName(col)))
                return ai;
        }

        return null;
    }

    public boolean isEvenRow(int row) {
        // Parity is measured from findRowBefore rather than from zero: if it returns 2 for row 5,
        // value = 3 and the row is odd.
        int value = row - model.findRowBefore(row);
        return ((value >> 1) << 1) == value;
    }

    public boolean isOddRow(int row) {
        return !isEvenRow(row);
    }

    public QuoteModel getRow(int row) {
        return model.getQuote(row);
    }

    public QuoteField getColumn(int col) {
        return model.getColumnKey(col);
    }
}
