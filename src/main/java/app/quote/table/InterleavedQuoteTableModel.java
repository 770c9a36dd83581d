/*
 * A two-row table: row 0 carries bid values and row 1 ask values, with each book row taking two
 * adjacent table columns. The column count adds one column past the last pair, and edit values are
 * always null.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class InterleavedQuoteTableModel
    extends QuoteTableModel
{

    public InterleavedQuoteTableModel(SpreadMatrixData mimeVoData)
    {
        super(mimeVoData);
    }

    @Override
    public int getColumnCount()
    {
        return getBook().getRowCount() * 2 + 1;
    }

    @Override
    public int getRowCount()
    {
        return 2;
    }

    @Override
    public boolean isBidPriceCell(int row, int column)
    {
        return row == 0 && column % 2 != 0;
    }

    @Override
    public boolean isBidSizeCell(int row, int column)
    {
        return row == 0 && column % 2 == 0;
    }

    @Override
    public boolean isAskPriceCell(int row, int column)
    {
        return row == 1 && column % 2 == 0;
    }

    @Override
    public boolean isAskSizeCell(int row, int column)
    {
        return row == 1 && column % 2 != 0;
    }

    @Override
    public boolean isEmptyCell(int row, int column)
    {
        if (getBook().getRow(column / 2) == null)
            return true;
        else
            return false;
    }

    @Override
    public boolean isLabelCell(int i, int j)
    {
        return false;
    }

    @Override
    public Object getEditValue(int row, int column)
    {
        return null;
    }

    /**
     * Column 5 maps to book row 2 (5 / 2), and in row 0 its odd index makes it a bid-price
     * position; both columns of a pair return the same cell.
     */
    @Override
    public ContractCell getEntryAt(int rowIndex, int columnIndex)
    {
        return getBook().getRow(columnIndex / 2);
    }
}
