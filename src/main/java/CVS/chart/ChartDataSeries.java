/*
 * Builds and updates the columns of a box chart for one symbol. prepareLoad pauses the update
 * buffer, requests historical column tables, converts each one with buildBar and stores it, then
 * replays the queued samples through updateBar and resumes the buffer. Live ticks arrive in
 * onDataLoaded and are queued while the buffer is paused; otherwise they go straight to updateBar.
 * updateBar grows the current column by whole boxes, or starts a column in the opposite direction
 * once the price moves source.resolve() boxes against it. reload trims columns from a moment on
 * and replays market data; all of these steps share currentBar and the buffer's pause state.
 */
package CVS.chart;

import CVS.chart.provider.ChartsDataSource;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BoxesField;
import CVS.quotes.DelayUnit;
import CVS.quotes.IntervalSource;
import CVS.quotes.LimitField;
import CVS.quotes.OrderType;
import CVS.quotes.PriceTable;
import CVS.quotes.QuoteModel;
import CVS.quotes.RangeBounds;
import CVS.quotes.RefreshMode;
import CVS.quotes.TimestampField;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.Vector;

/**
 * Loads price, indicator, or supporting series data.
 */
class ChartDataSeries extends AbstractChartController {
   private PFChartSpec source;
   /**
    * The column that ticks extend; null until a stored column or startBar provides one.
    */
   private ColumnData currentBar;
   private String currentKey;
   /**
    * Built once from the box size, tick size and precision; its getHigh() value acts as an offset
    * in every box calculation.
    */
   private PriceRange boxConfig;

   public ChartDataSeries(PFChartSpec series, DataSource2 ds, ChartSettings2 settings) {
      super(new SeriesDescriptor(series, ds), settings);
      source = series;
      String symbol = series.getName();
      Contract contract = ContractFactory.getInstance().findContract(symbol);
      double code = series.getBoxSize();
      int precision = series.resolve();
      // When the contract is unknown, the box size stands in as the tick size.
      double tickSize = contract == null ? code : contract.getTickSize();
      boxConfig = new PriceRange(code, tickSize, precision);
      currentBar = null;
   }

   @Override
   public void markDone() {
      // Once the controller has started, markDone does nothing.
      if (isStarted()) {
         return;
      }
      super.markDone();
   }

   @Override
   public ChartSeries getChartSeries() {
      return source;
   }

   public PFChartSpec getSource() {
      return source;
   }

   @Override
   protected void startReloadTask() {
      PFChartSpec ss = getSource();
      if (ss != null)
         ss.clearChildren();
   }

   @Override
   protected void prepareLoad(ModeFlags mode) {
      // Returns before pausing the buffer, so only the paths after buffer.pause() need to resume
      // it.
      if (isFinished()) {
         return;
      }
      String s = source.getName();
      Contract contract = ContractFactory.getInstance().findContract(s);
      if (contract == null)
         return;

      contract.toString();
      UpdateBuffer buffer = getAdapter();
      // Paused before attaching, so ticks that arrive while loading are queued in the buffer and
      // replayed after the historical columns.
      buffer.pause();
      attachPointSeries();
      attach(contract);
      if (isFinished()) {
         buffer.resume();
         return;
      }
      QuoteModel ds = getDataSource();
      if (ds != null && ds.isTrading() && hasNewData()) {
         // use "ls", falling back to "st" when it is NaN
         long t = ds.getTimestamp("lsts");
         // A price from "st" marks the sample as delayed, and updateBar then only flags the
         // column.
         boolean delayed = false;
         double p = ds.getValueFor("ls");
         if (Double.isNaN(p)) {
            p = ds.getValueFor("st");
            t = ds.getTimestamp("stts");
            delayed = true;
         }
         // The snapshot sample is queued ahead of any ticks, so it is replayed first, after the
         // stored columns.
         BarData bd = new BarData();
         bd.price = p;
         bd.flagged = delayed;
         bd.time = t;
         bd.tickCount = ds.getInt("td");
         buffer.addSample(bd);
      }
      RefreshMode dq = getDataQuality();
      ChartsDataSource ps = getLineStyle();
      // currentKey holds the request id only while requestPFData runs.
      currentKey = ps.generateRequestId(contract);
      IntervalSource pt = ps.requestPFData(currentKey, contract, source.getBoxSize(), source.resolve(), dq);
      currentKey = null;
      if (isFinished()) {
         buffer.resume();
         return;
      }
      // Tables that fail to convert come back as null from buildBar and are skipped.
      applyDelay(pt, dq);
      if (pt != null) {
         int n = pt.size();
         for (int i = 0; i < n; i++) {
            ColumnData db = buildBar(pt.get(i));
            if (db != null)
               addToStorage(db);
         }

         pt.release();
      }
      try {
         // With no stored columns this throws and is ignored, which keeps currentBar as it was, so
         // the first tick starts a new column.
         currentBar = (ColumnData)getBars().last();
      } catch (Throwable e) {
      }
      // Replay and resume happen under the same lock that onDataLoaded checks, so no tick is
      // queued after the replay ends; the replay stops at the first null entry.
      synchronized (buffer) {
         ObjectListView d = buffer.getData();
         for (int i = 0; i < d.size(); i++) {
            BarData b = (BarData)d.get(i);
            if (b == null)
               break;

            updateBar(b.price, b.time, b.tickCount, b.flagged);
         }
         buffer.resume();
      }
      getStartTime().getStyle().clear();
   }

   protected void applyDelay(IntervalSource pt, RefreshMode dq) {
      if (pt == null)
         return;

      try {
         // A count of 0 is treated as 10 minutes of delay.
         int delay = pt.countOf(DelayUnit.MINUTES_OF_DELAY);
         if (delay == 0) {
            delay = 10;
         }
         boolean trading = isTrading();
         // DELAYED forces the trading flag on and REALTIME forces it off; any other mode uses
         // isTrading().
         if (dq == RefreshMode.DELAYED)
            trading = true;
         else if (dq == RefreshMode.REALTIME)
            trading = false;

         setTradingFlags(trading, delay);
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "fetch delay minutes from pf chart data");
      }
   }

   protected ColumnData buildBar(PriceTable t) {
      try {
         double size = source.getBoxSize();
         // Direction 0 is the rising column, which updateBar extends through high; 1 is falling
         // and extends through low.
         int direction = (t.getIndex() == OrderType.X_TYPE ? 0 : 1);
         ColumnData barData = new ColumnData((byte)direction, boxConfig);
         double offset = boxConfig.getHigh();
         barData.first = t.getBoxCount(BoxesField.BOXES_INV) * size;
         barData.last = t.getBoxCount(BoxesField.BOXES_LAST) * size;
         // The top adds one box less the offset; for example, size 0.5 with a high count of 20
         // gives 10.0 + 0.5 - offset.
         barData.high = t.getBoxCount(BoxesField.BOXES_HIGH) * size + size - offset;
         barData.low = t.getBoxCount(BoxesField.BOXES_LOW) * size;
         barData.price = t.getLimitPrice(LimitField.PRICE_LIMIT);
         barData.openInterest = t.getTableLong(TimestampField.TIMESTAMP);
         // With no limit price, the column's extreme in its own direction is used.
         if (Double.isNaN(barData.price))
            barData.price = (barData.getDirection() == 0 ? barData.high : barData.low);

         int n = t.getRowCount();
         for (int i = 0; i < n; i++) {
            RangeBounds r1 = t.getRow(i);
            if (r1 == null)
               continue;

            barData.addEntry(r1.getHigh(), r1.getLow());
         }
         return barData;
      } catch (Throwable e) {
      }
      // Any exception drops this table; prepareLoad skips null results.
      return null;
   }

   @Override
   protected void onDataLoaded(double price, long volume, long timeMs, int td, boolean delayed) {
      UpdateBuffer adapter = getAdapter();
      // While the adapter is paused, ticks are queued for replay. If queueing throws, the tick is
      // applied at once instead. Checked and queued under the lock that the replay and resume hold,
      // so a tick is not queued after the replay has ended.
      synchronized (adapter) {
      if (adapter.getPauseCount() > 0) {
         BarData bar = new BarData();
         bar.price = price;
         bar.volume = volume;
         bar.time = timeMs;
         bar.tickCount = td;
         bar.flagged = delayed;
         try {
            adapter.addSample(bar);
         } catch (Throwable e) {
            updateBar(price, timeMs, td, delayed);
         }
         return;
      }
      }
      // Not paused: the tick is applied at once, outside the lock.
      updateBar(price, timeMs, td, delayed);
   }

   private void updateBar(double price, long timeMs, int td, boolean delayed) {
      double bs = source.getBoxSize();
      int n = source.resolve();
      // The first tick with no column starts one, whatever its delayed flag.
      if (currentBar == null)
         startBar(price, timeMs, td, delayed);
      else
         if (delayed) {
            // Delayed ticks only flag the column and republish it; its prices stay unchanged.
            currentBar.flags = 1;
            setCurrentPoint(currentBar);
         } else {
            currentBar.flags = 0;
            double offset = boxConfig.getHigh();
            // Floors the price to its box; for example, bs 1, offset 0 and price 11.2 give
            // barStart 11 and barEnd 12.
            double barStart = Math.floor(price / bs + offset / 10) * bs;
            double barEnd = barStart + bs - offset;
            if (currentBar.getDirection() == 0) {
               // Rising column: a box top at or above the high extends it, and price tracks the
               // highest value seen.
               if (Double.compare(barEnd, currentBar.high) >= 0) {
                  currentBar.high = barEnd;
                  currentBar.price = (Double.isNaN(currentBar.price) ? price : Math.max(currentBar.price, price));
                  updateCloseAndBar(currentBar, price, timeMs);
                  setCurrentPoint(currentBar);
               } else if (Double.compare(currentBar.price - price, n * bs) >= 0) {
                  ColumnData ncd = new ColumnData((byte)1, boxConfig);
                  ncd.first = price;
                  ncd.last = price;
                  // The new column begins one box below the old top; the old column is left as it
                  // was.
                  ncd.high = currentBar.high - bs;
                  ncd.low = barStart;
                  ncd.price = price;
                  ncd.openInterest = timeMs;
                  currentBar = ncd;
                  onPointAppended(currentBar);
               } else { // just update current point
                  updateCloseAndBar(currentBar, price, timeMs);
                  setCurrentPoint(currentBar);
               }
            } else
               if (Double.compare(barStart, currentBar.low) <= 0) {
                  // Falling column: a box bottom at or below the low extends it, and price tracks
                  // the lowest value seen.
                  currentBar.low = barStart;
                  currentBar.price = (Double.isNaN(currentBar.price) ? price : Math.min(currentBar.price, price));
                  updateCloseAndBar(currentBar, price, timeMs);
                  setCurrentPoint(currentBar);
               } else if (Double.compare(price - currentBar.price, n * bs) >= 0) {
                  ColumnData ncd = new ColumnData((byte)0, boxConfig);
                  ncd.first = price;
                  ncd.last = price;
                  // The new rising column begins one box above the old bottom.
                  ncd.low = currentBar.low + bs;
                  ncd.high = barEnd;
                  ncd.price = price;
                  ncd.openInterest = timeMs;
                  currentBar = ncd;
                  onPointAppended(currentBar);
               } else { // just update current point
                  updateCloseAndBar(currentBar, price, timeMs);
                  setCurrentPoint(currentBar);
               }
         }
   }

   private void updateCloseAndBar(ColumnData cd, double price, long timeMs) {
      cd.last = price;

      // Compares the stored time with the new one, so cd.openInterest must be updated only afterwards.
      int oldBar = barIndexOf(cd.openInterest);
      int newBar = barIndexOf(timeMs);
      // An entry is added only when the tick falls in a different month from the column's stored
      // time.
      if (oldBar != newBar)
         cd.addEntry(newBar, price);

      cd.openInterest = timeMs;
   }

   private int barIndexOf(long timeMs) {
      // Reads Calendar.MONTH (0 to 11) from the shared server calendar and passes the calendar
      // back after use.
      CalendarClock ctz = CalendarClock.getServerCalendar();
      ctz.setTimeInMillis(timeMs);
      int month = ctz.getField(Calendar.MONTH);
      CalendarClock.setServerCalendar(ctz);
      return month;
   }

   private void startBar(double price, long timeMs, int td, boolean delayed) {
      try {
         QuoteModel ds = getDataSource();
         // Uses "op", or "ps" when "op" is NaN; a price at or above it starts a rising column.
         double open = ds.getValueFor("op");
         if (Double.isNaN(open)) {
            open = ds.getValueFor("ps");
         }
         double bs = source.getBoxSize();
         // If getDataSource() returns null, the call above throws before currentBar is assigned,
         // so the next tick tries again.
         if (Double.compare(price, open) >= 0)
            currentBar = new ColumnData((byte)0, boxConfig);
         else
            currentBar = new ColumnData((byte)1, boxConfig);

         // Floors to the box as in updateBar. Example: bs 0.5, price 10.3 gives floor(20.6) * 0.5
         // = 10.0.
         double barStart = Math.floor(price / bs + boxConfig.getHigh() / 10) * bs;
         double barEnd = barStart + bs - boxConfig.getHigh();
         currentBar.last = price;
         currentBar.high = barEnd;
         currentBar.low = barStart;
         currentBar.first = price;
         currentBar.volume = 1;
         currentBar.openInterest = timeMs;
         currentBar.tradeCount = td;
         if (delayed)
            currentBar.flags = 1;
         else
            currentBar.flags = 0;

         onPointAppended(currentBar);
      } catch (Throwable e) {
      }
   }

   @Override
   public void updateMinMax() {
      super.updateMinMax();
      // Adds one box so the top box of the highest column fits within the maximum.
      setMaxValue(getMaxValue() + source.getBoxSize());
   }

   private Object reloadLock = new Object();

   @Override
   protected void reload(long moment, int td, boolean ird) {
      // nothing to reload when the moment lies after the last quote timestamp
      if (getDataSource().getTimestamp("ts") < moment) {
         return;
      }
      if (reloadLock == null)
         reloadLock = new Object();

      synchronized (reloadLock) {
         UpdateBuffer adapter = getAdapter();
         // Ticks are queued for the whole reload and replayed at the end.
         adapter.pause();

         try {
            // drop existing bars from the moment on
            SeriesCollection bars = getBars();
            int i = bars.size() - 1;
            for (; i >= 0; i--) {
               ColumnData bar = (ColumnData)bars.get(i);
               // Example: columns at times 100, 200 and 300 with moment 250 make the 200 column
               // current, move moment to 200, and trim the 300 column.
               if (bar.openInterest < moment) {
                  currentBar = bar;
                  moment = bar.openInterest;
                  // save all bars that need to be removed
                  int count = bars.size() - i - 1;
                  Vector toRemove = new Vector(count);
                  for (int j = i + 1; j < bars.size(); j++) {
                     toRemove.addElement(bars.get(j));
                  }
                  // Trimmed only when some column is older than moment; otherwise every column is
                  // kept and currentBar is unchanged.
                  getBarStorage().trim(i + 1, count);
                  fireChartPointsRemoved(toRemove);
                  break;
               }
            }
            // drop requested bars that are not newer than the moment
            ObjectList bds = loadMarketData(moment);
            for (int j = 0; j < bds.size(); j++) {
               BarData bar = (BarData)bds.get(j);
               if (bar.time > moment)
                  break;
               // The decrement offsets the removal, so the next entry is not skipped.
               bds.removeIdentity(bar);
               j--;
            }
            // drop requested bars not older than the first buffered sample
            BarData firstBar = (BarData)adapter.getData().first();
            // Entries at or after the first buffered sample are dropped because the buffer replays
            // them.
            if (firstBar != null) {
               for (int j = bds.size() - 1; j >= 0; j--) {
                  BarData bar = (BarData)bds.get(j);
                  if (bar.time < firstBar.time)
                     break;
                  bds.removeIdentity(bar);
               }
            }
            // apply the remaining requested bars
            for (int j = 0; j < bds.size(); j++) {
               BarData bar = (BarData)bds.get(j);
               updateBar(bar.price, bar.time, bar.tickCount, bar.flagged);
            }

            bds.release();
         } catch (Throwable e) {
            // Errors are reported; the replay and resume below still run, so the buffer is never
            // left paused.
            ErrorReporter.report(e, this.getClass(), "reload from moment : " + moment + ", td : " + td + ", IRD : " + ird);
         }
         synchronized (adapter) {
            ObjectListView d = adapter.getData();
            for (int i = 0; i < d.size(); i++) {
               BarData b = (BarData)d.get(i);
               if (b == null)
                  break;

               updateBar(b.price, b.time, b.tickCount, b.flagged);
            }
            adapter.resume();
         }
      }
   }

   @Override
   public PriceBar getPointAtTime(long timeMs, int td) {
      // The drawer maps the time to a position in the stored columns.
      int pos = getChartDrawer().indexOf(timeMs);
      return getBars().get(pos);
   }

   /**
    * Get the name of the chart.
    *
    * @return the source attributes without " ~ " separators, or {@code null} on failure
    */
   @Override
   protected String getChartName() {
      try {
         return getSource().getAttributes().replaceAll(" ~ ", "");
      } catch (Exception e) {
         return null;
      }
   }

   private void attachPointSeries() {
      // Queues a range series built from the start time, type 1 and the instrument's
      // scroll-forward setting.
      queueTask(ChartSeriesFactory.getInstance().createRangeSeries(getStartTime(), (byte)1, getInstrument().getScrollForward()));
   }
}
