package CVS.contingency4;

import CVS.quotes.UdsRequest;
import CVS.quotes.uds.UdsResolver;
import CVS.quotes.uds.UdsResponse;
import CVS.trading.engine.SessionBackend;
import CVS.trading.engine.SessionException;
import CVS.trading.types.OrderOrigin;
import CVS.util.LogFile;

/**
 * Exposes the wrapped engine's UdsResolver; resolve calls bypass the contingency delegate, and the
 * engine must implement UdsResolver.
 */
class TrailingStopEngine extends OrderEngineAdapter implements UdsResolver {

    public TrailingStopEngine(SessionBackend engine, ContingencyContext state,LogFile config, OrderOrigin rules) {
        super(engine, state, config, rules);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) engine).resolve(request);
    }
}
