/*
 * Grid of label cells plus table-wide style settings, which a TableOverlay reads to paint. Cell
 * edits and resizes are passed to the RefreshDispatcher in notifier, whose listeners react to
 * them. Grid lookups are synchronized, and after release the grid is empty, so they return null.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.awt.Color;

import qst.trading.bridge.ILabel;
import qst.trading.params.Value;

public class LabelTable extends LifecycleObject {
    private Contract host;
    private int rowCount;
    private int columnCount;
    private LabelCell[][] cells;
    private int fontSize;
    private Color headerColor;
    private Color backgroundColor;
    private int opacity;
    private Corner anchor;
    /**
     * A single dispatcher for the table; package access lets each LabelCell reach it directly.
     */
    RefreshDispatcher notifier;

    public LabelTable(Contract host) {
        this.host = host;
        this.rowCount = 0;
        this.columnCount = 0;
        this.fontSize = 12;
        this.headerColor = new Color(5268881);
        this.backgroundColor = Color.WHITE;
        // Opacity 0 means no transparency; TableOverlay maps it to a null composite.
        this.opacity = 0;
        this.anchor = Corner.BOTTOM_LEFT;
        this.notifier = new RefreshDispatcher();
    }

    @Override
    public synchronized void release() {
        // Repeated calls return early, so the dispatcher is released only once.
        if (this.isReleased2()) {
            return;
        }
        this.notifier.release();
        this.cells = null;
        this.rowCount = 0;
        this.columnCount = 0;
        super.release();
    }

    public Contract getHost() {
        return this.host;
    }

    // Label in the first column of the given row.
    public synchronized ILabel getCell(int row) {
        if (row >= 0 && row < this.rowCount) {
            return this.columnCount == 0 ? null : this.cells[row][0];
        } else {
            return null;
        }
    }

    /**
     * An out-of-range row or column, including negatives and any index after release, gives null
     * rather than an exception.
     */
    public synchronized ILabel getCell(int row, int column) {
        if (row >= 0 && row < this.rowCount) {
            if (column >= 0 && column < this.columnCount) {
                return this.cells[row][column];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public synchronized int getColumnCount() {
        return this.columnCount;
    }

    public synchronized int getRowCount() {
        return this.rowCount;
    }

    /**
     * Cells already present at a row and column are kept; they are read through getCell from the
     * old grid before the fields are replaced. New first-column cells are HeaderCell2 and the rest
     * are plain LabelCell. E.g. going from 2x3 to 3x2 keeps rows 0-1 in columns 0-1, drops column
     * 2 and adds row 2.
     */
    public synchronized void setSize(int rowCount, int columnCount) {
        LabelCell[][] newCells = new LabelCell[rowCount][columnCount];

        for (int r = 0; r < rowCount; ++r) {
            for (int c = 0; c < columnCount; ++c) {
                LabelCell cell = (LabelCell) getCell(r, c);
                if (cell == null) {
                    if (c == 0) {
                        cell = new HeaderCell2(this);
                    } else {
                        cell = new LabelCell(this);
                    }
                }

                newCells[r][c] = cell;
            }
        }

        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.cells = newCells;
        // Runs after the counts and grid are replaced, so code reading the table from here on sees
        // the new size.
        this.notifier.flushRefresh();
    }

    public Color getHeaderColor() {
        return this.headerColor;
    }

    public Color getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    /**
     * Each cell getter returns null when the position is outside the grid.
     */
    public Color getCellColor(int row, int column) {
        LabelCell cell = (LabelCell) getCell(row, column);
        return cell == null ? null : cell.getColor();
    }

    public FontStyle getCellStyle(int row, int column) {
        LabelCell cell = (LabelCell) getCell(row, column);
        return cell == null ? null : cell.getStyle();
    }

    public Alignment getCellAlign(int row, int column) {
        LabelCell cell = (LabelCell) getCell(row, column);
        return cell == null ? null : cell.getAlign();
    }

    public Value getCellValue(int row, int column) {
        LabelCell cell = (LabelCell) getCell(row, column);
        return cell == null ? null : cell.getValue();
    }

    public Corner getAnchor() {
        return this.anchor;
    }

    public RefreshDispatcher getNotifier() {
        return this.notifier;
    }
}
