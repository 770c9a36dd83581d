/*
 * Outer layer of the iceberg chain: a SessionWrapper that also exposes Dispatcher and UdsResolver
 * by casting its delegate and forwarding each call unchanged. ContingencyWrapperFactory supplies
 * an IcebergStopEngine as the delegate, which implements both, so the casts hold; a delegate
 * lacking either interface would throw ClassCastException on first use.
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
import CVS.r.api.SessionWrapper;
import CVS.r.order.OrderLeg;

class IcebergPlainEngine extends SessionWrapper implements Dispatcher, UdsResolver {

    public IcebergPlainEngine(SessionBackend engine) {
        super(engine);
    }

    @Override
    public Rejection request(OrderLeg stampedTrade) throws SessionException {
        return ((Dispatcher) delegate).request(stampedTrade);
    }

    @Override
    public void addListener(Listener listener) {
        ((Dispatcher) delegate).addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        ((Dispatcher) delegate).removeListener(listener);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) delegate).resolve(request);
    }

}
