package CVS.ui.options;

import java.util.Objects;

import CVS.LifecycleObject;

/**
 * A fixed-size cell matrix. A change in size means building a new grid; this grid is never
 * resized.
 */
class HighlightGrid extends LifecycleObject
{
    /** The grid of data. */
    private HighlightCell[][] cells;

    /** The current number of available rows. */
    private int rowCount;

    /** The current number of available columns. */
    private int columnCount;

    public HighlightGrid(HighlightController owner, int rowCount, int columnCount)
    {
        super();
        Objects.requireNonNull(owner);

        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.cells = new HighlightCell[rowCount][];
        for(int i = 0; i < rowCount; i++)
            this.cells[i] = new HighlightCell[columnCount];
    }

    @Override
    public synchronized void release()
    {
        if(isReleased2())return;
        // Must run before rowCount is zeroed and the rows are dropped, because it walks the rows
        // by rowCount.
        clearCells();

        columnCount = 0;

        for(int i = 0; i < rowCount; i++)
            cells[i] = null;

        rowCount = 0;
        cells = null;

        super.release();
    }

    /** The number of rows in this grid. */
    public int getRowCount()
    {
        return this.rowCount;
    }

    /** The number of columns in this grid. */
    public int getColumnCount()
    {
        return this.columnCount;
    }

    /**
     * Get the highlight cell for a respective row and column index.
     *
     * @param rowIndex The model row index
     * @param columnIndex The table column index.
     * @return The found cell, or null.
     */
    public synchronized HighlightCell getCell(int rowIndex, int columnIndex)
    {
        // might not find in range?
        if ((rowIndex < 0) || (rowIndex >= rowCount)) {
            // Out-of-range reads return null. This also covers every read after release, since
            // both counts are then 0.
            return null;
        }
        if ((columnIndex < 0) || (columnIndex >= columnCount)) {
            return null;
        }

        // get row array, then the record in that column.
        return cells[rowIndex][columnIndex];
    }

    public synchronized void setCell(int rowIndex, int columnIndex, HighlightCell theCell)
    {
        // might not find in range?
        if ((rowIndex < 0) || (rowIndex >= rowCount)) {
            // Out-of-range writes are dropped without notice.
            return;
        }
        if ((columnIndex < 0) || (columnIndex >= columnCount)) {
            return;
        }

        // get row array, then the record in that column.
        cells[rowIndex][columnIndex] = theCell;
    }


    /**
     * Clears all cells of the grid.
     */
    public synchronized void clearCells()
    {
        for(int i = 0; i < rowCount; i++)
            for(int j = 0; j < columnCount; j++)
                cells[i][j] = null;
    }


}
