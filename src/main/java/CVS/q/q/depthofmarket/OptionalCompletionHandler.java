/*
 * Creates a proxy quote from a list of replacement entries when built. On the action's result, it
 * releases the proxy by the first entry's order price, clears the model's pending state and
 * schedules a refresh.
 */
package CVS.q.q.depthofmarket;

import CVS.action.ActionResult;
import CVS.action.ResultListener;
import CVS.collections.Pair2;
import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

class OptionalCompletionHandler implements ResultListener {
	final DomTable host;
	private ObjectListView source;

	public OptionalCompletionHandler(final DomTable table, final ObjectListView source) {
		host = Objects.requireNonNull(table);
		this.source = source;
		table.quoteState.createProxyFromReplacement(source);
	}

	@Override
	public void onResult(final ActionResult result) {
		// Take the price from the first order, if there is one
		if (source != null && source.size() != 0) {
			// Each entry is a pair whose value is the order.
			final MultiLegOrder order = (MultiLegOrder) ((Pair2) source.first()).getValue();
			host.quoteState.releaseProxy(order.getPrice());
		}
		// These steps run even when a null or empty list skipped the release.
		host.model.clearPendingState();
		host.model.getRefreshTimer().scheduleRefresh();
	}
}
