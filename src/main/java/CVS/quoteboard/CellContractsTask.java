package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Puts the contracts entered in a board's cell editor into the board from the given cell on,
 * with a waiting window while the board takes them.
 */
class CellContractsTask extends RunnableTask {

    final QuoteBoardTextField editor;
    private final int row;
    private final int column;
    private final ObjectList contracts;

    CellContractsTask(QuoteBoardTextField editor, int row, int column, ObjectListView contracts) {
        this.editor = Objects.requireNonNull(editor);
        this.row = row;
        this.column = column;
        // The caller may release its list once the task is queued.
        this.contracts = new ObjectList(contracts.size());
        this.contracts.addAll(contracts);
    }

    @Override
    protected void execute() {
        QuoteBoard board = editor.board;
        if (board.canClose() || contracts.size() == 0) {
            contracts.release();
            return;
        }
        WaitingTask waiting = new WaitingTask(this, board, Messages.getMessage("General", "id_loading_contract_data"));
        waiting.start();
        try {
            board.dropPasteRows(row, column, contracts.getView());
            // The edit ends here: the editor hides and the board takes the focus at the new selection.
            board.scrollToSelected();
            board.refreshEditorPopup();
        } finally {
            waiting.release();
            contracts.release();
        }
    }
}
