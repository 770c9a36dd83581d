/*
 * Lets the raw trading session serve as a session backend while keeping its Dispatcher and
 * UdsResolver calls: each method casts the wrapped session and forwards the call unchanged. The
 * casts hold only for sessions that implement both interfaces, and ContingencyWrapperFactory
 * builds this adapter only for such sessions.
 */
package CVS.contingency4;

import CVS.dom.connection.TradingSession;
import CVS.quotes.UdsRequest;
import app.reject.Dispatcher;
import app.reject.Listener;
import app.reject.Rejection;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.OrderService;
import CVS.r.api.SessionException;
import CVS.r.order.OrderLeg;

class IcebergAdapter extends OrderService implements Dispatcher, UdsResolver {

    public IcebergAdapter(TradingSession engine) {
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

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) session).resolve(request);
    }
}
