/*
 * Holds a non-null EQVBoard and, when executed, has it redraw its displayed values through
 * refreshValues.
 */
package CVS.equivalents;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {
    final EQVBoard board;

    RefreshTask(final EQVBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void execute() {
        this.board.refreshValues();
    }
}
