/*
 * Validates a multi-leg order ticket for one account and submits it in the way an
 * OrderSubmitAction value selects: at once, through a preview, or with order-entry properties.
 * Work is moved off the event thread through PlaceOrderWorker, while error messages go back to it
 * through ShowErrorTask. clear drops the references at the end of an attempt, after which the
 * account check fails.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.WindowScope;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.accounts.combo.PreviewMode;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.action.Action2;
import CVS.action.ResultListener;

import java.awt.Component;

class TradeTicketPlacer
{
	private Component parent;
	
	private AccountDescription account;
	private MultiLegOrder ticket;
	
	/**
	 * Holds the submit mode; placeOrderChecked compares it against three OrderSubmitAction
	 * constants, and any other value, null included, places nothing.
	 */
	private OrderSubmitAction listener;
	
	
	public TradeTicketPlacer(Component parent, AccountDescription account, MultiLegOrder ticket, OrderSubmitAction listener)
	{
		this.parent = parent;
		this.account = account;
		this.ticket = ticket;
		this.listener = listener;
	}
	
	private void clear()
	{
		this.parent = null;
		this.account = null;
		this.ticket = null;
		this.listener = null;
	}
	
	/**
	 * On the event thread it returns at once after starting a PlaceOrderWorker that calls back in
	 * here; elsewhere it places synchronously.
	 */
	public void placeOrder(ResultListener request)
	{
		// placement must not run on the event thread
		if (ThreadSupport.isOnEventThread())
			new PlaceOrderWorker(this, "Trade Ticket Plasator", request).start();
		else
			this.placeOrderChecked(request);
	}
	
	/**
	 * Checks account, ticket, the current leg's security and, for limit orders, the price, in that
	 * order; the first failure shows its message and returns.
	 */
	private void placeOrderChecked(ResultListener request)
	{
		try
		{
			if (this.account == null)
			{
				this.showError(Messages.getMessage("OrderEntry", "id_account_must_specified"));
				return;
			}
			
			if (this.ticket == null)
			{
				this.showError(Messages.getMessage("OrderEntry", "id_invalid_ticket"));
				return;
			}
			
			if (this.ticket.getCurrentLegSecurity() == null)
			{
				this.showError(Messages.getMessage("OrderEntry", "id_invalid_contract"));
				return;
			}
			
			// A NaN price fails only for LIMIT routing; other routings pass with it.
			if (Double.isNaN(this.ticket.getPrice()) && this.ticket.getRouting() == OrderType.LIMIT)
			{
				this.showError(Messages.getMessage("OrderEntry", "id_invalid_price"));
				return;
			}
			
			if (this.listener == OrderSubmitAction.ENTER_IMMEDIATELY)
				this.placeOrderImmediately();
			else if (this.listener == OrderSubmitAction.PREVIEW_ORDER)
				this.placeWithPreview(request);
			else if (this.listener == OrderSubmitAction.USE_OE_PROPERTIES)
				this.placeWithOeProperties(request);
		}
		catch (Throwable t)
		{
			// Unexpected errors are both reported and shown with the exception message.
			ErrorReporter.report(t, getClass(), "Trade Ticket - place order");
			this.showError("Exception while placing the order: " + t.getMessage());
		}
		
		// Reached after a dispatch or a caught exception, but not after a failed check.
		this.clear();
	}
	
	/**
	 * Builds a CUSTOM preview-mode action and hands it with the caller's listener to the session;
	 * errors are only reported, never shown.
	 */
	private void placeWithOeProperties(ResultListener request)
	{
		try
		{
			OrderEvent event = new OrderEvent(null, "Trade Ticket", "user action", "Trade Ticket");
			
			Action2 action = OrderActionFactory.createAction(PreviewMode.CUSTOM, this.account, this.ticket, null, event);
			OrderEntryAPI.getInstance().getSession().execute(action, request);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trade Ticket - place order with OE properties");
		}
	}	
	
	/**
	 * Same as placeWithOeProperties except for PreviewMode.PREVIEW.
	 */
	private void placeWithPreview(ResultListener request)
	{
		try
		{
			OrderEvent event = new OrderEvent(null, "Trade Ticket", "user action", "Trade Ticket");
			
			Action2 action = OrderActionFactory.createAction(PreviewMode.PREVIEW, this.account, this.ticket, null, event);
			OrderEntryAPI.getInstance().getSession().execute(action, request);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trade Ticket - place order with preview");
		}
	}

	/**
	 * Wraps ticket and account in a one-element list, executes the resulting action and takes its
	 * return value, then shows an error for a missing result, an info message without an order, or
	 * a rejected order.
	 */
	private void placeOrderImmediately()
	{
		try
		{
			TicketAccountPair ta = new TicketAccountPair(this.ticket, this.account);
			ObjectList<TicketAccountPair> tickets = new ObjectList<TicketAccountPair>(1);
			tickets.add(ta);
		
			final Action2 action = OrderActionFactory.createAction(tickets.getView(), new OrderEvent(null, "Trade Ticket", "user action", "Trade Ticket"), null);
			Object result = OrderEntryAPI.getInstance().getSession().execute(action);
			
			if (result != null)
			{
				OrderPlacedInfo placed = this.extractOrderPlacedInfo(result);
				
				if (placed != null)
				{
					// No order but info: the info message is shown, or fixed text when it has
					// none.
					if (placed.getOrder() == null && placed.getInfo() != null)
					{
						String message = placed.getInfo().getMessage();
						
						if (message == null)
							message = "Exception placing order.";
						
						this.showError(message);
					}
					else
					{
						CVSOrder rejected = placed.getOrder();
						
						// Order id 42 with empty text gives 'Order 42 rejected with no specified
						// reason.'
						if (rejected != null && OrderStatusHelper.isRejected(rejected))
						{
							String orderError = rejected.getOrderType();
							String message = "Order " + rejected.getThisOrderId();
							
							if (orderError != null && orderError.length() != 0)
								message += " rejected because:\n" + orderError;
							else
								message += " rejected with no specified reason.";
							
							this.showError(message);
						}					
					}
				}
			}
			else
				this.showError(Messages.getMessage("OrderEntry", "id_order_placement_failed"));
			
			tickets.release();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trade Ticket - place order immediately");
		}
	}
	
	/**
	 * Casting a non-list result throws, which is reported and yields null; an empty list or a
	 * first element of another type also yields null, and the caller then shows nothing.
	 */
	private OrderPlacedInfo extractOrderPlacedInfo(Object result)
	{
		OrderPlacedInfo rc = null;
		
		try
		{
			ObjectListView<?> placed = (ObjectListView<?>)result;
		
			if (placed.size() > 0)
			{
				Object o = placed.first();
				
				if (o instanceof OrderPlacedInfo)
					rc = (OrderPlacedInfo)o;
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Trade Ticket - extract order placed info");
		}
		
		return (rc);
	}	
	
	/**
	 * Off the event thread the message is reposted through ShowErrorTask; on it, the window is
	 * shown relative to parent, destroyed, and the placer cleared.
	 */
	final void showError(final String error)
	{
		if (!ThreadSupport.isOnEventThread())
			ThreadSupport.invokeLater(new ShowErrorTask(this, error));
		else
		{
			MessageWindow mw = new MessageWindow(error);
			mw.setTitle(Messages.getMessage("General", "Trade Ticket"));
			mw.showRelative(WindowScope.FRAME, this.parent, true);
			mw.destroy();
			this.clear();
		}
	}	
}
