package CVS.cqg.adapter;

import CVS.codec.EventDispatcher;
import CVS.dom.connection.BaseOrder;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.UnavailableSession;
import CVS.fix.codes.FixLogger;
import CVS.order.FeedSource;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrderActionInfo;
import CVS.orderentry3.DoubleSeries;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;

import java.util.Hashtable;

/**
 * Stand-in for the CQG order-entry engine (the FIX session with CQG's order-entry server), not to
 * be had in this build: login fails with "not available in this build", so no account is ever
 * loaded, and each request to the server fails the same way.
 */
public class SourceContingency extends UnavailableSession {

    /** The accounts of the logged-in session, by account view; empty, as none logs in. */
    final Hashtable accounts = new Hashtable();

    /** The settings of the logged-in session; null, as none logs in. */
    AccountSettings session;

    /** The log of a logged-in session; null, as none logs in. */
    FixLogger logger;

    /** The FIX connection of a logged-in session; null, as none logs in. */
    CqgReceptionist connection;

    /** Tells the session's listeners of order-entry events. */
    final EventDispatcher eventHandler = new EventDispatcher("CQG");

    public SourceContingency() {
        super(FeedSource.CQG);
    }

    void sendHeartbeat() throws SessionException {
        throw unavailable();
    }

    void refreshBalance(MessageView account) throws SessionException {
        throw unavailable();
    }

    void sendSpreadOrder(CVSOrder buyOrder, DoubleSeries buyMarket, CVSOrder sellOrder, DoubleSeries sellMarket,
            double multiplier, int skew) throws SessionException {
        throw unavailable();
    }

    BaseOrder placeOrder(MultiLegOrder order, LabeledQuote quote, OrderActionInfo actionInfo) throws SessionException {
        throw unavailable();
    }

    CVSOrder findOrderById(String orderId, AccountDescription account) throws SessionException {
        throw unavailable();
    }

    void cancelOrderWithAction(Security account, String orderId, String text, OrderActionInfo actionInfo)
            throws SessionException {
        throw unavailable();
    }

    void cancelOrderInternal(boolean internal, AccountDescription account, CVSOrder order, OrderActionInfo actionInfo)
            throws SessionException {
        throw unavailable();
    }
}
