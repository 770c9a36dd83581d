/*
 * Resizable grid of on/off cells, set and read by row and column.
 */
package CVS.collections;

interface BitGrid {
    void release();
    void clear();
    void resize(int rows, int cols);
    int getRows();
    int getCols();
    void set(int row, int col);
    boolean get(int row, int col);
}
