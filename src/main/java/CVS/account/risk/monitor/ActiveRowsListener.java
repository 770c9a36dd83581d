/*
 * Routes position subscriptions to one of two DeviationRowListener instances. Accounts whose
 * isRisk() is true go to the one registered with OrderEntryAPI as a state listener, and all others
 * go to the one registered as an event listener. The constructor registers both only when an
 * OrderEntryAPI instance exists. release() unregisters and empties them, so it must be called to
 * detach from the order-entry API. getQuotes reads an account's positions directly from
 * OrderEntryAPI.
 */
package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.account.risk.listeners.PositionListener;
import CVS.account.risk.listeners.PriceListener;
import CVS.collections.ObjectListView;

class ActiveRowsListener extends LifecycleObject implements PriceListener {

    private DeviationRowListener localListener;
    private DeviationRowListener remoteListener;

    public ActiveRowsListener() {
        localListener = new DeviationRowListener(this);
        remoteListener = new DeviationRowListener(this);
        
        OrderEntryAPI oe = OrderEntryAPI.getInstance();
        if (oe != null) {
            oe.addEventListener(localListener);
            oe.addStateListener(remoteListener);
        }
    }

    @Override
    public void release() {
        // Returns early on a repeated call, so the teardown runs only once.
        if (isReleased2()) return;

        OrderEntryAPI oe = OrderEntryAPI.getInstance();
        if (oe != null) {
            oe.removeEventListener(localListener);
            oe.removeStateListener(remoteListener);
        }
        
        localListener.clearListeners();
        remoteListener.clearListeners();
        
        super.release();
    }

    @Override
    public void subscribe(AccountDescription account, PositionListener listener) {
        // A null account or listener is ignored rather than stored.
        if (account == null || listener == null) {
            return;
        }

        // unsubscribe uses the same isRisk() test, so a listener is removed from the same listener
        // object it was added to.
        if (account.isRisk()) {
            remoteListener.addListener(account, listener);
        } else {
            localListener.addListener(account, listener);
        }
    }

    @Override
    public void unsubscribe(AccountDescription account, PositionListener listener) {
        if (account == null || listener == null) {
            return;
        }

        if (account.isRisk()) {
            remoteListener.removeListener(account, listener);
        } else {
            localListener.removeListener(account, listener);
        }
    }

    @Override
    public ObjectListView getQuotes(AccountDescription account) {
        OrderEntryAPI oe = OrderEntryAPI.getInstance();
        // Returns null when there is no order-entry instance or no account, and callers must
        // handle that.
        if (oe == null || account == null) {
            return null;
        }
        return oe.getPositions(account.getDescriptor(), account.getDescriptor().getMode());
    }
}
