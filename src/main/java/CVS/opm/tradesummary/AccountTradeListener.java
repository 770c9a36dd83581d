/*
 * ConnectionDataListener that AccountMonitor adds to each of the account's NetPositions. Each
 * added message is reported to the monitor as a market price update.
 */
package CVS.opm.tradesummary;

import CVS.r.order.MessageView;
import CVS.orderentry2.ConnectionDataListener;
import CVS.orderentry2.NetPosition;

import java.util.Objects;

class AccountTradeListener
implements ConnectionDataListener {
    final AccountMonitor monitor;

    AccountTradeListener(AccountMonitor accountMonitor) {
        // The monitor is required, because every added message is forwarded to it.
        Objects.requireNonNull(accountMonitor);
        this.monitor = accountMonitor;
    }

    @Override
    public void onAdded(MessageView messageView, NetPosition netPosition) {
        this.monitor.notifyMarketPriceUpdated();
    }

    /**
     * Removals trigger no notification.
     */
    @Override
    public void onRemoved(MessageView messageView, NetPosition netPosition) {
    }
}
