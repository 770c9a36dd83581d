/*
 * Queued task that logs a fill event built with buildFillEventWithEven. The listener queues it for
 * filled entries that are not under-filled, and the entry reference is dropped after logging.
 */
package CVS.order.log;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;

import java.util.Objects;

class RejectLogTask implements Refreshable
{
	private AccountDescription account;
    private OrderEntry order;
    private boolean paper;
    final OrderActivityLogManager manager;
    
	public RejectLogTask(final OrderActivityLogManager manager, final AccountDescription account, final OrderEntry order, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.paper = paper;
    }
    
	@Override
    public void refresh() {
		final ParamMap params = AuditEventBuilder.buildFillEventWithEven(this.account, this.order, this.paper);
        this.manager.logItem(new OrderLogEntry(params));
        this.order = null;
    }
}
