package CVS.extensions;

import CVS.LifecycleObject;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

import ws.bridge.IWSServer;
import ws.bridge.WSData;

/**
 * Provides a single handler per a single channel.
 */
class WSChannelHandler extends LifecycleObject implements WsDataSink {

	// the api used
	private IWSServer server;

	// current channel
	private String channel;

	// server update publisher
	private WsUpdatePublisher connection;

	// quotes manager
	private QuoteManager registry;

	// request dispatching
	private WebApiHandler dispatcher;

	// account store
	private WsFeedSubscription accountStore;

	// indicators manager
	private IndicatorsManager chartStore;

	// book manager
	private BookHub bookManager;

	// session tracker
	private EventSubscription sessionTracker;

	// Create a channel handler for a given channel.
	public WSChannelHandler(final String channel, final IWSServer initServer) {
		// One handler serves one channel. All stores below share one publisher, whose updates
		// reach the client through onWsData.
		this.channel = channel;
		server = initServer;

		// create the quotes manager
		connection = new WsUpdatePublisher(channel, this);
		registry = new QuoteManager(connection);

		// create account store
		accountStore = new WsFeedSubscription(connection);

		// create the book listener
		bookManager = new BookHub(connection);

		// create the chart listener
		chartStore = new IndicatorsManager(connection);

		// create the session tracker
		sessionTracker = new EventSubscription(connection);
		// The session tracker subscribes here and is unsubscribed in release.
		sessionTracker.subscribe();

		// store the data dispatcher
		dispatcher = new WebApiHandler(channel, registry, accountStore, bookManager, chartStore);
	}

	// Release the object.
	@Override
	public void release() {
		// already released
		if (isReleased2()) {
			return;
		}

		// release the dispatcher and the order monitor
		dispatcher.release();
		accountStore.release();
		registry.release();

		// release the update publisher
		connection.release();

		// release the chart update listener
		if (chartStore != null) {
			chartStore.release();
		}

		// release all book subscribers
		if (bookManager != null) {
			bookManager.release();
		}

		// release the session tracker
		sessionTracker.unsubscribe();
		// Unsubscribe first so no session event reaches a released tracker.
		sessionTracker.release();

		// release the connection
		server = null;
		super.release();
	}

	// Handle the data request.
	public void handleRequest(WSData data) {
		try {
			// check the request type
			String RQT = data.getValue("RQT");
			// Requests without RQT are dropped with no reply.
			if (RQT == null) {
				return;
			}

			// log server-side request
			logRequest(data, RQT);

			// create the reply
			WSData reply = new WSData();
			// Every reply echoes RQT. RQI is echoed too when present, so clients can match replies
			// to requests.
			reply.setValue("RQT", RQT);

			// mark the reply with the request index
			String RQI = data.getValue("RQI");
			if (RQI != null) {
				reply.setValue("RQI", RQI);
			}

			// dispatch the data
			if (RQT.equals("version")) {
				// Request types are matched exactly and are case-sensitive. Each handler fills in
				// the shared reply.
				dispatcher.checkVersion(data, reply);
			} else if (RQT.equals("register")) {
				dispatcher.registerQuote(data, reply);
			} else if (RQT.equals("unregister")) {
				dispatcher.unregisterQuote(data, reply);
			} else if (RQT.equals("snapshot")) {
				dispatcher.snapshotQuote(data, reply);
			} else if (RQT.equals("accounts")) {
				dispatcher.getAccounts(data, reply);
			} else if (RQT.equals("orders")) {
				dispatcher.getOrders(data, reply);
			} else if (RQT.equals("positions")) {
				dispatcher.getPositions(data, reply);
			} else if (RQT.equals("place_order")) {
				dispatcher.placeOrder(data, reply);
			} else if (RQT.equals("cancel_order")) {
				dispatcher.cancelOrder(data, reply);
			} else if (RQT.equals("cancel_all_orders")) {
				dispatcher.cancelAllOrders(data, reply);
			} else if (RQT.equals("replace_order")) {
				dispatcher.replaceOrder(data, reply);
			} else if (RQT.equals("oe_register")) {
				dispatcher.registerOeEvents(data, reply);
			} else if (RQT.equals("oe_unregister")) {
				dispatcher.unregisterOeEvents(data, reply);
			} else if (RQT.equals("account_information")) {
				dispatcher.getAccountInfo(data, reply);
			} else if (RQT.equals("chart")) {
				dispatcher.getChartData(data, reply);
			} else if (RQT.equals("register_chart")) {
				dispatcher.registerChart(data, reply);
			} else if (RQT.equals("indicators")) {
				dispatcher.getIndicatorsList(data, reply);
			} else if (RQT.equals("unregister_chart")) {
				dispatcher.unregisterChart(data, reply);
			} else if (RQT.equals("registerBook")) {
				dispatcher.registerBook(data, reply);
			} else if (RQT.equals("unRegisterBook")) {
				dispatcher.unregisterBook(data, reply);
			} else if (RQT.equals("snapshotBook")) {
				dispatcher.snapshotBook(data, reply);
			} else {
				// send back unknown request error
				reply.setValue("RES", "ERR");
				reply.setValue("MSG", "Unknown request!");
			}

			// send the reply
			server.sendData(channel, reply);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WS - data received on channel[" + channel + "]: " + data);
		}
	}

	// Log the server side message.
	private void logRequest(WSData data, String RQT) {
		// Logging failures are caught here so they never stop the request being handled.
		try {
			// log the request on the server
			ServerAPI.getInstance().getAlertSender().logEventWithCode((byte) 1, (byte) 0, (byte) 0, "RQT|WS|" + RQT,
					data.toString());
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WS - log request server side: " + data);
		}
	}

	// Send the data connection.
	@Override
	public void onWsData(WSData data) {
		try {
			server.sendData(channel, data);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "WS - update received for channel[" + channel + "]: " + data);
		}
	}

}
