package CVS.timesales;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.quotes.HistoricalApi;
import CVS.quotes.PriceData;
import CVS.quotes.ServerAPI;
import CVS.quotes.TradeSetSelection;
import CVS.util.ErrorReporter;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps a trades model up to date while started: once a second it asks the server for the trades
 * of the model's contract newer than the newest one seen, and adds them to the model's pending
 * trades, which applyPending then merges. While streaming is paused (setRealtime(false)) no request
 * is made.
 */
class InfoBox extends LifecycleObject {
  private static final long INTERVAL_MILLIS = 1000L;

  private final TradesPaneModel model;
  private Timer timer;
  private volatile boolean running = false;
  private volatile boolean realtime = true;
  /** Server time of the newest trade seen, in milliseconds. */
  private long lastMillis;

  InfoBox(TradesPaneModel model) {
    this.model = Objects.requireNonNull(model);
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    stop();
    super.release();
  }

  void setRealtime(boolean realtime) {
    this.realtime = realtime;
  }

  boolean isRunning() {
    return running;
  }

  synchronized void start() {
    if (running || isReleased2()) {
      return;
    }
    running = true;
    lastMillis = newestHeldMillis();
    timer = new Timer("TS updater", true);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        poll();
      }
    }, INTERVAL_MILLIS, INTERVAL_MILLIS);
  }

  synchronized void stop() {
    running = false;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * The server time of the newest trade the model holds; the current time when it holds none.
   */
  private long newestHeldMillis() {
    long newest = 0;
    synchronized (model.lock) {
      for (Object o : model.trades) {
        newest = Math.max(newest, ((Trade) o).getTime().getMillis());
      }
    }
    if (newest == 0) {
      return System.currentTimeMillis();
    }
    // Held trade times carry the contract offset in LOCAL mode.
    if (model.timeMode == TimeBasis.LOCAL && model.symbol != null) {
      newest = TimeOffsets.removeContractOffset(newest, model.symbol);
    }
    return newest;
  }

  private void poll() {
    Contract symbol = model.symbol;
    if (!running || !realtime || symbol == null) {
      return;
    }
    try {
      HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();
      ObjectList result = api.requestTrades(api.getLabel(symbol), symbol, lastMillis + 1, System.currentTimeMillis(),
          TradeSetSelection.LAST_TRADES_IN_SET);
      if (result == null) {
        return;
      }
      result.removeIdentity(HistoricalApi.END_MARKER);
      if (result.size() == 0) {
        return;
      }
      // Newest first, as fillStaticTrades adds them.
      if (result.size() > 1 && ((PriceData) result.first()).tradingDay < ((PriceData) result.last()).tradingDay) {
        result.reverse();
      }
      char priceSymbol = symbol.getPriceSymbol();
      long newest = lastMillis;
      synchronized (model.beginUpdate()) {
        for (int i = 0; i < result.size(); i++) {
          PriceData data = (PriceData) result.get(i);
          if (data.tradingDay <= lastMillis) {
            continue;
          }
          model.pendingTrades.add(model.createTrade(data, priceSymbol));
          newest = Math.max(newest, data.tradingDay);
        }
      }
      lastMillis = newest;
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "TS - update trades for " + symbol);
    }
  }
}
