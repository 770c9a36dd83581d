package CVS.equivalents;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * Selection of the board's contract selector: the board's rate source is bound to the picked
 * contract and the board shows it in the entry's conversion mode.
 */
class ContractListener implements PriceListener {
    final EQVBoard board;

    ContractListener(EQVBoard board) {
        this.board = Objects.requireNonNull(board);
    }

    @Override
    public void onUpdate(ContractEntry entry, Contract contract) {
        board.currentQuote = contract;
        board.rateSource.bindQuote(entry, contract);
        if (entry != null && entry.getUnitType() != null) {
            board.applyViewMode(entry.getUnitType());
        }
    }
}
