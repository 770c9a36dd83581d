/*
 * Builds FIX order-entry sessions for the feed type this factory was constructed with, turning any
 * construction failure into a session error.
 */
package CVS.fix.orderentry;

import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.order.text.OrderTextFormatter;
import CVS.dom.connection.Marker;
import CVS.dom.connection.OrderFactory;
import CVS.dom.connection.TradingSession;

public class FixOrderEntryAdapterFactory extends OrderFactory {
  public FixOrderEntryAdapterFactory(final FeedSource feedSource) {
    super(feedSource);
  }

  @Override
  public TradingSession create(final Marker marker) throws SessionException {
    try {
      return new FixOrderEntry(this.getType());
    } catch (Throwable t) {
      // Any Throwable is wrapped, reported as UNAUTHORIZED_FOR_ORDER_ENTRY whatever the cause, and
      // carries the type's description and the cause's message text.
      throw new SessionException(ErrorCode.UNAUTHORIZED_FOR_ORDER_ENTRY,
          "Failed to create a new instance of "
              + OrderTextFormatter.describeAny(this.getType())
              + " order entry adapter because: " + t.getMessage());
    }
  }
}
