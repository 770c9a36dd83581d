/*
 * One-column table that lists book columns by table row directly, without halving the index. Every
 * position reports ask-price, so getValueAt shows each cell's status text, and edit values are
 * always null.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class SingleColumnTableModel
    extends QuoteTableModel
{
    public SingleColumnTableModel(SpreadMatrixData mimeVoData)
    {
        super(mimeVoData);
    }

    @Override
    public int getColumnCount()
    {
        return 1;
    }

    @Override
    public int getRowCount()
    {
        return getBook().getColumnCount() * 2;
    }

    @Override
    public boolean isBidPriceCell(int row, int column)
    {
        return false;
    }

    @Override
    public boolean isBidSizeCell(int row, int column)
    {
        return false;
    }

    @Override
    public boolean isAskPriceCell(int row, int column)
    {
        return true;
    }

    @Override
    public boolean isAskSizeCell(int row, int column)
    {
        return false;
    }

    /**
     * Uses the same getColumn(row) lookup as getEntryAt.
     */
    @Override
    public boolean isEmptyCell(int row, int column)
    {
        if (getBook().getColumn(row) == null)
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
     * The column argument is ignored; the table row alone picks the book column.
     */
    @Override
    public ContractCell getEntryAt(int row, int i)
    {
        return getBook().getColumn(row);
    }
}
