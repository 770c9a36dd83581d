package CVS.quoteboard;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Runs the board's registered key actions by name.
 */
class KeyActionHandler implements StringActionListener {

    final QuoteBoard board;

    KeyActionHandler(QuoteBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void actionPerformed(String command) {
        board.handleAction(command);
    }
}
