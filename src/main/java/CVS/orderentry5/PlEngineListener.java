package CVS.orderentry5;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;

import java.util.Objects;

/**
 * Follows the panel's P/L engine: new market prices redraw the chart, a new set of positions
 * updates the open/close fields of the legs.
 */
class PlEngineListener implements AccountListener {

    final OrderEntryPanel owner;

    PlEngineListener(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onMarketPriceUpdated(ContractProfitEngine engine) {
        owner.chartInteraction.refresh();
    }

    @Override
    public void onPositionsSetUpdated(ContractProfitEngine engine) {
        owner.updateOpenClose();
    }
}
