/*
 * Holds an order node and a starting price for an order being placed, plus a log of string
 * entries. reset clears the order and price but keeps the log, which only release frees.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Contains references for a placing order.
 */
public class PlacingOrderProxy
extends LifecycleObject {
  private OrderNode order;
  private double price;
  private ObjectList<String> latestRejections = new ObjectList<>();

  public PlacingOrderProxy () {
    reset();
  }

  @Override
  public void release () {
    if (isReleased2()) return;

    reset();
    latestRejections.release();
    super.release();
  }

  /* public methods */

  public void reset () {
    order = null;
    // NaN marks a missing price. Because NaN equals no double, an exact price lookup never finds a
    // reset proxy.
    price = Double.NaN;
  }

  public boolean isPlaced () {
    // Counts as placed only when an order node is set and that node reports ready.
    return order != null && order.isReady();
  }

  public void setOrder (OrderNode o) {
    order = o;
  }

  public OrderNode getOrder () {
    return order;
  }

  public void setPrice (double p) {
    price = p;
  }

  public double getPrice () {
    return price;
  }

  public void addLogEntry (String r) {
    latestRejections.add(r);
  }

  public ObjectListView<String> getLog () {
    return latestRejections.getView();
  }

}
