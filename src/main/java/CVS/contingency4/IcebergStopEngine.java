/*
 * Contingency layer of the iceberg chain. OrderEngineAdapter routes login, placement, cancels and
 * queries through the contingency delegate. The Dispatcher and UdsResolver methods here cast the
 * wrapped engine and call it directly, bypassing the delegate. The wrapped engine must implement
 * both interfaces; ContingencyWrapperFactory passes an IcebergAdapter, which does.
 */
package CVS.contingency4;

import CVS.quotes.UdsRequest;
import app.reject.Dispatcher;
import app.reject.Listener;
import app.reject.Rejection;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.r.order.OrderLeg;
import CVS.order.OrderOrigin;
import CVS.util.LogFile;

/**
 * Wraps a backend engine and enables iceberg-style dispatch support.
 */
class IcebergStopEngine extends OrderEngineAdapter implements Dispatcher,UdsResolver {

    public IcebergStopEngine(SessionBackend engine, ContingencyContext state,LogFile config,
        OrderOrigin rules) {
        super(engine, state, config, rules);
    }

    @Override
    public Rejection request(OrderLeg stampedTrade) throws SessionException {
        return ((Dispatcher) engine).request(stampedTrade);
    }

    @Override
    public void addListener(Listener listener) {
        ((Dispatcher) engine).addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        ((Dispatcher) engine).removeListener(listener);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) engine).resolve(request);
    }
}
