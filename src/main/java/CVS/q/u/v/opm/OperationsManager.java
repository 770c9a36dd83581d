/*
 * Buffers change requests from other threads and applies them in batches on a repeating timer
 * task. Callers set pending flags, queue column additions and removals, store a snapshot and mark
 * per-order OperationEntry objects, all under entryLock. Each tick, execute swaps everything out
 * under that lock and then works on the host outside it. Every request method except
 * markRefreshPending returns early while suspended. Per-order entries feed a TableState, whose
 * OperationTree is then applied to the affected TreeNode2 rows.
 */
package CVS.q.u.v.opm;

import CVS.collections.ObjectList;
import CVS.deviations.table.TableState;
import CVS.deviations.table.TreeNode2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.TimerRegistry;

import java.util.HashMap;
import java.util.Iterator;

public class OperationsManager {
  private ObjectList listeners;
  private OpmModel host;
  private OperationsTask task;
  /**
   * Guards the pending flags, both queues, the snapshot and the entries map; execute reads and
   * resets all of them together under it.
   */
  private Object entryLock = new Object();
  /**
   * Maps an order id, a CVSOrder key or the object itself to its merged OperationEntry; see
   * entryFor.
   */
  private HashMap entries;
  private ObjectList addQueue, removeQueue, snapshot;
  private boolean refreshPending, changePending, reloadPending, resetPending, stalePending;
  private Object suspendLock = new Object();
  /**
   * Guarded by its own lock, so the suspend check never waits on entryLock.
   */
  private boolean suspended;

  public OperationsManager(OpmModel host) {
    this.host = host;
    task = new OperationsTask(this);
    entries = new HashMap();
    listeners = new ObjectList(1);
    addQueue = new ObjectList(3);
    removeQueue = new ObjectList(3);

    resume();
  }

  public void start() {
    // The group name is the same string that isOperationsThread looks for as a thread-name prefix.
    TimerRegistry.getInstance().getGroup("[OPM]: Operations").attachRepeating(task, 200, 200);
  }

  public void stop() {
    addQueue.release();

    removeQueue.release();

    listeners.release();

    // OperationsTask.cancelSafely also releases its task queue.
    task.cancelSafely();
  }

  public void suspend() {
    synchronized(suspendLock) {
      suspended = true;
    }
  }

  public void resume() {
    synchronized(suspendLock) {
      suspended = false;
    }
  }

  public boolean isSuspended() {
    boolean suspended = false;

    synchronized(suspendLock) {
      suspended = this.suspended;
    }

    return suspended;
  }

  public void markChangePending() {
    if (isSuspended()) return;

    synchronized(entryLock) {
      changePending = true;
    }
  }

  /**
   * A reload also counts as a change, so execute relayouts the summaries even when no row state
   * was touched.
   */
  public void markReloadPending() {
    if (isSuspended()) return;

    synchronized(entryLock) {
      reloadPending = true;
      changePending = true;
    }
  }

  public void markResetPending() {
    if (isSuspended()) return;

    // The view refresh happens at once on the caller's thread; the reset itself waits for the next
    // execute.
    host.refreshView();

    synchronized(entryLock) {
      resetPending = true;
    }
  }

  /**
   * There is no suspend check because execute handles a refresh before it tests for suspension, so
   * this still works while suspended.
   */
  public void markRefreshPending() {
    synchronized(entryLock) {
      refreshPending = true;
    }
  }

  /**
   * Queued rows reach host.getSelectedColumns() on the next tick, with all additions applied
   * before removals.
   */
  public void queueAdd(OrderColumn row) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      addQueue.add(row);
      changePending = true;
    }
  }

  public void queueRemove(OrderColumn row) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      removeQueue.add(row);
      changePending = true;
    }
  }

  public void markStalePending() {
    if (isSuspended()) return;

    synchronized(entryLock) {
      stalePending = true;
      changePending = true;
    }
  }

  /**
   * Replaces any snapshot not yet consumed, so only the latest one reaches host.placeOrders.
   */
  public void setSnapshot(ObjectList list) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      snapshot = list;
    }
  }

  /**
   * Several marks for one order before the next tick set flags on the same entry (see entryFor).
   */
  public void markOrderUpdated(OrderEntry order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.modified = true;
    }
  }

  public void markOrderCancelled(OrderEntry order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.cancelled = true;
    }
  }

  public void markOrderFilled(OrderEntry order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.deviationsChanged = true;
    }
  }

  public void markOrderRejected(OrderEntry order) {
    if (isSuspended()) return;
    
    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.mmPriceChanged = true;
    }
  }

  public void markOrderExpired(OrderEntry order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.totalQtyChanged = true;
    }
  }

  public void markOrderPartial(OrderEntry order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.priceEstimated = true;
    }
  }

  public void markPositionUpdated(CVSOrder order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.priceEstimated = true;
    }
  }

  public void markPositionClosed(CVSOrder order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      OperationEntry entry = entryFor(order);

      entry.modified = true;
    }
  }

  /**
   * Null orders are skipped here and in markAccountUpdated; the other mark methods pass the order
   * straight to entryFor.
   */
  public void markPositionOpened(CVSOrder order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      if (order != null) {
        OperationEntry entry = entryFor(order);

        entry.closed = true;
      }
    }
  }

  public void markAccountUpdated(FilledOrder order) {
    if (isSuspended()) return;

    synchronized(entryLock) {
      if (order != null) {
        OperationEntry entry = entryFor(order);

        entry.closed = true;
      }
    }
  }

  /**
   * Order of work: consume a refresh, clear results, apply the column queues, then either a reset
   * (which ends the tick) or reload or stale handling, then per-entry updates into a TableState,
   * the snapshot, the state's tree, and finally the host updates that the state requests.
   */
  public void execute() {
    boolean refresh;

    synchronized(entryLock) {
      refresh = refreshPending;
      refreshPending = false;
    }

    // A refresh discards host data and ends this tick; all other pending work stays buffered for
    // the next one.
    if (refresh) {

      host.discardData();
      host.getSummaries().relayout();

      return;
    }

    // Checked after the refresh, so a refresh still runs while suspended; requests buffered before
    // suspend stay queued until resume.
    if (isSuspended()) return;

    host.getResults().clearResults();

    boolean changePending = false, resetPending = false, reloadPending = false, stalePending = false;
    ObjectList addQueue = null, removeQueue = null, entries = new ObjectList();
    ObjectList snapshot = null;

    // Everything is copied and reset in one critical section, so a request made during a tick
    // falls wholly into this batch or wholly into the next.
    synchronized(entryLock) {
      if (this.addQueue.size() > 0) {
        // Also locks the list itself, as TaskQueue does with its lists; the copy lets the host
        // calls below run without holding entryLock.
        synchronized(this.addQueue) {
          addQueue = new ObjectList(this.addQueue.size());
          addQueue.addAll(this.addQueue.getView());
          this.addQueue.clear();
        }
      }

      if (this.removeQueue.size() > 0) {
        synchronized(this.removeQueue) {
          removeQueue = new ObjectList(this.removeQueue.size());
          removeQueue.addAll(this.removeQueue.getView());
          this.removeQueue.clear();
        }
      }

      changePending = this.changePending;
      this.changePending = false;

      resetPending = this.resetPending;
      this.resetPending = false;

      reloadPending = this.reloadPending;
      this.reloadPending = false;

      stalePending = this.stalePending;
      this.stalePending = false;

      // Clearing the map means each entry is processed at most once; a later mark for the same
      // order creates a fresh entry.
      entries.addAll(this.entries.values().iterator());
      this.entries.clear();

      snapshot = this.snapshot;
      this.snapshot = null;
    }

    if (addQueue != null) {
      for (int i = 0; i < addQueue.size(); i++) {
        OrderColumn row = (OrderColumn)addQueue.get(i);

        host.getSelectedColumns().add(row);
      }

      addQueue.release();
    }

    if (removeQueue != null) {
      for (int i = 0; i < removeQueue.size(); i++) {
        OrderColumn row = (OrderColumn)removeQueue.get(i);

        host.getSelectedColumns().remove(row);
      }

      removeQueue.release();
    }

    // A reset supersedes the per-entry work: the host reloads everything, listeners get
    // onDataLoaded, and the drained entries and snapshot are dropped.
    if (resetPending) {
      host.reload();
      host.updateDeviations();

      host.getSummaries().relayout();
      notifyListeners();

      return;
    }
    else if (reloadPending) {
      host.rebuildTables();
    }
    else if (stalePending) {
      host.updateLayout();
    }

    TableState state = new TableState();

    if (entries != null && entries.size() > 0) {
      Iterator i = entries.iterator();

      while (i.hasNext()) {
        OperationEntry entry = (OperationEntry)i.next();
        Object target = entry.target;

        // Cancellation wins over every other flag: an order both updated and cancelled in one tick
        // is only dropped, not reinserted.
        if (entry.cancelled) {
          if (target instanceof OrderEntry) {
            host.dropOrder((OrderEntry)target, state);
          }
        }
        else if (entry.modified) {
          if (target instanceof OrderEntry) {
            host.insertOrder((OrderEntry)target, state);
          }
          else {
            assert target instanceof CVSOrder;

            host.insertEstimate((CVSOrder)target, state);
          }
        }
        else {
          if (entry.deviationsChanged && target instanceof OrderEntry) {
            host.representDeviations((OrderEntry)target, state);
          }

          if (entry.priceEstimated) {
            if (target instanceof OrderEntry) {
              host.representEstimation((OrderEntry)target, state);
            }
            else if (target instanceof CVSOrder) {
              host.representEstimate((CVSOrder)target, state);
            }
          }

          if (entry.mmPriceChanged && target instanceof OrderEntry) {
            host.representMmPrice((OrderEntry)target, state);
          }

          if (entry.totalQtyChanged && target instanceof OrderEntry) {
            host.representTotalQty((OrderEntry)target, state);
          }

          // closed comes from markPositionOpened and markAccountUpdated, and its handler depends
          // on the target type.
          if (entry.closed) {
            if (target instanceof CVSOrder) {
              host.updateEstimate((CVSOrder)target, state);
            }
            else if (target instanceof FilledOrder) {
              host.updateFill((FilledOrder)target, state);
            }
          }
        }
      }
    }

    if (snapshot != null) {
      host.placeOrders(snapshot, state);
    }

    boolean updateNeeded = false;
    // The host calls above fill this tree with the rows they touched; applying it pushes each flag
    // into that row's item.
    OperationTree treeModel = state.getFilterModel();

    if (!treeModel.isEmpty()) {
      Iterator i = treeModel.iterator();

      while (i.hasNext()) {
        OperationEntry entry = (OperationEntry)i.next();

        applyEntry(entry);

        // Only last-tick and field changes require a full deviations update afterwards.
        if (entry.lastTickChanged || entry.fieldsChanged) {
          updateNeeded = true;
        }
      }
    }

    if (updateNeeded) {
      host.updateDeviations();
    }

    if (state.isDirty()) {
      host.updateAggregates();
    }

    if (state.isActive()) {
      host.updateLayout();
    }

    // Summaries get a full relayout if the state is selected or any change was pending; otherwise
    // they get only a flush, and only when the state has limits.
    if (state.isSelected()) {
      host.getSummaries().relayout();
    }
    else if (changePending) {
      host.getSummaries().relayout();
    }
    else {
      if (state.hasLimits()) {
        host.getSummaries().flush();
      }
    }
  }

  /**
   * Sends each set flag to the row as one applyToItem call. fieldsChanged supersedes
   * lastTickChanged, so a row with both gets only FIELDS. Exceptions from an item are swallowed so
   * one row cannot stop the rest of the tree. Returns whether any update was attempted; targets
   * that are not TreeNode2 are ignored.
   */
  boolean applyEntry(OperationEntry entry) {
    boolean applied = false;

    if (entry.target instanceof TreeNode2) {
      TreeNode2 data = (TreeNode2)entry.target;

      if (entry.settingsChanged) {
        try {
          data.applyToItem(UpdateType.SETTINGS);
        }
        catch(Throwable t) {
          //ignore
        }

        applied = true;
      }

      if (entry.fieldsChanged) {
        try {
          data.applyToItem(UpdateType.FIELDS);
        }
        catch(Throwable t) {
          //ignore
        }

        applied = true;
      }
      else if (entry.lastTickChanged) {
        try {
          data.applyToItem(UpdateType.LAST_TICK);
        }
        catch(Throwable t) {
          //ignore
        }

        applied = true;
      }

      if (entry.deviationsChanged) {
        try {
          data.applyToItem(UpdateType.DEVIATIONS);
        }
        catch(Throwable t) {
          //ignore
        }

        applied = true;
      }

      if (entry.priceEstimated) {
        try {
          data.applyToItem(UpdateType.ESTIMATED_PRICE);
        }
        catch(Throwable t) {
          //ignore
        }

        applied = true;
      }

      if (entry.mmPriceChanged) {
        try {
          data.applyToItem(UpdateType.MM_PRICE);
        }
        catch(Throwable t) {
          //ignore
        }

        applied = true;
      }

      if (entry.totalQtyChanged) {
        try {
          data.applyToItem(UpdateType.TOTAL_QTY);
        }
        catch(Throwable t) {
          //ignore
        }

        applied = true;
      }
    }

    return applied;
  }

  /**
   * Must be called under entryLock. An OrderEntry is keyed by its order id value and a CVSOrder by
   * its key, so distinct objects for the same order share one entry; any other object is keyed by
   * itself.
   */
  private OperationEntry entryFor(Object data) {
    OperationEntry entry = null;

    if (data instanceof OrderEntry) {
      OrderEntry order = (OrderEntry)data;

      entry = (OperationEntry)entries.get(order.getOrderIdValue());

      if (entry == null) {
        entry = new OperationEntry();
        entry.target = data;

        entries.put(order.getOrderIdValue(), entry);
      }
    }
    else if (data instanceof CVSOrder) {
      CVSOrder order = (CVSOrder)data;

      entry = (OperationEntry)entries.get(order.getKey());

      if (entry == null) {
        entry = new OperationEntry();
        entry.target = data;

        entries.put(order.getKey(), entry);
      }
    }
    else {
      entry = (OperationEntry)entries.get(data);

      if (entry == null) {
        entry = new OperationEntry();
        entry.target = data;

        entries.put(data, entry);
      }
    }

    return entry;
  }

  /**
   * Matches the group name passed to TimerRegistry in start.
   */
  public static boolean isOperationsThread() {
    return Thread.currentThread().getName().startsWith("[OPM]: Operations");
  }

  public void addListener(OperationsListener listener) {
    listeners.add(listener);
  }

  public void removeListener(OperationsListener listener) {
    listeners.removeIdentity(listener);
  }

  /**
   * Called only after a reset; a thrown exception is reported instead of escaping into the timer
   * task.
   */
  private void notifyListeners() {
    try {
      for (int i = 0; i < listeners.size(); i++) {
        OperationsListener listener = (OperationsListener)listeners.get(i);

        listener.onDataLoaded();
      }
    }
    catch(Throwable t) {
      ErrorReporter.report(t, getClass(), "OPM - notify listeners - data loaded");
    }
  }

  /**
   * The runnable runs on the operations task after a tick's execute; see OperationsTask.
   */
  public void submitTask(RunnableTask runnable) {
    task.enqueue(runnable);
  }
}
