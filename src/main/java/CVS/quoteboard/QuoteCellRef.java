/*
 * Fixed row, column and cell for one grid position, passed as the menu target that QuoteActions
 * reads back.
 */
package CVS.quoteboard;

import CVS.contextmenu.MenuTarget;

class QuoteCellRef implements MenuTarget {
    private int row;
    private int column;
    private OptionCell contract;

    public QuoteCellRef(int row, int column, OptionCell contract) {
        this.row = row;
        this.column = column;
        this.contract = contract;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public OptionCell getContract() {
        return contract;
    }
}
