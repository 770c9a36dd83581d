/*
 * Contingency layer of the trailing chain: OrderEngineAdapter routes through the contingency
 * delegate, while resolve casts the wrapped engine to UdsResolver and calls it directly, bypassing
 * the delegate.
 */
package CVS.contingency4;

import CVS.quotes.UdsRequest;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.order.OrderOrigin;
import CVS.util.LogFile;

class TrailingStopEngine extends OrderEngineAdapter implements UdsResolver {

    public TrailingStopEngine(SessionBackend engine, ContingencyContext state,LogFile config, OrderOrigin rules) {
        super(engine, state, config, rules);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) engine).resolve(request);
    }
}
