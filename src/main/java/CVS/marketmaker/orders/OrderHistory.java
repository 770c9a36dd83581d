/*
 * Keeps separate bid and ask lists of orders, each locked on itself while written. If a recorded
 * order's id matches one of the last 20 entries, it replaces that entry in place, so the order
 * keeps its position with its latest state. Otherwise the order is appended. The getters return
 * the lists' views.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;

class OrderHistory extends LifecycleObject {
  private ObjectList bidHistory;
  private ObjectList askHistory;

  public OrderHistory() {
    bidHistory = new ObjectList();
    askHistory = new ObjectList();
  }
  
  @Override
  public void release() {
    if (isReleased2())
      return;
    bidHistory.release();
    askHistory.release();
    super.release();
  }

  public void recordBid(CVSOrder order) {
    try {
      synchronized (bidHistory) {
        boolean appended = false;
        // Scans at most 20 entries backward from the end. Example: with 25 entries and a match
        // only at index 2, indexes 24 to 5 are checked, nothing matches, and the order is appended
        // a second time.
        for (int i = bidHistory.size() - 1, count = 20; i >= 0 && count > 0; i--, count--) {
          CVSOrder existing = (CVSOrder) bidHistory.get(i);
          if (existing.getThisOrderId().equals(order.getThisOrderId())) {
            bidHistory.set(order, i);
            appended = true;
            break;
          }
        }
        if (!appended) {
          bidHistory.add(order);
        }
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - strategy - update bid orders history");
    }
  }

  public void recordAsk(CVSOrder order) {
    try {
      synchronized (askHistory) {
        boolean appended = false;
        for (int i = askHistory.size() - 1, count = 20; i >= 0 && count > 0; i--, count--) {
          CVSOrder existing = (CVSOrder) askHistory.get(i);
          if (existing.getThisOrderId().equals(order.getThisOrderId())) {
            askHistory.set(order, i);
            appended = true;
            break;
          }
        }
        if (!appended) {
          askHistory.add(order);
        }
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - strategy - update ask orders history");
    }
  }

  public ObjectListView getBidHistory() {
    return bidHistory.getView();
  }

  public ObjectListView getAskHistory() {
    return askHistory.getView();
  }
  
}
