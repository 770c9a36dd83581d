/*
 * Turns a WSData message, chosen by its action value, into a short-key request for WebApiHandler
 * and returns the reply that the handler fills. The constructor builds a quote manager, feed
 * subscription, book hub and indicators manager, each with a null argument, and gives them all to
 * a WebApiHandler created with "GET". For each action, handle sets RQT on the reply and copies
 * named fields to keys such as PV, AC, INS and OD. It then calls the matching router method and
 * releases the request it built. release frees the router before the parts it was given.
 */
package CVS.extensions;

import CVS.LifecycleObject;

import ws.bridge.WSData;

class WsRequestHandler extends LifecycleObject {
	private QuoteManager quoteManager;
	private WebApiHandler requestRouter;
	private WsFeedSubscription accountHub;
	private BookHub orderHub;
	private IndicatorsManager positionHub;

	public WsRequestHandler() {
		// With a null QuoteListener, the FeedListener inside QuoteManager drops every underlying
		// update.
		quoteManager = new QuoteManager(null);
		accountHub = new WsFeedSubscription(null);
		orderHub = new BookHub(null);
		positionHub = new IndicatorsManager(null);

		requestRouter = new WebApiHandler("GET", quoteManager, accountHub, orderHub, positionHub);
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		// The router is released first because it was built from the components released after it.
		requestRouter.release();
		accountHub.release();
		quoteManager.release();

		if (orderHub != null)
			orderHub.release();

		if (positionHub != null)
			positionHub.release();

		super.release();
	}

	public WSData handle(WSData message) {
		WSData reply = new WSData();
		String action = message.getValue("action");
		// A missing action gives RES=ERR with a message. A non-null action that matches no branch
		// returns the reply empty, with neither RQT nor an error.
		if (action == null) {
			reply.setValue("RES", "ERR");
			reply.setValue("MSG", "Unknown action!");
		} else if (action.equals("snapshot")) {
			// Snapshot of quote
			// Must have {contract}
			reply.setValue("RQT", "snapshot");
			WSData request = new WSData();
			request.setValue("RQT", "snapshot");
			// Fields are copied without checks here, so any test for a required field falls to the
			// router.
			request.setValue("INS", message.getValue("contract"));
			requestRouter.snapshotQuote(request, reply);
			// The request is released as soon as the router returns, so the router must not keep
			// it.
			request.release();
		} else if (action.equals("accounts")) {
			// Map of accounts for this provider
			// provider - Must have
			reply.setValue("RQT", "accounts");
			WSData request = new WSData();
			request.setValue("RQT", "accounts");
			request.setValue("PV", message.getValue("provider"));
			requestRouter.getAccounts(request, reply);
			request.release();
		} else if (action.equals("orders")) {
			// Map of orders for this provider and account
			// provider - Required
			// account - Required
			reply.setValue("RQT", "orders");
			WSData request = new WSData();
			request.setValue("RQT", "orders");
			request.setValue("PV", message.getValue("provider"));
			request.setValue("AC", message.getValue("account"));
			requestRouter.getOrders(request, reply);
			request.release();
		} else if (action.equals("positions")) {
			// Map of positions for this provider and account
			// provider - Required
			// account - Required
			reply.setValue("RQT", "positions");
			WSData request = new WSData();
			request.setValue("RQT", "positions");
			request.setValue("PV", message.getValue("provider"));
			request.setValue("AC", message.getValue("account"));
			requestRouter.getPositions(request, reply);
			request.release();
		} else if (action.equals("place")) {
			// place new order on provider
			// Required
			// provider - Required
			// account - Required
			// contract - Required
			// type
			// side
			// quantity
			// price
			// limit
			// lifetime
			reply.setValue("RQT", "place_order");
			WSData request = new WSData();
			request.setValue("RQT", "place_order");
			request.setValue("PV", message.getValue("provider"));
			request.setValue("AC", message.getValue("account"));
			String side = message.getValue("side");
			// Only the exact text "sell" becomes "S"; null, "buy" or "SELL" all become "B".
			request.setValue("SD", (side != null && side.equals("sell") ? "S" : "B"));
			request.setValue("QT", message.getValue("quantity"));
			request.setValue("INS", message.getValue("contract"));
			// Type, price, limit and lifetime pass through as text, unchanged.
			request.setValue("TP", message.getValue("type"));
			request.setValue("PR", message.getValue("price"));
			request.setValue("LM", message.getValue("limit"));
			request.setValue("LF", message.getValue("lifetime"));
			requestRouter.placeOrder(request, reply);
			request.release();
		} else if (action.equals("cancel")) {
			// cancel order
			// Required
			// provider - Required
			// account - Required
			// order - Required
			reply.setValue("RQT", "cancel_order");
			WSData request = new WSData();
			request.setValue("RQT", "cancel_order");
			request.setValue("PV", message.getValue("provider"));
			request.setValue("AC", message.getValue("account"));
			request.setValue("OD", message.getValue("order"));
			requestRouter.cancelOrder(request, reply);
			request.release();
		} else if (action.equals("cancel_all_orders")) {
			// cancel all orders
			// Required
			// provider - Required
			// account - Required
			reply.setValue("RQT", "cancel_all_orders");
			WSData request = new WSData();
			request.setValue("RQT", "cancel_all_orders");
			request.setValue("PV", message.getValue("provider"));
			request.setValue("AC", message.getValue("account"));
			requestRouter.cancelAllOrders(request, reply);
			request.release();
		} else if (action.equals("replace")) {
			// replace order
			// Required
			// provider - Required
			// account - Required
			// order - Required
			// contract - Required
			// type
			// side
			// quantity
			// price
			// limit
			// lifetime
			reply.setValue("RQT", "replace_order");
			WSData request = new WSData();
			request.setValue("RQT", "replace_order");
			request.setValue("PV", message.getValue("provider"));
			request.setValue("AC", message.getValue("account"));
			request.setValue("OD", message.getValue("order"));
			String side = message.getValue("side");
			// Maps side the same way as place: exact "sell" to "S", anything else to "B".
			request.setValue("SD", (side != null && side.equals("sell") ? "S" : "B"));
			request.setValue("QT", message.getValue("quantity"));
			request.setValue("INS", message.getValue("contract"));
			request.setValue("TP", message.getValue("type"));
			request.setValue("PR", message.getValue("price"));
			request.setValue("LM", message.getValue("limit"));
			request.setValue("LF", message.getValue("lifetime"));
			requestRouter.replaceOrder(request, reply);
			request.release();
		} else if (action.equals("account_information")) {
			// get account information
			// Required
			// provider - Required
			// account - Required
			// currency - Required
			reply.setValue("RQT", "account_information");
			WSData request = new WSData();
			request.setValue("RQT", "account_information");
			request.setValue("PV", message.getValue("provider"));
			request.setValue("AC", message.getValue("account"));
			// Account information needs the currency as well as provider and account.
			request.setValue("CRR", message.getValue("currency"));
			requestRouter.getAccountInfo(request, reply);
			request.release();
		} else if (action.equals("chart")) {
			// chart data for the contract
			// Required
			// contract - Required
			reply.setValue("RQT", "chart");
			WSData request = new WSData();
			request.setValue("RQT", "chart");
			request.setValue("INS", message.getValue("contract"));
			requestRouter.getChartData(request, reply);
			request.release();
		} else if (action.equals("register_chart")) {
			// register chart to stream new candles vs underlying
			// Required
			// contract - Required
			reply.setValue("RQT", "chart");
			WSData request = new WSData();
			request.setValue("RQT", "register_chart");
			request.setValue("INS", message.getValue("contract"));
			// Like chart, this branch copies only the contract.
			requestRouter.registerChart(request, reply);
			request.release();
		} else if (action.equals("indicators")) {
			// list of indicators
			reply.setValue("RQT", "indicators");
			WSData request = new WSData();
			request.setValue("RQT", "indicators");
			// No fields beyond RQT are sent for the indicators list.
			requestRouter.getIndicatorsList(request, reply);
			request.release();
		} else if (action.equals("unregister_chart")) {
			// unregister chart to stop stream new candles vs underlying
			reply.setValue("RQT", "unregister_chart");
			WSData request = new WSData();
			request.setValue("RQT", "unregister_chart");
			// Unlike register_chart, no contract is copied; the request carries only RQT.
			requestRouter.unregisterChart(request, reply);
			request.release();
		} else if (action.equals("registerBook")) {
			// register the orderbook to receive updates
			reply.setValue("RQT", "registerBook");
			WSData request = new WSData();
			request.setValue("RQT", "registerBook");
			// The book actions also carry nothing but RQT.
			requestRouter.registerBook(request, reply);
			request.release();
		} else if (action.equals("unRegisterBook")) {
			// unregisters orderbook
			reply.setValue("RQT", "unRegisterBook");
			WSData request = new WSData();
			request.setValue("RQT", "unRegisterBook");
			requestRouter.unregisterBook(request, reply);
			request.release();
		} else if (action.equals("snapshotBook")) {
			// Snapshot of the book
			reply.setValue("RQT", "snapshotBook");
			WSData request = new WSData();
			request.setValue("RQT", "snapshotBook");
			requestRouter.snapshotBook(request, reply);
			request.release();
		}
		// The reply is returned on every path, whether it is filled, marked as an error or empty.
		return reply;
	}
}
