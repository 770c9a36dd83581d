/*
 * Holds a current OrderSpec and a list view of orders, resettable.
 */
package CVS.sequence.player;

import CVS.collections.ObjectListView;
import app.trade.order.OrderSpec;

public interface OrderStore extends Resettable, MessageSource {
  OrderSpec getOrder ();
  void setOrder (OrderSpec order);
  ObjectListView getOrders ();
}
