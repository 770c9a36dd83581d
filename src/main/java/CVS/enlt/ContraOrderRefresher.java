/*
 * Maintains the current list of contra orders and notifies a callback when its set of symbols
 * changes. Refreshes are requested by a repeating timer task, a connection status listener and an
 * order change listener, all registered in the constructor and removed on release. A request is
 * posted as one task to a named context, and that task calls performRefresh. Each refresh rebuilds
 * the list from the order simulator, or in live trading mode from the working orders list, runs
 * the pair matcher over it and, when new orders appear, may run the orders monitor check.
 */
package CVS.enlt;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.cache.TextLayer;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.TimerRegistry;
import CVS.workspace.ColorRole;
import CVS.workspace.ContentFrame;
import CVS.workspace.ExternalFrame2;
import CVS.workspace.WorkspaceDesktop;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Keeps the list of contra orders up to date on timer ticks, connection status changes and order entry changes.
 */
class ContraOrderRefresher extends LifecycleObject {
  private RefreshCallback owner;
  private ThrottledRefresh pollTask;
  private RefreshTask2 refreshTask;
  /**
   * Counts refresh tasks posted but not yet started. scheduleRefresh posts only while this is
   * zero, so a burst of requests collapses into one task.
   */
  private int pendingRefreshes;
  private ConnectionStatusListener connectionListener;
  private ModelChangeListener newOrderListener;
  volatile TradingMode mode;
  private TextLayer filter;
  private ObjectList orders;
  private ObjectList previousOrders;
  private HashSet knownOrderKeys;
  private OrderMatcher matcher;
  /**
   * Number of successive live refreshes that got a working orders list; it drops back to zero when
   * the list is null.
   */
  private int liveCount = 0;
  private boolean includeAllOrders = false;

  /**
   *
   * @param owner RefreshCallback
   */
  public ContraOrderRefresher(RefreshCallback owner) {
    super();
    this.owner = owner;
    orders = new ObjectList();
    previousOrders = new ObjectList();
    knownOrderKeys = new HashSet();
    matcher = new OrderMatcher();
    // Registration comes after the lists and matcher exist because the connection listener
    // registered there calls back into scheduleRefresh.
    enableRefreshTasks();
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    // Listeners and the timer task are detached before the lists are released, and refreshTask
    // becomes null, so later scheduleRefresh calls post nothing.
    disableRefreshTasks();
    matcher.release();
    knownOrderKeys.clear();
    orders.release();
    previousOrders.release();
    owner = null;
    super.release();
  }

  /**
   *
   * @param filter TextLayer
   */
  public void setFilter(TextLayer filter) {
    if (this.filter == filter) {
      // no change;
      return;
    }
    this.filter = filter;
  }

  public ObjectListView getOrders() {
    return orders.getView();
  }

  private void enableRefreshTasks() {
    try {
      synchronized (this) {
        // When the controller is missing, mode keeps its previous value. A refresh outside LIVE
        // mode yields an empty order list.
        if (OrderEntryController.getInstance() != null) {
          mode = OrderEntryController.getInstance().getTradingMode();
        }
        // Each registration is guarded by a null check and the released state, so a second call,
        // or a call after release, registers nothing new.
        if (refreshTask == null && !isReleased2()) {
          refreshTask = new RefreshTask2(this);
          pendingRefreshes = 0;
        }

        if (pollTask == null && !isReleased2()) {
          pollTask = new ThrottledRefresh(this);
          TimerRegistry.getInstance().getGroup("ENLTOM").attachRepeating(pollTask, 100L, 1000L);
        }
        if (connectionListener == null && !isReleased2()) {
          connectionListener = new ConnectionStatusListener(this);
          OrderEntryAPI.getInstance().addEventListener(connectionListener);
        }
        if (newOrderListener == null && !isReleased2()) {
          // attach listener to new orders
          newOrderListener = new ModelChangeListener(this);
          OrderEntryController controller = OrderEntryController.getInstance();
          if (controller != null) {
            controller.addListener(newOrderListener);
          }
        }
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "ENLTOM - enable refresh task");
    }
  }

  private void disableRefreshTasks() {
    try {
      synchronized (this) {
        if (connectionListener != null) {
          OrderEntryAPI api = OrderEntryAPI.getInstance();
          if (api != null) {
            api.removeEventListener(connectionListener);
          }
          connectionListener = null;
        }
        if (newOrderListener != null) {
          OrderEntryController controller =
            OrderEntryController.getInstance();
          if (controller != null) {
            controller.removeListener(newOrderListener);
          }
          newOrderListener = null;
        }
        if (pollTask != null) {
          pollTask.cancelSafely();
          pollTask = null;
        }
        // With refreshTask null, scheduleRefresh posts nothing from here on.
        if (refreshTask != null) {
          refreshTask = null;
        }
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "ENLTOM - disable refresh task");
    }
  }

  private void updateContraOrders() {
    try {
      // get a copy of the last order list
      previousOrders.addAll(orders.getView());

      // The simulator path ignores the trading mode and leaves liveCount untouched.
      if (includeAllOrders) {
        OrderSimulator simulator = OrderSimulator.getInstance();
        Iterator it = simulator.getOrders();
        synchronized (orders) {
          orders.clear();
          if (it != null) {
            while (it.hasNext()) {
              EnltOrder order = (EnltOrder)it.next();
              orders.add(order);
            }
          }
        }
      } else {
        ObjectList orderList = null;
        // get the latest orders
        if (mode == TradingMode.LIVE) {
          // Only LIVE mode reads the working orders list. Any other mode leaves orderList null, so
          // the list below is cleared and stays empty.
          orderList = OrderEntryAPI.getInstance().getWorkingOrdersList();
          // counts the successive updates that returned a list
          if (orderList == null) {
            liveCount = 0;
          } else {
            liveCount++;
          }
        }
        synchronized (orders) {
          orders.clear();
          if (orderList != null) {
            ContraOrderBuilder contraOrderBuilder =
              new ContraOrderBuilder();
            contraOrderBuilder.buildContraOrders(orderList.getView(),
                                                 orders);
            contraOrderBuilder.release();
          }
        }
      }
      // Matching runs over the whole rebuilt list on every refresh and rewrites status and place
      // count of each queued MOC, LOD and HOD order.
      matcher.matchOrders(orders.getView());
      // check if we detect new orders
      boolean newOrder =
        detectNewOrder(previousOrders.getView(),
                       orders.getView());
      // The snapshot is emptied once compared, so the next refresh copies the list afresh.
      previousOrders.clear();
      // Requiring liveCount above one skips the first refresh after the working orders list was
      // missing, when every order would look new against an empty snapshot.
      if (newOrder && liveCount > 1) {
        // Skip the check while an order monitor pane is in front
        boolean foundFront = false;
        Iterator i =
          CVSApplication.getInstance().
          getWorkspacesFrame().getDesktops().
          iterator();
        // Desktop frames are searched first. External frames are examined only if no desktop frame
        // holds an order monitor panel in front.
        while (!foundFront && i.hasNext()) {
          WorkspaceDesktop ws = (WorkspaceDesktop)i.next();
          ContentFrame[] cf = ws.getFramesArray();
          for (int j = 0; j < cf.length; j++) {
            if ((cf[j].getContent() instanceof OrderMonitorPanel)
                && cf[j].getContent().getGround() ==
                ColorRole.FORE) {
              foundFront = true;
              break;
            }
          }
        }
        if (!foundFront) {
          i = CVSApplication.getInstance().
              getWorkspacesFrame().getExternalFrames();
          while (i.hasNext()) {
            ExternalFrame2 frame = (ExternalFrame2)i.next();
            if (frame.getActiveContent() instanceof OrderMonitorPanel) {
              foundFront = true;
              break;
            }
          }
        }
        if (foundFront) {
          // Returning here skips only the monitor check; the list and the matching are already
          // updated.
          return;
        }
        EnltOrdersMonitor.getInstance().check();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(),
                           "ENLTOM - update contra orders set");
    }
  }

  /**
   * Called from the posted refresh task. Decrementing the pending count first lets a request that
   * arrives during this run post a fresh task.
   */
  final void performRefresh() {
    pendingRefreshes--;
    try {
      updateContraOrders();
      boolean fireEvent = false;
      // Fires only when the set of order symbols changed: a different count, or a symbol not seen
      // last time. Duplicate symbols collapse in the set, so two orders on one symbol give a count
      // of two against a set of one, and fire on every refresh.
      if (orders.size() != knownOrderKeys.size()) {
        fireEvent = true;
      } else {
        for (int i = 0; i < orders.size(); i++) {
          EnltOrder order = (EnltOrder)orders.get(i);
          String key = order.getSymbol();
          if (!knownOrderKeys.contains(key)) {
            fireEvent = true;
            break;
          }
        }
      }
      if (!fireEvent) {
        return;
      }
      synchronized (knownOrderKeys) {
        knownOrderKeys.clear();
        for (int i = 0; i < orders.size(); i++) {
          EnltOrder order = (EnltOrder)orders.get(i);
          String key = order.getSymbol();
          knownOrderKeys.add(key);
        }
      }
      // owner is null after release, so a refresh that finishes then updates state but notifies
      // nobody.
      if (owner != null) {
        owner.refresh();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "ENLTOM - perform refresh");
    }
  }

  final void scheduleRefresh() {
    // Both conditions must hold. After release refreshTask is null, and while a task is already
    // pending the request is dropped.
    if (refreshTask != null && pendingRefreshes == 0) {
      pendingRefreshes++;
      ContextRegistry.getOrCreateInstance().getContext("ENLTOM").post(refreshTask);
    }
  }

  /**
   *
   * @param previousOrders ObjectListView
   * @param currentOrders ObjectListView
   * @return boolean
   */
  private boolean detectNewOrder(ObjectListView previousOrders,
                                 ObjectListView currentOrders) {
    boolean newOrder = false;
    try {
      // A longer list counts as new at once. Otherwise an order is new when its description is
      // absent from the previous list. For example, previous A, B and current A, C give true
      // through C, while previous A, B and current A give false.
      if (currentOrders.size() > previousOrders.size()) {
        newOrder = true;
      } else if (currentOrders.size() > 0) {
        HashSet descriptions = new HashSet();
        for (int i = 0; i < previousOrders.size(); i++) {
          EnltOrder order = (EnltOrder)previousOrders.get(i);
          descriptions.add(order.getDescription());
        }
        for (int i = 0; i < currentOrders.size(); i++) {
          EnltOrder order = (EnltOrder)currentOrders.get(i);
          if (!descriptions.contains(order.getDescription())) {
            newOrder = true;
            break;
          }
        }
        descriptions.clear();
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "ENLTOM - detect new order");
    }
    return newOrder;
  }


  /**
   * Takes the orders from the order simulator instead of the working orders list.
   */
  public void enableAllOrders() {
    // The simulator is enabled before the flag switches, and a refresh is requested instead of
    // waiting for the timer.
    OrderSimulator.getInstance().setEnabled(true);
    includeAllOrders = true;
    this.scheduleRefresh();
  }

  /**
   * Takes the orders from the working orders list again.
   */
  public void disableAllOrders() {
    OrderSimulator.getInstance().setEnabled(false);
    includeAllOrders = false;
    this.scheduleRefresh();
  }
}
