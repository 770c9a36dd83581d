/*
 * Queued task that, when run, builds a report event from the account, filled order and report
 * action and hands it to the manager as a new log entry. The order reference is dropped
 * afterwards, so each task is meant to run once.
 */
package CVS.order.log;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.FilledOrder;
import CVS.order.ReportAction;

import java.util.Objects;

class AmendLogTask implements Refreshable
{
	private AccountDescription account;
    private FilledOrder order;
    private boolean paper;
    private ReportAction action;
    final OrderActivityLogManager manager;
    
	public AmendLogTask(final OrderActivityLogManager manager, final AccountDescription account, final FilledOrder order, final ReportAction action, final boolean paper) {
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.account = account;
        this.order = order;
        this.paper = paper;
        this.action = action;
    }
    
	@Override
    public void refresh() {
		final ParamMap params = AuditEventBuilder.buildReportEvent(this.account, this.order, this.action, this.paper);
        this.manager.logItem(new OrderLogEntry(params));
        // Clearing the field lets the order be collected once the entry is logged; a second
        // refresh would pass null to the builder.
        this.order = null;
    }
}
