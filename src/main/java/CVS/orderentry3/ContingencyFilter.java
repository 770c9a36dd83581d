/*
 * Decides whether a selected item may receive a new contingency by trying three readings of it in
 * turn: a live order, then an order-entry record, then a contingency. A live order passes when no
 * contingency is found for it or that contingency has an entry type. A record passes only when no
 * order exists for it. A contingency passes when its own type is an entry type. Anything else is
 * rejected.
 */
package CVS.orderentry3;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.TradingMode;
import CVS.util.ObjectFilter;

class ContingencyFilter implements ObjectFilter {
	public ContingencyFilter( TradingMode context ) {
		this.context = context;
	}

	private TradingMode context;

	@Override
	public boolean accept( Object item ) {
		// The item's kind is found by casting and catching the failure, so any throwable inside a
		// branch, not only a failed cast, moves on to the next reading.
		try {
			CVSOrder order = (CVSOrder)item;
			String contingencyId = order.getTag( OrderLinkType.CONTINGENCY );
			OrderContingency contingency;
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			// An explicit contingency tag on the order takes precedence; otherwise the contingency
			// is looked up from the order itself.
			if( contingencyId!=null )
				contingency = api.getOrderById( contingencyId, context );
			else
				contingency = api.getOrderForEntry( order, context );
			OrderType type = contingency!=null
					? contingency.getOrderInfo().getOrderType() : null;

			return contingency == null || OrderType.isEntry( type );
		} catch( Throwable x ) {
			try {
				OrderEntry entry = (OrderEntry)item;

				return OrderEntryAPI.getInstance().getOrderForRecord( entry, context ) == null;
			} catch( Throwable y ) {
				try {
					OrderContingency contingency = (OrderContingency)item;
					OrderType type = contingency.getOrderInfo().getOrderType();
					return OrderType.isEntry( type );
				} catch( Throwable z ) {
					return false;
				}
			}
		}
	}
}
