/*
 * Builds a chart series of time buckets for one contract. History bars are fetched and stored
 * first, then live price samples are folded into the newest bucket by mergeSample. A bucket closes
 * when a flagged sample arrives and splits when it reaches its price-change limit. prepareLoad and
 * reload pause the UpdateBuffer first, so samples arriving meanwhile are queued by onDataLoaded
 * and replayed afterwards. currentBucket is the state these methods share. After a load, two
 * passes set each bar's trading day, previous settlement and count of earlier flagged bars, and
 * normalizeBuckets then repairs high and low.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.QuoteModel;
import CVS.quotes.ReportBarReader;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

class ChartSeriesLoader extends ChartLoader {

  /**
   * The bucket incoming samples are merged into; prepareLoad and reload reset it to the last
   * stored bar, and mergeSample replaces it whenever it starts a bucket.
   */
  private TimeBucket currentBucket;
  /**
   * Number of price changes a bucket accepts before mergeSample starts a new one; samples
   * repeating the last price are not counted.
   */
  private int maxSamplesPerBucket;

  public ChartSeriesLoader(ChartDescriptor spec, DataSource2 series,
                           ChartSettings2 settings) {
    super(spec, series, settings);
    maxSamplesPerBucket = spec.resolve();
  }

  @Override
  public void markDone() {
    // Once isStarted() reports true, the base class completion step is skipped.
    if (isStarted()) {
      return;
    }
    super.markDone();
  }

  @Override
  protected void prepareLoad(ModeFlags mode) {
    ChartDescriptor spec = getChartSpec();
    Contract c = ContractFactory.getInstance().findContract(spec.getName());
    // Without a contract for the descriptor's name nothing is loaded and the buffer is never
    // paused.
    if (c == null) {
      return;
    }
    // a) load history
    // b) merge with data incoming during load
    // c) enable usual updating
    UpdateBuffer pp = getAdapter();
    // Pausing before attaching makes onDataLoaded queue live samples instead of merging them into
    // a series whose history is not loaded yet.
    pp.pause(); // stop updating
    // load subscription
    if (!attach(c)) {
      if (ChartOptions.isHiddenFeature() && spec != null) {
        HashMap m = new HashMap(1);
        m.put("contract", spec.getName());
        ChartOptions.showChartError(Messages.getMessage("Charts",
            "invalid_contract", m));
      }
      // Every early return after the pause resumes the buffer; otherwise live updates would stay
      // queued.
      pp.resume();
      return;
    }
    subscribeChanges();
    // The close timestamp stays 0 if the data source is missing or the lookup throws, and that
    // value is still used as the period series anchor.
    long clsts = 0;
    try {
      QuoteModel q = getDataSource();
      if (q!=null) {
        clsts = q.getTimestamp("clsts");
      }
    } catch (Throwable ignore) {
    }
    ChartView v = getStartTime().getStyle();
    if (v instanceof PeriodSeriesBuilder) {
      ((PeriodSeriesBuilder)v).setAnchor(clsts);
    }
    ReportBarReader rd = fetchChartData(c, spec);
    // If isStarted() became true during the fetch, the fetched history is not stored and only
    // updating is resumed.
    if (isStarted()) {
      pp.resume();
      return;
    }
    if (rd != null) {
      for (int i = 0; i < rd.getBarCount(); i++) {
        PriceBar pb = readBar(rd.getBarRecord(i));
        // Records that readBar turns into null are skipped.
        if (pb != null) {
          addToStorage(pb);
        }
      }
      rd.release();
    }
    // The newest history bar becomes the merge target; with no history an empty bucket is stored
    // so the replay has one to fill.
    currentBucket = (TimeBucket) getBars().last();
    if (currentBucket == null) {
      currentBucket = (TimeBucket) createPoint(); // dummy point
      addToStorage(currentBucket);
    }
    // merge update buffer here
    synchronized(pp) {
      ObjectListView dl = pp.getData();
      for (int i = 0; i < dl.size(); i++) {
        BarData pd = (BarData) dl.get(i);
        if (pd == null) {
          break;
        }
        // Buffered samples older than the newest bucket's last time (openInterest) are skipped as
        // history already covers them, and a null entry ends the replay.
        if (pd.time >= currentBucket.openInterest) {
          if (currentBucket.firstTime == 0) {
            currentBucket.firstTime = pd.time;
          }
          mergeSample(pd.price, pd.volume, pd.time, pd.tickCount, pd.flagged, false);
        }
      }
      // Resuming inside the lock means onDataLoaded, which checks the pause count under the same
      // lock, cannot queue a sample after the replay loop has ended.
      pp.resume();
    }

    // assign the trading day to each bar, walking from the newest one backwards
    try {
      QuoteModel q = getDataSource();
      int td = q.getInt("td");
      int tdm = td;
      double ps = q.getValueFor("ps");
      SeriesCollection bars = getBars();
      // A flagged bar and the unflagged bars before it share the flagged bar's day of month; bars
      // after the newest flagged bar take td. Example with td 15: A (flagged, day 14), B, C
      // (flagged, day 15), D gives A 14 and B, C, D 15, so B, C and D get ps.
      for (int i = bars.size() - 1; i >= 0; i--) {
        PriceBar pb = bars.get(i);
        if (pb.flags == 1) {
          tdm = CalendarDayResolver.getInstance().getDayOfMonth(pb.openInterest);
        }
        pb.status = tdm;
        if (td == tdm) {
          pb.prevSettlement = ps;
        }
      }
    } catch (Throwable ignore) {
    }

    try { // continuous settlement
      QuoteModel q = getDataSource();
      double ps = q.getValueFor("ps");
      int td = q.getInt("td");
      double lastSett  = Double.NaN;
      long closeTs = q.getTimestamp("clsts");
      CalendarClock ccal = CalendarClock.getServerCalendar();
      ccal.setTimeInMillis(closeTs);
      ccal.addToField(Calendar.DAY_OF_MONTH, -1); // one day back
      // yesterday is the close timestamp moved back one calendar day; bars after it count as
      // current.
      long yesterday = ccal.getTimeInMillis();
      CalendarClock.setServerCalendar(ccal);
      SeriesCollection bars = getBars();
      PriceBar b0 = bars.first();
      // If even the oldest bar is after yesterday, bars before the first flagged bar fall back to
      // ps instead of NaN.
      if (b0 != null && b0.openInterest > yesterday) {
        lastSett = ps;
      }
      int rcnt = 0;
      // Current-day bars after yesterday get ps; others get the last price of the most recent
      // earlier flagged bar. tradeCount counts flagged bars strictly before each bar: flags
      // 0,1,0,1 give 0,0,1,1.
      for (int i = 0; i < bars.size(); i++) {
        PriceBar pb = bars.get(i);
        if (pb.status == td && pb.openInterest > yesterday) {
          pb.prevSettlement = ps;
        }
        else {
          pb.prevSettlement = lastSett;
        }
        pb.tradeCount = rcnt;
        if (pb.flags == 1) {
          lastSett = pb.last;
          rcnt++;
        }
      }
    } catch (Throwable ignore) {}
    normalizeBuckets();
    // The style is cleared once the bars have changed; reload ends the same way.
    getStartTime().getStyle().clear();
  }
  
  @Override
  protected PriceBar createPoint() {
    return new TimeBucket();
  }
  
  @Override
  protected PriceBar readBar(DailyBarRecord rec) {
    TimeBucket pb = (TimeBucket) super.readBar(rec);
    if (pb != null) {
      // A history bar keeps its record's COUNT as sampleCount, so live samples merged into it
      // continue counting toward maxSamplesPerBucket.
      pb.firstTime = pb.openInterest;
      pb.sampleCount = (int) rec.getBarLong(BarField.COUNT);
    }
    return pb;
  }

  @Override
  protected void onDataLoaded(double price, long volume, long time,
                              int tickCount, boolean flagged) {
    UpdateBuffer pp = getAdapter();
    // While paused, samples are copied into the buffer and merged later; otherwise they merge at
    // once with events. Checked and queued under the buffer lock that the replay and resume hold,
    // so a sample is not queued after the replay has ended.
    synchronized(pp) {
    if (pp.getPauseCount() > 0) { // buffer samples while updating is paused
      BarData pd = new BarData();
      pd.price = price;
      pd.volume = volume;
      pd.time= time;
      pd.tickCount = tickCount;
      pd.flagged = flagged;
      pp.addSample(pd);
      return;
    }
    }
    mergeSample(price, volume, time, tickCount, flagged, true);
  }

  /**
   * Folds one sample into currentBucket or starts a new bucket. Most paths store the sample time
   * in openInterest and the tick count in status, and add the volume to timestamp. With fireEvents
   * false, used by the prepareLoad replay, new buckets are only stored. With it true, listeners
   * are told through onPointAppended and setCurrentPoint.
   */
  private void mergeSample(double price, long volume, long time,
                           int tickCount, boolean flagged, boolean fireEvents) {
    TimeBucket pb = currentBucket;
    // With no bucket, one is created and appended before the sample is applied to it.
    if (pb == null) {
      pb = (TimeBucket) createPoint();
      currentBucket = pb;
      if (fireEvents) {
        onPointAppended(pb);
      }
      else {
        addToStorage(pb);
      }
    }
    // An unfilled bucket (last is NaN) takes the sample as open, high, low and close, starts
    // sampleCount at 0 and takes prevSettlement from the data source.
    if (Double.isNaN(pb.last)) {
      pb.last = price;
      pb.high = price;
      pb.low = price;
      pb.first = price;
      pb.openInterest = time;
      pb.status = tickCount;
      pb.timestamp = volume;
      pb.sampleCount = 0;
      pb.flags = flagged ? (byte) 1 : (byte) 0;
      QuoteModel q = getDataSource();
      if (q != null) {
        pb.prevSettlement = q.getValueFor("ps");
      }
      if (fireEvents) {
        setCurrentPoint(pb);
      }
    }
    else if (flagged) {
      pb.openInterest = time;
      pb.status = tickCount;
      pb.flags = 1;
      if (fireEvents) {
        setCurrentPoint(pb);
      }
    }
    else if (pb.flags == 0) {
      if (Double.compare(pb.last, price) == 0) {
        pb.last = price;
        pb.high = Double.isNaN(pb.high) ? price : Math.max(pb.high, price);
        pb.low = Double.isNaN(pb.low) ? price : Math.min(pb.low, price);
        pb.first = Double.isNaN(pb.first) ? price : pb.first;
        pb.openInterest = time;
        pb.status = tickCount;
        pb.timestamp += volume;
        if (fireEvents) {
          setCurrentPoint(pb);
        }
      }
      else if (pb.sampleCount < maxSamplesPerBucket){
        pb.last = price;
        pb.high = Double.isNaN(pb.high) ? price : Math.max(pb.high, price);
        pb.low = Double.isNaN(pb.low) ? price : Math.min(pb.low, price);
        pb.first = Double.isNaN(pb.first) ? price : pb.first;
        pb.openInterest = time;
        pb.status = tickCount;
        pb.timestamp += volume;
        pb.sampleCount ++;
        if (fireEvents) {
          setCurrentPoint(pb);
        }
      }
      else { // otherwise create new bucket
        pb = (TimeBucket) createPoint();
        pb.last = price;
        pb.high = price;
        pb.low = price;
        pb.first = price;
        pb.openInterest = time;
        pb.status = tickCount;
        pb.firstTime = time;
        pb.sampleCount = 1;
        pb.flags = flagged ? (byte) 1 : (byte) 0;
        pb.timestamp = volume;

        currentBucket = pb;
        if (fireEvents) {
          onPointAppended(pb);
        }
        else {
          addToStorage(pb);
        }
      }
    }
    else if (time > (pb.openInterest + 24 * 60 * 60 * 1000)) { // next bucket
      pb = (TimeBucket) createPoint();
      pb.last = price;
      pb.high = price;
      pb.low = price;
      pb.first = price;
      pb.openInterest = time;
      pb.status = tickCount;
      pb.firstTime = time;
      pb.sampleCount = 0;
      pb.flags = flagged ? (byte) 1 : (byte) 0;
      pb.timestamp = volume;

      currentBucket = pb;
      if (fireEvents) {
        onPointAppended(pb);
      }
      else {
        addToStorage(pb);
      }
    }
    else {
      // Within that day, a closed bucket keeps absorbing samples by the same rules as an open one,
      // and its flag stays 1.
      if (Double.compare(pb.last, price) == 0) {
        pb.last = price;
        pb.high = Double.isNaN(pb.high) ? price : Math.max(pb.high, price);
        pb.low = Double.isNaN(pb.low) ? price : Math.min(pb.low, price);
        pb.first = Double.isNaN(pb.first) ? price : pb.first;
        pb.openInterest = time;
        pb.status = tickCount;
        pb.timestamp += volume;
        if (fireEvents) {
          setCurrentPoint(pb);
        }
      }
      else if (pb.sampleCount < maxSamplesPerBucket){
        pb.last = price;
        pb.high = Double.isNaN(pb.high) ? price : Math.max(pb.high, price);
        pb.low = Double.isNaN(pb.low) ? price : Math.min(pb.low, price);
        pb.first = Double.isNaN(pb.first) ? price : pb.first;
        pb.openInterest = time;
        pb.status = tickCount;
        pb.timestamp += volume;
        pb.sampleCount ++;
        if (fireEvents) {
          setCurrentPoint(pb);
        }
      }
      else { // otherwise create new bucket
        pb = (TimeBucket) createPoint();
        pb.last = price;
        pb.high = price;
        pb.low = price;
        pb.first = price;
        pb.openInterest = time;
        pb.status = tickCount;
        pb.firstTime = time;
        pb.sampleCount = 1;
        pb.flags = flagged ? (byte) 1 : (byte) 0;
        pb.timestamp = volume;
        
        currentBucket = pb;
        if (fireEvents) {
          onPointAppended(pb);
        }
        else {
          addToStorage(pb);
        }
      }
    }
  }

  @Override
  protected boolean isTrimmingEnabled() {
    return true;
  }

  @Override
  protected synchronized void reload(long from, int td, boolean intradayReload) {
    // Do not reload if the first point in the series starts later than the
    // requested moment
    TimeBucket firstBucket = (TimeBucket) getBars().first();
    if (firstBucket != null && firstBucket.firstTime > from) {
      return;
    }
    // find the earliest of the trailing "temporary" buckets
    TimeBucket tb = currentBucket;
    SeriesCollection bars = getBars();
    // tb ends at the oldest trailing unflagged bucket, or stays currentBucket if the newest bar is
    // flagged; flags 1,0,0 give the second bar.
    for (int i = bars.size() - 1; i >=0; i--) {
      PriceBar pb = bars.get(i);
      if (pb.flags == 1) {
        break;
      }
      tb = (TimeBucket) pb;
    }

    // if a "temp" bucket exists, reload from its start so that the whole
    // bucket will be filled.
    if (tb != null) {
      // from and td move back to that bucket's first time and day so the reload refills it whole;
      // with an empty series and no current bucket they stay as passed.
      from = tb.firstTime;
      td = tb.status;
    }
    UpdateBuffer pp = getAdapter();
    pp.pause();
      try {
        ObjectList barData = loadMarketData(from);
        if (barData.size() > 0) {
          Vector toRemove = new Vector();
          int removeStart = -1;
          // Only the contiguous tail at or after from is removed; the scan stops at the first
          // older bar, leaving removeStart at the oldest removed index.
          for (int i = bars.size() - 1; i >= 0; i--) {
            PriceBar pb = bars.get(i);
            if (pb.openInterest >= from) {
              toRemove.addElement(pb);
              removeStart = i;
            }
            else {
              break;
            }
          }
          if (toRemove.size() > 0) {
            getBarStorage().trim(removeStart, bars.size() - removeStart);
            fireChartPointsRemoved(toRemove);
            toRemove.clear();
          }

          // The bar before the removed ones becomes the merge target; if none remain it is null
          // and mergeSample creates one.
          currentBucket = (TimeBucket) bars.last();

          for (int i = 0; i < barData.size(); i++) {
            BarData bd = (BarData) barData.get(i);
            if (bd == null) {
              break;
            }
            mergeSample(bd.price, bd.volume, bd.time, bd.tickCount, bd.flagged, true);
          }
          // remove processed buffer data
          BarData lastBar = (BarData) barData.last();
          while (pp.getData().size() > 0) {
            BarData first = (BarData) pp.getData().first();
            if (first == null) {
              break;
            }
            if (first.time > lastBar.time) {
              break;
            }
            pp.removeSample(first);
          }
        }
        barData.release();
      } catch (Throwable tr) {
        // The error is reported and execution goes on, so the buffer below is still replayed and
        // resumed.
        ErrorReporter.report(tr, getClass(), "reload from moment : " + from +
                             ", td : " + td + ", IRD : " + intradayReload);
      }
      synchronized(pp) {
        ObjectListView dl = pp.getData();
        // Remaining buffered samples are merged and the buffer resumed under its lock, as in
        // prepareLoad.
        for (int i = 0; i < dl.size(); i++) {
          BarData pd = (BarData) dl.get(i);
          if (pd == null) {
            break;
          }
          mergeSample(pd.price, pd.volume, pd.time, pd.tickCount, pd.flagged, true);
        }
        pp.resume();
      }
    getStartTime().getStyle().clear();
  }

  // keeps high and low consistent with first and last
  private void normalizeBuckets() {
    SeriesCollection bars = getBars();
    for (int i = 0; i < bars.size(); i++) {
      PriceBar pb = bars.get(i);
      if (pb == null) {
        continue;
      }
      // With first or last missing, high is raised to first if it lies below it, otherwise to last
      // if it lies below that; low is handled the same way downward. A NaN high or low stays NaN.
      if (Double.isNaN(pb.first) || Double.isNaN(pb.last)) {
        double correctValue = pb.high;
        if (!Double.isNaN(pb.high)) {
          if (!Double.isNaN(pb.first) && pb.high < pb.first) {
            correctValue = pb.first;
          }
          else if (!Double.isNaN(pb.last) && pb.high < pb.last) {
            correctValue = pb.last;
          }
          pb.high = correctValue;
        }
        if (!Double.isNaN(pb.low)) {
          correctValue = pb.low;
          if (!Double.isNaN(pb.first) && pb.low > pb.first) {
            correctValue = pb.first;
          }
          else if (!Double.isNaN(pb.last) && pb.low > pb.last) {
            correctValue = pb.last;
          }
          pb.low = correctValue;
        }
      }
      else {
        // With both ends known, first 5, last 8, high 7, low 6 become high 8, low 5.
        if (!Double.isNaN(pb.high) && pb.high < Math.max(pb.first, pb.last)) {
          pb.high = Math.max(pb.first, pb.last);
        }
        if (!Double.isNaN(pb.low) && pb.low > Math.min(pb.first, pb.last)) {
          pb.low = Math.min(pb.first, pb.last);
        }
      }
    }
  }

  private void subscribeChanges() {
    // Builds the "pchange" series through ChartSeriesFactory from the start time, type 0 and the
    // instrument's scroll-forward setting, and queues it as a task.
    PeriodSeriesBuilder ds = (PeriodSeriesBuilder) ChartSeriesFactory.getInstance().
        createDataSeries(getStartTime(), (byte) 0,
                         "pchange", 0, getInstrument().getScrollForward());
    queueTask(ds);
  }
}
