package CVS.account.risk.listeners;

import CVS.dom.connection.OrderEntry;

/**
 * Told when the positions of an account change: one entry added or removed, or the whole set
 * changed.
 */
public interface PositionListener {

    void onChanged();

    void onAdded(OrderEntry entry);

    void onRemoved(OrderEntry entry);
}
