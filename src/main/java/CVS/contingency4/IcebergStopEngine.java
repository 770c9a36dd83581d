package CVS.contingency4;

import CVS.quotes.UdsRequest;
import app.reject.Dispatcher;
import CVS.quotes.dispatch.Listener;
import app.reject.Rejection;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.trading.order.LabelTrade;
import CVS.order.OrderOrigin;
import CVS.util.LogFile;

/**
 * Wraps a backend engine and enables iceberg-style dispatch support.
 */
class IcebergStopEngine extends OrderEngineAdapter implements Dispatcher,UdsResolver {

    /**
     * Built by the factory only over an IcebergAdapter, which supplies both interfaces that the
     * casts below require.
     */
    public IcebergStopEngine(SessionBackend engine, ContingencyContext state,LogFile config,
        OrderOrigin rules) {
        super(engine, state, config, rules);
    }

    @Override
    public Rejection request(LabelTrade stampedTrade) throws SessionException {
        // Dispatch and resolve calls bypass the delegate and go straight to the wrapped engine.
        return ((Dispatcher) engine).request(stampedTrade);
    }

    @Override
    public void addDispatchListener(Listener listener) {
        ((Dispatcher) engine).addDispatchListener(listener);
    }

    @Override
    public void removeDispatchListener(Listener listener) {
        ((Dispatcher) engine).removeDispatchListener(listener);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        // A wrapped engine that is not a UdsResolver fails here with ClassCastException.
        return ((UdsResolver) engine).resolve(request);
    }
}
