package CVS.contingency4;

import CVS.quotes.UdsRequest;
import app.reject.Dispatcher;
import CVS.quotes.dispatch.Listener;
import app.reject.Rejection;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.r.api.SessionWrapper;
import CVS.trading.order.LabelTrade;

/**
 * Outermost layer for engines with both interfaces; it exposes them again so that instanceof
 * checks on the final wrapper still succeed.
 */
class IcebergPlainEngine extends SessionWrapper implements Dispatcher, UdsResolver {

    public IcebergPlainEngine(SessionBackend engine) {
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

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        // The wrapped delegate must implement UdsResolver, or this cast throws ClassCastException.
        return ((UdsResolver) delegate).resolve(request);
    }

}
