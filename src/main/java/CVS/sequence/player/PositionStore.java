/*
 * Holds a current OrderLevel and a list view of levels, resettable.
 */
package CVS.sequence.player;

import CVS.collections.ObjectListView;
import app.trade.order.OrderLevel;

public interface PositionStore extends Resettable, MessageSource {
  OrderLevel getLevel();
  void setLevel(OrderLevel level);
  ObjectListView getLevels();
}
