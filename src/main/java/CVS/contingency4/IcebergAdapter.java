package CVS.contingency4;

import CVS.dom.connection.TradingSession;
import CVS.quotes.UdsRequest;
import app.reject.Dispatcher;
import CVS.quotes.dispatch.Listener;
import app.reject.Rejection;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.OrderService;
import CVS.r.api.SessionException;
import CVS.trading.order.LabelTrade;

/**
 * Exposes both the Dispatcher and the UdsResolver of the session; the factory builds this only
 * when the session implements both.
 */
class IcebergAdapter extends OrderService implements Dispatcher, UdsResolver {

    public IcebergAdapter(TradingSession engine) {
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

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        // The cast requires the session to be a UdsResolver as well as a Dispatcher.
        return ((UdsResolver) session).resolve(request);
    }
}
