/*
 * Queued task that logs an order-replaced event from the old order and its replacement. It skips
 * the event if either order is missing, if the replacement is filled, or if the replacement is
 * pending replace in console or servlet mode.
 */
package CVS.order.log;

import CVS.ProductConfig;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderStatus;
import CVS.order.TradingMode;

import java.util.Objects;

class PairLogTask implements Refreshable
{
	private AccountDescription account;
    private CVSOrder order;
    private CVSOrder pairOrder;
    private boolean paper;
    final OrderActivityLogManager manager;
    
	public PairLogTask(final OrderActivityLogManager manager, final AccountDescription account, final CVSOrder order, final CVSOrder pairOrder, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.pairOrder = pairOrder;
        this.paper = paper;
    }
    
	@Override
    public void refresh() {
        // Both orders come from session lookups, and both are null after a successful run, so a
        // repeat call logs nothing.
        if (this.order == null || this.pairOrder == null) {
            return;
        }
        // The state checks look only at the replacement order; the old order's state is not
        // examined.
        if (this.pairOrder.getState() == OrderStatus.FILLED) {
            return;
        }
        if (this.pairOrder.isPendingReplace() && ProductConfig.isConsoleOrServlet()) {
            return;
        }
		// The paper flag maps true to PAPER and false to LIVE.
		final ParamMap params = AuditEventBuilder.orderReplaced(this.account, this.order, this.pairOrder, this.paper ? TradingMode.PAPER : TradingMode.LIVE);
        this.manager.logItem(new OrderLogEntry(params));
        this.order = null;
        this.pairOrder = null;
    }
}
