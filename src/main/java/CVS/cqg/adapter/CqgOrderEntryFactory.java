/*
 * Order factory registered under the CQG feed source that builds a new CqgOrderEntryAdapter on
 * each create call, ignoring the account marker. Any construction failure becomes a
 * SessionException carrying the unauthorized-for-order-entry code and the cause's message.
 */
package CVS.cqg.adapter;

import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.FeedSource;
import CVS.dom.connection.Marker;
import CVS.dom.connection.OrderFactory;
import CVS.dom.connection.TradingSession;

public final class CqgOrderEntryFactory extends OrderFactory {
  public CqgOrderEntryFactory() {
    super(FeedSource.CQG);
  }

  @Override
  public TradingSession create(Marker account) throws SessionException {
    TradingSession adapter = null;

    try {
      adapter = new CqgOrderEntryAdapter();
    } catch (Throwable e) {
      throw new SessionException(ErrorCode.UNAUTHORIZED_FOR_ORDER_ENTRY,
          "Failed to create a new istance of CQG order " +
          "entry adapter because: " + e.getMessage());
    }

    return adapter;
  }
}
