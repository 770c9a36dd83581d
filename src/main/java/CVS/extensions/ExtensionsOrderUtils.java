/*
 * Static helpers for order cancellation and message formatting. Both cancel-all paths gather an
 * account's working orders, filtered by getWorkingOrders, and its unplaced new orders for the
 * controller's current trading mode. One path cancels each working order with its own action and
 * clears unplaced orders locally through their contingencies; the other submits a single
 * preview-mode action for both sets. Each returns a summary sentence or "No orders to cancel", and
 * turns any failure into a reported error plus a generic Exception. Two formatting helpers scale
 * integer quantities into WSData and build a session date string from a price bar.
 */
package CVS.extensions;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.contract.Contract;
import CVS.chart.PriceBar;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.order.action.OrderActionFactory;
import CVS.contingency.OrderContingency;
import CVS.events.EventSink;
import CVS.q.u.orderresults.OrderIdentity;
import app.order.text.OrderStatusHelper;
import CVS.order.TradingMode;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.action.Action2;

import java.util.Calendar;

import ws.bridge.WSData;

public class ExtensionsOrderUtils {
  //Cancel active order immediately without preview
  static String cancelAllImmediately(AccountDescription account, OrderEvent oe) throws Exception {
    String ret = "";
    try {
      OrderEntryAPI oe_api = OrderEntryAPI.getInstance();
      TradingMode mode = OrderEntryController.getInstance().getTradingMode();
      // Both lists are taken before any cancel is sent, so the counts in the summary describe the
      // orders as they were at the start.
      ObjectList activeOrders = getWorkingOrders(oe_api, account, mode);
      ObjectList newOrders = new ObjectList();
      newOrders.addAll(oe_api.getNewOrders(account, mode));

      int activeOrdersNr = activeOrders.size();
      int newOrdersNr = newOrders.size();

      if (activeOrdersNr == 0 && newOrdersNr == 0) {
        return "No orders to cancel";
      }

      int ordersCan = 0;

      // new orders
      cancelUnplacedImmediately(oe_api, newOrders, oe);

      for (int i = 0; i < activeOrdersNr; i++) {
        CVSOrder cvsOrder = (CVSOrder) activeOrders.get(i);
        
        // One cancel action per working order, addressed by its account and order id.
        Action2 action = OrderActionFactory.createAction(cvsOrder.getAccountRef(), cvsOrder.getThisOrderId(), oe, null);
        Object responseAction = oe_api.getSession().submit(action);
        if (responseAction instanceof ObjectListView) {
          ObjectListView response = (ObjectListView) responseAction;

          // Success is judged from the first element only: a cancel counts when it is an
          // OrderIdentity with a null message, and any other response shape leaves the count
          // unchanged.
          Object object = response.first();
          if (object instanceof OrderIdentity) {
            OrderIdentity oi = (OrderIdentity) object;

            String errorMsg = oi.getMessage();
            if (errorMsg == null) {
              ordersCan++;
            }
          }
        }
        // Pauses 50 ms between submissions, so cancelling n working orders takes at least n times
        // 50 ms.
        Thread.sleep(50);
      }
      // return message
      if (activeOrdersNr > 0 && newOrdersNr > 0) {
        ret = "Canceled " + ordersCan + " out of " + activeOrdersNr + " working orders and " + newOrdersNr + " out of " + newOrdersNr + " unplaced client orders";
      } else if (activeOrdersNr > 0) {
        ret = "Canceled " + ordersCan + " out of " + activeOrdersNr + " working orders";
      } else {
        ret = "Canceled " + newOrdersNr + " out of " + newOrdersNr + " unplaced client orders";
      }

      newOrders.release();
      activeOrders.release();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, ExtensionsOrderUtils.class, "processCxlAllImmediately");
      throw new Exception("Error encountered when trying to cancel all working orders immediately");
    }
    return ret;
  }

  // Cancel active and unplaced orders in one action with preview
  static String cancelAllConfirmation(AccountDescription account, OrderEvent oe) throws Exception {
    String ret = "";
    try {
      OrderEntryAPI oe_api = OrderEntryAPI.getInstance();
      TradingMode mode = OrderEntryController.getInstance().getTradingMode();
      ObjectList activeOrders = getWorkingOrders(oe_api, account, mode);
      ObjectList newOrders = new ObjectList();
      newOrders.addAll(oe_api.getNewOrders(account, mode));

      // Taken before the unplaced orders are merged in below, so activeOrdersNr counts working
      // orders only.
      int activeOrdersNr = activeOrders.getView().size();
      int newOrdersNr = newOrders.size();
      int ordersCan = 0;

      if (activeOrdersNr == 0 && newOrdersNr == 0) {
        return "No orders to cancel";
      }

      activeOrders.addAll(newOrders.getView());
      // A single action covers the merged list of working and unplaced orders.
      Action2 ma = OrderActionFactory.createAction(activeOrders.getView(), PreviewMode.PREVIEW, oe);
      Object response = oe_api.getSession().submit(ma);

      if (response instanceof ObjectListView) {
        ObjectListView olView = (ObjectListView) response;

        // Every OrderIdentity in the response with a null message adds to ordersCan; the response
        // is not split by group.
        for (int i = 0; i < olView.size(); i++) {
          Object obj = olView.get(i);
          if (obj instanceof OrderIdentity) {
            OrderIdentity oi = (OrderIdentity) obj;
            if (oi.getMessage() == null) {
              ordersCan++;
            }
          }
        }
      }

      // Unplaced cancellations are measured by querying again: for example, 5 new orders before
      // and 1 after gives "4 out of 5".
      newOrders.clear();
      newOrders.addAll(oe_api.getNewOrders(account, mode));
      int newOrdersAfterCan = newOrders.size();

      if (activeOrdersNr > 0 && newOrdersNr > 0) {
        ret = "Canceled " + ordersCan + " out of " + activeOrdersNr + " working orders and " + (newOrdersNr - newOrdersAfterCan) + " out of " + newOrdersNr + " unplaced client orders";
      } else if (activeOrdersNr > 0) {
        ret = "Canceled " + ordersCan + " out of " + activeOrdersNr + " working orders";
      } else {
        ret = "Canceled " + (newOrdersNr - newOrdersAfterCan) + " out of " + newOrdersNr + " unplaced client orders";
      }

      newOrders.release();
      activeOrders.release();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, ExtensionsOrderUtils.class, "processCxlAllConfirmation");
      throw new Exception("Error encountered when trying to cancel all working orders");
    }
    return ret;
  }

  /**
   * Returns a new list that the caller releases, holding the orders from the API's working view
   * that are working, or that are pending or active and also either parked or accepted; all other
   * orders are dropped.
   */
  static ObjectList getWorkingOrders(OrderEntryAPI oe_api, AccountDescription account, TradingMode mode) throws Exception {
    ObjectList ret = new ObjectList();
    try {
      ObjectListView activeOrders = oe_api.getWorkingOrders(account, mode);

      for (int i = 0; i < activeOrders.size(); i++) {
        CVSOrder cvsOrder = (CVSOrder) activeOrders.get(i);
        if (OrderStatusHelper.isWorking(cvsOrder)) {
          ret.add(cvsOrder);
        } else if (OrderStatusHelper.isPendingOrActive(cvsOrder) && (OrderStatusHelper.isParked(cvsOrder) || cvsOrder.isAccepted())) {
          ret.add(cvsOrder);
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, ExtensionsOrderUtils.class, "get working orders");
      throw new Exception("Error encountered when trying to obtain all working orders");
    }

    return ret;
  }

  //delete unplaced client orders
  static void cancelUnplacedImmediately(OrderEntryAPI oe_api, ObjectList newOrders, OrderEvent oe) throws Exception {
    try {
      // The event sinks of both books are fetched once up front; a missing book leaves its sink
      // null and suppresses update events for that mode.
      Account liveBook = oe_api.getBookForMode(TradingMode.PAPER);
      EventSink paperSink = liveBook != null ? liveBook.getEventSink() : null;

      liveBook = oe_api.getBookForMode(TradingMode.LIVE);
      EventSink liveSink = liveBook != null ? liveBook.getEventSink() : null;

      for (int i = 0; i < newOrders.size(); i++) {
        CVSOrder order = (CVSOrder) newOrders.get(i);
        // Each order's own account mode picks both its contingency lookup and the sink that is
        // notified; any mode other than PAPER goes to the live sink.
        TradingMode m = order.getAccount().getOrder();
        ObjectListView con = oe_api.getOrdersForEntry(order, m);

        if (con != null) {
          for (OrderContingency c : (Iterable<OrderContingency>) con) {
            c.onCancel(order);
            if (m == TradingMode.PAPER) {
              if (paperSink != null) {
                paperSink.fireContingencyUpdated(c, m);
              }
            } else {
              if (liveSink != null) {
                liveSink.fireContingencyUpdated(c, m);
              }
            }
          }
        }
      }

      // The lookup is repeated and stored as pairs, so onCancelDone runs only after the first pass
      // has called onCancel on every contingency of every order.
      ObjectList toUpdate = new ObjectList();
      for (int i = 0; i < newOrders.size(); i++) {
        CVSOrder order = (CVSOrder) newOrders.get(i);
        ObjectListView con = oe_api.getOrdersForEntry(order, order.getAccount().getOrder());

        if (con != null) {
          for (OrderContingency c : (Iterable<OrderContingency>) con) {
            toUpdate.add(new Pair2(order, c));
          }
        }
      }

      for (Pair2 p : (Iterable<Pair2>) toUpdate) {
        CVSOrder order = (CVSOrder) p.getKey();
        OrderContingency c = (OrderContingency) p.getValue();
        // Null contingencies in the pairs are skipped.
        if (c != null) {
          c.onCancelDone(order);
          TradingMode m = order.getAccount().getOrder();

          if (m == TradingMode.PAPER) {
            if (paperSink != null) {
              paperSink.fireContingencyUpdated(c, m);
            }
          } else {
            if (liveSink != null) {
              liveSink.fireContingencyUpdated(c, m);
            }
          }
        }
      }
      toUpdate.release();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, ExtensionsOrderUtils.class, "Cxl all unplaced client immediatelly");
      throw new Exception("Error encountered when trying to cancel all unplaced client orders");
    }
  }

  /**
   * Writes val under key, divided by the contract's quantity factor when that factor exceeds 1:
   * val 250 with factor 100 gives "2.5", and with factor 1 it stays "250".
   */
  static void setScaledValue(WSData msg, Contract currentContract, String key, int val) {
    int multi = OrderEntryUtilities.getQuantityFactor(currentContract);
    if (multi > 1) {
      double scaledVal = ((double) val) / ((double) multi);
      msg.setValue(key, String.valueOf(scaledVal));
    } else {
      msg.setValue(key, String.valueOf(val));
    }
  }

  static String getSessionDate(PriceBar barShifted) {
    String ret = null;
    // The borrowed calendar and builder are handed back after the try, on the success path and the
    // failure path alike.
    CalendarClock cc = CalendarClock.getServerCalendar();
    StringBuilder sb = StringBuilderPool.borrow();
    try {
      // openInterest is used as a millisecond time and status as the target day of month.
      cc.setTimeInMillis(barShifted.openInterest);

      // move forward until the calendar reaches the bar's day of month
      int theBarDay = barShifted.status;
      // The calendar steps forward one day at a time, possibly into the next month; for example,
      // on the 30th with status 2 it lands on the 2nd of the following month. Values outside 1 to
      // 31 skip this step.
      if (theBarDay >= 1 && theBarDay <= 31) {
        while (cc.getField(Calendar.DAY_OF_MONTH) != (theBarDay)) {
          cc.addToField(Calendar.DAY_OF_MONTH, 1);
        }
      }

      // Year, zero-padded month and zero-padded day are appended with no separators, so month 3
      // and day 7 end the string in 0307.
      sb.append(cc.getField(Calendar.YEAR));

      int month = (cc.getField(Calendar.MONTH)) + 1;
      if (month < 10) {
        sb.append('0');
      }
      sb.append(month);

      int day = cc.getField(Calendar.DAY_OF_MONTH);
      if (day < 10) {
        sb.append('0');
      }
      sb.append(day);

      // ret stays null if any step throws.
      ret = sb.toString();
    } catch (Throwable ex) {
      ErrorReporter.report(ex, ExtensionsOrderUtils.class, "WSUtils - get session date");
    }

    StringBuilderPool.recycle(sb);
    CalendarClock.setServerCalendar(cc);

    return ret;
  }
}
