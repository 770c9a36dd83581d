/*
 * Receives session errors, order events and status updates, delivered through SessionWrapper's
 * notify methods.
 */
package CVS.r.api;

import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.order.AccountDescriptor;

public interface SessionEventListener {

	void onError(AccountDescriptor error);
	void onEvent(OrderEvent event);
	void onStatus(StatusHolder status);

}
