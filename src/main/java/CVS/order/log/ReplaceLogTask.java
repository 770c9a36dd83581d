/*
 * Queued task that logs a status event for every order update. It skips filled orders, and pending
 * replaces in console or servlet mode. It also skips rejected orders that the duplicate filter
 * does not report as a first occurrence.
 */
package CVS.order.log;

import CVS.ProductConfig;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.order.OrderStatus;

import java.util.Objects;

class ReplaceLogTask implements Refreshable
{
	private AccountDescription account;
    private CVSOrder order;
    private boolean paper;
    final OrderActivityLogManager manager;
    
	public ReplaceLogTask(final OrderActivityLogManager manager, final AccountDescription account, final CVSOrder order, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.paper = paper;
    }
    
	@Override
    public void refresh() {
        if (this.order.getState() == OrderStatus.FILLED) {
            return;
        }
        if (this.order.isPendingReplace() && ProductConfig.isConsoleOrServlet()) {
            return;
        }
        // The event is built before the duplicate check, so it is also built for rejected repeats
        // that are then discarded.
        final ParamMap params = AuditEventBuilder.buildStatusEvent(this.account, this.order, this.paper);
		// A rejected order is logged only on its first occurrence; repeats clear the order
		// reference and return without an entry.
		if (OrderStatusHelper.isRejected(this.order) && !this.manager.printer.isFirstOccurrence(this.order)) {
            this.order = null;
            return;
        }
        this.manager.logItem(new OrderLogEntry(params));
        this.order = null;
    }
}
