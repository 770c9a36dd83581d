package CVS.quoteboard;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Focuses the cell editor opened on a filled cell and selects its text, so typing replaces it.
 */
class ShowEditorTask extends RunnableTask {

    final QuoteBoard board;

    ShowEditorTask(QuoteBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void execute() {
        QuoteBoardTextField editor = board.cellEditor;
        if (editor != null) {
            editor.requestFocusInWindow();
            editor.selectAll();
        }
    }
}
