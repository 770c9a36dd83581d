/*
 * Queued task that builds a cancel event for a CVSOrder and logs it. It first applies the same
 * null, filled and pending-replace checks as the placement task.
 */
package CVS.order.log;

import CVS.ProductConfig;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderStatus;
import CVS.order.TradingMode;

import java.util.Objects;

class FillLogTask implements Refreshable
{
	private AccountDescription account;
    private CVSOrder order;
    private boolean paper;
    final OrderActivityLogManager manager;
    
	public FillLogTask(final OrderActivityLogManager manager, final AccountDescription account, final CVSOrder order, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.paper = paper;
    }
    
	@Override
    public void refresh() {
        if (this.order == null) {
            return;
        }
        if (this.order.getState() == OrderStatus.FILLED) {
            return;
        }
        if (this.order.isPendingReplace() && ProductConfig.isConsoleOrServlet()) {
            return;
        }
        // The paper flag maps true to TradingMode.PAPER and false to TradingMode.LIVE. The final
        // false is passed to the builder unchanged.
        final ParamMap params = AuditEventBuilder.buildCancelEvent(this.account, this.order, this.paper ? TradingMode.PAPER : TradingMode.LIVE, false);
        this.manager.logItem(new OrderLogEntry(params));
        this.order = null;
    }
}
