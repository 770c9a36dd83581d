/*
 * Queued task that logs an order-rejected event from the account, order and paper flag, without
 * checking the order's state, and then drops its order reference.
 */
package CVS.order.log;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;

import java.util.Objects;

class ExpiryLogTask implements Refreshable
{
	private AccountDescription account;
    private CVSOrder order;
    private boolean paper;
    final OrderActivityLogManager manager;
    
	public ExpiryLogTask(final OrderActivityLogManager manager, final AccountDescription account, final CVSOrder order, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.paper = paper;
    }
    
	@Override
    public void refresh() {
		final ParamMap params = AuditEventBuilder.orderRejected(this.account, this.order, this.paper);
        this.manager.logItem(new OrderLogEntry(params));
        this.order = null;
    }
}
