/*
 * Queued task that logs an order-placed event for a CVSOrder. It skips orders that are null,
 * already filled, or pending replace while running as console or servlet.
 */
package CVS.order.log;

import CVS.ProductConfig;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderStatus;

import java.util.Objects;

class ExecutionLogTask implements Refreshable
{
	private AccountDescription account;
    private CVSOrder order;
    private boolean paper;
    final OrderActivityLogManager manager;
    
	public ExecutionLogTask(final OrderActivityLogManager manager, final AccountDescription account, final CVSOrder order, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.paper = paper;
    }
    
	@Override
    public void refresh() {
        // The order is null when the listener's session lookup found nothing, and again after one
        // successful run. Either way refresh does nothing.
        if (this.order == null) {
            return;
        }
        if (this.order.getState() == OrderStatus.FILLED) {
            return;
        }
        // A pending replace is skipped only in console or servlet mode; in other modes it is still
        // logged.
        if (this.order.isPendingReplace() && ProductConfig.isConsoleOrServlet()) {
            return;
        }
		final ParamMap params = AuditEventBuilder.orderPlaced(this.account, this.order, this.paper);
        this.manager.logItem(new OrderLogEntry(params));
        this.order = null;
    }
}
