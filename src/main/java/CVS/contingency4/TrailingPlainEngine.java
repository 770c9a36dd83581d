package CVS.contingency4;

import CVS.quotes.UdsRequest;
import CVS.quotes.uds.UdsResolver;
import CVS.quotes.uds.UdsResponse;
import CVS.trading.engine.SessionBackend;
import CVS.trading.engine.SessionException;
import CVS.trading.engine.SessionWrapper;

/** Exposes plain delegate calls alongside trailing resolution handling. */
class TrailingPlainEngine extends SessionWrapper implements UdsResolver {

    public TrailingPlainEngine(SessionBackend engine) {
        super(engine);
    }

    /**
     * The wrapped delegate must implement UdsResolver, or this cast throws ClassCastException.
     */
    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) delegate).resolve(request);
    }

}
