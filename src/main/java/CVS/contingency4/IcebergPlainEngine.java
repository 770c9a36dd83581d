package CVS.contingency4;

import CVS.quotes.UdsRequest;
import CVS.quotes.dispatch.Dispatcher;
import CVS.quotes.dispatch.Listener;
import CVS.quotes.dispatch.Rejection;
import CVS.quotes.uds.UdsResolver;
import CVS.quotes.uds.UdsResponse;
import CVS.trading.engine.SessionBackend;
import CVS.trading.engine.SessionException;
import CVS.trading.engine.SessionWrapper;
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
