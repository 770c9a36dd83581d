/*
 * Deferred task that hands a prepared list of contingency orders to the shared order-entry API,
 * labelling the update with the source result's name.
 */
package CVS.orderentry3;

import CVS.orderentry.OrderEntryAPI;
import CVS.q.u.H.listener.Result;
import CVS.collections.ObjectList;
import CVS.order.TradingMode;
import CVS.util.RunnableTask;

class ApplyOrdersTask extends RunnableTask {
	ApplyOrdersTask( NewOrderAction action, ObjectList orders,
			TradingMode context, Result source ) {
		this.orders = orders;
		this.context = context;
		this.source = source;
	}

	final ObjectList orders;
	final TradingMode context;
	final Result source;

	@Override
	public void execute() {
		// The list's view is passed with false as the third argument, the same call handleNewOrder
		// makes for template commands.
		OrderEntryAPI.getInstance().updateContingencies( orders.getView(), context, false,
				"created from " + source.getName() );
	}
}
