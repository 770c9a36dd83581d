/*
 * A MatrixView that shows three cells of random numbers instead of live quotes. start fills the
 * single entries list, and both the row and column accessors index that same list, so row and
 * column counts always match. Until start runs, both counts are 0. Feature lookups and getCell
 * return null, and the lifecycle and refresh hooks do nothing.
 */
package app.quote.book;

import CVS.collections.IntList;
import CVS.contract.Contract;
import mimevo.loader.CellSelection;
import mimevo.loader.ContractCell;
import mimevo.loader.SpreadMatrixData;

import java.util.ArrayList;
import java.util.Random;

public class RandomBook
    implements MatrixView
{
    private SpreadMatrixData book;

    public RandomBook(SpreadMatrixData book)
    {
        this.book = book;
        entries = new ArrayList();
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void refreshFeature(Contract feature)
    {
    }

    @Override
    public void refreshAll()
    {
    }

    @Override
    public void resetAll()
    {
    }

    public SpreadMatrixData getBook()
    {
        return book;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getRowCount() - 1, as
     * ArrayList.get does; getColumn behaves the same way.
     */
    @Override
    public ContractCell getRow(int row)
    {
        return (ContractCell)entries.get(row);
    }

    @Override
    public int getRowCount()
    {
        return entries.size();
    }

    @Override
    public CellSelection getCellsForFeature(Contract feature)
    {
        return null;
    }

    @Override
    public ContractCell getCell(int row, int column, boolean create)
    {
        return null;
    }

    @Override
    public ContractCell getColumn(int column)
    {
        return (ContractCell)entries.get(column);
    }

    @Override
    public int getColumnCount()
    {
        return entries.size();
    }

    @Override
    public void start()
    {
        // Each call appends three more cells. Every text field holds a number from 0 to 9998, and
        // the descriptions run from "Month: 0" to "Month: 2".
        Random random = new Random();
        for (int i = 0; i < 3; i++)
        {
            ContractCell cell = new ContractCell(getBook().getDataSource(), (byte) 0);
            cell.activate();
            cell.setAskText("" + random.nextInt(9999));
            cell.setBidText("" + random.nextInt(9999));
            cell.setStatusText("" + random.nextInt(9999));
            cell.setVolumeText("" + random.nextInt(9999));
            cell.setDescription("Month: " + i);
            entries.add(cell);
        }

    }

    @Override
    public void updateChangedIndices(IntList il)
    {
    }

    private ArrayList entries;
}
