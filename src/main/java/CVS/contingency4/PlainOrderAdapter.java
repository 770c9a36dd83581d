package CVS.contingency4;

import CVS.quotes.dispatch.Dispatcher;
import CVS.quotes.dispatch.Listener;
import CVS.quotes.dispatch.Rejection;
import CVS.trading.engine.SessionBackend;
import CVS.trading.engine.SessionException;
import CVS.trading.engine.SessionWrapper;
import CVS.trading.order.LabelTrade;

/**
 * Outermost layer that exposes the inner Dispatcher again, so instanceof checks on the final
 * wrapper still see it; the wrapped engine must be a Dispatcher.
 */
class PlainOrderAdapter extends SessionWrapper implements Dispatcher {

    public PlainOrderAdapter(SessionBackend engine) {
        super(engine);
    }

    @Override
    public Rejection request(LabelTrade stampedTrade) throws SessionException {
        return ((Dispatcher) delegate).request(stampedTrade);
    }

    @Override
    public void addDispatchListener(Listener listener) {
        ((Dispatcher) delegate).addDispatchListener(listener);
    }

    @Override
    public void removeDispatchListener(Listener listener) {
        ((Dispatcher) delegate).removeDispatchListener(listener);
    }

}
