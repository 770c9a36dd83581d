/*
 * Turns a view of simple order keys into contra orders. Keys without trade instructions become
 * plain orders appended to the target list, while keys that share equal spread info are grouped as
 * legs of one spread order. A first pass appends plain orders and collects each distinct spread
 * info. A second pass rescans every key for each spread to gather its legs. Spread orders are
 * inserted at the front, so the result holds spreads first, then plain orders.
 */
package CVS.enlt;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.SimpleOrderKey;
import CVS.dom.connection.SpreadInfo;
import CVS.util.ErrorReporter;

/**
 * Builds plain orders and spread orders from a list of contra orders.
 */
class ContraOrderBuilder extends LifecycleObject {

  public ContraOrderBuilder() {
    super();
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    super.release();
  }

  /**
   *
   * @param orders ObjectListView
   * @param contraOrders ObjectList
   */
  public void buildContraOrders(ObjectListView orders, ObjectList contraOrders) {
    try {
      ObjectList spreads = null;
      for (int i = 0; i < orders.size(); i++) {
        SimpleOrderKey order = (SimpleOrderKey)orders.get(i);
        SpreadInfo spreadInfo = order.getTradeInstructions();
        if (spreadInfo == null) {
          contraOrders.add(new EnltOrder(order));
          continue;
        }
        // The spread list is created only when the first spread leg turns up, so an input of plain
        // orders allocates nothing.
        if (spreads == null) {
          spreads = new ObjectList(5);
        }
        if (spreads.indexOfEqual(spreadInfo) < 0) {
          spreads.add(spreadInfo);
        }
      }
      // build spreads
      if (spreads != null) {
        // Each insert at index zero pushes earlier spreads down, so distinct spreads S1 then S2
        // end up as S2, S1, followed by the plain orders.
        for (int i = 0; i < spreads.size(); i++) {
          SpreadInfo spreadInfo = (SpreadInfo)spreads.get(i);
          // find all simple orders of this spread
          ObjectList legs = new ObjectList(4);
          for (int j = 0; j < orders.size(); j++) {
            SimpleOrderKey order = (SimpleOrderKey)orders.get(j);
            if (order.getTradeInstructions() != null &&
                order.getTradeInstructions().equals(spreadInfo)) {
              legs.add(new EnltOrder(order));
            }
          }
          SpreadOrder spread = new SpreadOrder(spreadInfo, legs.getView());
          // Spread orders come above any plain orders
          contraOrders.insert(spread, 0);
          legs.release();
        }
        // cleanup
        spreads.release();
      }
    } catch (Throwable e) {
      // Any failure is reported and swallowed, leaving the orders already added in the target
      // list.
      ErrorReporter.report(e, getClass(), "ENLT - build orders from contras");
    }
  }
}
