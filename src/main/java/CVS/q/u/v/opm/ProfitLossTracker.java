/*
 * Maintains profit/loss and position totals for the host's position book on a repeating 500 ms
 * timer. Quote callbacks from other threads only record the affected contracts. execute, on the
 * timer thread, passes those contracts to host.addOrders, and recalculate then rebuilds every
 * total from scratch and asks the host to repaint. Each group of state has its own lock, so
 * getters wait only for the brief publish step. The tracker registers itself with OrderEntryAPI
 * when an instance exists and unregisters in cancelSafely.
 */
package CVS.q.u.v.opm;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.deviation.QuoteConsumer;
import CVS.deviations.table.PositionItem;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.event.ExecutionListener;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.NetPositionRegistry;
import CVS.quotes.QuoteModel;
import CVS.r.order.MessageView;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ProfitLossTracker extends ScheduledTask implements QuoteConsumer, ExecutionListener {
  private Object stateLock = new Object();
  private double buyTotal, sellTotal, flaggedTotal, marginTotal, plainTotal;
  private Object positionLock = new Object();
  /**
   * Ensures each NetPosition is registered with summary at most once.
   */
  private HashSet trackedPositions;
  private NetPositionRegistry summary;
  private ObjectList pendingPositions;
  private Object quoteLock = new Object();
  private HashSet pendingQuotes;
  private Object refreshLock = new Object();
  private boolean refreshRequested;
  private Object dirtyLock = new Object();
  /**
   * While set, execute skips the tick entirely and leaves quotes and refresh requests pending.
   */
  private boolean dirty;
  private OpmModel host;

  public ProfitLossTracker(OpmModel host) {
    this.host = host;

    trackedPositions = new HashSet();
    summary = new NetPositionRegistry();

    pendingPositions = new ObjectList();
    pendingQuotes = new HashSet();

    sellTotal = 0;
    buyTotal = 0;

    // Starts clean so the first timer tick can run.
    clearDirty();

    OrderEntryAPI oai = OrderEntryAPI.getInstance();

    if (oai != null) {
      oai.addEventListener(this);
    }
  }

  public void start() {
    TimerRegistry.getInstance().getGroup("[OPM] :P/L").attachRepeating(this, 500, 500);
  }

  @Override
  public void cancelSafely() {
    OrderEntryAPI oai = OrderEntryAPI.getInstance();

    if (oai != null) {
      oai.removeEventListener(this);
    }

    untrackAll();

    super.cancelSafely();
  }

  public void markDirty() {
    synchronized(dirtyLock) {
      dirty = true;
    }
  }

  public void clearDirty() {
    synchronized(dirtyLock) {
      dirty = false;
    }
  }

  public boolean isDirty() {
    boolean _dirty = false;

    synchronized(dirtyLock) {
      _dirty = dirty;
    }

    return _dirty;
  }

  public NetPositionRegistry getSummary() {
    return summary;
  }

  /**
   * True unless the "Totals only for displayed positions" setting is on; recalculate passes the
   * negation to getRecords.
   */
  public boolean isAllPositionsShown() {
    return !host.dataSource().isSettingEnabled("Totals only for displayed positions");
  }

  public double getBuyTotal() {
    double total = 0;

    synchronized(stateLock) {
      total = buyTotal;
    }

    return total;
  }

  public double getSellTotal() {
    double total = 0;

    synchronized(stateLock) {
      total = sellTotal;
    }

    return total;
  }

  public double getFlaggedTotal() {
    double total = 0;

    synchronized(stateLock) {
      total = flaggedTotal;
    }

    return total;
  }

  public double getMarginTotal() {
    double total = 0;

    synchronized(stateLock) {
      total = marginTotal;
    }

    return total;
  }

  public double getPlainTotal() {
    double total = 0;

    synchronized(stateLock) {
      total = plainTotal;
    }

    return total;
  }

  /**
   * Null orders are ignored; removal is by identity, so only the same object that was added gets
   * removed.
   */
  public void addPendingPosition(CVSOrder order) {
    synchronized(positionLock) {
      if (order != null) {
        pendingPositions.add(order);
      }
    }
  }

  public void removePendingPosition(CVSOrder order) {
    synchronized(positionLock) {
      if (order != null) {
        pendingPositions.removeIdentity(order);
      }
    }
  }

  public void trackPosition(NetPosition position) {
    if (position == null) return;

    synchronized(positionLock) {
      if (!trackedPositions.contains(position)) {
        trackedPositions.add(position);
        summary.registerNetPosition(position);
      }
    }
  }

  public void untrackAll() {
    synchronized(positionLock) {
      Iterator i = trackedPositions.iterator();

      while (i.hasNext()) {
        NetPosition position = (NetPosition)i.next();
      }

      summary.clearNetPositions();
      trackedPositions.clear();
    }
  }

  public void requestRefresh() {
    synchronized(refreshLock) {
      refreshRequested = true;
    }
  }

  /**
   * Must run on the P/L timer thread. Totals are summed into locals while the position book's lock
   * is held, then all five are published together under stateLock. Quantities are divided by the
   * instrument's quantity factor: a BUY of 200 with factor 100 adds 2.0 to the buy total. Any side
   * other than BUY counts as sell.
   */
  public void recalculate() {
    assert isProfitLossThread();

    double plain = 0;
    double flagged = 0;
    double rateOfReturn = 0;
    double buyPosition = 0;
    double sellPosition = 0;

    PositionStore instrument = host.getPositionBook();

    synchronized(instrument.getLock()) {
      ArrayList positions = instrument.getRecords(!isAllPositionsShown());

      for (int i = 0; i < positions.size(); i++) {
        PositionItem position = (PositionItem)positions.get(i);
        // An int quantity divided by a double factor, so the result is not truncated.
        double qtyFactor = OrderEntryUtilities.getQuantityFactor(position.getInstrument());
        int qty = position.getQuantity();

        if (position.getSide() == Side.BUY) {
          buyPosition += qty / qtyFactor;
        }
        else {
          sellPosition += qty / qtyFactor;
        }

        // Each position adds to exactly one P/L total: a future to flagged (options P/L),
        // otherwise a stock to margin (stocks P/L), otherwise plain (futures P/L).
        if (position.isFuture()) {
          flagged += position.getOptionsProfitLoss();
        }
        else if (position.isStock()) {
          rateOfReturn += position.getStocksProfitLoss();
        }
        else {
          plain += position.getFuturesProfitLoss();
        }
      }
    }

    synchronized(stateLock) {
      plainTotal = plain;
      flaggedTotal = flagged;
      marginTotal = rateOfReturn;
      buyTotal = buyPosition;
      sellTotal = sellPosition;
    }

    host.repaintView();
  }

  /**
   * Only the quote's underlying contract is queued; the set collapses repeats until the next tick.
   */
  @Override
  public void onOrderUpdate(MessageView source, QuoteModel model) {
    Contract c = model.getUnderlying();

    synchronized(quoteLock) {
      pendingQuotes.add(c);
    }
  }

  /**
   * Queues every contract from the iterator; c itself is not added.
   */
  @Override
  public void forEachQuote(Contract c, Iterator i) {
    synchronized(quoteLock) {
      while (i.hasNext()) {
        Contract contract = (Contract)i.next();

        pendingQuotes.add(contract);
      }
    }
  }

  /**
   * Dirty skips the tick. A refresh with no pending quotes recalculates without calling addOrders.
   * Otherwise the pending contracts are drained, passed to host.addOrders, and a recalculation
   * follows; this last path also runs when nothing is pending, so every clean tick recalculates.
   */
  @Override
  public void execute() {
    if (isDirty()) return;

    boolean refreshRequested = false;

    synchronized(refreshLock) {
      refreshRequested = this.refreshRequested;
      this.refreshRequested = false;
    }

    boolean hasPendingQuotes = false;

    synchronized(quoteLock) {
      hasPendingQuotes = !pendingQuotes.isEmpty();
    }

    if (!hasPendingQuotes && refreshRequested) {
      recalculate();

      return;
    }

    ObjectList quoteList = new ObjectList();

    // The set is emptied under the same lock as the copy, so a contract added meanwhile waits for
    // the next tick instead of being lost.
    synchronized(quoteLock) {
      quoteList.addAll(pendingQuotes.iterator());
      pendingQuotes.clear();
    }

    host.addOrders(quoteList);
    recalculate();
  }

  /**
   * Matches the group name used in start.
   */
  public static boolean isProfitLossThread() {
    return Thread.currentThread().getName().startsWith("[OPM] :P/L");
  }
}
