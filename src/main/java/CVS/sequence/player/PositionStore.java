package CVS.sequence.player;

import CVS.collections.ObjectListView;
import CVS.contingency.sequence.order.model.OrderLevel;

/**
 * Holds a current level plus a read-only view of levels.
 */
public interface PositionStore extends Resettable, MessageSource {
  OrderLevel getLevel();
  void setLevel(OrderLevel level);
  ObjectListView getLevels();
}
