/*
 * Wraps the raw trading session as an OrderService and forwards resolve to it through a cast,
 * which holds only for sessions that implement UdsResolver.
 */
package CVS.contingency4;

import CVS.dom.connection.TradingSession;
import CVS.quotes.UdsRequest;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.OrderService;
import CVS.r.api.SessionException;

class TrailingAdapter extends OrderService implements UdsResolver {

    public TrailingAdapter(TradingSession engine) {
        super(engine);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) session).resolve(request);
    }
}
