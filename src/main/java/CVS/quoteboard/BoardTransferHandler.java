/*
 * Lets a board act as a drag source for its selected contract: the transferable wraps the board
 * and the contract's string form, and only copying is offered.
 */
package CVS.quoteboard;

import CVS.ComponentsV2.dnd.ComponentStream;
import CVS.ComponentsV2.dnd.ContractTransferable;
import CVS.contract.Contract;

import java.awt.datatransfer.Transferable;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class BoardTransferHandler extends TransferHandler {

    final QuoteBoard board;

    BoardTransferHandler(QuoteBoard quoteboard) {
        Objects.requireNonNull(quoteboard);
        board = quoteboard;
    }

    @Override
    protected Transferable createTransferable(JComponent jcomponent) {
        // With no selected contract it returns null, which gives Swing nothing to transfer, so no
        // drag or copy starts.
        Contract contract = board.getSelectedContract();
        if (contract == null) return null;
        else return new ContractTransferable(new ComponentStream(board, contract.toString(), contract.toString()));
    }

    @Override
    public int getSourceActions(JComponent jcomponent) {
        // Only COPY is advertised, so a drop target cannot ask this board for a MOVE.
        return TransferHandler.COPY;
    }
}
