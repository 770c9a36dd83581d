/*
 * Owns a rows-by-columns array of cells, the RefreshScheduler that the cells notify, and the
 * TradeStatsPanel that fills the cells. Field initializers run before the constructor body, so the
 * scheduler already exists when the panel's constructor resizes the grid and writes row titles.
 * Each row's column 0 is a HeaderCell used as the row label. Lookups go through the synchronized
 * getLabel, which returns null outside the grid, so the typed cell getters return null instead of
 * throwing.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.algo.AlgoRuntime;

import java.awt.Color;

import qst.trading.bridge.ILabel;
import qst.trading.params.Value;

public class SummaryGrid extends LifecycleObject {
    /**
     * Number of rows
     */
    private int rowCount = 0;
    /**
     * Number of columns
     */
    private int columnCount = 0;
    /**
     * Array containing all labels
     */
    private GridCell[][] cells;
    /**
     * Height of one row, px.
     */
    private int rowHeight = 12;
    /**
     * Color of the grid lines
     */
    private Color gridColor = new Color(0x506591);
    /**
     * Color of the background
     */
    private Color backgroundColor = Color.WHITE;
    /**
     * Cell padding, px
     */
    private int padding = 0;

    // A scheduler for refreshing of the display
    RefreshScheduler refresher = new RefreshScheduler();

    // Fills the grid with the stats of the selected bar
    private TradeStatsPanel summary;

    /**
     * Creates a new instance.
     */
    public SummaryGrid(AlgoRuntime runtime) {
        // The panel receives this grid while it is still being built and immediately calls resize
        // and getLabel on it.
        summary = new TradeStatsPanel( runtime, this);
    }

    /**
     * Close this object and release all resources allocated to it.
     */
    @Override
    public synchronized void release() {
        if (isReleased2())
            return;

        // The panel is released before the scheduler. Cells are then dropped and both counts set
        // to zero, so later lookups return null.
        summary.release();
        refresher.release();
        cells = null;
        rowCount = 0;
        columnCount = 0;

        super.release();
    }

    /**
     * Returns the row's column 0, the HeaderCell that holds the row title.
     */
    public synchronized ILabel getRowLabel(int row) {
        if ((row < 0) || (row >= rowCount)) {
            return null;
        }
        return (rowCount == 0) ? null : cells[row][0];
    }

    /**
     * Synchronized like resize and release, so a lookup never pairs the cell array of one size
     * with the counts of another.
     */
    public synchronized ILabel getLabel(int row, int col) {
        if ((row < 0) || (row >= rowCount)) {
            return null;
        }
        if ((col < 0) || (col >= columnCount)) {
            return null;
        }
        return cells[row][col];
    }

    public synchronized int getColumnCount() {
        return columnCount;
    }

    public synchronized int getRowCount() {
        return rowCount;
    }

    public synchronized void resize(int nrOfRows, int nrOfColumns) {
        // Existing cells are kept by position, so labels and their values survive a resize. Cells
        // outside the new size are dropped, and new positions get fresh cells. Example: 9x3 to
        // 10x3 keeps 27 cells and adds a HeaderCell and two GridCells in row 9.
        GridCell[][] newCells = new GridCell[nrOfRows][nrOfColumns];
        for (int i = 0; i < nrOfRows; i++) {
            for (int j = 0; j < nrOfColumns; j++) {
                // getLabel still sees the old counts here, so it returns null for positions that
                // did not exist before.
                GridCell cell = (GridCell) getLabel(i, j);
                if (cell == null) {
                    if (j == 0)
                        cell = new HeaderCell(this);
                    else
                        cell = new GridCell(this);
                }
                newCells[i][j] = cell;
            }
        }
        rowCount = nrOfRows;
        columnCount = nrOfColumns;
        cells = newCells;

        // A refresh, which covers size as well as content, is queued for the new layout.
        refresher.requestRefresh();
    }

    public Color getGridColor() {
        return gridColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public int getPadding() {
        return padding;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * These getters return null for any position outside the grid, and for every position after
     * release.
     */
    public Color getCellColor(int rowIndx, int colIndx) {
        GridCell cell;

        cell = (GridCell) getLabel(rowIndx, colIndx);
        return (cell == null) ? null : cell.getColor();
    }

    public FontStyle getCellFontStyle(int rowIndx, int colIndx) {
        GridCell cell;

        cell = (GridCell) getLabel(rowIndx, colIndx);
        return (cell == null) ? null : cell.getFontStyle();
    }

    public Alignment getCellAlignment(int rowIndx, int colIndx) {
        GridCell cell;

        cell = (GridCell) getLabel(rowIndx, colIndx);
        return (cell == null) ? null : cell.getAlignment();
    }

    public Value getCellValue(int rowIndx, int colIndx) {
        GridCell cell;

        cell = (GridCell) getLabel(rowIndx, colIndx);
        return (cell == null) ? null : cell.getValue();
    }

    public RefreshScheduler getRefresher() {
        return refresher;
    }

    public TradeStatsPanel getSummary() {
        return summary;
    }
}
