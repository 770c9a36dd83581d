/*
 * Wraps one column type so it can act as a context-menu target.
 */
package CVS.quotes.ui;

import CVS.contextmenu.MenuTarget;

class ColumnHolder implements MenuTarget {

    private ColumnType column;

    public ColumnHolder(ColumnType column) {
        this.column = column;
    }
}
