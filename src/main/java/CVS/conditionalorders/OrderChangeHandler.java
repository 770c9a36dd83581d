package CVS.conditionalorders;

import CVS.order.ConnectionState;
import CVS.order.TradingMode;

import java.util.Objects;

/**
 * Tells the conditional orders dialog when the order-entry connection of a trading mode changes.
 */
class OrderChangeHandler implements OrderPairCallback {
    final ConditionalOrdersDialog dialog;

    OrderChangeHandler(ConditionalOrdersDialog owner) {
        super();
        dialog = Objects.requireNonNull(owner);
    }

    @Override
    public void accept(TradingMode tradingMode, ConnectionState connectionState) {
        dialog.handleStateChange(tradingMode, connectionState);
    }
}
