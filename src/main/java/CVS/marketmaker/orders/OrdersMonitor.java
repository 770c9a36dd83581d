/*
 * Tracks the bid and ask orders a strategy places and passes their updates and fills to an
 * OrderEventListener, tagged with the side. startMonitoring registers an OrderContext with the
 * order entry API for one account. trackOrder then records an order's id under its side and
 * reports its current state at once. notifyUpdated and notifyFilled ignore ids that were never
 * tracked, and cache the latest order object by id. release unregisters the context and clears the
 * ids and the cache.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaking.schedule.PriceSide;
import CVS.util.ErrorReporter;

import java.util.HashSet;
import java.util.Hashtable;

class OrdersMonitor extends LifecycleObject {
  private OrderEventListener listener;
  private OrderContext monitor;
  /**
   * Bid is checked first, so an id present in both sets is reported as BID.
   */
  private HashSet bidOrderIds;
  private HashSet askOrderIds;
  private Hashtable ordersById;

  public OrdersMonitor(OrderEventListener listener) {
    this.listener = listener;
    this.bidOrderIds = new HashSet();
    this.askOrderIds = new HashSet();
    this.ordersById = new Hashtable();
  }

  /**
   * Only the first call has an effect. Later calls, even for another account, keep the existing
   * context.
   */
  public void startMonitoring(AccountDescription account) {
    if (monitor == null) {
      monitor = new OrderContext(this, account);
      OrderEntryAPI.getInstance().addEventListener(monitor);
    }
  }
  
  @Override
  public void release() {
    if (isReleased2())
      return;
    try {
      if (monitor != null) {
        OrderEntryAPI.getInstance().removeEventListener(monitor);
        monitor.stop();
        monitor = null;
      }
      bidOrderIds.clear();
      askOrderIds.clear();
      ordersById.clear();
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - release monitor");
    }
    listener = null;
    super.release();
  }

  public void trackOrder(PriceSide side, CVSOrder order) {
    if (order == null || side == null)
      return;
    // Any side other than BID is tracked as an ask.
    if (side == PriceSide.BID) {
      bidOrderIds.add(order.getThisOrderId());
    } else {
      askOrderIds.add(order.getThisOrderId());
    }
    ordersById.put(order.getThisOrderId(), order);
    // Apply current status
    String id = order.getThisOrderId();
    // Reports the order right away with FIRED_BY_ORDERS_MONITOR, using the book's current copy in
    // preference to the one passed in.
    notifyById(id);
  }
  
  void notifyUpdated(CVSOrder order, TriggerSource cause) {
    if (order == null)
      return;
    // The local copy keeps a concurrent release from clearing the listener between the check and
    // the call.
    OrderEventListener listener = this.listener;
    if (listener == null)
      return;
    try {
      if (bidOrderIds.contains(order.getThisOrderId())) {
        ordersById.put(order.getThisOrderId(), order);
        listener.onOrderUpdated(PriceSide.BID, order, cause);
      } else if (askOrderIds.contains(order.getThisOrderId())) {
        ordersById.put(order.getThisOrderId(), order);
        listener.onOrderUpdated(PriceSide.ASK, order, cause);
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - monitor - order updated");
    }
  }

  final void notifyFilled(CVSOrder order, FilledOrder fill, TriggerSource cause) {
    if (order == null)
      return;
    OrderEventListener listener = this.listener;
    if (listener == null)
      return;
    try {
      if (bidOrderIds.contains(order.getThisOrderId())) {
        ordersById.put(order.getThisOrderId(), order);
        listener.onOrderFilled(PriceSide.BID, order, fill, cause);
      } else if (askOrderIds.contains(order.getThisOrderId())) {
        ordersById.put(order.getThisOrderId(), order);
        listener.onOrderFilled(PriceSide.ASK, order, fill, cause);
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - monitor - order filled");
    }
  }
  
  /**
   * Falls back to the cached order when the book lookup returns null, for example before
   * startMonitoring or after a lookup error.
   */
  private void notifyById(String id) {
    CVSOrder synced = findOrder(id);
    if (synced == null) synced = (CVSOrder) ordersById.get(id);
    if (synced != null) notifyUpdated(synced, TriggerSource.FIRED_BY_ORDERS_MONITOR);
  }
  
  /**
   * Looks the id up in the order book for the monitored account's trading mode. Returns null when
   * not monitoring or on error.
   */
  public CVSOrder findOrder(String id) {
    CVSOrder order = null;
    try {
      OrderContext monitor = this.monitor;
      if (monitor != null) {
        AccountDescription account = monitor.getAccount();
        if (account != null) {
          TradingMode mode = account.getDescriptor().getTradingMode();
          order = OrderEntryAPI.getInstance().
            getBookForMode(mode).
              getOrdersManager().findOrder(account.getDescriptor(), id);
        }
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - monitor - order: " + id);
    }
    return order;
  }
  
  /**
   * Returns the last cached copy for the id, which may lag the book. Returns null for an untracked
   * id or after release.
   */
  public CVSOrder getMonitored(String id) {
    CVSOrder order = null;
    try {
      order = (CVSOrder) ordersById.get(id);
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - monitor - monitored: " + id);
    }
    return order;
  }
  
}
