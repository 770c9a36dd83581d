/*
 * Two-column table where each book column takes two table rows: the even row holds bid values and
 * the odd row ask values. Column 0 is the bid size and the ask price, and column 1 is the bid
 * price and the ask size. Edit values are always null.
 */
package app.quote.table;

import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public class SideQuoteTableModel
    extends QuoteTableModel
{

    public SideQuoteTableModel(SpreadMatrixData mimeVoData)
    {
        super(mimeVoData);
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public int getRowCount()
    {
        return getBook().getColumnCount() * 2;
    }

    @Override
    public boolean isBidPriceCell(int row, int column)
    {
        return column == 1 && row % 2 == 0;
    }

    @Override
    public boolean isBidSizeCell(int row, int column)
    {
        return column == 0 && row % 2 == 0;
    }

    @Override
    public boolean isAskPriceCell(int row, int column)
    {
        return column == 0 && row % 2 != 0;
    }

    @Override
    public boolean isAskSizeCell(int row, int column)
    {
        return column == 1 && row % 2 != 0;
    }

    @Override
    public boolean isEmptyCell(int row, int column)
    {
        if (getBook().getColumn(row / 2) == null)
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
     * Row 3, column 0 maps to book column 1 and is an ask-price position, so the base model shows
     * that cell's status text.
     */
    @Override
    public ContractCell getEntryAt(int rowIndex, int columnIndex)
    {
        return getBook().getColumn(rowIndex / 2);
    }
}
