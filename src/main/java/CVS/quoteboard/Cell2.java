/*
 * Immutable record of a grid cell's row, column and contract; the constructor takes the row first,
 * then the column, then the contract.
 */
package CVS.quoteboard;

import CVS.contract.Contract;

class Cell2 {

    private final int column;

    private final int row;

    private final Contract item;

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Contract getItem() {
        return item;
    }

    public Cell2(int i, int j, Contract contract) {
        row = i;
        column = j;
        item = contract;
    }
}
