/*
 * Observer that ignores the trading mode of an account-list change and asks its AccountMonitor to
 * re-check; all other notifications keep the no-op behaviour.
 */
package CVS.marketmaker.orders;

import CVS.order.TradingMode;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class AccountMonitorListener extends NoOpParkCareListener {
	final AccountMonitor owner;

    AccountMonitorListener(AccountMonitor owner) {
        super();
        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
	public void fireAccountListChanged(TradingMode mode) {
        owner.verify();
    }
}
