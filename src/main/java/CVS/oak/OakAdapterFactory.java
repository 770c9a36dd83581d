/*
 * Factory bound to the OAK feed source that builds a new OakOrderEntryAPI session on every create
 * call; the descriptor argument is never consulted.
 */
package CVS.oak;

import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.dom.connection.Marker;
import CVS.dom.connection.OrderFactory;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;

public final class OakAdapterFactory extends OrderFactory {

	public OakAdapterFactory() {
		super(FeedSource.OAK);
	}

	@Override
	public TradingSession create(Marker descriptor) throws SessionException {
		try {
	        return new OakOrderEntryAPI();
		}catch(Throwable t) {
			// Any construction failure is reported, then rethrown as a SessionException with the
			// unauthorized-for-order-entry code and the cause's message.
			ErrorReporter.report(t, this.getClass(), "Failed to create a new instance of Oak order entry adapter");
			throw new SessionException(null, FeedSource.OAK, ErrorCode.UNAUTHORIZED_FOR_ORDER_ENTRY, "Failed to create a new instance of Oak order entry adapter because: "+t.getMessage());
		}
	}

}
