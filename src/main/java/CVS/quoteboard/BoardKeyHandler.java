package CVS.quoteboard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Keys typed on a board: Enter edits the selected cell, Delete clears it, and a printable
 * character opens the cell editor with that character.
 */
class BoardKeyHandler extends KeyAdapter {

    final QuoteBoard board;

    BoardKeyHandler(QuoteBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int row = board.selectedRow;
        int column = board.selectedColumn;
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            OptionCell cell = board.cellAt(column, row);
            if (cell != null) {
                board.editCell(row, column, cell);
                e.consume();
            }
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            if (board.cellAt(column, row) != null) {
                board.removeCell(row, column);
                e.consume();
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Shortcuts with Ctrl, Alt or Meta belong to the key actions.
        if (e.isControlDown() || e.isAltDown() || e.isMetaDown() || Character.isISOControl(c)
                || c == KeyEvent.CHAR_UNDEFINED) {
            return;
        }
        board.showEditor(String.valueOf(c));
        e.consume();
    }
}
