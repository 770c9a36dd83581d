/*
 * Builds and keeps up to date a series of minute bars for one contract, where each bar's
 * openInterest field holds its time and its timestamp field holds its accumulated size. A load
 * pauses the update buffer, then merges the server's latest bar, the historical bar report and any
 * ticks queued during the pause before resuming; after that, live ticks go through applyUpdate.
 * Every bar time is mapped to its bucket by toChartTime, which asks sessionTimeline for a step of
 * `interval` minutes. Session opens and break resumes from the session tracker, quote updates and
 * stored bars keep being added to that timeline, so bucket boundaries follow the trading schedule.
 * A bar flag of 1 marks a bar that closed a session or trading day, and it drives settlement
 * carry-over, trading-day numbering and gap filling.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.chart.provider.ChartsDataSource;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangesData;
import CVS.i18n.Messages;
import CVS.quotes.BarType2;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.QuoteModel;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ServerTime;
import CVS.schedule.CalendarTime;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SessionTracker;
import CVS.schedule.SuspensionPeriod;
import CVS.schedule.TradingHoursManager;
import CVS.schedule.TradingState;
import CVS.schedule.TrackerListener;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Vector;

/**   
 * Quote chart with "intraday" interval.
 */

public class IntradayChart extends ChartLoader implements TrackerListener {
    
    /**
     * Bar length in minutes, fixed at construction from the descriptor; getUpdateCounter turns it
     * into milliseconds, so 5 gives 300000.
     */
    private int interval;

    /**
     * Session tracker acquired in attach and released in releaseResources; it stays null until
     * then, or if acquisition fails, and every use checks for null and falls back to schedule-free
     * behaviour.
     */
    private SessionTracker hoursMonitor;

    /**
     * Session anchor times that toChartTime and toBarTime step from, so each entry added here
     * moves later bucket boundaries.
     */
    private DataCache sessionTimeline;

    /**
     * Gives flag values to bars whose records carry no trading status, using the opening and
     * closing timestamps it is given.
     */
    private IntervalClassifier statusTimeline;

    /**
     * Time filter for stored and live bars: a rejected time gets no bar, but a rejected flag-1 bar
     * still passes its flag to the last stored bar.
     */
    private HoursFilter barGate;
    
    /**
     * The helpers all take this chart as owner; the descriptor's intraday build settings and time
     * filter are read only here.
     */
    IntradayChart(ChartDescriptor descriptor, DataSource2 dataSource, ChartSettings2 settings) {
        super(descriptor, dataSource, settings);
        interval = descriptor.resolve();
        sessionTimeline = new DataCache(this, descriptor.getIntradayBuild());
        statusTimeline = new IntervalClassifier(this);
        barGate = new HoursFilter(this, descriptor.getTimeFilter());
    }    
    
    /**
     * Releases the filter, classifier and timeline before the superclass cleanup; nothing is
     * released while isStarted() is true.
     */
    @Override
    public void markDone() {
        if (isStarted()) {
            return;
        }
        barGate.release();
        statusTimeline.release();
        sessionTimeline.release();
        super.markDone();
    }
    
    /**
     * Runs the initial load: pause buffer, attach contract, seed the timeline, work out the newest
     * bar, read history, fold the newest bar over the stored tail, number trading days, replay
     * queued ticks, resume, then fix previous settlements.
     */
    @Override
    protected void prepareLoad(ModeFlags mode) {
        if (isFinished()) {
            return;
        }
        ChartDescriptor spec = getChartSpec();
        Contract fetchContract = ContractFactory.getInstance().findContract(spec.getName());
        if (fetchContract == null) {
            return;
        }
        UpdateBuffer buffer = getAdapter();        
        // From here on, onDataLoaded queues ticks instead of applying them, and every return path
        // below calls resume so the buffer is never left paused.
        buffer.pause();
        if (!attach(fetchContract)) {
            // The invalid-contract message is shown only when the hidden-feature option is on; the
            // load stops either way.
            if (ChartOptions.isHiddenFeature() && 
                    spec != null) {
                HashMap map =  new HashMap(1);
                map.put("contract", spec.getName());
                ChartOptions.showChartError(Messages.getMessage("Charts", 
                        "invalid_contract", map));
            }
            buffer.resume();
            return;
        }
        // The series updater must exist before pushSettlementTimes, which writes the open and
        // close range into the chart view it leaves behind.
        attachIntradayStore();
        pushSettlementTimes();
        QuoteModel marketModel = getDataSource();
        
        // The quote's opening timestamp seeds the timeline before any bar is bucketed, and it also
        // bounds the classifier together with the closing timestamp.
        long start = marketModel.getTimestamp("opsts");
        sessionTimeline.addAdjusted(start);
        statusTimeline.setStart(start);
        statusTimeline.setEnd(marketModel.getTimestamp("clsts"));
        barGate.update(marketModel);
        // Candidate newest bar built from the live quote; it is built only when there is new data
        // and the chart is not day-only.
        PriceBar b0 = null;
        if (hasNewData() && !isDayOnly()) {
            double price = Double.NaN;
            long index = 0;
            long time = 0;
            int flags = 0;
            // When the market is not trading, the settlement values get flag 1, but the check
            // below then skips building the bar, so b0 stays null in that case.
            if (!marketModel.isTrading()) {
                price = marketModel.getValueFor("st");
                time = marketModel.getTimestamp("stts");
                flags = 1;
            } else {
                price = marketModel.getValueFor("ls");
                time = marketModel.getTimestamp("lsts");
                flags = 0;
                double vol = marketModel.getValueFor("lssz");
                // Last trade size becomes the bar size, rounded to a whole number; a NaN size
                // counts as 0.
                index = Double.isNaN(vol) ? 0 : Math.round(vol);
            }
            if (!Double.isNaN(price) && time > 0 && flags == 0) { // do not append pseudo point
                b0 = createPoint();
                b0.flags = (byte) flags;
                b0.first = price;
                b0.last = price;
                b0.high = price;
                b0.low = price;
                b0.timestamp = index;
                b0.openInterest = time;
                b0.status = marketModel.getInt("td");
                b0.prevSettlement = marketModel.getValueFor("ps");
            }
        }
        // Newest bar as the server reports it; it is returned even when it fails the checks in
        // fetchLatestBar, only without status and settlement filled in.
        PriceBar b = fetchLatestBar(fetchContract, spec);
        if (isFinished()) {
            buffer.resume();
            return;
        }
        if (b != null) {
            // When both bars fall in one bucket, b0 takes the server bar's open, size and the
            // wider high and low, and its close and flags only if the server bar is later. If the
            // buckets differ, the later bar wins.
            if (b0 != null && !isUpToDate()) {
                long last_t = toChartTime(b.openInterest);
                long current_t = toChartTime(b0.openInterest);
                if (current_t == last_t) {
                    b0.first = b.first;
                    if (b0.high < b.high) {
                        b0.high = b.high;
                    }
                    if (b0.low > b.low) {
                        b0.low = b.low;
                    }
                    if (b0.openInterest < b.openInterest) {
                        b0.last = b.last;
                        b0.flags = b.flags;
                    }
                    b0.timestamp = b.timestamp;
                    b0.volume = b.volume;
                } else {
                    if (last_t > current_t) {
                        b0 = b;
                    }
                }
            } else {
                // With no live bar, or when isUpToDate() is true, the server bar is used as the
                // newest bar.
                b0 = b;
            }
        }
        ReportBarReader reader = fetchChartData(fetchContract, spec);
        if (isFinished()) {
            buffer.resume();
            return;
        }
        if (reader != null) {
            // Each history bar is decoded and stored in order; before storing, the timeline may
            // get new session anchors so the bar is bucketed against the right session.
            for (int i = 0; i < reader.getBarCount(); i++) {
                PriceBar bar = readBar(reader.getBarRecord(i));
                if (bar != null) {
                    PriceBar prev = getBars().last();
                    if (prev == null) {
                        // For the first bar, a floorEntry of 0 means the timeline has nothing at
                        // or before this time. The previous session open and each break resume are
                        // added, or just the bar time when no schedule is known.
                        if (sessionTimeline.floorEntry(bar.openInterest) == 0) {
                            SessionSchedule s = hoursMonitor == null ? null : hoursMonitor.getSession();
                            if (s != null) {
                                long t0 = s.previousSessionTime(bar.openInterest, SessionEvent.OPEN);
                                sessionTimeline.addAdjusted(t0);
                                CalendarTime at = new CalendarTime(bar.openInterest);
                                SessionHours sess = s.scheduleBefore(at);
                                for (int k = 0; k < sess.breakCount(); k++) {
                                    long t1 = s.previousSessionTime(at, sess, sess.getBreak(k).getResume());
                                    sessionTimeline.addIfEnabled(t1);
                                }
                            } else {
                                sessionTimeline.addEntry(bar.openInterest);
                            }
                        }
                    } else if (prev.flags == 1 && bar.flags == 0) {
                        // A flag-1 bar followed by a flag-0 bar starts a new session; its anchors
                        // are added only when the timeline's floor for the new bar does not
                        // already pass the previous bar's entry.
                        if (sessionTimeline.floorEntry(bar.openInterest) <= sessionTimeline.roundEntry(prev.openInterest)) {
                            SessionSchedule s = hoursMonitor == null ? null : hoursMonitor.getSession();
                            if (s != null) {
                                long t0 = s.previousSessionTime(bar.openInterest, SessionEvent.OPEN);
                                sessionTimeline.addAdjusted(t0);
                                CalendarTime at = new CalendarTime(bar.openInterest);
                                SessionHours sess = s.scheduleBefore(at);
                                for (int k = 0; k < sess.breakCount(); k++) {
                                    long t1 = s.previousSessionTime(at, sess, sess.getBreak(k).getResume());
                                    sessionTimeline.addIfEnabled(t1);
                                }
                            } else {
                                sessionTimeline.addEntryAlt(bar.openInterest);
                            }
                        }
                    }
                    addToStorage(bar);
                    // The raw time is used for storage and anchoring; only afterwards is the bar's
                    // time moved to its bucket value.
                    bar.openInterest = toChartTime(bar.openInterest);
                }
            }
            reader.release();
        }
        
        SeriesCollection bars = getBars();
        PriceBar last = bars.last();
        // When both the stored history and the server end on a closed bar, the session is already
        // complete and the newest bar is not appended.
        if (last != null && b != null && last.flags == 1 && b.flags == 1) {
            b0 = null;
        }
        // The newest bar replaces every stored bar whose bucket is at or after its own. For
        // example, with stored buckets A < B < C and b0 in bucket B, start_ix points at B, and B
        // and C are folded into b0 and trimmed.
        if (b0 != null) {
            long b0_time = toChartTime(b0.openInterest);
            int start_ix = -1;
            for (int k = bars.size()-1; k >= 0; k--) {
                PriceBar bar = bars.get(k);
                if (toChartTime(bar.openInterest) >= b0_time) {
                    start_ix = k;
                } else {
                    break;
                }
            }
            if (start_ix >= 0) {
                // The open comes from the earliest folded bar with a non-NaN open; high and low
                // are the max and min over the folded bars, skipping NaN.
                double open = Double.NaN, high = Double.NaN, low = Double.NaN;
                for (int k = start_ix; k < bars.size(); k++) {
                    PriceBar bar = bars.get(k);
                    if (Double.isNaN(open)) {
                        open = bar.first;
                    }
                    if (Double.isNaN(high)) {
                        high = bar.high;
                    } else if (!Double.isNaN(bar.high)) {
                        high = Math.max(high, bar.high);
                    }
                    if (Double.isNaN(low)) {
                        low = bar.low;
                    } else if (!Double.isNaN(bar.low)) {
                        low = Math.min(low, bar.low);
                    }
                }
                getBarStorage().trim(start_ix, bars.size()-start_ix);
                if (!Double.isNaN(open)) {
                    b0.first = open;
                }
                if (!Double.isNaN(high)) {
                    b0.high = Math.max(high, b0.high);
                }
                if (!Double.isNaN(low)) {
                    b0.low = Math.min(low, b0.low);
                }
            }
            addToStorage(b0);
            last = bars.last();
        }
        normalizePoints();
        // Trading-day numbers are assigned from the end backwards. The current value starts from
        // the quote, or from the last bar's day of month for non-intraday charts, and each flag-1
        // bar resets it to its own day of month, so bars after the last closing bar get the
        // current day.
        int td = marketModel.getInt("td");
        if (!isIntraday() && last != null) {
            td = CalendarDayResolver.getInstance().getDayOfMonth(last.openInterest);
        }
        for (int i = bars.size()-1; i >= 0; i--) {
            PriceBar bar = bars.get(i);
            if (bar.flags == 1) {
                td = CalendarDayResolver.getInstance().getDayOfMonth(bar.openInterest);
            }
            bar.status = td;
        }
        if (last != null) {
            // Queued ticks no later than the last bar's time are already in the loaded data and
            // are dropped so they are not counted twice.
            while (buffer.getData().size() > 0) {
                BarData queued = (BarData)buffer.getData().first();
                if (queued == null || queued.time > last.openInterest) {
                    break;
                }
                buffer.removeSample(queued);
            }
        }
        // Replay and resume share the buffer lock that onDataLoaded takes, so no tick can be
        // queued between the last replayed tick and the resume.
        synchronized(buffer) {
            ObjectListView queued = buffer.getData();
            for (int i = 0; i < queued.size(); i++) {
                BarData e = (BarData)queued.get(i);
                applyUpdate(e.price, e.volume, e.time, e.tickCount, e.flagged);
            }
            buffer.resume();
        }
        if (isDayOnly()) {
            adjustLastPoint();
        }
        // The chart view's style is cleared after loading; then previous settlements are taken
        // from the daily chart.
        getStartTime().getStyle().clear();
        updateState(fetchContract);
    }
    
    /**
     * Builds a temporary one-day chart for the same contract and copies each intraday bar's
     * previous settlement from the daily bar found at that bar's time and trading day. Any failure
     * is reported and leaves the stored values as they were.
     */
    private void updateState(Contract contract) {
        try {
            ChartDescriptor spec = new ChartDescriptor(contract.getName(), 
                    "day", 1, 
                    ChartFactory.buildPeriod("day", 1));
            AbstractChart dailyChart = createRenderer().createChart(spec, new DataSource2(), ModeFlags.none(), getInstrument());
            SeriesCollection bars = getBarStorage().getSeries();
            for (int i = 0; i < bars.size(); i++) {
                PriceBar pbar = bars.get(i);
                PriceBar dbar = dailyChart.getPointAtTime(pbar.openInterest, pbar.status);
                if (dbar != null) {
                    pbar.prevSettlement = dbar.prevSettlement;
                }
            }
        	// The temporary daily chart is disposed once all intraday bars have been matched.
        	if (dailyChart != null) {
        		dailyChart.markDone();
        		dailyChart = null;
        	}
        } catch (Throwable tr) {
            ErrorReporter.report(tr, getClass(), "Failed to correct prev settlement for intraday chart with contract " + contract.getName());
        }
    }
    
    /**
     * Decodes the server's latest-bar record. Trading day and previous settlement are filled in
     * only when all four prices are non-NaN, the server time is positive, and either the feed type
     * is 1 or last, low and high are all above zero.
     */
    private PriceBar fetchLatestBar(Contract con, ChartDescriptor spec) {
        PriceBar result = null;
        DailyBarRecord rec = fetchSpreadData(con, spec);
        if (rec != null) {
            result = readBar(rec);
            if (result != null && !Double.isNaN(result.first) && !Double.isNaN(result.last) && !Double.isNaN(result.high) && !Double.isNaN(result.low)
                    && (getFeedType(con) == 1 || Double.compare(result.last, 0) > 0
                    && Double.compare(result.low, 0) > 0 && Double.compare(result.high, 0) > 0)
                    && ServerTime.getInstance().toServerSeconds(result.openInterest) > 0) {
                QuoteModel marketModel = getDataSource();
                // Intraday charts take the trading day from the quote; others use the bar's day of
                // month.
                if (isIntraday()) {
                    result.status = marketModel.getInt("td");
                } else {
                    result.status = CalendarDayResolver.getInstance().getDayOfMonth(result.openInterest);
                }
                result.prevSettlement = marketModel.getValueFor("ps");
            }
        }
        return result;
    }
    
    /**
     * Day-only fix-up of the last bar. If its bucket is earlier than the bucket of the
     * underlying's elapsed time minus its lifetime, its time is moved to the bucket value;
     * otherwise the bar is removed and listeners are notified.
     */
    private void adjustLastPoint() {
        PriceBar b = getBars().last();
        if (b == null) {
            return;
        }
        QuoteModel marketModel = getDataSource();
        if (marketModel == null) {
            return;
        }
        long chart_time = toChartTime(b.openInterest);
        if (chart_time < toChartTime(marketModel.getUnderlying().getElapsed() - marketModel.getUnderlying().getLifetime()))
        {
            b.openInterest = chart_time;
        }
        else
        {
            removeAndFire(b);
        }
    }
    
    /**
     * Entry point for live ticks; the trade status is kept in the queued entry's tickCount field
     * and passed back as status on replay.
     */
    @Override
    protected void onDataLoaded(double price, long size, long timestamp, int status, boolean pseudoPoint) {
        UpdateBuffer adapter = getAdapter();
        // Checked and queued under the buffer lock that the replay and resume hold, so a tick is
        // not queued after the replay has ended.
        synchronized(adapter) {
        if (adapter.getPauseCount() > 0) {
            BarData e = new BarData();
            e.price = price;
            e.volume = size;
            e.time = timestamp;
            e.tickCount = status;
            e.flagged = pseudoPoint;
            adapter.addSample(e);
            return;
        }
        }
        applyUpdate(price, size, timestamp, status, pseudoPoint);
    }
    
    /**
     * Applies one tick to the series by its bucket relative to the last bar. A pseudo point closes
     * the last bar. A later bucket closes the last bar and opens a new one. The same bucket
     * extends the last bar. An earlier bucket updates the matching older bar, if one is found.
     */
    private void applyUpdate(double price, long volume, long timestamp, int status, boolean pseudoPoint) {
        SeriesCollection bars = getBars();
        PriceBar last = bars.last();
        // Every touched bar is stamped with the quote's update time in timestamp3 when it is a
        // TimestampedData.
        long currentTime = getDataSource().getTimestamp("UPDTS");
        
        // A pseudo point carries no trade: it only marks the last bar closed (flag 1) and makes it
        // current.
        if (pseudoPoint) {
            if (last != null) {
                last.flags = 1;
                if (last instanceof TimestampedData) {
                    ((TimestampedData)last).timestamp3 = currentTime;
                }
                setCurrentPoint(last);
            }
            return;
        }
        // The first bar of an empty series is built straight from the tick, subject to the time
        // filter.
        if (last == null) {
            if (!barGate.accepts(timestamp)) {
                return;
            }
            PriceBar bar = new TimestampedData();
            bar.low = price;
            bar.high = price;
            bar.last = price;
            bar.first = price;
            bar.openInterest = timestamp;
            bar.status = status;
            bar.timestamp = volume;
            bar.flags = 0;
            if (bar instanceof TimestampedData) {
                ((TimestampedData)bar).timestamp3 = currentTime;
            }
            onPointAppended(bar);
        } else {
            long last_time = toChartTime(last.openInterest);
            long barTime = toChartTime(timestamp);
            // Moving to a later bucket finishes the previous bar: its time is moved to its bucket
            // value, and a change of trading status closes it with flag 1 unless it already has
            // that flag.
            if (barTime > last_time) {
                last.openInterest = last_time;
                if (last instanceof TimestampedData) {
                    ((TimestampedData)last).timestamp3 = currentTime;
                }
                if (last.status != status && last.flags != 1) {
                    last.flags = 1;
                    setCurrentPoint(last);
                }
                // The filter is applied only after the previous bar is finished, so a rejected
                // tick still closes the old bar.
                if (!barGate.accepts(timestamp)) {
                    return;
                }                
                TimestampedData bar = new TimestampedData();
                bar.first = price;
                bar.last = price;
                bar.high = price;
                bar.low = price;
                bar.timestamp = volume;
                // The new bar carries the previous settlement over from the bar before it.
                bar.prevSettlement = last.prevSettlement;
                bar.openInterest = timestamp;
                bar.status = status;
                bar.flags = 0;
                bar.timestamp3 = currentTime;
                onPointAppended(bar);
            } else if (barTime == last_time) {
                // Inside the same bucket the close is kept if the bar is already closed and the
                // tick is not a pseudo point; high and low still widen, size adds up, and time and
                // status follow the tick.
                if (canOverwrite(pseudoPoint, last)) {
                    last.last = price;
                }
                if (last.high < price) {
                    last.high = price;
                }
                if (last.low > price) {
                    last.low = price;
                }
                last.timestamp += volume;
                last.status = status;
                last.openInterest = timestamp;
                if (last instanceof TimestampedData) {
                    ((TimestampedData)last).timestamp3 = currentTime;
                }
                setCurrentPoint(last);
            } else {
                // A tick for an earlier bucket searches back for the bar in that bucket; if none
                // matches, the tick is dropped.
                for (int i = bars.size()-1; i >= 0; i--) {
                    PriceBar bar = bars.get(i);
                    if (bar == null) {
                        continue;
                    }                    
                    if (toChartTime(bar.openInterest) == barTime) {
                        // Bars that the start-time object reports as valid are reset to this
                        // tick's values instead of being merged.
                        if (getStartTime().isValid(bar)) {
                            bar.first = price;
                            bar.last = price;
                            bar.high = price;
                            bar.low = price;
                            bar.timestamp = volume;
                        } else {
                            if (canOverwrite(pseudoPoint, bar)) {
                                bar.last = price;
                            }
                            if (bar.high < price) {
                                bar.high = price;
                            }
                            if (bar.low > price) {
                                bar.low = price;
                            }
                            bar.timestamp += volume;
                        }
                        if (bar instanceof TimestampedData) {
                            ((TimestampedData)bar).timestamp3 = currentTime;
                        }
                        setCurrentPoint(bar);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * A closed bar (flag 1) keeps its close against ordinary ticks; only pseudo points may
     * overwrite it.
     */
    protected boolean canOverwrite(boolean pseudoPoint, PriceBar bar) {
        if (!pseudoPoint && bar.flags == 1) {
            return false;
        }
        return true;
    }
    
    /**
     * Stores a bar in time order. A bar in the same bucket as the last stored bar is merged into
     * it instead of being added, and the filter and gap filling are skipped. Otherwise the bar
     * gets its previous settlement and session counter, then passes the filter and gap filling
     * before being added.
     */
    @Override
    protected void addToStorage(PriceBar bar) {
        // Session anchors up to this bar's time must be in the timeline before the bucket value
        // below is computed.
        fillOpenSessions(bar.openInterest); // restore missing session open/close
        long barTime = toChartTime(bar.openInterest);
        PointStore store = getBarStorage();
        SeriesCollection bars = store.getSeries();
        if (bars.size() > 0) {
            PriceBar prev = bars.last();
            if (toChartTime(prev.openInterest) == barTime) {
                prev.last = bar.last;
                if (prev.high < bar.high) {
                    prev.high = bar.high;
                }
                if (prev.low > bar.low) {
                    prev.low = bar.low;
                }
                prev.flags = bar.flags;
                return;
            } else if (prev.flags == 1 && bar.flags != 1) {
                bar.prevSettlement = prev.last;
                QuoteModel model = getDataSource(); // add actual settlement price
                if (model != null && model.getTimestamp("psts") < bar.openInterest) {
                    double sp = model.getValueFor("ps");
                    if (!Double.isNaN(sp)) {
                        bar.prevSettlement = sp;
                    }
                }
                bar.tradeCount = prev.tradeCount+1;
            } else {
                bar.prevSettlement = prev.prevSettlement;
                bar.tradeCount = prev.tradeCount;
            }
        } else {
            // The first stored bar starts the session counter at 0 and uses its own open as
            // previous settlement, again replaced by a non-NaN quote settlement time-stamped
            // before the bar.
            bar.tradeCount = 0;
            double c1 = bar.first;
            QuoteModel model = getDataSource(); // add actual settlement price
            if (model != null && model.getTimestamp("psts") < bar.openInterest) {
                double sp = model.getValueFor("ps");
                if (!Double.isNaN(sp)) {
                    c1 = sp;
                }
            }
        	bar.prevSettlement = c1;
        }
        // A filtered-out bar is not stored; if it closed the session, that closing flag moves onto
        // the last stored bar so the next bar still sees a session change.
        if (!barGate.accepts(bar.openInterest)) {
            if (bar.flags == 1) {
                PriceBar last = bars.last();
                if (last != null) {
                    last.flags = 1;
                }
            }
            return;
        }
        fillGaps(bar.openInterest);
        store.add(bar);
    }
    
    /**
     * Adds to the timeline the session open before the last stored bar, then each later session
     * open up to the given time, each with the break resumes that start a fresh bucket. The walk
     * moves forward one minute past each close so the next lookup finds the following session.
     * Without stored bars or a schedule, nothing is added.
     */
    private void fillOpenSessions(long timestamp) {
        SeriesCollection bars = getBarStorage().getSeries();
        if (bars.size() > 0) {
            PriceBar last = bars.last();
            SessionSchedule s = hoursMonitor == null ? null : hoursMonitor.getSession();
            if (s == null) {
                return;
            }
            long t0 = s.previousSessionTime(last.openInterest, SessionEvent.OPEN);
            if (t0 <= timestamp) {
                long step = 60000L * interval;
                CalendarTime at = new CalendarTime(last.openInterest);
                long t1 = s.previousSessionTime(at, SessionEvent.CLOSE);
                sessionTimeline.addAdjusted(t0);
                SessionHours sess = s.scheduleBefore(at);
                for (int k = 0; k < sess.breakCount(); k++) {
                    SuspensionPeriod br = sess.getBreak(k);
                    long t2 = s.previousSessionTime(at, sess, br.getSuspend());
                    long t3 = s.previousSessionTime(at, sess, br.getResume());
                    // A resume is added when the break is at least one bar long, or when the break
                    // covers the rest of the bucket the suspension falls in. For example, with
                    // step 300000, a suspension 1000000 ms after the open leaves 300000 minus
                    // 100000, so 200000 ms; a break of 200000 ms or more adds the resume.
                    if (step <= t3-t2) {
                        sessionTimeline.addIfEnabled(t3);
                    } else if (step-(t2-t0)%step <= t3-t2) {
                        sessionTimeline.addIfEnabled(t3);
                    }
                }
                at = new CalendarTime(t1+60000);
                t0 = s.nextSessionTime(at, SessionEvent.OPEN);
                t1 = s.nextSessionTime(at, SessionEvent.CLOSE);
                // Stops at the first session open later than the target time, so bars far past the
                // last one can add many sessions.
                while (t0 <= timestamp) {
                    sessionTimeline.addAdjusted(t0);
                    sess = s.scheduleFor(at);
                    for (int k = 0; k < sess.breakCount(); k++) {
                        SuspensionPeriod br = sess.getBreak(k);
                        long t2 = s.nextSessionTime(at, sess, br.getSuspend());
                        long t3 = s.nextSessionTime(at, sess, br.getResume());
                        if (step <= t3-t2) {
                            sessionTimeline.addIfEnabled(t3);
                        } else if (step-(t2-t0)%step <= t3-t2) {
                            sessionTimeline.addIfEnabled(t3);
                        }
                    }
                    at = new CalendarTime(t1+60000);
                    t0 = s.nextSessionTime(at, SessionEvent.OPEN);
                    t1 = s.nextSessionTime(at, SessionEvent.CLOSE);
                }
            }
        }
    }
    
    /**
     * Inserts empty bars for skipped buckets between the last stored bar and a new bar at the
     * given time. This happens only when the last bar is still open (flag 0), the gap exceeds one
     * step, and it is shorter than getFillStep. With step 60000, buckets 0 and 240000 get fillers
     * at 60000, 120000 and 180000.
     */
    private void fillGaps(long timestamp) {
        long step = getUpdateCounter();
        PointStore store = getBarStorage();
        SeriesCollection bars = store.getSeries();
        if (bars.size() > 0) {
            PriceBar last = bars.last();
            long ct0 = toChartTime(timestamp);
            long ct1 = toChartTime(last.openInterest);
            SessionSchedule s;
            if (ct1+step < ct0 && last.flags == 0 && ct0-ct1 < getFillStep(ct0)) {
                s = hoursMonitor == null ? null : hoursMonitor.getSession();
                for (long ct = ct1+step; ct < ct0; ct += step) {
                    // Suspended times and times rejected by the filter get no filler; fillers copy
                    // settlement, trading day and session counter from the last bar.
                    if (s == null || s.stateAt(ct) != TradingState.SUSPENDED) {
                        if (barGate.accepts(ct)) {
                            PriceBar bar = createPoint();
                            bar.openInterest = ct;
                            bar.prevSettlement = last.prevSettlement;
                            bar.status = last.status;
                            bar.tradeCount = last.tradeCount;
                            store.add(bar);
                        }
                    }
                }
            }
        }        
    }
    
    /**
     * The trading day is ignored; bar time and chart time use the same timeline step.
     */
    @Override
    public long toBarTime(long timestamp, int tradingDay) {
        return sessionTimeline.stepEntry(timestamp, interval);
    }

    @Override
    public long toChartTime(long timestamp) {
        return sessionTimeline.stepEntry(timestamp, interval);
    }

    /**
     * Bar length in milliseconds, which is also the step used by fillGaps.
     */
    @Override
    public long getUpdateCounter() {
        return 60000L * interval;
    }

    @Override
    protected boolean isReversed() {
        return false;
    }
    
    /**
     * The live last bar keeps its raw time unless the chart is day-only. With the debug overlay,
     * other bars show their bucket value plus one bar length, for example plus 300000 ms when
     * resolve() is 5.
     */
    @Override
    public long getPointTime(PriceBar bar) {
        long t = super.getPointTime(bar);
        if (!isDayOnly() && bar == getBars().last()) {
            return t;
        }
        if (ChartOptions.isDebugOverlay()) {
            t = toBarTime(t, CalendarDayResolver.getInstance().getDayOfMonth(t));
            ChartDescriptor spec = getSymbolInfo().getChartDescriptor();
            if (spec != null) {
                t += spec.resolve()*60*1000;
            }
        }
        return t;
    }

    /**
     * Returns 0 when both points share a trading day and a whole minute, for example 120500 and
     * 150000 ms are both minute 2. Otherwise it compares their bucket values and returns 1 or -1.
     */
    public int comparePoints(long time1, int status1, long time2,
            int status2) {
        if (status1 == status2 && time1/60000 == time2/60000) {
            // compare only minutes, not seconds/ms
            return 0;
        }
        long t1 = toBarTime(time1, status1);
        long t2 = toBarTime(time2, status2);
        if (t1 == t2) {
            return 0;
        }
        return t1 > t2 ? 1 : -1;        
    }

    /**
     * Refreshes the chart from a freshly built end-only loader. It finds the loaded bar matching
     * startTime, the loaded bar just after the current last bar, and the stored bar matching
     * startTime. Matching stored bars are overwritten from the loaded ones and newer loaded bars
     * are appended, with listeners notified for each group.
     */
    private synchronized void reloadRange(long startTime, int status) {
        ChartDescriptor spec = getChartSpec();
        if (spec == null) {
            return;
        }
        AbstractChart loader = createRenderer().createChart(spec, getDataSource2(), ModeFlags.endOnly(), getInstrument());
        if (loader == null) {
            return;
        }
        int start_idx = -1;
        SeriesCollection fetched_bars = loader.getBars();
        SeriesCollection bars = getBars();
        for (int j = fetched_bars.size()-1 ; j >= 0; j--) {
            PriceBar bar = fetched_bars.get(j);
            if (comparePoints(startTime, status, bar.openInterest, bar.status) == 0) {
                start_idx = j;
                break;
            }
        }
        // With an empty series every loaded bar is new; otherwise new bars start after the loaded
        // bar that matches the stored last bar, and none are appended if there is no match.
        int new_bars_ix = bars.size() == 0 ? 0 : -1;
        for (int j = fetched_bars.size()-1 ; j >= 0 && bars.size() > 0; j--) {
            PriceBar bar = fetched_bars.get(j);
            if (comparePoints(bars.last().openInterest, status, bar.openInterest, bar.status) == 0) {
                new_bars_ix = j+1;
                break;
            }
        }
        int chart_start_ix = -1;
        // The backward scan stops at the first stored bar at or before startTime, and the start
        // index is set only on an exact match.
        for (int j = bars.size()-1; j >= 0; j--) {
            PriceBar bar = bars.get(j);
            int pos = comparePoints(startTime, status, bar.openInterest, bar.status);
            if (pos == 0) {
                chart_start_ix = j;
            }
            if (pos >= 0) {
                break;
            }
        }
        if (chart_start_ix >= 0 && start_idx >= 0) {
            Vector updated_bars = null;
            for (int j = chart_start_ix; j < bars.size(); j++) {
                PriceBar bar = bars.get(j);
                PriceBar model = null;
                // Each stored bar is matched against loaded bars from start_idx onward; a stored
                // bar with no match is left unchanged.
                for (int k = start_idx; k < fetched_bars.size(); k++) {
                    model = fetched_bars.get(k);
                    if (comparePoints(bar.openInterest, bar.status, model.openInterest, model.status) == 0) {
                        break;
                    }
                    model = null;
                }
                if (model != null) {               
                    bar.first = model.first;
                    bar.last = model.last;
                    bar.low = model.low;
                    bar.high = model.high;
                    bar.flags = model.flags;
                    bar.volume = model.volume;
                    bar.timestamp = model.timestamp;
                    bar.prevSettlement = model.prevSettlement;
                    if (updated_bars == null) {
                        updated_bars = new Vector(1);
                    }
                    updated_bars.addElement(bar);
                }
            }
            if (updated_bars != null) {
                fireChartPointsUpdated(updated_bars);
            }
        }
        if (new_bars_ix >= 0) {
            int count = fetched_bars.size()-new_bars_ix;
            if (count > 0) {
                Vector new_bars = new Vector(count);
                for (int k = new_bars_ix; k < fetched_bars.size(); k++) {
                    PriceBar bar = fetched_bars.get(k);
                    addToStorage(bar);
                    new_bars.addElement(bar);
                }
                fireChartPointsAdded(new_bars);
            }
        }
        // The loader is disposed before the last bar is refreshed from the server's latest-bar
        // record.
        loader.markDone();
        reloadCurrentPoint();
    }
    
    /**
     * Overwrites the last bar with the server's latest bar when that falls in the last bar's bucket;
     * a bar with any NaN price is ignored.
     */
    private synchronized void reloadCurrentPoint() {
        try {
            ContractFactory conFactory = ContractFactory.getInstance();
            ChartDescriptor spec = getChartSpec();
            if (spec == null) {
                return;
            }
            Contract con = conFactory.findContract(spec.getName());
            if (con == null) {
                return;
            }
            PriceBar b = fetchLatestBar(con, spec);
            if (b == null || Double.isNaN(b.first) || Double.isNaN(b.last) || Double.isNaN(b.high) || Double.isNaN(b.low)) {
                return;
            }
            PriceBar last_bar = getBars().last();
            // The last bar takes every field from the server bar, including time and status, but
            // only when both fall in the same bucket.
            if (last_bar != null && toChartTime(b.openInterest) == toChartTime(last_bar.openInterest)) {
                last_bar.first = b.first;
                last_bar.high = b.high;
                last_bar.low = b.low;
                last_bar.last = b.last;
                last_bar.timestamp = b.timestamp;
                last_bar.volume = b.volume;
                last_bar.flags = b.flags;
                last_bar.openInterest = b.openInterest;
                last_bar.status = b.status;
                fireChartPointUpdated(last_bar);
            }
        } catch (Throwable tr) {
            // Failures are reported and not propagated, so callers under this lock continue.
            ErrorReporter.report(tr, getClass(), "reload current point");
        }        
    }

    /**
     * Reloads ticks from startTime onward and replaces the stored bars from that bucket. The call
     * is skipped when the last bar is already later than startTime. The buffer stays paused during
     * the reload so live ticks queue up.
     */
    @Override
    protected synchronized void reload(long startTime, int status, boolean fill) {
        PriceBar last_bar = getBars().last();
        if (last_bar != null && last_bar.openInterest > startTime) {
            return;
        }
        boolean bars_loaded = false;
        UpdateBuffer adapter = getAdapter();
        adapter.pause();
        try {
            // The start is moved to its bucket value first, so removal below also drops the bar
            // that contains the original start time.
            startTime = toChartTime(startTime);
            ObjectList data = loadMarketData(startTime);
            if (data.size() > 0) {
                bars_loaded = true;
                Vector removed = new Vector();
                int start_ix = -1;
                SeriesCollection bars = getBars();
                // Stored bars at or after the start are trimmed and reported as removed before the
                // loaded ticks are replayed through applyUpdate.
                for (int i = bars.size()-1; i >= 0; i--) {
                    PriceBar b = bars.get(i);
                    if (b.openInterest < startTime) {
                        break;
                    }
                    removed.addElement(b);
                    start_ix = i;
                }
        		if (removed.size() > 0) {
        			getBarStorage().trim(start_ix, bars.size()-start_ix);
        		    fireChartPointsRemoved(removed);
        		    removed.clear();
        		}
                for (int i = 0; i < data.size(); i++) {
                    BarData e = (BarData)data.get(i);
                    applyUpdate(e.price, e.volume, e.time, e.tickCount, e.flagged);
                }
                BarData last = (BarData)data.last();
                // Queued ticks not later than the last loaded tick are already covered by the
                // loaded data and are dropped.
                while (adapter.getData().size() > 0) {
                    BarData queued = (BarData)adapter.getData().first();
                    if (queued == null || queued.time > last.time) {
                        break;
                    }
                    adapter.removeSample(queued);
                }
            }
            data.release();
        } catch (Throwable tr) {
            ErrorReporter.report(tr, getClass(), "reload from moment : " + startTime + ", td : " + status + ", IRD : " + fill);
        }
        // Reached even after a failure, so queued ticks are always replayed and the buffer is
        // always resumed; a null entry ends the replay.
        synchronized(adapter) {
            ObjectListView queued = adapter.getData();
            for (int i = 0; i < queued.size(); i++) {
                BarData e = (BarData)queued.get(i);
                if (e == null) {
                    break;
                }
                applyUpdate(e.price, e.volume, e.time, e.tickCount, e.flagged);
            }
            adapter.resume();
        }
        // Day-only charts fall back to a full range refresh when the tick reload produced nothing,
        // then fix up the last bar.
        if (isDayOnly()) {
            if (!bars_loaded) { 
                reloadRange(startTime, status);
            }
            adjustLastPoint();
        }
        getStartTime().getStyle().clear();
    }
    
    /**
     * Returns the end of the last bar's bucket, its bucket value plus resolve() minutes; for
     * example, resolve() of 5 adds 300000 ms.
     */
    @Override
    protected long getBarTimestamp() {
        PriceBar bar = getBars().last();
        if (bar != null) {
            int t = getSymbolInfo().getChartDescriptor().resolve();
            return toChartTime(bar.openInterest)+t*60*1000;
        }
        return super.getBarTimestamp();
    }

    /**
     * A new opening timestamp becomes a timeline anchor and the classifier's start, and a new
     * closing timestamp becomes its end, before the superclass handles the same updates.
     */
    @Override
    protected void applyUpdates(ObjectListView updates) {
        int k = updates.indexOf("opsts");
        if (k >= 0) {
            long t = getDataSource().getTimestamp("opsts");
            sessionTimeline.addAdjusted(t);
            statusTimeline.setStart(t);
        }
        k = updates.indexOf("clsts");
        if (k >= 0) {
            long t = getDataSource().getTimestamp("clsts");
            statusTimeline.setEnd(t);
        }
        super.applyUpdates(updates);
    }    
    
    /**
     * One hour and one day in milliseconds: 3600000 and 86400000.
     */
    private static long HOUR_MS = 60L*60*1000;
    private static long DAY_MS = 24L*HOUR_MS;
    
    /**
     * Largest gap fillGaps will fill: an hour when the schedule marks the time as a holiday, a day
     * otherwise, or a day when there is no schedule.
     */
    private long getFillStep(long timestamp) {
        SessionSchedule s = getDataCursor();
        if (s != null && s.isHoliday(timestamp)) {
            return HOUR_MS;
        }
        return DAY_MS;
    }
    
    /**
     * Makes high and low cover the open and close. When one of them is NaN, the present value is
     * used; NaN highs and lows are left alone. For example, open 10, close 12 and high 11 gives
     * high 12.
     */
    private void normalizePoints() {
        SeriesCollection bars = getBars();
        for (int i = 0; i < bars.size(); i++) {
            PriceBar b = bars.get(i);
            if (b == null) {
                continue;
            }
            if (Double.isNaN(b.first) || Double.isNaN(b.last)) {
                double p = 0;
                if (!Double.isNaN(b.high)) {
                    p = b.high;
                    if (!Double.isNaN(b.first) && b.high < b.first) {
                        p = b.first;
                    } else if (!Double.isNaN(b.last) && b.high < b.last) {
                        p = b.last;
                    }
                    b.high = p;
                }
                if (!Double.isNaN(b.low)) {
                    p = b.low;
                    if (!Double.isNaN(b.first) && b.low > b.first) {
                        p = b.first;
                    } else if (!Double.isNaN(b.last) && b.low > b.last) {
                        p = b.last;
                    }
                    b.low = p;
                }
                continue;
            }
            if (!Double.isNaN(b.high) && b.high < Math.max(b.first, b.last)) {
                b.high = Math.max(b.first, b.last);
            }
            if (!Double.isNaN(b.low) && b.low > Math.min(b.first, b.last)) {
                b.low = Math.min(b.first, b.last);
            }
        }
    }
    
    /**
     * Creates the intraday series updater with the bar length and the instrument's scroll-forward
     * setting, and queues it as a task.
     */
    private void attachIntradayStore() {
        SeriesUpdater2 adapter = (SeriesUpdater2)ChartSeriesFactory.getInstance().createDataSeries(
                getStartTime(), (byte) 0, "intraday", interval, getInstrument().getScrollForward());
        queueTask(adapter);
    }
    
    /**
     * Passes the session's opening and closing timestamps and the instrument precision to the
     * chart view; an empty point source gets nothing.
     */
    private void pushSettlementTimes() {
        QuoteModel marketModel = getDataSource();
        if (marketModel == null) {
            return;
        }
        long start = marketModel.getTimestamp("opsts");
        long finish = marketModel.getTimestamp("clsts");
        byte type = marketModel.getUnderlying().getInstrument().getPrecision();
        ChartView chart = getStartTime().getStyle();
        if (chart instanceof EmptyPointSource) {
            return;
        }
        ((SeriesUpdater2)chart).setRange(start, finish, type);
    }
    
    /**
     * Asks for the single latest minute bar. A lookback type of 0 means a timestamp, 3 means a bar
     * count, and anything else means a number of sessions; with no lookback, the range type is
     * null and the start is 0. A missing build descriptor is replaced by a default one.
     */
    @Override
    protected DailyBarRecord fetchSpreadData(Contract con, ChartDescriptor spec) {
        if (isFinished()) {
            return null;
        }
        if (spec == null) {
            return null;
        }
        BarType2 type = BarType2.MINUTELLY;
        int interval = spec.resolve();
        RangeUnit rangeType = null;
        long start = 0;
        LookbackLimit range = spec.getLimit();
        if (range != null) {
            if (range.getType() == 0) {
                rangeType = RangeUnit.TIMESTAMP;
                start = range.getTimestamp();
            } else if (range.getType() == 3) {
                rangeType = RangeUnit.BARS;
                start = range.getCount();
            } else {
                rangeType = RangeUnit.SESSIONS;
                start = LookbackLimit.daysBack(range);
            }
        }
        IntradayBuildDescriptor kind = spec.getIntradayBuild();
        if (kind == null) {
            kind = new IntradayBuildDescriptor();
        }
        RefreshMode mode = getDataQuality();
        return getLineStyle().requestBarDataWithAlignment(con, type, interval, rangeType, 
                start, mode, isDayOnly(), kind.isAlignResume(), kind.isAlignOpen(), kind.getHours());
    }

    /**
     * Requests the minute-bar history with the same lookback mapping. The request id is set only
     * for the length of the call, and the reader is then given the delay information for the
     * refresh mode.
     */
    @Override
    protected ReportBarReader fetchChartData(Contract con, ChartDescriptor spec) {
        if (isFinished()) {
            return null;
        }
        if (spec == null) {
            return null;
        }
        BarType2 type = BarType2.MINUTELLY;
        int interval = spec.resolve();
        RangeUnit rangeType = null;
        long start = 0;
        LookbackLimit range = spec.getLimit();
        if (range != null) {
            if (range.getType() == 0) {
                rangeType = RangeUnit.TIMESTAMP;
                start = range.getTimestamp();
            } else if (range.getType() == 3) {
                rangeType = RangeUnit.BARS;
                start = range.getCount();
            } else {
                rangeType = RangeUnit.SESSIONS;
                start = LookbackLimit.daysBack(range);
                // A one-session lookback on a one-minute chart asks for two sessions when the
                // schedule marks the contract's current time as a holiday.
                if (start == 1 && spec.resolve() == 1) {
                    long current_time = con.getElapsed();
                    SessionSchedule s = getDataCursor();
                    if (s != null && s.isHoliday(current_time)) {
                        start = 2;
                    }
                }
            }
        }
        IntradayBuildDescriptor kind = spec.getIntradayBuild();
        if (kind == null) {
            kind = new IntradayBuildDescriptor();
        }
        RefreshMode mode = getDataQuality();
        ChartsDataSource source = getLineStyle();
        String rid = source.generateRequestId(con);
        setRequestId(rid);
        ReportBarReader reader = source.requestDataWithAlignment(rid, con, type, interval, rangeType, 
                start, mode, kind.isAlignResume(), kind.isAlignOpen(), kind.getHours());
        setRequestId((String) null);
        applyDelayInfo(reader, mode);
        return reader;
    }
    
    /**
     * Records without a trading status get their flag from the classifier, based on the bar's
     * time.
     */
    @Override
    protected PriceBar readBar(DailyBarRecord rec) {
        PriceBar bar = super.readBar(rec);
        if (bar != null && rec != null && rec.getTradingStatus() == null) {
            bar.flags = statusTimeline.classify(bar.openInterest);
        }
        return bar;
    }
    
    /**
     * After the superclass attaches, looks up the schedule from the instrument's note, acquires a
     * tracker, registers for its time changes and loads the timeline range. A failure here is
     * reported, and the superclass result is still returned.
     */
    @Override
    protected boolean attach(Contract con) {
        boolean result = super.attach(con);
        if (result) {
            try {
                TradingHoursManager hoursFactory = ExchangesData.getInstance().getIconFactory();
                SessionSchedule s = hoursFactory.getSession(con.getInstrument().getNote());
                hoursMonitor = hoursFactory.acquire(s, con.getCachedTime());
                if (hoursMonitor != null) {
                    hoursMonitor.addListener(this);
                }        
                sessionTimeline.loadRange(con, s);
            } catch (Throwable tr) {
                ErrorReporter.report(tr, getClass(), "register trading hours monitor for " + con);   
            }
        }
        return result;
    }
    
    /**
     * Unregisters from the tracker and hands it back before the superclass releases the contract;
     * clearing the field makes later schedule lookups take their no-schedule paths.
     */
    @Override
    protected void releaseResources(Contract con) {
        if (hoursMonitor != null) {
            try {
                if (hoursMonitor != null) {
                    hoursMonitor.removeListener(this);
                }
                TradingHoursManager hoursFactory = ExchangesData.getInstance().getIconFactory();
                hoursFactory.release(hoursMonitor);
                hoursMonitor = null;
            } catch (Throwable tr) {
                ErrorReporter.report(tr, getClass(), "unregister trading hours monitor for " + con);   
            }
        }
        super.releaseResources(con);
    }

    /**
     * Tracker time changes feed the timeline: tb goes in through addAdjusted and td through
     * addIfEnabled.
     */
    @Override
    public void onTimesChanged(long tb, long tc, long td, long ta) {
        sessionTimeline.addAdjusted(tb);
        sessionTimeline.addIfEnabled(td);
    }

    /**
     * Trading state changes do not affect the series; only time changes reshape the timeline.
     */
    @Override
    public void onStateChanged(TradingState ts) {}
    
}
