/*
 * Follows one order by key on behalf of a CrossEntry. It keeps a snapshot of side, price and
 * quantities, reports the first accepted or rejected state once, and forwards each change in
 * filled quantity. An ExpiryTask armed for 60 seconds reports a pending timeout unless acceptance,
 * rejection or dispose cancels it first.
 */
package CVS.rfq2;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import app.order.text.OrderStatusHelper;
import CVS.order.Side;
import CVS.util.TimerRegistry;

import java.util.Objects;

class OrderWatcher extends NoOpParkCareListener {
  private CVSOrder order;
  private String orderId;
  private int filledQty;
  private int totalQty;
  private Side side;
  private double price;
  /**
   * Set once acceptance or rejection has been reported, so later updates cannot report it again.
   */
  private boolean finished;
  private ExpiryTask expiryTask;
  final CrossEntry crossEntry;

  public OrderWatcher(CrossEntry crossEntry, CVSOrder order) {
    super();
    Objects.requireNonNull(crossEntry);
    this.crossEntry = crossEntry;

    this.order = order;
    orderId = order.getKey();
    filledQty = order.getFilledQty();
    totalQty = order.getTotalQty();
    price = order.getPrice();
    side = order.getBuySell();

    // Expiry is armed before the first state check so that an immediate accept or reject can
    // cancel it.
    scheduleExpiry();
    finished = false;

    // May call back into crossEntry before the constructor returns, when the order is already
    // working or rejected.
    checkOrderState(order);
  }

  public void dispose() {
    cancelExpiry();
    order = null;
  }

  private void checkOrderState(CVSOrder order) {
    if (finished) {
      return;
    }

    boolean working = OrderStatusHelper.isWorking(order);
    boolean pending = OrderStatusHelper.isPending(order);
    boolean rejected = OrderStatusHelper.isRejected(order);

    if (rejected) {
      finished = true;
      cancelExpiry();
      crossEntry.onOrderRejected(order);
    } else if (working && !pending) {
      finished = true;
      cancelExpiry();
      crossEntry.onOrderAccepted(order);
    }
  }

  @Override
  public void fireOrderUpdated(AccountDescription accountDescription, CVSOrder order, boolean updateAllInSession) {
    // Updates for other orders are ignored; only the key taken at construction matches.
    if (order.getKey().equals(orderId)) {
      checkOrderState(order);

      // Only a change in filled quantity is forwarded, and the stored value is updated first so
      // getFilledQty agrees with the order passed on.
      if (filledQty != order.getFilledQty()) {
        filledQty = order.getFilledQty();
        crossEntry.onOrderUpdated(order);
      }
    }
  }

  public Side getSide() {
    return side;
  }

  public double getPrice() {
    return price;
  }

  public int getFilledQty() {
    return filledQty;
  }

  public int getTotalQty() {
    return totalQty;
  }

  private void scheduleExpiry() {
    expiryTask = new ExpiryTask(this);
    TimerRegistry.getInstance().getGroup("RFQ").schedule(expiryTask, 60000L);
  }

  private void cancelExpiry() {
    if (expiryTask != null) {
      expiryTask.cancelSafely();
      expiryTask = null;
    }
  }

  final void notifyExpired() {
    crossEntry.onOrderPendingTimeout(order);
  }
}
