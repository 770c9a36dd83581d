/*
 * Reacts to account price and position updates by refreshing the dialog's potential realized value
 * and filling in its saved price and limit.
 */
package CVS.order.entry.widgets;

import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.order.entry3.OrderEntryUtil;

import java.util.Objects;

class PriceUpdateListener implements AccountListener {
    final CancelReplacePreviewDialog dialog;

    PriceUpdateListener(CancelReplacePreviewDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void onMarketPriceUpdated(ContractProfitEngine engine) {
        dialog.potentialRealizedPanel.setValue(dialog.orderObserver.getMarketValue(0));
        double value = dialog.orderObserver.getPrice(dialog.ticket.getDefaultIndex());
        // The ticket's entry price wins whenever it is set; otherwise the saved price is filled
        // only while it is still NaN. Example: with no entry price and a NaN saved price, a
        // default-leg price of 101.5 gives 101.5, and a later 102 leaves it at 101.5.
        if (!Double.isNaN(dialog.ticket.getEntryPrice())) {
            dialog.savedPrice = dialog.ticket.getEntryPrice();
        }
        if (Double.isNaN(dialog.savedPrice)) {
            dialog.savedPrice = value;
        }
        if (!Double.isNaN(dialog.ticket.getStopPrice())) {
            dialog.savedLimit = dialog.ticket.getStopPrice();
        }
        // Without a stop price, the limit defaults through OrderEntryUtil from the contract, side,
        // entry price and current price.
        if (Double.isNaN(dialog.savedLimit)) {
            dialog.savedLimit = OrderEntryUtil.defaultIfNaN(
                    dialog.ticket.getContract(),
                    dialog.ticket.getSide(),
                    dialog.ticket.getEntryPrice(),
                    value);
        }
    }

    @Override
    public void onPositionsSetUpdated(ContractProfitEngine engine) {
        dialog.potentialRealizedPanel.setValue(dialog.orderObserver.getMarketValue(0));
        dialog.updateNetPosition();
    }

}
