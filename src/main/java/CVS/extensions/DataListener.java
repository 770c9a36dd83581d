package CVS.extensions;

import CVS.r.order.AccountDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

/**
 * Receives what ListenerAdapter forwards: order updates, added positions and fills, removed
 * positions, loaded accounts and OE connection status changes.
 */
public interface DataListener {
	void onChange();
	void onAccountLoaded(AccountDescription account);
	void onOrderUpdated(AccountDescription account, CVSOrder order);
	void onPositionOrFill(AccountDescription account, OrderEntry entry);
	void onPositionRemoved(AccountDescription account, OrderEntry entry);
	void onOeConnectionStatus(AccountDescriptor accountDescriptor);
}
