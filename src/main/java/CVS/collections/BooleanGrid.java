/*
 * BitGrid backed by a two-dimensional boolean array, with every method synchronized; set ignores,
 * and get reads as false, any position outside the current rows and columns, and resize changes
 * those bounds while reusing the array when it is big enough.
 */
package CVS.collections;

import CVS.LifecycleObject;

class BooleanGrid extends LifecycleObject implements BitGrid {

    private int rows;
    private int cols;
    private boolean[][] cells;

    public BooleanGrid() {
        rows = 0;
        cols = 0;
        cells = null;
    }

    @Override
    public synchronized void release() {

        if (isReleased2()) {
            return;
        }

        rows = 0;
        cols = 0;
        cells = null;

        super.release();
    }

    @Override
    public synchronized void clear() {

        if (cells == null) {
            return;
        }

        // Only cells inside the current bounds are cleared.
        for (int i=0; i < rows; i++) {
            for (int j=0; j < cols; j++) {
                cells[i][j] = false;
            }
        }
    }

    @Override
    public synchronized void resize(int rows, int cols) {
        if ((this.rows != rows) || (this.cols != cols)) {
            this.rows = Math.max(rows, 0);
            this.cols = Math.max(cols, 0);
            // Reallocation, which starts all cells false, happens only when the array has too few
            // rows or too-short rows; otherwise old values stay, so shrinking then regrowing can
            // bring back earlier true cells.
            if ((cells == null) || (cells.length < rows) || ((cells.length > 0) && (cells[0].length < cols))) {
                cells = new boolean[rows][cols];
            }
        }
    }

    @Override
    public synchronized int getRows() {
        return rows;
    }

    @Override
    public synchronized int getCols() {
        return cols;
    }

    @Override
    public synchronized void set(int row, int col) {
        if ((cells == null) || (row < 0) || (row >= rows) || (col < 0) || (col >= cols)) {
            return;
        }
        cells[row][col] = true;
    }

    @Override
    public synchronized boolean get(int row, int col) {
        if ((cells == null) || (row < 0) || (row >= rows) || (col < 0) || (col >= cols)) {
            return false;
        }
        return cells[row][col];
    }
}
