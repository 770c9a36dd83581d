/*
 * BitGrid storing each row as one long, with column col as bit col; every method is synchronized,
 * and positions outside the current bounds are ignored by set and read as false by get.
 */
package CVS.collections;

import CVS.LifecycleObject;

class LongBitGrid extends LifecycleObject implements BitGrid {

    private int rows;
    private int cols;
    private long[] bits;

    public LongBitGrid() {
        rows = 0;
        cols = 0;
        bits = null;
    }

    @Override
    public synchronized void release() {

        if (isReleased2()) {
            return;
        }

        rows = 0;
        cols = 0;
        bits = null;

        super.release();
    }

    @Override
    public synchronized void clear() {

        if (bits == null) {
            return;
        }

        for (int i=0; i < rows; i++) {
            bits[i] = 0L;
        }
    }

    @Override
    public synchronized void resize(int rows, int cols) {
        // Columns only change the bound checked by set and get; no storage depends on them.
        if (this.cols != cols) {
            this.cols = Math.max(cols, 0);
        }
        if (this.rows != rows) {
            this.rows = Math.max(rows, 0);
            // The long array is replaced only when it has too few rows, so shrinking and regrowing
            // keeps older row bits.
            if ((bits == null) || (bits.length < rows)) {
                bits = new long[rows];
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
        if ((bits == null) || (row < 0) || (row >= rows) || (col < 0) || (col >= cols)) {
            return;
        }
        // For example set(2, 3) ORs 8 into bits[2].
        bits[row] |= 1L << col;
    }

    @Override
    public synchronized boolean get(int row, int col) {
        if ((bits == null) || (row < 0) || (row >= rows) || (col < 0) || (col >= cols)) {
            return false;
        }
        long mask = 1L << col;
        return mask == (mask & bits[row]);
    }
}
