/*
 * Innermost layer of the stop chain: wraps the raw trading session as an OrderService and forwards
 * the Dispatcher calls by casting that session. ContingencyWrapperFactory builds it only for
 * sessions that implement Dispatcher, so the cast holds.
 */
package CVS.contingency4;

import CVS.dom.connection.TradingSession;
import app.reject.Dispatcher;
import app.reject.Listener;
import app.reject.Rejection;
import CVS.r.api.OrderService;
import CVS.r.api.SessionException;
import CVS.r.order.OrderLeg;

class StopLimitAdapter extends OrderService implements Dispatcher {

    public StopLimitAdapter(TradingSession engine) {
        super(engine);
    }

    @Override
    public Rejection request(OrderLeg stampedTrade) throws SessionException {
        return ((Dispatcher) session).request(stampedTrade);
    }

    @Override
    public void addListener(Listener listener) {
        ((Dispatcher) session).addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        ((Dispatcher) session).removeListener(listener);
    }

}
