/*
 * Outer layer of the trailing chain: resolve casts the delegate to UdsResolver and forwards the
 * call. ContingencyWrapperFactory passes a TrailingStopEngine, which implements that interface.
 */
package CVS.contingency4;

import CVS.quotes.UdsRequest;
import zennevio.UdsResolver;
import zennevio.UdsResponse;
import CVS.r.api.SessionBackend;
import CVS.r.api.SessionException;
import CVS.r.api.SessionWrapper;

/** Exposes plain delegate calls alongside trailing resolution handling. */
class TrailingPlainEngine extends SessionWrapper implements UdsResolver {

    public TrailingPlainEngine(SessionBackend engine) {
        super(engine);
    }

    @Override
    public UdsResponse resolve(UdsRequest request) throws SessionException {
        return ((UdsResolver) delegate).resolve(request);
    }

}
