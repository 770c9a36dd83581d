package CVS.contingency4;

import app.reject.Dispatcher;
import CVS.quotes.dispatch.Listener;
import app.reject.Rejection;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.r.api.SessionWrapper;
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
