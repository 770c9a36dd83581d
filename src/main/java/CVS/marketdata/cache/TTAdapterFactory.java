/*
 * Order entry factory tied to the TT feed source that builds a new Indicator2 session on each
 * create call and turns any failure while building it into a SessionException.
 */
package CVS.marketdata.cache;

import CVS.dom.connection.Marker;
import CVS.dom.connection.OrderFactory;
import CVS.dom.connection.TradingSession;
import CVS.order.FeedSource;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;

/**
 * OE Factory for TT
 *
 */
public final class TTAdapterFactory extends OrderFactory {

	/**
	 * Constructor
	 */
	public TTAdapterFactory() {
		super(FeedSource.TT);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return {@link Indicator2} instance
	 */
	@Override
	public TradingSession create(Marker marker) throws SessionException {
		// Any Throwable, errors included, is reported as UNAUTHORIZED_FOR_ORDER_ENTRY, carrying
		// only the cause's message.
		try {
			return new Indicator2();
		} catch (Throwable e) {
			throw new SessionException(ErrorCode.UNAUTHORIZED_FOR_ORDER_ENTRY,
			 		"Failed to create a new istance of TT order entry adapter because: " + e.getMessage());
		}
	}
}
