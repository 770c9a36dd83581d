package CVS.conditionalorders;

import CVS.order.ConnectionState;
import CVS.order.TradingMode;

import java.util.Objects;

/**
 * Tells the conditional orders panel when the order-entry connection of a trading mode changes.
 */
class ConnectionListener implements OrderPairCallback {
    final ConditionalOrdersPanel2 panel;

    ConnectionListener(ConditionalOrdersPanel2 owner) {
        super();
        panel = Objects.requireNonNull(owner);
    }

    @Override
    public void accept(TradingMode tradingMode, ConnectionState connectionState) {
        panel.onConnectionChanged(tradingMode, connectionState);
    }
}
