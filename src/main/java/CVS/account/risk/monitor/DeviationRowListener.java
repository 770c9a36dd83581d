/*
 * An order-entry listener that maps each account to one PositionListener and forwards that
 * account's events to it. A finished LOADING_DATA action becomes onChanged, and added or removed
 * positions become onAdded or onRemoved. Events for accounts with no registered listener are
 * dropped. All other callbacks keep the no-op behaviour inherited from NoOpParkCareListener.
 */
package CVS.account.risk.monitor;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.account.risk.listeners.PositionListener;

import java.util.Hashtable;
import java.util.Objects;

class DeviationRowListener extends NoOpParkCareListener {

    /**
     * Keyed by AccountDescription and holding at most one listener per account, so adding a second
     * listener for the same account replaces the first.
     */
    private Hashtable listenersByRow;

    public DeviationRowListener(ActiveRowsListener source) {
        Objects.requireNonNull(source);
        
        listenersByRow = new Hashtable();
    }

    public void clearListeners() {
        listenersByRow.clear();
    }

    public void addListener(AccountDescription source, PositionListener listener) {
        if (source == null || listener == null) return;

        listenersByRow.put(source, listener);
    }

    public void removeListener(AccountDescription source, PositionListener listener) {
        if (source == null || listener == null) {
            return;
        }

        // Removes whatever listener is registered for the account; the listener argument only has
        // to be non-null.
        listenersByRow.remove(source);
    }

    @Override
    public void fireActionEnded(EventType type, Object source) {
        // Only the end of a data load for an account is forwarded; every other action type is
        // ignored.
        if (type != EventType.LOADING_DATA || source == null) return;

        if (source instanceof AccountDescription == false) return;

        AccountDescription account = (AccountDescription) source;
        PositionListener listener = (PositionListener) listenersByRow.get(account);
        if (source != null && listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public void firePositionsAdded(AccountDescription account, OrderEntry entry, boolean isMassImport) {
        PositionListener listener = account == null ? null : (PositionListener) listenersByRow.get(account);
        if (listener != null) {
            listener.onAdded(entry);
        }
    }

    @Override
    public void firePositionsRemoved(AccountDescription account, OrderEntry entry, boolean isMassImport) {
        PositionListener listener = account == null ? null : (PositionListener) listenersByRow.get(account);
        if (listener != null) {
            listener.onRemoved(entry);
        }
    }


}
