/*
 * Routes UDS requests to a connected order session that can resolve them. start polls until
 * OrderEntryAPI exists; rebind then stops polling and registers a GatewayListener. That listener's
 * events make selectConnectedAdapter pick the first connected UdsResolver session of the current
 * trading mode. placeOrder sends to that active adapter, and placeOrderVia finds the session of a
 * given account. Both turn a missing session or a SessionException into a rejected UdsResponse.
 */
package CVS.quotes;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.r.order.AccountSettings;
import CVS.r.api.SessionException;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import zennevio.RejectReason;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.TimerRegistry;

import java.util.Iterator;

class UdsProxy extends LifecycleObject {

    /**
     * Active session used by placeOrder, null when none is connected; adapterName is its account's
     * full name, kept for logging.
     */
    private UdsResolver adapter;
    private String adapterName;
    private GatewayListener gatewayListener;
    private UdsPollTask pollTask;

    public UdsProxy() {
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
    }

    /**
     * Without an active account nothing is scheduled; otherwise rebind runs as a repeating task in
     * the UDS timer group.
     */
    public void start() {
        if (!FeatureGate.hasActiveAccount())
            return;
        pollTask = new UdsPollTask(this);
        TimerRegistry.getInstance().getGroup("UDS").attachRepeating(pollTask, 100L, 100L);
    }

    /**
     * Registers the listener with both the controller and the API, then selects once, so a session
     * already connected is used without waiting for an event.
     */
    private void registerListener() {
        OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
        if (oeApi == null)
            return;
        gatewayListener = new GatewayListener(this);
        OrderEntryController.getInstance().addListener(gatewayListener);
        oeApi.addObserver(gatewayListener);
        selectConnectedAdapter();
    }

    /**
     * The poll task is cancelled whether or not there is an account. The controller outlives the
     * API (a log off destroys the API before the server API stops this proxy), so the listener
     * leaves the controller even when the API is gone; the API's removal needs the API. With no
     * listener registered (the API never came, as when the licence is declined) there is nothing
     * to remove, and the controller is not built.
     */
    public void stop() {
        if (pollTask != null) {
            pollTask.cancelSafely();
            pollTask = null;
        }
        if (!FeatureGate.hasActiveAccount() || gatewayListener == null)
            return;
        OrderEntryController.getInstance().removeListener(gatewayListener);
        OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
        if (oeApi == null)
            return;
        oeApi.removeEventListener(gatewayListener);
        gatewayListener = null;
    }

    /**
     * Runs from the poll task; until the API exists it does nothing and polling continues. It
     * relies on pollTask being set, as it is while start's polling runs.
     */
    final void rebind() {
        OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
        if (oeApi != null) {
            pollTask.cancelSafely();
            pollTask = null;
            registerListener();
        }
    }
    
    /**
     * Scans the LIVE account list when the controller is in LIVE mode, else the PAPER list. The
     * first account in list order whose session is connected and a UdsResolver wins; if none
     * qualifies, the adapter is cleared.
     */
    final void selectConnectedAdapter() {
        if (!FeatureGate.hasActiveAccount())
            return;
        OrderEntryAPI oeApi = OrderEntryAPI.getInstance();
        if (oeApi == null)
            return;
		Iterator<AccountSettings> it;
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        if (mode == TradingMode.LIVE) {
            ObjectListView list = oeApi.getAccountList(TradingMode.LIVE);
			for (it = list.iterator(); it.hasNext(); ) {
				AccountSettings settings = it.next();
                TradingSession session = oeApi.getBookFor(settings);
                if (session == null)
                    continue;
                if (session.getState() != ConnectionState.CONNECTED)
                    continue;
                if (!(session instanceof UdsResolver))
                    continue;
                setActiveAdapter((UdsResolver) session, settings.getFullName());
                return;
			}
            setActiveAdapter(null, null);
        } else {
            ObjectListView list = oeApi.getAccountList(TradingMode.PAPER);
			for (it = list.iterator(); it.hasNext(); ) {
				AccountSettings settings = it.next();
                TradingSession session = oeApi.getBookFor(settings);
                if (session == null)
                    continue;
                if (session.getState() != ConnectionState.CONNECTED)
                    continue;
                if (!(session instanceof UdsResolver))
                    continue;
                setActiveAdapter((UdsResolver) session, settings.getFullName());
                return;
			}
            setActiveAdapter(null, null);
        }
    }

    /**
     * Returns null without an active account or API; an exception is reported and also yields
     * null.
     */
    private UdsResolver findAdapter(AccountDescription account) {
        UdsResolver adapter = null;
        try {
            OrderEntryAPI oeApi = null;
            if (FeatureGate.hasActiveAccount())
                oeApi = OrderEntryAPI.getInstance();
            if (oeApi != null)
                adapter = searchAdapter(account, OrderEntryController.getInstance().getTradingMode());
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "UDS - search the gateway for: " + account);
        }
        return adapter;
    }

    /**
     * Needs a non-null account and mode. It returns the first connected UdsResolver session whose
     * settings equal the account's settings, else null.
     */
    private UdsResolver searchAdapter(AccountDescription account, TradingMode mode) {
        UdsResolver adapter = null;
        try {
            if ((account != null) && (mode != null)) {
                OrderEntryAPI oeApi = null;
                if (FeatureGate.hasActiveAccount())
                    oeApi = OrderEntryAPI.getInstance();
                if (oeApi != null) {
                    ObjectListView list = oeApi.getAccountList(mode);
                    AccountSettings settings;
                    TradingSession session;
					for (Iterator<AccountSettings> it = list.iterator(); it.hasNext(); ) {
						settings = it.next();
                        session = oeApi.getBookFor(settings);
                        if (session == null)
                            continue;
                        if (session.getState() != ConnectionState.CONNECTED)
                            continue;
                        if (!(session instanceof UdsResolver))
                            continue;
                        if (!settings.equals(account.getSettings()))
                            continue;
                        return (UdsResolver) session;
					}
                }
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "UDS - search the gateway for: " + account);
        }
        return adapter;
    }

    public UdsResponse placeOrder(UdsRequest uds) {
        // The field is read once into a local, so logging and the call use the same session even
        // if the field changes meanwhile.
        UdsResolver conn = adapter;
        if (conn != null) {
            EventReporter.report("UDS-Proxy: place UDS to " + adapterName, getClass(),
                                 LogDestination.LOCAL);
            try {
                return conn.resolve(uds);
            }
            catch (SessionException ex) {
                UdsResponse response = new UdsResponse();
                response.accepted = false;
                response.rejectReason = RejectReason.OTHER;
                response.message = ex.getMessage();
                return response;
            }
        } else {
            // With no active session, the request is rejected as SERVICE_UNAVAILABLE without being
            // sent.
            UdsResponse response = new UdsResponse();
            response.accepted = false;
            response.rejectReason = RejectReason.SERVICE_UNAVAILABLE;
            response.message = "You are not connected to an order routing network that supports RFQ (Request For Quote) and UDS (User-Defined Strategies).";
            return response;
        }
    }

    /**
     * Like placeOrder, but the session is looked up for the given account in the current trading
     * mode on each call.
     */
    public UdsResponse placeOrderVia(AccountDescription account, UdsRequest uds) {
        UdsResolver conn = findAdapter(account);
        if (conn != null) {
            EventReporter.report("UDS-Proxy: place UDS to " + account, getClass(),
                                 LogDestination.LOCAL);
            try {
                return conn.resolve(uds);
            }
            catch (SessionException ex) {
                UdsResponse response = new UdsResponse();
                response.accepted = false;
                response.rejectReason = RejectReason.OTHER;
                response.message = ex.getMessage();
                return response;
            }
        } else {
            UdsResponse response = new UdsResponse();
            response.accepted = false;
            response.rejectReason = RejectReason.SERVICE_UNAVAILABLE;
            response.message = "You are not connected to an order routing network that supports RFQ (Request For Quote) and UDS (User-Defined Strategies).";
            return response;
        }
    }

    /**
     * Compares by identity: the same session under a new name keeps the old name and logs nothing.
     * Clearing the adapter logs "null" as the name.
     */
    private void setActiveAdapter(UdsResolver newAdapter, String newAdapterName) {
        if (adapter == newAdapter)
            return;
        EventReporter.report("UDS-Proxy: set active adapter: " + newAdapterName, getClass(),
                             LogDestination.LOCAL);
        adapter = newAdapter;
        adapterName = newAdapterName;
    }

}
