/*
 * Maps table coordinates one-to-one onto book cells, with table columns counted from book rows and
 * table rows counted from book columns. Every position reports ask-price, so the base getValueAt
 * shows each cell's status text.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class QuoteRowTableModel
    extends QuoteTableModel
{

    public QuoteRowTableModel(SpreadMatrixData mimeVoData)
    {
        super(mimeVoData);
    }

    @Override
    public int getColumnCount()
    {
        return getBook().getRowCount();
    }

    @Override
    public int getRowCount()
    {
        return getBook().getColumnCount();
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

    @Override
    public boolean isEmptyCell(int row, int column)
    {
        if (getBook().getCell(row, column, true) == null)
            return true;
        else
            return false;
    }

    @Override
    public boolean isLabelCell(int i, int j)
    {
        return false;
    }

    /**
     * The base getEditValue uses this lookup; it passes false for create where getEntryAt passes
     * true.
     */
    @Override
    public ContractCell getEntryForEdit(int rowIndex, int columnIndex)
    {
        return getBook().getCell(rowIndex, columnIndex, false);
    }

    @Override
    public ContractCell getEntryAt(int rowIndex, int columnIndex)
    {
        // Records the table coordinates on the cell in index and size before returning it.
        ContractCell cell = getBook().getCell(rowIndex, columnIndex, true);
        if(cell != null)
        {
            cell.index = rowIndex;
            cell.size = columnIndex;
        }
        return cell;
    }
}
