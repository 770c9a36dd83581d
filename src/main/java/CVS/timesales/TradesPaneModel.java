/*
 * Holds the trade history behind a time and sales table and supplies its cells. Past trades are
 * fetched from HistoricalApi into a BoundedTradeList capped at 100000 entries, then merged into
 * `trades` or used to replace it, depending on the sort order. Live updates run through the
 * InfoBox updater, which can be started, stopped, suspended and resumed. Incoming trades collect
 * in pendingTrades until applyPending merges them. Reads and list swaps share the `lock` monitor.
 * Table cells come from TradesTableData, whose refresh reaches fireTableDataChanged through
 * TableUpdateListener.
 */
package CVS.timesales;

import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SizedIterable;
import CVS.quotes.HistoricalApi;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServerAPI;
import CVS.quotes.PriceData;
import CVS.quotes.PriceField;
import CVS.quotes.TradeSetSelection;
import CVS.CVSApplication;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.contract.TimeBasis;

import javax.swing.table.TableColumn;

class TradesPaneModel extends SettingsTableModel {
  /**
   * Trace lines are printed only when the application runs in GUI mode.
   */
  boolean traceEnabled = CVSApplication.isGuiMode();
  private TableUpdateListener tableListener;
  private InfoBox updater = new InfoBox(this);
  Contract symbol;
  TradeSortOrder order;
  /**
   * Volatile because whole lists are swapped in under the lock; readers in this class still take
   * the lock.
   */
  volatile BoundedTradeList trades;
  /**
   * Buffer for trades that arrive while an update is in progress. applyPending merges it into
   * trades and starts a fresh one.
   */
  volatile BoundedTradeList pendingTrades = new BoundedTradeList(100000);
  volatile boolean hasPending = false;
  /**
   * Guards trades and pendingTrades. beginUpdate hands this same object to callers.
   */
  Object lock = new Object();
  ObjectList requests = new ObjectList(1);
  boolean newestOnTop;
  private ObjectList listeners;
  double bestBid;
  double bestAsk;
  TimeBasis timeMode;
  private final TradeFilters context;
  private TradesTableData dataSource;
  private boolean suspended = false;

  /**
   * Without a data source, getRowCount returns 0 and dispose skips detaching the listener.
   */
  public TradesPaneModel() {
    this.trades = new BoundedTradeList(100000);

    this.listeners = new ObjectList(1);
    this.timeMode = GeneralSettings.getInstance().getTimestampMode();

    this.context = null;
  }

  public TradesPaneModel(TimeSalesTableModel tableContext, TimeSalesPreferences preferences, TradeFilters filters) {
    super(tableContext);
    this.trades = new BoundedTradeList(100000);

    this.dataSource = new TradesTableData(this, tableContext, preferences, filters);
    this.tableListener = new TableUpdateListener(this);
    this.dataSource.addListener(this.tableListener);

    this.listeners = new ObjectList(1);
    this.timeMode = GeneralSettings.getInstance().getTimestampMode();

    this.context = filters;
  }

  @Override
  public void dispose() {
    // canClose returns false in this class, so dispose goes on unless a subclass overrides it.
    if (canClose()) {
      return;
    }
    // The updater is stopped before it is released, and the table listener is removed before the
    // data source is released.
    this.updater.stop();
    this.updater.release();
    this.trades.clear();
    this.requests.release();
    this.listeners.release();
    if (this.dataSource != null && this.tableListener != null) {
      this.dataSource.removeListener(this.tableListener);
      this.dataSource.release();
    }
    if (this.context != null) {
      this.context.reset();
    }
    super.dispose();
  }

  public Contract getSymbol() {
    return this.symbol;
  }

  public void setSymbol(Contract symbol) {
    this.symbol = symbol;
  }

  public TradeSortOrder getOrder() {
    return this.order;
  }

  public void setOrder(TradeSortOrder order) {
    this.order = order;
  }

  public double getBestBid() {
    return this.bestBid;
  }

  public double getBestAsk() {
    return this.bestAsk;
  }

  public void setRealtime(boolean realtime) {
    this.updater.setRealtime(realtime);
  }

  public SizedIterable getTradeRange(int start, int count) {
    SizedIterable v = null;
    synchronized(this.lock) {
      // Returns null when start is at or past the end. Otherwise the end index, which is
      // inclusive, is clamped to the last trade. For example, 10 trades with start 8 and count 5
      // give end 12, clamped to 9.
      if (start < this.trades.size()) {
        int end = start + count - 1;
        if (end >= this.trades.size()) {
          end = this.trades.size() - 1;
        }
        v = this.trades.subList(start, end);
      }

      return v;
    }

  }

  public int getTradeCount() {
    synchronized(this.lock) {
      return this.trades.size();
    }
  }

  public Trade getLastTrade() {
    synchronized(this.lock) {
      // Returns null for an empty list; otherwise whatever peek gives.
      return this.trades.size() > 0 ? this.trades.peek() : null;
    }
  }

  public ObjectListView pollRequest() {
    ObjectListView p = null;
    // Returns a view only when requests exist; this method itself removes nothing.
    if (this.requests.size() > 0) {
      p = this.requests.getView();
    }

    return p;
  }

  public void clearTrades() {
    synchronized(this.lock) {
      this.trades.reset();
    }
  }

  public boolean requestTrades(String date, String fromTime, String toTime) {
    BoundedTradeList list = new BoundedTradeList(100000);
    // The order must be set before this call. With newest trades first, the fetched trades are
    // appended to the current list. With any other order, the current list is reset and replaced
    // by the fetched one. The return value is the "more available" flag from fillStaticTrades.
    synchronized(this.lock) {
      boolean result = this.fillStaticTrades(list, date, fromTime, toTime);
      if (order.equals(TradeSortOrder.NewestTradesFirst)) {
        this.trades.appendAll(list);
        list.clear();
        list = null;
      } else {
        this.trades.reset();
        this.trades = list;
        list = null;
      }

      return result;
    }
  }

  Trade createTrade(PriceData priceData, char priceSymbol) {
    String formatted = PriceConverter.formatPrice(this.symbol, priceData.value);
    DateTime dateTime = new DateTime(priceData.tradingDay);
    // In LOCAL mode the trading day is moved by the contract's time offset; without a contract it
    // stays as received.
    if (this.timeMode == TimeBasis.LOCAL && this.symbol != null) {
      dateTime.setMillis(TimeOffsets.applyContractOffset(dateTime.getMillis(), this.symbol));
    }

    // ASK and BID map to their own sides, and every other price field counts as LAST.
    TradeSide side = priceData.priceField == PriceField.ASK ? TradeSide.ASK : (priceData.priceField == PriceField.BID ? TradeSide.BID : TradeSide.LAST);
    return new Trade(side, formatted, dateTime, priceData.value, priceData.timestamp, priceSymbol);
  }

  private boolean fillStaticTrades(BoundedTradeList list, String date, String fromTime, String toTime) {
    if (this.traceEnabled) {
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("TS: request trades for ");
      builder.append(this.symbol);
      builder.append(" from ");
      builder.append(fromTime);
      builder.append(" to ");
      builder.append(toTime);
      builder.append(" on ");
      builder.append(date);
      ConsoleLogger.println(builder.toString());
      StringBuilderPool.recycle(builder);
    }

    ObjectList result = null;

    try {
      DateTime fromDate = new DateTime(date + " " + fromTime);
      DateTime toDate = new DateTime(date + " " + toTime);
      // the range passes midnight: move the end to the next day
      if (fromDate.getMillis() > toDate.getMillis()) {
        CalendarClock clock = CalendarClock.getServerCalendar();
        clock.setTimeInMillis(toDate.getMillis());
        clock.addToField(5, 1);
        toDate.setMillis(clock.getTimeInMillis());
        CalendarClock.setServerCalendar(clock);
      }

      TradeSetSelection tradeSet = TradeSetSelection.LAST_TRADES_IN_SET;
      // Oldest-first asks the server for the first trades in the set; every other order asks for
      // the last ones.
      if (this.order.equals(TradeSortOrder.OldestTradesFirst)) {
        tradeSet = TradeSetSelection.FIRST_TRADES_IN_SET;
      }

      long fromMillis = fromDate.getMillis();
      long toMillis = toDate.getMillis();
      // Removes the contract offset from the local times before the request, the reverse of the
      // shift in createTrade.
      if (this.timeMode == TimeBasis.LOCAL) {
        fromMillis = TimeOffsets.removeContractOffset(fromMillis, this.symbol);
        toMillis = TimeOffsets.removeContractOffset(toMillis, this.symbol);
      }

      HistoricalApi api = ServerAPI.getInstance().getCustomerHandler();
      result = api.requestTrades(api.getLabel(this.symbol), this.symbol, fromMillis, toMillis, tradeSet);
    } catch (Throwable e) {
      // A failed request is reported, and result stays null, so the method returns false.
      ErrorReporter.report(e, this.getClass(), "TS - request the static trades for [" + date + ", " + fromTime + ", " + toTime + "]");
    }

    if (result == null) {
      return false;
    } else {
      boolean hasMore = false;

      try {
        PriceData priceData = (PriceData)result.last();
        if (priceData == null) {
          return false;
        }

        // A trailing END_MARKER means the server holds more trades. It is removed before
        // conversion, so a result made only of the marker returns true with no trades added.
        if (priceData == HistoricalApi.END_MARKER) {
          hasMore = true;
          result.removeIdentity(priceData);
        }

        if (result.size() > 1) {
          PriceData first = (PriceData)result.first();
          PriceData last = (PriceData)result.last();
          // An ascending result is reversed, so from here on index 0 is the newest trade.
          if (first.tradingDay < last.tradingDay) {
            result.reverse();
          }
        }

        char priceSymbol = this.symbol != null ? this.symbol.getPriceSymbol() : ' ';
        int size;
        int i;
        if (this.order.equals(TradeSortOrder.NewestTradesFirst)) {
          for(i = 0; i < result.size(); ++i) {
            // Stops when the list is full and reports more trades whenever the result was longer
            // than the cap.
            if (list.size() == 100000) {
              hasMore = list.size() < result.size();
              break;
            }

            list.add(this.createTrade((PriceData)result.get(i), priceSymbol));
          }
        } else {
          size = result.size();
          // With more results than the cap, the newest entries at the front are skipped. For
          // example, 100005 results and an empty list start at index 5 and keep the 100000 oldest
          // trades.
          i = size > 100000 ? size - 100000 + list.size() : 0;
          if (size > 100000) {
            hasMore = true;
          }

          for(int i1 = i; i1 < result.size(); ++i1) {
            if (list.size() == 100000) {
              hasMore = list.size() < result.size();
              break;
            }

            list.add(this.createTrade((PriceData)result.get(i1), priceSymbol));
          }
        }
      } catch (Throwable e) {
        // A failed conversion is reported. Trades already added stay in the list, and the flag
        // keeps its current value.
        ErrorReporter.report(e, this.getClass(), "load trades from XML");
      }

      return hasMore;
    }
  }

  public void startUpdates() {
    if (this.traceEnabled) {
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("TS: start updates for: ");
      builder.append(this.symbol);
      ConsoleLogger.println(builder.toString());
      StringBuilderPool.recycle(builder);
    }

    // Updates are only logged and passed on to the updater; the suspended flag is left alone.
    this.updater.start();
  }

  public void stopUpdates() {
    if (this.traceEnabled) {
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("TS: stop updates for: ");
      builder.append(this.symbol);
      ConsoleLogger.println(builder.toString());
      StringBuilderPool.recycle(builder);
    }

    this.updater.stop();
  }

  public boolean isUpdating() {
    return this.updater.isRunning();
  }

  public Object beginUpdate() {
    synchronized(this.lock) {
      // Marks a pending update and returns the lock, so the caller can fill pendingTrades under
      // the same monitor.
      this.hasPending = true;
    }
    return this.lock;
  }

  public void applyPending() {
    // With newest-first order, the current trades go after the pending ones; with oldest-first
    // order, they go before them. Either way the merged buffer becomes trades and a new empty
    // buffer replaces it. With any other order nothing happens and hasPending stays true.
    if (this.order == TradeSortOrder.NewestTradesFirst) {
      synchronized(this.lock) {
        this.pendingTrades.appendAll(this.trades);
        this.trades.clear();
        this.trades = this.pendingTrades;
        this.pendingTrades = new BoundedTradeList(100000);
        this.hasPending = false;
      }
    } else if (this.order == TradeSortOrder.OldestTradesFirst) {
      synchronized(this.lock) {
        this.pendingTrades.prependAll(this.trades);
        this.trades.clear();
        this.trades = this.pendingTrades;
        this.pendingTrades = new BoundedTradeList(100000);
        this.hasPending = false;
      }
    }

  }

  public void setNewestOnTop(boolean newestOnTop) {
    this.newestOnTop = newestOnTop;
  }

  private void fireSessionOpened(long from, long to) {
    // Each listener gets the range. A failing listener is reported, and the loop goes on to the
    // rest.
    for(int i = 0; i < this.listeners.size(); ++i) {
      try {
        ((RangeListener)this.listeners.get(i)).onRangeChanged(from, to);
      } catch (Exception e) {
        ErrorReporter.report(e, this.getClass(), "Modules/TimeAndSales/TradesPaneModel - sessionHasOpened");
      }
    }

  }

  public void addListener(RangeListener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(RangeListener listener) {
    this.listeners.removeIdentity(listener);
  }

  public void setTimeMode(TimeBasis timeMode) {
    // Only a real change does anything. Each stored trade's time is shifted in place: the offset
    // is added when switching to LOCAL and removed otherwise. Without a contract the mode changes
    // but the times stay as they are.
    if (this.timeMode != timeMode) {
      this.timeMode = timeMode;

      try {
        if (this.symbol != null) {
          synchronized(this.lock) {
            for (Trade trade : (Iterable<Trade>) this.trades) {
              if (timeMode == TimeBasis.LOCAL) {
                long localMillis = TimeOffsets.applyContractOffset(trade.getTime().getMillis(), this.symbol);
                trade.getTime().setMillis(localMillis);
              } else {
                long gmtMillis = TimeOffsets.removeContractOffset(trade.getTime().getMillis(), this.symbol);
                trade.getTime().setMillis(gmtMillis);
              }
            }
          }
        }
      } catch (Exception e) {
        // A failure partway through leaves the earlier trades already shifted.
        ErrorReporter.report(e, this.getClass());
      }

    }
  }

  public void suspendUpdates() {
    // Repeated calls do nothing. Only this method sets the flag that resumeUpdates checks, so a
    // plain stopUpdates is not undone by resumeUpdates.
    if (this.suspended) {
      return;
    }

    if (this.traceEnabled) {
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("TS: suspend updates for: ");
      builder.append(this.symbol);
      ConsoleLogger.println(builder.toString());
      StringBuilderPool.recycle(builder);
    }

    this.suspended = true;
    this.updater.stop();
  }

  public void resumeUpdates() {
    if (!this.suspended) {
      return;
    }

    if (this.traceEnabled) {
      StringBuilder builder = StringBuilderPool.borrow();
      builder.append("TS: resume updates for: ");
      builder.append(this.symbol);
      ConsoleLogger.println(builder.toString());
      StringBuilderPool.recycle(builder);
    }

    this.suspended = false;
    this.updater.start();
  }

  public boolean isSuspended() {
    return this.suspended;
  }

  @Override
  public boolean canClose() {
    return false;
  }

  @Override
  public int getRowCount() {
    int count = 0;
    if (this.dataSource != null) {
      count = this.dataSource.getRowCount();
    }

    return count;
  }

  public HighLowConfig getCell(int row, int col) {
    return this.dataSource.getRow(row, col);
  }

  @Override
  public Object getValueAt(int row, int col) {
    try {
      HighLowConfig cell = this.dataSource.getRow(row, col);
      if (cell == null) {
        return null;
      } else {
        // The column identifier picks which text of the cell is shown. A missing cell or column
        // gives null, and any failure is reported and also gives null.
        TableColumn column = this.getTable().getColumn(col);
        if (column == null) {
          return null;
        } else {
          Object identifier = column.getIdentifier();
          String string = identifier.toString();
          return cell.getText(string, this.dataSource.isLive());
        }
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "TS - get value at [" + row + ", " + col + "]");
      return null;
    }
  }

  public TradesTableData getDataSource() {
    return this.dataSource;
  }

  public void setDataIndex(int index) {
    this.dataSource.setHorizontalRows(index);
  }

  void refresh() {
    // Called through TableUpdateListener. Errors are reported here instead of reaching the data
    // source.
    try {
      this.fireTableDataChanged();
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "TradesPaneModel - table updated()");
    }

  }
}
