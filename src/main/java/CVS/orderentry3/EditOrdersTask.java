package CVS.orderentry3;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState;
import CVS.order.TradingMode;
import CVS.order.algo.AbstractOrder;
import CVS.order.entry4.ContingencyEditorWindow;
import CVS.order.entry4.ContingencyEntryPanel;
import CVS.order.entry4.OrderHandlerFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountGroup2;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

/**
 * Opens the contingency editor on the orders built for a custom order. A confirmed edit is
 * applied to every order (for a group, one scaled copy per trading member) and the orders are
 * submitted, labelled with their source. Runs on the event thread.
 */
class EditOrdersTask implements Runnable {
	EditOrdersTask( NewOrderAction owner, ObjectListView items, AccountGroup2 group, OrderState os,
			boolean isAttached, TradingMode context, String source ) {
		this.owner = owner;
		this.items = items;
		this.group = group;
		this.os = os;
		this.isAttached = isAttached;
		this.context = context;
		this.source = source;
	}

	final NewOrderAction owner;
	final ObjectListView items;
	final AccountGroup2 group;
	final OrderState os;
	final boolean isAttached;
	final TradingMode context;
	final String source;

	@Override
	public void run() {
		try {
			OrderContingency first = (OrderContingency)items.first();
			AbstractOrder editOrder = first.getOrderInfo();
			ContingencyEntryPanel model = OrderHandlerFactory.createOrderHandler( editOrder, false, os );
			MessageView account = group != null ? group.getDescriptor() : first.getAccount();
			ContingencyEditorWindow panel = new ContingencyEditorWindow( account, model, false );
			panel.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(),
					editOrder.getOrderType().getDescription(), true );
			// Nothing is sent unless the user confirmed the editor.
			if( !panel.isConfirmed() )
				return;
			ObjectListView orders = owner.applyAttachments( group, panel.getOrder(), items );
			OrderEntryAPI.getInstance().updateContingencies( orders, context, isAttached, source );
		} catch( Throwable t ) {
			ErrorReporter.report( t, getClass(), "New order - edit and send " + source );
		}
	}
}
