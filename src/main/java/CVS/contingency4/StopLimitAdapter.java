package CVS.contingency4;

import CVS.dom.connection.TradingSession;
import app.reject.Dispatcher;
import CVS.quotes.dispatch.Listener;
import app.reject.Rejection;
import CVS.r.api.OrderService;
import CVS.r.api.SessionException;
import CVS.trading.order.LabelTrade;

/**
 * Exposes the session's Dispatcher through OrderService; every cast requires the session to be a
 * Dispatcher, which the factory checks before building this.
 */
class StopLimitAdapter extends OrderService implements Dispatcher {

    public StopLimitAdapter(TradingSession engine) {
        super(engine);
    }

    @Override
    public Rejection request(LabelTrade stampedTrade) throws SessionException {
        return ((Dispatcher) session).request(stampedTrade);
    }

    @Override
    public void addDispatchListener(Listener listener) {
        ((Dispatcher) session).addDispatchListener(listener);
    }

    @Override
    public void removeDispatchListener(Listener listener) {
        ((Dispatcher) session).removeDispatchListener(listener);
    }

}
