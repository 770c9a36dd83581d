/*
 * Watches one account for trade activity and passes it on to a single AccountMonitorListener. It
 * puts an AccountMonitorAdapter on the OrderEntryAPI event stream, which reports fill and position
 * changes. It also adds an AccountTradeListener to each NetPosition returned for the account,
 * which reports price updates. start() attaches both. stop() detaches them, and release() calls
 * stop() and then clears the listener, so callbacks that arrive later find no listener and do
 * nothing.
 */
package CVS.opm.tradesummary;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;

public class AccountMonitor extends LifecycleObject {
    /**
     * One instance shared by subscribe() and unsubscribe(), so removeListener gets the same object
     * that addListener was given.
     */
    private final AccountTradeListener listener;
    private AccountDescription account;
    private AccountMonitorListener monitorListener;
    private AccountMonitorAdapter adapter;

    public AccountMonitor(AccountMonitorListener monitorListener, AccountDescription accountDescription) {
        this.account = accountDescription;
        this.monitorListener = monitorListener;
        this.listener = new AccountTradeListener(this);
        // A failure to build the adapter is reported instead of thrown, which leaves adapter null.
        try {
            this.adapter = new AccountMonitorAdapter(this, accountDescription);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Trades Summary - create account monitor");
        }
    }

    @Override
    public void release() {
        // Repeated release() calls return here without detaching a second time.
        if (this.isReleased2()) {
            return;
        }
        try {
            this.stop();
            this.adapter.release();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Trades Summary - create account monitor");
        }
        // With the listener cleared, both notify methods turn into no-ops.
        this.monitorListener = null;
        this.account = null;
        super.release();
    }

    public void start() {
        OrderEntryAPI oMSAPI = OrderEntryAPI.getInstance();
        oMSAPI.addEventListener(this.adapter);
        this.subscribe();
    }

    public void stop() {
        OrderEntryAPI oMSAPI = OrderEntryAPI.getInstance();
        oMSAPI.removeEventListener(this.adapter);
        this.unsubscribe();
    }

    public AccountDescription getAccount() {
        return this.account;
    }

    /**
     * Called by the adapter. The field is read into a local first, so a release() between the null
     * check and the call cannot null it. Exceptions from the listener are reported and never reach
     * the event source.
     */
    final void notifyAccountUpdated() {
        try {
            AccountMonitorListener accountMonitorListener = this.monitorListener;
            if (accountMonitorListener != null) {
                accountMonitorListener.onAccountUpdated();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "Trades Summary - notify account monitor adapter");
        }
    }

    final void notifyMarketPriceUpdated() {
        try {
            AccountMonitorListener accountMonitorListener = this.monitorListener;
            if (accountMonitorListener != null) {
                accountMonitorListener.onMarketPriceUpdated();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "AccountMonitor - marketPriceUpdated() - ");
        }
    }

    /**
     * Returns the OrderEntryAPI position list for the account's descriptor and its source.
     * subscribe() treats every element as a NetPosition.
     */
    public ObjectListView getTrades(AccountDescription accountDescription) {
        ObjectListView objectListView = null;
        OrderEntryAPI oMSAPI = OrderEntryAPI.getInstance();
        objectListView = oMSAPI.getPositions(accountDescription.getDescriptor(), accountDescription.getDescriptor().getSource());
        return objectListView;
    }

    private void subscribe() {
        if (this.account == null) {
            return;
        }
        // Only the positions present at this moment get the listener, so positions that appear
        // after start() are not subscribed.
        this.getTrades(this.account).forEach(position -> ((NetPosition) position).addListener(this.listener));
    }

    private void unsubscribe() {
        if (this.account == null) {
            return;
        }
        // Removes the listener from the positions returned now, which may differ from those
        // subscribed in start().
        this.getTrades(this.account).forEach(position -> ((NetPosition) position).removeListener(this.listener));
    }
}
