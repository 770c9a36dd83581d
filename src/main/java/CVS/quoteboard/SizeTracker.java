/*
 * Tells the board about a selection through setCell. The stored row and column stay at -1, so
 * every call except setCell(-1, -1) notifies the board.
 */
package CVS.quoteboard;

import java.util.Objects;

class SizeTracker {

    private final int lastRow;

    private final int lastColumn;

    final QuoteBoard board;

    public void setCell(int i, int j) {
        if (lastColumn == i && lastRow == j) return;
        board.notifySelection();
    }

    public SizeTracker(QuoteBoard quoteboard) {
        super();
        Objects.requireNonNull(quoteboard);
        board = quoteboard;
        lastColumn = -1;
        lastRow = -1;
    }
}
