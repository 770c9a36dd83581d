package CVS.contingency4;

import CVS.client.api.session.backend.TradingSession;
import CVS.quotes.UdsRequest;
import CVS.quotes.uds.UdsResolver;
import CVS.quotes.uds.UdsResponse;
import CVS.trading.engine.OrderService;
import CVS.trading.engine.SessionException;

/**
 * Exposes the session's UdsResolver; the cast requires the session to implement it, which the
 * factory checks.
 */
class TrailingAdapter extends OrderService implements UdsResolver {

    public TrailingAdapter(TradingSession engine) {
        super(engine);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) session).resolve(request);
    }
}
