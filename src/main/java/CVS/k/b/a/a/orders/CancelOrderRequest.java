/*
 * Handles the reqCancelOrder QEL function: calculate checks that exactly four arguments arrived
 * and submits a CancelOrderTask to the QELCancelOrder context. processCancelOrder validates
 * provider, account, order id and preview flag, builds an OrderEvent and a cancel Action2, and
 * executes the action on the OrderEntryAPI session. The first OrderIdentity in the result carries
 * either a failure message or the updated order, and checkOrderStatus classifies that order,
 * polling the account's OrdersManager while it is still pending. Every outcome, success text
 * included, is delivered through reportError.
 */
package CVS.k.b.a.a.orders;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.accounts.combo.PreviewMode;
import CVS.order.OrderSource;
import CVS.k.server.QelServer;
import CVS.k.b.a.functions.AbstractFunction;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderIdentity;
import app.order.text.OrderStatusHelper;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import lombok.SneakyThrows;

public class CancelOrderRequest extends AbstractFunction {
	public CancelOrderRequest(String qelCommand, String[] args, QelServer server) {
		super(qelCommand, args, server);
	}

	@Override
	public String getName() {
		return "reqCancelOrder";
	}

	@Override
	public void calculate(String... args) {
		// Null comes from the factory's parseArguments when it found no tokens or failed before
		// building the array.
		if (args == null) {
			reportError("Invalid arguments");
			return;
		}
		// Four positional arguments are expected: provider, account domain, order id and preview
		// flag, in the order processCancelOrder reads them.
		if (args.length != 4) {
			reportError("Invalid number of arguments");
			return;
		}

		CancelOrderTask task = new CancelOrderTask(this, args);
		ContextRegistry.getOrCreateInstance().getContext("QELCancelOrder").submit(task);
	}

	void processCancelOrder(final String[] args) {
		try {
			String provider = args[0].trim();
			if (provider == null || provider.length() == 0)
			{
				reportError("Provider not specified");
				return;
			}
			String domain = args[1].trim();
			if (domain == null || domain.length() == 0)
			{
				reportError("Account not specified");
				return;
			}
			// The account lookup needs both provider and domain, and a null result stops before
			// any order lookup.
			AccountDescription accDesc = PositionDetailUtils.findAccount(provider, domain);
			if(accDesc == null) {
				reportError("Invalid account '" + domain + "'");
				return;
			}
			
			String orderId = args[2].trim();
			if (orderId == null || orderId.length() == 0)
			{
				reportError("Order id not specified");
				return;
			}
			String sourceName = null;
			
			OrderEntryAPI orderEntryApi = OrderEntryAPI.getInstance();
			// The order is looked up by the account's descriptor and account type, and only an
			// order that OrderStatusHelper sees as pending or active goes on to cancellation.
			CVSOrder serverOrder = orderEntryApi.getOrderEntry(accDesc.getDescriptor(), accDesc.getDescriptor().getAccountType(), orderId);
			if (serverOrder == null)
			{
				reportError("Invalid order '" + orderId + "'");
				return;
			}
			
			if(!OrderStatusHelper.isPendingOrActive(serverOrder)) {
				reportError("Order '" + orderId + "' cannot be canceled");
				return;
			}

			String preview = args[3].trim();

			// These defaults apply unless the fourth argument is exactly "ON", case-sensitive:
			// "on" or "OFF" leaves NO_GUI with source "WS-algo", while "ON" gives PREVIEW with
			// source "RTD".
			PreviewMode previewMode = PreviewMode.NO_GUI;
			sourceName = "WS-algo";

			// If we are asked to show a GUI then we are in preview mode
			if (preview != null && preview.equals("ON"))
			{
				previewMode = PreviewMode.PREVIEW;
				sourceName  = "RTD";
			}

			String comment          = "Requested via RTD";
			String userSessionName  = "Excel RTD";

			OrderEvent cancelEvent = new OrderEvent(accDesc.getDescriptor(), sourceName, comment, userSessionName);

			// Only the "WS-algo" source contains "algo", so the event is marked automatic exactly
			// in NO_GUI mode.
			if (sourceName != null && sourceName.toLowerCase().contains("algo")) {
				cancelEvent.setAuto(true);
			}
			cancelEvent.setOrderSource(OrderSource.EXCEL);

			// prepare cancel action
			Action2 cancelAction;
			// Without a GUI the action is built from the account and order id; in preview mode the
			// order already fetched is wrapped in a one-element list view instead.
			if ( previewMode == PreviewMode.NO_GUI ) {
				cancelAction = OrderActionFactory.createAction(accDesc, orderId, cancelEvent, null);
			}

			else {
				ObjectList orders = new ObjectList(1);
				orders.add(serverOrder);
				cancelAction = OrderActionFactory.createAction(orders.getView(), previewMode, cancelEvent);
			}

			Object result = orderEntryApi.getSession().execute(cancelAction);

			// extract orders view

			if (result instanceof ObjectListView) {
				ObjectListView orders = (ObjectListView) result;

				//extract the order status
				Object first = orders.first();
				// Only the first entry of the result list is inspected, and a non-list result or a
				// first entry that is not an OrderIdentity is reported as not cancelled.
				if (first instanceof OrderIdentity) {
					OrderIdentity oid = (OrderIdentity) first;

					if (oid.getMessage() != null) {
						reportError("Order cancelation failed: " + PositionDetailUtils.normalizeSymbol(oid.getMessage()) );
					}
					else {

						String status =  "";
						// The identity's order replaces the one fetched earlier, so the status is
						// judged on the state the action returned.
						serverOrder = oid.getOrder();
						
						if (null == serverOrder) {
							this.reportError("No order found after the order cancel action.");
							return;
						}
						
						// checkOrderStatus rethrows its failures as an Exception, so its message
						// is reported here instead of reaching the outer handler.
						try {
							status = checkOrderStatus(accDesc.getDescriptor(), serverOrder);
						} catch (Throwable e1) {
							this.reportError(e1.getMessage());
							return;
						}						
						this.reportError(status);
					}
				}
				else this.reportError("The order " + orderId + " was not cancelled.");
			}
			else this.reportError("The order " + orderId + " was not cancelled.");
		}
		catch(Throwable t) {
			// Any other failure is logged through ErrorReporter, and the caller gets a fixed
			// message.
			ErrorReporter.report(t, getClass(), "cancelOrderTask");
			reportError("Exception when trying to cancel the order.");
		}
	}
	
	
	/**
	 * this method determines if cancel requests was successfull
	 * 
	 */
	@SneakyThrows
	private String checkOrderStatus(MessageView view, CVSOrder order) {
		String status = "";
		try {
			boolean waitLongerForResult = false;
			String orderId = order.getThisOrderId();
			
			boolean isCanceled = OrderStatusHelper.isCanceled(order);
			boolean isWorking = OrderStatusHelper.isWorking(order);
			boolean isFilled = OrderStatusHelper.isFilledOrPartiallyFilled(order);
			boolean isPending = OrderStatusHelper.isPending(order);
			
			OrdersManager manager = OrderEntryAPI.getInstance().getBookForMode(view.getAccountType()).getOrdersManager();
			
			final String header = "Order ";
			
			// A canceled order answers at once, and a working or filled order that is not also
			// pending is reported as not canceled. A working or filled order that is still pending
			// is polled, and any other state skips polling and ends in the generic "Order: ..."
			// text.
			if (isCanceled) {
				status = header + orderId + " was canceled.";
				return status;
			}
			else if (isWorking || isFilled) {
				
				if (isPending) {
					waitLongerForResult = true;
				}
				else {
					status = header + "was not canceled: " + order.toString();
					return status;
				}
			}
			
			// Polling runs at most 50 times with 100 ms sleeps, about 5 seconds in all, and
			// re-reads the order from the OrdersManager by id on each pass.
			if (waitLongerForResult) {
				int sleepInterval = 100;
				int numTimesToSleep = 50;
				for (int i = 0; i < numTimesToSleep; i++) {
					
					try {
						Thread.sleep(sleepInterval);
					}
					catch (InterruptedException e) {
						// The interrupt flag is restored before throwing, and the outer catch then
						// reports the exception and rethrows it as a plain Exception.
						Thread.currentThread().interrupt();
						throw new InterruptedException("check order status interrupted");
					}
					
					order = manager.findOrder(view, orderId);
					if (null == order) {
						status = "Order id " + orderId + " was not found.";
						return status;
					}

					isPending = OrderStatusHelper.isPending(order);
					// An order that left pending without being canceled, working or filled keeps the loop
					// running until it ends.
					if (!isPending) {
						
						if (OrderStatusHelper.isCanceled(order)) {
							status = header + orderId + " was canceled.";
							return status;
						}
						if (OrderStatusHelper.isFilledOrPartiallyFilled(order) || OrderStatusHelper.isWorking(order)) {
							
							status = header + "was not canceled:" + order.toString();
							return status;
						}
					}
				}
				
				// An order still pending after the last pass gives "Order pending: ...", while one
				// that left pending for some other state falls through to the generic text.
				if (isPending) {
					status = header + "pending: " + order.toString();
					return status;
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "check order status");
			// SneakyThrows lets this checked Exception escape without a throws clause, and
			// processCancelOrder catches it as a Throwable.
			throw new Exception("Encountered error when trying to determine the replacing order status");
		}
		status = "Order: " + order.toString();
		return status;
	}

}
