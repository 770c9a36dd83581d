package CVS.quoteboard;

import CVS.collections.ObjectList;
import CVS.contract.lookup.ContractList;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Puts the contracts picked in the lookup dialog into the board from the given cell on, shifting
 * the cells after it when too few are empty.
 */
class LookupApplyTask extends Thread {

    final QuoteBoard board;
    private final int row;
    private final int column;
    private final ContractList picked;

    LookupApplyTask(QuoteBoard board, int row, int column, ContractList picked) {
        super("QB - apply looked up contracts");
        this.board = Objects.requireNonNull(board);
        this.row = row;
        this.column = column;
        this.picked = picked;
    }

    @Override
    public void run() {
        ObjectList contracts = new ObjectList(picked.size());
        for (int i = 0; i < picked.size(); i++) {
            if (picked.getItem(i) != null) {
                contracts.add(picked.getItem(i));
            }
        }
        if (contracts.size() > 0) {
            SwingUtils.invokeLater(() -> {
                if (!board.canClose()) {
                    board.dropPasteRows(row, column, contracts.getView());
                }
            });
        }
    }
}
