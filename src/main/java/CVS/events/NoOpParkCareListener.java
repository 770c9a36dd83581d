/*
 * Implements DispatcherListener with an empty body for every callback, so an instance can be
 * registered wherever a dispatcher listener is needed while ignoring all order, fill, position,
 * contingency, connection, account-list and action events. It keeps no state and reads no
 * argument, so null arguments do no harm. A subclass can override just the callbacks it needs.
 */
package CVS.events;

import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionWrapper;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;

//--------------------------------------------------------------------------
// A NoOp Implementation of DispatcherListener.
public class NoOpParkCareListener implements DispatcherListener {

	/**
	 * Order updates are dropped, and the aggregated flag makes no difference here or in any other
	 * callback.
	 */
	@Override
	public void fireOrderUpdated(AccountDescription accountInfo,
			CVSOrder order, boolean aggregated) {}

	@Override
	public void fireOrderAttribUpdated(AccountDescription accountInfo,
			CVSOrder order, CareAction event, boolean aggregated) {}

	/**
	 * Fill reports are ignored whatever the ReportAction kind is.
	 */
	@Override
	public void fireFillUpdated(final AccountDescription accountInfo, final FilledOrder order,
			ReportAction event, final boolean aggregated) {}

	@Override
	public void firePositionsAdded(AccountDescription accountInfo,
			OrderEntry order, boolean aggregated) {}

	@Override
	public void firePositionsRemoved(AccountDescription accountInfo,
			OrderEntry order, boolean aggregated) {}

	@Override
	public void fireAccountStatusUpdated(AccountDescription accountInfo,
			boolean aggregated) {}

	/**
	 * Group updates are ignored, whatever the boolean argument is.
	 */
	@Override
	public void fireGroupUpdated(OrderRecord group, boolean b) {}

	@Override
	public void fireMessageReceived(final AccountSettings accountInfo,
			final PositionWrapper message) {}

	/**
	 * Added, updated and removed contingencies are all ignored, so nothing about contingencies is
	 * tracked here.
	 */
	@Override
	public void fireContingencyAdded(OrderContingency contingency, boolean aggregatedEvent) {}

	@Override
	public void fireContingencyUpdated(OrderContingency contingency, boolean aggregatedEvent) {}

	@Override
	public void fireContingencyRemoved(OrderContingency contingency, boolean aggregatedEvent) {}

	@Override
	public void fireConnectionAdded(AccountSettings accountInfo) {}

	/**
	 * Both the old and the new account settings are discarded, and no comparison is made.
	 */
	@Override
	public void fireConnectionUpdated(AccountSettings oldAccountInfo,
			AccountSettings newAccountInfo) {}

	@Override
	public void fireConnectionRemoved(AccountSettings accountInfo) {}

	@Override
	public void fireConnectionStatusUpdated(AccountDescriptor accountInfo) {}

	/**
	 * Placement results, including any errors list, are not inspected.
	 */
	@Override
	public void fireOrdersHaveBeenPlaced(ObjectListView errors,boolean aggregated) {}

	@Override
	public void fireOrderHasBeenCancelled(OrderIdentity orderId,boolean aggregated) {}

	@Override
	public void fireOrderHasBeenReplaced(OrderReplacedInfo info,boolean aggregated) {}

	@Override
	public void fireAccountListChanged(TradingMode type) {}
	

	/**
	 * This is empty like the rest, so broker account list changes for any trading mode are
	 * ignored.
	 */
	@Override
	public void fireControlBrokerAccountListChanged(TradingMode type) {

	}

	//----------------------------------------------------------------------
	// We do not do anything with these events.
	@Override
	public void fireActionStarted(final EventType description, final Object context) {}

	/**
	 * The progress percentage and message are discarded along with the context.
	 */
	@Override
	public void fireActionProgress(final EventType description, final Object context, 
			final double percentageCompleted, final String message) {}

	@Override
	public void fireActionEnded(final EventType description, final Object context) {}

}
