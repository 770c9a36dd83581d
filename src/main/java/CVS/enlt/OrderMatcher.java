/*
 * Pairs off opposite-side orders within each of three order types. matchOrders sorts the queued
 * MOC, LOD and HOD orders of a list into per-type buckets. matchType then walks each bucket, gives
 * every order a place count from a shared counter and marks matched pairs with the same count,
 * while isMatch decides whether two orders pair. The buckets and counter are cleared at the end of
 * each call, so every call starts counting from zero.
 */
package CVS.enlt;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.OrderType;
import CVS.util.ErrorReporter;

/**
 * Matches queued orders of the same type in pairs and marks each pair with a common place count.
 */
class OrderMatcher extends LifecycleObject {
  private MatchIdGenerator idGenerator;
  private ObjectList mocOrders = new ObjectList();
  private ObjectList lodOrders = new ObjectList();
  private ObjectList hodOrders = new ObjectList();

  public OrderMatcher() {
    super();
    idGenerator = new MatchIdGenerator(this);
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    idGenerator.release();
    mocOrders.release();
    lodOrders.release();
    hodOrders.release();
    super.release();
  }

  /**
   *
   * @param orders ObjectListView
   */
  public void matchOrders(ObjectListView orders) {
    try {
      for (int i = 0; i < orders.size(); i++) {
        EnltOrder order = (EnltOrder)orders.get(i);
        // Only queued orders take part; others keep whatever status and place count they had.
        if (order.getOrderState() == CVS.order.OrderStatus.QUEUED) {
          if (order.getOrderType() == OrderType.MOC) {
            mocOrders.add(order);
          } else if (order.getOrderType() == OrderType.LOD) {
            lodOrders.add(order);
          } else if (order.getOrderType() == OrderType.HOD) {
            hodOrders.add(order);
          }
        }
      }
      // match type
      matchType(mocOrders.getView(), OrderType.MOC, idGenerator);
      matchType(lodOrders.getView(), OrderType.LOD, idGenerator);
      matchType(hodOrders.getView(), OrderType.HOD, idGenerator);
      // The counter is reset only after all three types, so place counts are unique across types
      // within one call. For example, a matched MOC pair uses 0 and a lone LOD order then gets 1.
      idGenerator.reset();
      mocOrders.clear();
      lodOrders.clear();
      hodOrders.clear();
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "ENLTOM - match orders");
    }
  }

  /**
   *
   * @param orders ObjectListView
   * @param type OrderType
   * @param idGenerator MatchIdGenerator
   */
  private void matchType(
    ObjectListView orders, OrderType type, MatchIdGenerator
    idGenerator) {
    if (orders.size() == 0) {
      return;
    }
    try {
      // Greedy pairing: each unmarked order takes the next id and pairs with the first later
      // unmarked order that isMatch accepts. With buy 100, sell 100, buy 100, the first two become
      // MATCHED with id 0 and the third stays UNMATCHED with id 1.
      boolean[] markers = new boolean[orders.size()];
      for (int i = 0; i < orders.size(); i++) {
        if (markers[i]) {
          continue;
        }
        EnltOrder order = (EnltOrder)orders.get(i);
        order.setStatus(OrderStatus.UNMATCHED);
        int id = idGenerator.nextId();
        order.setPlaceCount(id);
        // find match
        for (int j = i + 1; j < orders.size(); j++) {
          if (markers[j]) {
            continue;
          }
          EnltOrder nextOrder = (EnltOrder)orders.get(j);
          if (isMatch(order, nextOrder)) {
            order.setStatus(OrderStatus.MATCHED);
            nextOrder.setStatus(OrderStatus.MATCHED);
            nextOrder.setPlaceCount(id);
            markers[i] = true;
            markers[j] = true;
            break;
          }
        }
      }
    } catch (Throwable e) {
      // An exception stops the pass for this type only. Orders already handled keep their new
      // status, and the other types still run.
      ErrorReporter.report(e, getClass(),
                           "ENLTOM - match orders for type " + type);
    }
  }

  private boolean isMatch(EnltOrder order1, EnltOrder order2) {
    if (order1.getSide() == order2.getSide()) {
      return false;
    }
    if (order1.getQuantity() != order2.getQuantity()) {
      return false;
    }
    if (!order1.getClearingFirmId().equals(order2.getClearingFirmId())) {
      return false;
    }
    // Make sure both orders have the same market
    if (!order1.getMarket().equals(order2.getMarket())) {
      return false;
    }
    if (order1.getOrderType() != order2.getOrderType()) {
      return false;
    }

    // if prices differ return false
    if (Double.compare(order1.getPrice(), order2.getPrice()) != 0) {
      return false;
    }
    // Check the account and destination pairs
    String code1 = order1.getDestinationCode();
    String code2 = order2.getAccountCode();
    if (code1 != null && code2 != null) {
      if (!code1.equals(code2)) {
        return false;
      }
    }
    code1 = order1.getAccountCode();
    code2 = order2.getDestinationCode();
    if (code1 != null && code2 != null) {
      if (!code1.equals(code2)) {
        return false;
      }
    }
    // matched!
    return true;
  }
}
