package CVS.openpositions;

import CVS.order.TradingMode;

import java.util.Objects;

/**
 * Runs an account list change on the event thread.
 */
class OffsetContingency implements Runnable {
    final OpenPositionsDialog dialog;
    final TradingMode mode;

    OffsetContingency(OpenPositionsDialog dlg, TradingMode mode) {
        Objects.requireNonNull(dlg);
        dialog = dlg;
        this.mode = mode;
    }

    @Override
    public void run() {
        dialog.processAccountsListChange(mode);
    }
}
