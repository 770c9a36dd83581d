/*
 * One-row table with one column per book row, where table column n shows book row n. Every
 * position reports ask-price, so the base getValueAt returns each cell's status text. The row
 * index is ignored and edit values are always null.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class SingleRowQuoteTableModel
    extends QuoteTableModel
{

    public SingleRowQuoteTableModel(SpreadMatrixData mimeVoData)
    {
        super(mimeVoData);
    }

    @Override
    public ContractCell getEntryAt(int rowIndex, int columnIndex)
    {
        return getBook().getRow(columnIndex);
    }

    @Override
    public int getColumnCount()
    {
        return getBook().getRowCount();
    }

    @Override
    public int getRowCount()
    {
        return 1;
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
     * Empty exactly when getEntryAt would return null for the same column, since both call
     * getRow(column).
     */
    @Override
    public boolean isEmptyCell(int row, int column)
    {
        if (getBook().getRow(column) == null)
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
}
