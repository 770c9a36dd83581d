/*
 * One-column list of descriptions, one row per book column. getValueAt is overridden to read the
 * description straight from the book column, so the type predicates play no part in what is
 * displayed. Edit values are always null.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class ValueListTableModel extends QuoteTableModel
{
    public ValueListTableModel(SpreadMatrixData book)
    {
        super(book);
    }

    @Override
    public int getColumnCount()
    {
        return 1;
    }

    @Override
    public int getRowCount()
    {
        return getBook().getColumnCount();
    }

    /**
     * The column index is ignored, and a null book entry gives a null value.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ContractCell cell = getBook().getColumn(rowIndex);
        if(cell != null)
            return cell.getDescription();
        else
            return null;
    }

    @Override
    public Object getEditValue(int rowIndex, int columnIndex)
    {
        return null;
    }

    @Override
    public boolean isBidPriceCell(int row, int col)
    {
        return false;
    }

    @Override
    public boolean isBidSizeCell(int row, int col)
    {
        return false;
    }

    @Override
    public boolean isAskPriceCell(int row, int col)
    {
        return false;
    }

    @Override
    public boolean isAskSizeCell(int row, int col)
    {
        return false;
    }

    @Override
    public boolean isLabelCell(int row, int col)
    {
        return true;
    }

    @Override
    public boolean isEmptyCell(int row, int col)
    {
        if (getBook().getColumn(row) == null)
            return true;
        else
            return false;
    }

    /**
     * Same lookup as getValueAt and isEmptyCell: one book column per table row, with the column
     * index ignored.
     */
    @Override
    public ContractCell getEntryAt(int rowIndex, int columnIndex)
    {
        return getBook().getColumn(rowIndex);
    }
}
