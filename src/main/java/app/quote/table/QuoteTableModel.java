/*
 * Base table model that reads quote text from the cells of a spread matrix book. Subclasses decide
 * which book cell backs a table position and which of the four quote fields, or the label, it
 * shows. getValueAt and getEditValue both resolve a cell first and then test the type predicates
 * in a fixed order.
 */
package app.quote.table;

import CVS.ComponentsV2.model.TableModelBase;
import app.quote.book.MatrixView;
import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

public abstract class QuoteTableModel extends TableModelBase
{
    private SpreadMatrixData book;
    public QuoteTableModel(SpreadMatrixData book)
    {
        this.book = book;
    }

    /**
     * Asks the data object for its view on every call, so the model follows whichever view it
     * currently holds.
     */
    public MatrixView getBook()
    {
        return book.getView();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ContractCell cell = getEntryAt(rowIndex, columnIndex);
        if(cell != null)
        {
            // The first matching predicate wins, so a label appears only when all four quote
            // predicates are false; a null cell or no match gives null. Bid price reads the ask
            // text, bid size the bid text, ask price the status text and ask size the volume text.
            if(isBidPriceCell(rowIndex, columnIndex))
                return cell.getAskText();
            if(isBidSizeCell(rowIndex, columnIndex))
                return cell.getBidText();
            if(isAskPriceCell(rowIndex, columnIndex))
                return cell.getStatusText();
            if(isAskSizeCell(rowIndex, columnIndex))
                return cell.getVolumeText();
            if(isLabelCell(rowIndex, columnIndex))
                return cell.getDescription();
        }
        return null;

    }

    public Object getEditValue(int rowIndex, int columnIndex)
    {
        // Null when there is no edit entry or the cell lacks a contract or a quote; an editable
        // cell that matches no quote predicate gives an empty string.
        ContractCell cell = getEntryForEdit(rowIndex, columnIndex);
        if(cell == null)
            return null;
        if(cell.getContract() == null || cell.getQuote() == null)
            return null;
        if(cell != null)
            {
                if(isBidPriceCell(rowIndex, columnIndex))
                    return cell.getAskText();
                if(isBidSizeCell(rowIndex, columnIndex))
                    return cell.getBidText();
                if(isAskPriceCell(rowIndex, columnIndex))
                    return cell.getStatusText();
                if(isAskSizeCell(rowIndex, columnIndex))
                    return cell.getVolumeText();
            }
        return "";

    }

    public abstract ContractCell getEntryAt(int row, int col);

    /**
     * Returning null here makes the base getEditValue return null unless a subclass overrides this
     * method.
     */
    public ContractCell getEntryForEdit(int row, int col)
    {
        return null;
    }

    public abstract boolean isBidPriceCell(int row, int col);
    public abstract boolean isBidSizeCell(int row, int col);
    public abstract boolean isAskPriceCell(int row, int col);
    public abstract boolean isAskSizeCell(int row, int col);

    public abstract boolean isLabelCell(int row, int col);
    public abstract boolean isEmptyCell(int row, int col);
}
