/*
 * Accepts a care order by finding the trading session for the order's account and applying the
 * accept-care action through it, then reporting the outcome to an optional listener. perform runs
 * two checks first, an active account and a live order-entry connection, and stops with result
 * code 2 and 0 completion if either fails. Otherwise acceptOrder resolves the book for the
 * account's trading mode, gets the session from it and applies the action. The return value is a
 * Boolean success flag, or null when one of the checks stopped the action.
 */
package CVS.order.action;

import CVS.FeatureGate;
import CVS.r.api.SessionException;
import CVS.r.order.MessageView;
import CVS.order.CareAction;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrderActionInfo;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
 * Accept a CareOrder.
 */
public class AcceptCareOrderAction extends OrderAction {

    /**
     * The order to accept.
     */
    private CVSOrder order;

    /** The event that lead to execution of the action. */
    private OrderEvent eventSource;

    /**
     * Create the action.
     * @param order The order to accept
     * @param eventSource The event that lead to execution of the action.
     */
    public AcceptCareOrderAction(CVSOrder order, OrderEvent eventSource) {
        super("AcceptCareOrderAction");
        this.order = order;
        this.eventSource = eventSource;
    }

    /**
     * Perform the action, mark an order as accepted.
     */
    @Override
    public Object perform(ResultListener listener) {
        // When no account is active, the listener still gets a failure result (code 2, 0
        // completion), so callers waiting on it are not left hanging.
        if (!FeatureGate.hasActiveAccount()) {
            if (listener != null) {
                listener.onResult(new ActionResult(this, 2, 0, null));
            }
            return null;
        }

        // Make sure that there's a connection.
        if (!OrderUtils.isConnectedToOrderEntry()) {
            // The warning dialog is handed to the UI thread, and the listener is then notified of
            // failure the same way as the account check above.
            SwingUtils.invokeNowOrLater(new ServerDisconnectedWarning());
            if (listener != null) {
                listener.onResult(new ActionResult(this, 2, 0, null));
            }

            return null;
        }

        // complete stays false if acceptOrder throws, and every Throwable is caught, so the
        // listener below is notified in every case that reaches here.
        boolean complete = false;

        try {
            complete = acceptOrder();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exception for AcceptCareOrderAction on order " +
                                                 order);
        }

        if (listener != null) {
            // Completion is all-or-nothing: a successful accept gives code 1 and 1.0, and any
            // failure gives code 2 and 0.0.
            float completionPercent = complete ? 1f : 0f;
            int resultCode = complete ? 1 : 2;
            listener.onResult(new ActionResult(this, resultCode, completionPercent, null));
        }

        return complete;
    }

    /**
     * Returns false without touching the server when the order is null or no book or session can
     * be found. Only a completed applyAction call returns true.
     */
    private boolean acceptOrder() {
        TradingSession session = null;

        if (order == null) {
            return false;
        }

        // The order's account descriptor is used twice: first to choose the trading mode's book,
        // then to pick the session inside that book.
        MessageView d = order.getAccount();

        TradingMode mode = d.getOrder();

        Account book =
               OrderEntryAPI.getInstance().getBookForMode(mode);

        // A missing book is treated like a missing session, so both end in the false return below.
        session = book != null ? book.getSession(d) : null;

        if (session == null) {
            return false;
        }

        // update status
        try {
            session.applyAction(order, CareAction.ACCEPT_CARE_ORDER, Boolean.TRUE,
                                 new OrderActionInfo(eventSource));
            return true;
        }
        catch (SessionException e) {
            ErrorReporter.report(e, getClass(),
                                 "AcceptCareOrderAction exception for " + order);
            // A SessionException is logged and also shown to the user as a communication error.
            // Any other Throwable is only logged.
            OrderEntryNotificator.getInstance().showCommunicationError(e,
                                                                        order.getAccountRef(),
                                                                        "accept care order");
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                                 "AcceptCareOrderAction exception for " + order);
        }

        // Reached only when applyAction threw one of the two caught kinds.
        return false;
    }

    @Override
    public String toString() {
        // Produces a text such as name[actionNr= 7; order= ...; eventSource= ...; ], with a
        // trailing separator before the closing bracket.
        StringBuffer sb = new StringBuffer();
        sb.append(getName());

        sb.append("[");

        sb.append("actionNr= ");
        sb.append(getActionId());
        sb.append("; ");
        sb.append("order= ");
        sb.append(order);
        sb.append("; ");
        sb.append("eventSource= ");
        sb.append(eventSource);
        sb.append("; ");

        sb.append("]");

        return sb.toString();
    }

    
}
