/*
 * Queued task that logs a busted-fill record for an order entry, unless the account is a group
 * account. For a group account it logs nothing.
 */
package CVS.order.log;

import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.OrderEntry;

import java.util.Objects;

class CancelLogTask implements Refreshable
{
	private AccountDescription account;
    private OrderEntry order;
    private boolean paper;
    final OrderActivityLogManager manager;
    
	public CancelLogTask(final OrderActivityLogManager manager, final AccountDescription account, final OrderEntry order, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.paper = paper;
    }
    
	@Override
    public void refresh() {
        // Group accounts return early without logging, and on this path the order reference is
        // kept.
        if (AccountGroup2.isGroup(this.account)) {
            return;
        }
		final ParamMap params = AuditEventBuilder.getBustedFillLogRecord(this.account, this.order, this.paper);
        this.manager.logItem(new OrderLogEntry(params));
        this.order = null;
    }
}
