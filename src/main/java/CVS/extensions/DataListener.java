package CVS.extensions;

import CVS.r.order.AccountDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.trading.server.accounts.orders.OrderEntry;

/**
 * Receives what ListenerAdapter forwards: onQuote gets order updates, onBar gets added positions,
 * and onBarUpdate gets removed positions.
 */
public interface DataListener {
	void onChange();
	void onData(AccountDescription account);
	void onQuote(AccountDescription account, CVSOrder order);
	void onBar(AccountDescription account, OrderEntry entry);
	void onBarUpdate(AccountDescription account, OrderEntry entry);
	void onEvent(AccountDescriptor accountDescriptor);
}
