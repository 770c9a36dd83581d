package CVS.quotes;

import app.reject.Dispatcher;
import app.reject.Listener;
import app.reject.RejectReason;
import app.reject.Rejection;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.dom.connection.TradingSession;
import CVS.order.ConnectionState;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.OrderLeg;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Iterator;

/**
 * The session that requests for quote are placed through. It is bound to the RFQ dispatcher of the
 * PTS session while one is there (source PTS), and rebound when that session changes; unbound, the
 * source is the quote server and placements are refused as the service is unavailable. Listeners
 * follow the binding. Once opened, a repeating GatewayRebindTask rebinds it to the connected
 * session of the trading mode's accounts that takes requests for quote.
 */
class RebindTarget extends LifecycleObject {

    private final ObjectList listeners = new ObjectList(1);
    private Dispatcher target;
    private boolean opened;
    private GatewayRebindTask rebindTask;

    synchronized void addListener(Listener listener) {
        listeners.add(listener);
        if (target != null) {
            target.addListener(listener);
        }
    }

    synchronized void removeListener(Listener listener) {
        listeners.removeIdentity(listener);
        if (target != null) {
            target.removeListener(listener);
        }
    }

    /** Binds the session to a PTS dispatcher (null unbinds); the listeners move with it. */
    synchronized void bind(Dispatcher dispatcher) {
        if (target == dispatcher) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            Listener listener = (Listener) listeners.get(i);
            if (target != null) {
                target.removeListener(listener);
            }
            if (dispatcher != null) {
                dispatcher.addListener(listener);
            }
        }
        target = dispatcher;
    }

    synchronized FeedType getSource() {
        return target != null ? FeedType.PTS : FeedType.SRV;
    }

    synchronized void init() {
        opened = true;
        if (rebindTask == null) {
            rebindTask = new GatewayRebindTask(this);
            TimerRegistry.getInstance().getGroup("RFQ").attachRepeating(rebindTask, 100L, 1000L);
        }
    }

    /** Drops the binding; the next session binds again. */
    synchronized void clear() {
        bind(null);
    }

    /** Binds to the first connected session of the trading mode's accounts that is a dispatcher (PAPER unless LIVE), else unbinds. */
    final void rebind() {
        OrderEntryAPI api = FeatureGate.hasActiveAccount() ? OrderEntryAPI.getInstance() : null;
        Dispatcher found = null;
        if (api != null) {
            TradingMode mode = OrderEntryController.getInstance().getTradingMode() == TradingMode.LIVE ? TradingMode.LIVE : TradingMode.PAPER;
            for (Iterator<AccountSettings> it = api.getAccountList(mode).iterator(); it.hasNext() && found == null; ) {
                TradingSession session = api.getBookFor(it.next());
                if (session instanceof Dispatcher && session.getConnectionState() == ConnectionState.CONNECTED) {
                    found = (Dispatcher) session;
                }
            }
        }
        bind(found);
    }

    Rejection sendRfq(OrderLeg leg) {
        Dispatcher dispatcher;
        synchronized (this) {
            dispatcher = opened ? target : null;
        }
        if (dispatcher == null) {
            return refuse(RejectReason.SERVICE_UNAVAILABLE);
        }
        try {
            return dispatcher.request(leg);
        } catch (SessionException e) {
            ErrorReporter.report(e, getClass(), "RFQ - send request for " + leg);
            return refuse(RejectReason.DISCONNECTED);
        }
    }

    private static Rejection refuse(RejectReason reason) {
        Rejection rejection = new Rejection();
        rejection.accepted = false;
        rejection.reason = reason;
        return rejection;
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        if (rebindTask != null) {
            rebindTask.cancelSafely();
        }
        clear();
        opened = false;
        listeners.release();
        super.release();
    }
}
