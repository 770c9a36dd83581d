/*
 * Mutable row and column pair; -1 in both means no cell has been set yet.
 */
package CVS.quoteboard;

class CellPosition {

    public int row = -1;

    public int column = -1;

    public CellPosition() {}
}
