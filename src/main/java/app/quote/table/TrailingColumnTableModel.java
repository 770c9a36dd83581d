/*
 * One-row table of labels, with one column per book row plus one more at the end. All four quote
 * predicates are false and isLabelCell is always true, so the base getValueAt shows each cell's
 * description; edit values are always null.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class TrailingColumnTableModel
    extends QuoteTableModel
{

    public TrailingColumnTableModel(SpreadMatrixData mimeVoData)
    {
        super(mimeVoData);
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
        return false;
    }

    @Override
    public boolean isAskSizeCell(int row, int column)
    {
        return false;
    }

    @Override
    public int getColumnCount()
    {
        return getBook().getRowCount() + 1;
    }

    @Override
    public int getRowCount()
    {
        return 1;
    }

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
        return true;
    }

    @Override
    public Object getEditValue(int row, int column)
    {
        return null;
    }

    /**
     * Table column n reads book row n, so the last column's index equals the book's getRowCount().
     */
    @Override
    public ContractCell getEntryAt(int rowIndex, int columnIndex)
    {
        return getBook().getRow(columnIndex);
    }
}
