/*
 * Order factory for the RTH feed that builds a fresh RthOrderEntryApi on each create call,
 * ignoring the marker.
 */
package CVS.fix.orderentry;

import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.dom.connection.Marker;
import CVS.dom.connection.OrderFactory;
import CVS.dom.connection.TradingSession;

public final class RthAdapterFactory extends OrderFactory
{
	public RthAdapterFactory()
	{
		super(FeedSource.RTH);
	}

	@Override
	public TradingSession create(Marker marker) throws SessionException
	{
		try
		{
			return new RthOrderEntryApi(FeedSource.RTH);
		}
		catch (Throwable e)
		{
			// Any failure during construction, errors included, is rethrown as an
			// UNAUTHORIZED_FOR_ORDER_ENTRY SessionException carrying the cause's message.
			throw new SessionException(ErrorCode.UNAUTHORIZED_FOR_ORDER_ENTRY, "Failed to create a new istance of RTH order entry adapter because: " + e.getMessage());
		}
	}
}
