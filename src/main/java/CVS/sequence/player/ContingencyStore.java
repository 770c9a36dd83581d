/*
 * Holds a PositionOrder contingency and an OrderEntry, with reset and message sinks.
 */
package CVS.sequence.player;

import app.trade.order.PositionOrder;
import CVS.dom.connection.OrderEntry;

public interface ContingencyStore extends Resettable, MessageSource {
  PositionOrder getContingency ();
  void setContingency (PositionOrder order);
  OrderEntry getEntry();
}
