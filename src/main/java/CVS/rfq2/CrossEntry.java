/*
 * Runs a two-step cross for a market maker. A first limit order goes out, and an OrderWatcher
 * follows its status and fills. Once that order is accepted, a NextPhaseTask fires after
 * phaseDelaySeconds and sends an opposite-side order for whatever is still unfilled. The listener
 * hears of each step through onSelect, onBuy, onSell and onQuote, and gets onDone when the cross
 * ends by full fill, rejection, pending timeout, send failure or the second order's result.
 * Watcher and timer callbacks come in through the synchronized methods, which share orderObserver
 * and phaseTask; a null orderObserver means the first order is no longer followed.
 */
package CVS.rfq2;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.text.OrderEntryUtilities;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.action.Action2;

class CrossEntry {
  /**
   * Pending switch to the second phase; null when none is scheduled or once it has run.
   */
  private NextPhaseTask phaseTask;
  /**
   * Watcher of the first order; non-null only while that order is followed, and performNextPhase
   * reads the remainder from it.
   */
  private OrderWatcher orderObserver;
  private Contract contract;
  private Side side;
  private int quantity;
  private double limitPrice;
  private int phaseDelaySeconds;
  private RfqActionHandler listener;
  /**
   * Set by endCross; lets registerOrderObserver drop a watcher whose own construction already
   * ended the cross.
   */
  private boolean crossEnded;

  public CrossEntry(Contract contract, Side side, int quantity, double price, RfqActionHandler listener) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: create for: " + contract + ", " + side + ", " + quantity + ", " + price);

    this.contract = contract;
    this.side = side;
    this.quantity = quantity;
    this.limitPrice = price;
    this.listener = listener;

    // Seconds between acceptance of the first order and the second phase; start also hands this
    // value to the listener.
    phaseDelaySeconds = 5;
  }

  /**
   * Called once after construction; after that the cross advances only through callbacks.
   */
  public void start() {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: init");

    listener.onSelect(phaseDelaySeconds);

    DebugLogger.archiveLog("CROSS - MM - ENTRY: prepare to place: " + contract + ", " + side + ", " + quantity + ", " + limitPrice);

    listener.onBuy(side, quantity, limitPrice);

    placeFirstOrder(side, quantity, limitPrice);
  }

  private void placeFirstOrder(Side side, int quantity, double price) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: place first order: " + contract + ", " + side + ", " + quantity + ", " + price);

    OrderEntryAPI orderEntryApi = OrderEntryAPI.getInstance();
    OrderEntrySettings orderEntrySettings = OrderEntrySettings.getInstance();

    // An exception while building or sending is reported here and ends the cross.
    try {
      AccountDescription accountDescription = orderEntrySettings.resolveDefaultAccount(new OrderRequest(contract));
      MultiLegOrder multiLegOrder = OrderEntryFactory.buildOrder(accountDescription, side,
          quantity, contract, price, OrderType.LIMIT, Double.NaN);
      // The OrderEvent gets a null descriptor when no default account is resolved.
      MessageView account = accountDescription != null ? accountDescription.getDescriptor() : null;
      Action2 action = OrderActionFactory.createAction(accountDescription, multiLegOrder,
              new OrderEvent(account, "RFQ, Market Maker -> contract: " + OrderEntryUtilities.getPreferredContract(contract), "user action", "Show RFQ"));

      // The outcome goes to a FirstOrderCallback bound to this entry, unlike the second order,
      // whose result ends the cross directly.
      orderEntryApi.getSession().send(action, new FirstOrderCallback(this));
    } catch (Exception e) {
      ErrorReporter.report(e, CrossEntry.class, "place the first order in cross");
      endCross();
    }
  }

  /**
   * Built the same way as the first order, but any result of sending it ends the cross through
   * CrossEndCallback, and no watcher follows this order.
   */
  private void placeSecondOrder(Side side, int quantity, double price) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: place second order: " + contract + ", " + side + ", " + quantity + ", " + price);

    OrderEntryAPI orderEntryApi = OrderEntryAPI.getInstance();
    OrderEntrySettings orderEntrySettings = OrderEntrySettings.getInstance();

    try {
      AccountDescription accountDescription = orderEntrySettings.resolveDefaultAccount(new OrderRequest(contract));
      MultiLegOrder multiLegOrder = OrderEntryFactory.buildOrder(accountDescription, side,
          quantity, contract, price, OrderType.LIMIT, Double.NaN);
      MessageView account = accountDescription != null ? accountDescription.getDescriptor() : null;
      Action2 action = OrderActionFactory.createAction(accountDescription, multiLegOrder,
              new OrderEvent(account, "RFQ, Market Maker -> contract: " + OrderEntryUtilities.getPreferredContract(contract), "user action", "Show RFQ"));

      orderEntryApi.getSession().send(action, new CrossEndCallback(this));
    } catch (Exception e) {
      ErrorReporter.report(e, CrossEntry.class, "place the second order in cross");
      endCross();
    }
  }

  /**
   * Marks the cross finished and notifies the listener; it does not cancel the watcher or the
   * phase task, so callers clean those up first.
   */
  final void endCross() {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: cross ended");
    crossEnded = true;

    listener.onDone();
  }

  private void registerOrderObserver(CVSOrder order) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: register order observer");

    // The watcher checks the order state in its constructor and may call onOrderAccepted or
    // onOrderRejected before this assignment. A rejection then finds orderObserver still null and
    // ends the cross, and the check below catches that by disposing the watcher instead of
    // registering it.
    orderObserver = new OrderWatcher(this, order);
    if (crossEnded) {
      orderObserver.dispose();
      orderObserver = null;
      return;
    }
    OrderEntryAPI.getInstance().addObserver(orderObserver);
  }

  private void unregisterOrderObserver() {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: unregister order observer");

    if (orderObserver != null) {
      OrderEntryAPI.getInstance().removeObserver(orderObserver);
      orderObserver.dispose();
      orderObserver = null;
    }
  }

  private void schedulePhaseTask() {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: schedule next phase task");

    phaseTask = new NextPhaseTask(this);
    // phaseDelaySeconds is converted to milliseconds, so 5 gives 5000.
    TimerRegistry.getInstance().getGroup("RFQ").schedule(phaseTask, phaseDelaySeconds * 1000);
  }

  private void cancelPhaseTask() {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: cancel next phase task");

    if (phaseTask != null) {
      phaseTask.cancelSafely();
      phaseTask = null;
    }
  }

  synchronized final void onFirstOrderFailed() {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: place first order failed");
    endCross();
  }

  synchronized final void onFirstOrderSucceeded(OrderPlacedInfo opi) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: place first order succeeded");

    registerOrderObserver(opi.getOrder());
  }

  synchronized final void onOrderAccepted(CVSOrder order) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: order accepted");

    // Reports the accepted order's own side, total quantity and price, then starts the delay to
    // the second phase.
    listener.onSell(order.getBuySell(), order.getTotalQty(), order.getPrice());

    schedulePhaseTask();
  }

  synchronized final void onOrderRejected(CVSOrder order) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: order rejected");

    unregisterOrderObserver();
    endCross();
  }

  synchronized final void onOrderPendingTimeout(CVSOrder order) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: order pending timeouted");

    // The watcher is removed before cancelling, so no further updates for this order reach the
    // cross.
    unregisterOrderObserver();

    DebugLogger.archiveLog("CROSS - MM - ENTRY: cancel first order");

    try {
      OrderEntryAPI orderEntryApi = OrderEntryAPI.getInstance();

      // Cancel request for the first order; the null listener passed to send means its result is
      // not followed.
      Action2 action = OrderActionFactory.createAction2(order, false,
              new OrderEvent(order.getAccount(), "RFQ, Market Maker -> contract: " + OrderEntryUtilities.getPreferredContract(contract), "user action", "Show RFQ"));

      orderEntryApi.getSession().send(action, null);
    } catch (Throwable e) {
      ErrorReporter.report(e, CrossEntry.class, "cancel the first order in cross");
    }

    // A failure to cancel is only reported; the cross ends either way.
    endCross();
  }

  synchronized final void onOrderUpdated(CVSOrder order) {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: order updated");

    // Updates with nothing filled are ignored.
    if (order.getFilledQty() == 0) {
      return;
    }

    // Passes the cumulative filled quantity, not the increment since the last update.
    listener.onQuote(order.getBuySell(), order.getFilledQty(), order.getPrice());

    // A full fill leaves nothing for a second order, so the watcher and pending phase task are
    // dropped and the cross ends (for example, total 10 and filled 10).
    if (order.getFilledQty() == order.getTotalQty()) {
      DebugLogger.archiveLog("CROSS - MM - ENTRY: order totally filled");

      unregisterOrderObserver();
      cancelPhaseTask();
      endCross();
    }
  }

  synchronized final void performNextPhase() {
    DebugLogger.archiveLog("CROSS - MM - ENTRY: performe next phase task");

    // A null watcher means the cross already finished by full fill, rejection or timeout, so the
    // firing timer does nothing.
    if (orderObserver == null) {
      return;
    }

    // Opposite side for the unfilled remainder at the first order's price: a BUY of 10 with 4
    // filled leads to a SELL of 6.
    Side side = (orderObserver.getSide() == Side.BUY) ? Side.SELL : Side.BUY;
    int quantity = orderObserver.getTotalQty() - orderObserver.getFilledQty();
    double price = orderObserver.getPrice();

    // The values are read first because this drops the watcher; later fills of the first order are
    // no longer seen by the cross.
    unregisterOrderObserver();

    // Clears the reference to the task that is running now.
    cancelPhaseTask();

    DebugLogger.archiveLog("CROSS - MM - ENTRY: prepare to place: " + contract + ", " + side + ", " + quantity + ", " + price);

    listener.onBuy(side, quantity, price);

    placeSecondOrder(side, quantity, price);
  }
}
