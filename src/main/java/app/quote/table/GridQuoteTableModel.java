/*
 * Expands each book cell into a 2x2 block of table cells. Book rows become pairs of table columns
 * and book columns become pairs of table rows, so a book with 3 rows and 2 columns gives a table
 * of 4 rows and 6 columns. Even table rows hold the bid side and odd rows the ask side, and column
 * parity picks price or size within each side.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class GridQuoteTableModel
    extends QuoteTableModel
{
    public GridQuoteTableModel(SpreadMatrixData mimeVoData)
    {
        super(mimeVoData);
    }

    @Override
    public int getColumnCount()
    {
        return getBook().getRowCount() * 2;
    }

    @Override
    public int getRowCount()
    {
        return getBook().getColumnCount() * 2;
    }

    @Override
    public boolean isBidPriceCell(int row, int column)
    {
        return row % 2 == 0 && column % 2 != 0;
    }

    @Override
    public boolean isBidSizeCell(int row, int column)
    {
        return row % 2 == 0 && column % 2 == 0;
    }

    @Override
    public boolean isAskPriceCell(int row, int column)
    {
        return row % 2 == 1 && column % 2 == 0;
    }

    @Override
    public boolean isAskSizeCell(int row, int column)
    {
        return row % 2 == 1 && column % 2 != 0;
    }

    @Override
    public boolean isEmptyCell(int row, int column)
    {
        if (getBook().getCell(row / 2, column / 2, true) == null)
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
    public ContractCell getEntryForEdit(int rowIndex, int columnIndex)
    {
        return getBook().getCell(rowIndex / 2, columnIndex / 2, false);
    }

    /**
     * Table position (3, 4) maps to book cell (1, 2); row 3 is odd and column 4 is even, so it is
     * an ask-price position. The table coordinates are written into index and size on the returned
     * cell.
     */
    @Override
    public ContractCell getEntryAt(int rowIndex, int columnIndex)
    {
        ContractCell cell = getBook().getCell(rowIndex / 2, columnIndex / 2, true);
        if(cell != null)
        {
            cell.index = rowIndex;
            cell.size = columnIndex;
        }

        return cell;
    }
}
