package CVS.quoteboard;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractDropHandler;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.awt.Point;
import java.util.Objects;

/**
 * Puts a contract dropped on a board into the cell under the drop point.
 */
class ContractDropTarget extends ContractDropHandler {

    final QuoteBoard board;

    ContractDropTarget(QuoteBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void dropContract(ComponentStream data, Point loc) {
        putAt(data.lookupEntry(), loc);
    }

    @Override
    public void dropText(String text, Point loc) {
        putAt(ContractFactory.getInstance().findContract(text.trim()), loc);
    }

    private void putAt(Contract contract, Point loc) {
        if (contract == null) {
            return;
        }
        // cellAtPoint names the column "row" and the row "column", as cellAt reads them.
        CellPosition cell = board.cellAtPoint(loc);
        if (board.cellAt(cell.row, cell.column) != null) {
            board.setContractAt(cell.row, cell.column, contract);
        }
    }
}
