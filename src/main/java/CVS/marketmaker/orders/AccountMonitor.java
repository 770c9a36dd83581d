/*
 * Watches one account and calls an AccountUnavailableListener when that account is no longer
 * found. watch stores the account and registers a listener with OrderEntryAPI once. That listener
 * calls verify on each account-list change, and verify looks the account up in the regular-orders
 * list for the account's own trading mode. release unregisters the listener and clears the fields,
 * after which verify returns without doing anything.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;

class AccountMonitor extends LifecycleObject {
    private AccountMonitorListener owner;
    private AccountUnavailableListener callback;
    private AccountDescription account;

    public AccountMonitor(AccountUnavailableListener callback) {
        this.callback = callback;
    }

    /**
     * Calling again swaps the watched account but keeps the single listener already registered.
     */
    public void watch(AccountDescription account) {
        this.account = account;

        if (owner == null) {
            owner = new AccountMonitorListener(this);
            OrderEntryAPI.getInstance().addObserver(owner);
        }
    }

    @Override
	public void release() {
        if (isReleased2()) {
        	return;
        }

        try {
            if (owner != null) {
                OrderEntryAPI.getInstance().removeObserver(owner);
                owner = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "MM - accounts - release monitor");
        }

        account = null;
        callback = null;

        super.release();
    }

    @SuppressWarnings("unlikely-arg-type")
	final void verify() {
        // Fields are read into locals so that a release which nulls them mid-call cannot cause a
        // null dereference here.
        AccountUnavailableListener callback = this.callback;
        if (callback == null) {
        	return;
        }

        AccountDescription account = this.account;
        if (account == null) {
        	return;
        }

        try {
            boolean exists = false;

            TradingMode mode = account.getDescriptor().getTradingMode();

            ObjectListView orders = OrderEntryAPI.getInstance().getRegularOrders(mode);
            synchronized (orders.getList()) {
                exists = orders.indexOfEqual(account) >= 0;
            }

            if (!exists) {
            	// This fires on every check that misses, so the callback can be called repeatedly
            	// while the account stays absent.
            	callback.onAccountUnavailable(account);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "MM - account monitor - verify");
        }
    }
}
