/*
 * Creates a proxy quote for one multi-leg order when built, then, on the action's result, releases
 * it by that order's price and schedules a table refresh.
 */
package CVS.q.q.depthofmarket;

import CVS.action.ActionResult;
import CVS.action.ResultListener;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

class CompletionHandler implements ResultListener {
	final DomTable host;
	private MultiLegOrder task;

	public CompletionHandler(final DomTable table, final MultiLegOrder task) {
		host = Objects.requireNonNull(table);
		this.task = task;
		table.quoteState.createProxy(task);
	}

	@Override
	public void onResult(final ActionResult result) {
		host.quoteState.releaseProxy(task.getPrice());
		host.model.getRefreshTimer().scheduleRefresh();

	}
}
