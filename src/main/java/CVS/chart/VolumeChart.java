/*
 * Builds a volume-based bar series for one contract. History bars are loaded first; after that, an
 * unflagged live sample extends the open bar until its summed volume, kept in the bar's timestamp
 * field, reaches maxBars. While history loads or reloads, the update buffer is paused,
 * onDataLoaded queues samples, and prepareLoad and reload replay that queue under the buffer lock
 * before resuming. After the first load, three best-effort passes set each bar's day status,
 * previous settlement or close, and count of earlier closed bars.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.QuoteModel;
import CVS.quotes.ReportBarReader;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

class VolumeChart extends ChartLoader {
    /**
     * The bar that updateVolume extends or closes; when it is null, the next sample starts a fresh
     * bar.
     */
    private VolumeBar currentBar;
    /**
     * The volume threshold read from spec.resolve(): an open bar whose summed volume is below it
     * keeps taking unflagged samples.
     */
    private int maxBars;

    @Override
    protected boolean isTrimmingEnabled() {
        return true;
    }

    public VolumeChart(ChartDescriptor spec, DataSource2 source, ChartSettings2 settings) {
        super(spec, source, settings);
        this.maxBars = spec.resolve();
    }

    @Override
    public void markDone() {
        if (isStarted()) {
            return;
        }
        super.markDone();
    }

    @Override
    protected void prepareLoad(ModeFlags mode) {
        ChartDescriptor spec = getChartSpec();
        // With no contract found, this returns before the buffer is paused, so nothing needs
        // resuming.
        Contract contract2 = ContractFactory.getInstance().findContract(spec.getName());
        if (contract2 == null) {
            return;
        }
        UpdateBuffer cont = getAdapter();
        // Each normal exit below calls cont.resume().
        cont.pause();
        if (attach(contract2)) {
            initVolumeSeries();
            long prevClose = 0;
            try {
                QuoteModel dataSrc = getDataSource();
                if (dataSrc != null) {
                    // A missing data source, or any failure here, leaves prevClose at 0 for the
                    // anchor.
                    prevClose = dataSrc.getTimestamp("clsts");
                }
            } catch (Throwable th) {
            }
            ChartView view = getStartTime().getStyle();
            if (view instanceof PeriodSeriesBuilder) {
                ((PeriodSeriesBuilder) view).setAnchor(prevClose);
            }
            ReportBarReader bars = fetchChartData(contract2, spec);
            // When isFinished() reports true after the fetch, the fetched bars are not stored and
            // the buffer is only resumed.
            if (isFinished()) {
                cont.resume();
                return;
            }
            if (bars != null) {
                for (int i = 0; i < bars.getBarCount(); i++) {
                    PriceBar v = readBar(bars.getBarRecord(i));
                    if (v != null) {
                        addToStorage(v);
                    }
                }
                bars.release();
            }
            this.currentBar = (VolumeBar) getBars().last();
            // An empty history gets an empty bar, so the replay below has a current bar whose
            // openInterest it can compare against.
            if (this.currentBar == null) {
                this.currentBar = (VolumeBar) createPoint();
                addToStorage(this.currentBar);
            }
            // apply the updates buffered while the history was loading
            synchronized (cont) {
                ObjectListView data = cont.getData();
                int i2 = 0;
                while (i2 < data.size()) {
                    BarData bb = (BarData) data.get(i2);
                    if (bb == null) {
                        break;
                    }
                    // updateVolume sets openInterest to each applied sample's time, so a queued
                    // sample whose time is earlier than one already applied is skipped.
                    if (bb.time >= this.currentBar.openInterest) {
                        if (this.currentBar.firstTime == 0) {
                            this.currentBar.firstTime = bb.time;
                        }
                        // bAppendToChart is false, so new bars go only to storage, with no append
                        // or current-point notification.
                        updateVolume(bb.price, bb.volume, bb.time, bb.tickCount, bb.flagged, false);
                    }
                    i2++;
                }
                cont.resume();
            }
            // In the first pass, newest to oldest, each closed bar (flags 1) sets prevDay to its
            // own day of month, and it and the older open bars take that value until the next
            // closed bar; bars newer than the newest closed bar keep td. Bars in day td get
            // prevSettlement ps. Example: td 15, flags [1,0,1,0], closed bars on days 13 and 14
            // give statuses [13,14,14,15].
            try {
                QuoteModel dataSrc2 = getDataSource();
                double prevSettlement = dataSrc2.getValueFor("ps");
                int tdc = dataSrc2.getInt("td");
                int prevDay = tdc;
                SeriesCollection points = getBars();
                for (int i3 = points.size() - 1; i3 >= 0; i3--) {
                    PriceBar p = points.get(i3);
                    if (p.flags == 1) {
                        prevDay = CalendarDayResolver.getInstance().getDayOfMonth(p.openInterest);
                    }
                    p.status = prevDay;
                    if (tdc == prevDay) {
                        p.prevSettlement = prevSettlement;
                    }
                }
            } catch (Throwable th2) {
            }
            try {
                QuoteModel dataSrc3 = getDataSource();
                LookbackLimit limit = spec.getLimit();
                // This pass runs only when there is no lookback limit or its count is above 1, a
                // data source exists, and the first and last bars share a status.
                if ((limit == null || (limit != null && limit.getCount() > 1)) && dataSrc3 != null) {
                    SeriesCollection points2 = getBars();
                    PriceBar startPoint = points2.first();
                    PriceBar endPoint = points2.last();
                    if (startPoint != null && endPoint != null && startPoint.status == endPoint.status) {
                        long lastBar = dataSrc3.getTimestamp("clsts");
                        int day = dataSrc3.getInt("td");
                        if (!dataSrc3.isTrading()) {
                            endPoint.flags = 1;
                            endPoint.status = dataSrc3.getInt("td");
                        }
                        boolean adjust = true;
                        // walk backwards, moving the close boundary one trading day at a time
                        for (int i4 = points2.size() - 1; i4 >= 0; i4--) {
                            if (adjust) {
                                CalendarClock cal = CalendarClock.getServerCalendar();
                                cal.setTimeInMillis(lastBar);
                                cal.addToField(Calendar.DAY_OF_MONTH, -1);
                                lastBar = cal.getTimeInMillis();
                                CalendarClock.setServerCalendar(cal);
                                adjust = false;
                            }
                            PriceBar series = points2.get(i4);
                            // The newest bar at or before the boundary is closed and takes the
                            // boundary's day, and adjust moves the boundary back again on the next
                            // iteration. Example: td 15, close at day 15 17:00; the boundary
                            // becomes day 14 17:00, a bar at day 15 10:00 gets status 15, a bar at
                            // day 14 16:30 is closed with status 14, and the boundary moves to day
                            // 13 17:00.
                            if (series.openInterest <= lastBar) {
                                series.flags = 1;
                                day = CalendarDayResolver.getInstance().getDayOfMonth(series.openInterest);
                                CalendarClock cal2 = CalendarClock.getServerCalendar();
                                cal2.setTimeInMillis(lastBar);
                                while (cal2.getField(Calendar.DAY_OF_MONTH) != day) {
                                    cal2.addToField(Calendar.DAY_OF_MONTH, -1);
                                }
                                lastBar = cal2.getTimeInMillis();
                                CalendarClock.setServerCalendar(cal2);
                                adjust = true;
                            }
                            series.status = day;
                        }
                    }
                }
            } catch (Throwable th3) {
                ErrorReporter.report(th3, getClass(), "patch trading day and prev settlement");
            }
            // In the third pass, oldest to newest, the cutoff is one day before the close time.
            // prevClose3 starts as NaN, or as ps when the oldest bar opens after the cutoff. A bar
            // outside day td, or at or before the cutoff, gets prevClose3, and other bars get ps.
            // Each closed bar then passes its last price on. tradeCount counts earlier closed
            // bars: flags [0,1,0,1,0] give [0,0,1,1,2].
            try {
                QuoteModel dataSrc4 = getDataSource();
                double prevClose2 = dataSrc4.getValueFor("ps");
                int tradingDay = dataSrc4.getInt("td");
                double prevClose3 = Double.NaN;
                long closeTs = dataSrc4.getTimestamp("clsts");
                CalendarClock cal3 = CalendarClock.getServerCalendar();
                cal3.setTimeInMillis(closeTs);
                cal3.addToField(Calendar.DAY_OF_MONTH, -1);
                long closeTs2 = cal3.getTimeInMillis();
                CalendarClock.setServerCalendar(cal3);
                SeriesCollection points3 = getBars();
                PriceBar startPoint2 = points3.first();
                if (startPoint2 != null && startPoint2.openInterest > closeTs2) {
                    prevClose3 = prevClose2;
                }
                int offset = 0;
                for (int i5 = 0; i5 < points3.size(); i5++) {
                    PriceBar series2 = points3.get(i5);
                    if (series2.status != tradingDay || series2.openInterest <= closeTs2) {
                        series2.prevSettlement = prevClose3;
                    } else {
                        series2.prevSettlement = prevClose2;
                    }
                    series2.tradeCount = offset;
                    if (series2.flags == 1) {
                        prevClose3 = series2.last;
                        offset++;
                    }
                }
            } catch (Throwable th4) {
            }
            normalizeHighLow();
            getStartTime().getStyle().clear();
        } else {
            // When attach fails, a message naming the contract is shown only if isHiddenFeature()
            // is true; the buffer is resumed either way.
            if (ChartOptions.isHiddenFeature() && spec != null) {
                HashMap map = new HashMap<>(1);
                map.put("contract", spec.getName());
                ChartOptions.showChartError(Messages.getMessage("Charts", "invalid_contract", map));
            }
            cont.resume();
        }
    }

    @Override
    protected PriceBar createPoint() {
        return new VolumeBar();
    }

    @Override
    protected PriceBar readBar(DailyBarRecord record) {
        VolumeBar b = (VolumeBar) super.readBar(record);
        if (b != null) {
            // History bars start with firstTime equal to openInterest, which reload reads to
            // decide where to refetch.
            b.firstTime = b.openInterest;
        }
        return b;
    }

    /**
     * The price, volume, tick count and flag arrive as first, interest, status and
     * tradeExtentsUpdated, and they are stored in BarData under those field names.
     */
    @Override
    protected void onDataLoaded(double first, long interest, long time, int status, boolean tradeExtentsUpdated) {
        UpdateBuffer buffer = getAdapter();
        // Buffered while history loads or reloads. prepareLoad and reload replay the buffer. Checked
        // and queued under the lock that the replay and resume hold, so a sample is not queued
        // after the replay has ended.
        synchronized (buffer) {
        if (buffer.getPauseCount() > 0) {
            BarData d = new BarData();
            d.price = first;
            d.volume = interest;
            d.flagged = tradeExtentsUpdated;
            d.tickCount = status;
            d.time = time;
            buffer.addSample(d);
            return;
        }
        }
        // Outside a paused load, the sample is applied after the lock is released, with chart
        // notifications on.
        updateVolume(first, interest, time, status, tradeExtentsUpdated, true);
    }

    /**
     * A flagged sample updates the current bar in place and marks it closed. An unflagged sample
     * extends an open bar until its volume reaches maxBars, and after that, or after a closed bar,
     * starts a new bar.
     * Errors are reported and the sample is lost.
     */
    private void updateVolume(double bid, long ask, long sizeStamp, int second, boolean bigt, boolean bAppendToChart) {
        try {
            VolumeBar vb = this.currentBar;
            // With no current bar, the sample opens one, seeding the volume sum and all four
            // prices from it; firstTime is not set on this path.
            if (vb == null) {
                VolumeBar vb2 = (VolumeBar) createPoint();
                vb2.timestamp = ask;
                vb2.last = bid;
                vb2.high = bid;
                vb2.low = bid;
                vb2.first = bid;
                vb2.openInterest = sizeStamp;
                vb2.status = second;
                vb2.flags = bigt ? (byte) 1 : (byte) 0;
                this.currentBar = vb2;
                // A live sample announces the new bar through onPointAppended, while the replay
                // only stores it.
                if (bAppendToChart) {
                    onPointAppended(vb2);
                } else {
                    addToStorage(vb2);
                }
            } else if (bigt) {
                vb.last = bid;
                // A NaN high, low or first takes the sample price directly, because Math.max and
                // Math.min would return NaN.
                vb.high = Double.isNaN(vb.high) ? bid : Math.max(vb.high, bid);
                vb.low = Double.isNaN(vb.low) ? bid : Math.min(vb.low, bid);
                vb.first = Double.isNaN(vb.first) ? bid : vb.first;
                vb.openInterest = sizeStamp;
                vb.status = second;
                vb.flags = 1;
                if (bAppendToChart) {
                    setCurrentPoint(vb);
                }
            } else {
                // With maxBars 1000, an open bar at 900 takes a sample of 300 and reaches 1200;
                // the next unflagged sample finds 1200 not below 1000 and opens a new bar. A bar
                // can therefore end above maxBars.
                if (vb.flags == 0 && vb.timestamp < this.maxBars) {
                    vb.timestamp += ask;
                    vb.last = bid;
                    vb.high = Double.isNaN(vb.high) ? bid : Math.max(vb.high, bid);
                    vb.low = Double.isNaN(vb.low) ? bid : Math.min(vb.low, bid);
                    vb.first = Double.isNaN(vb.first) ? bid : vb.first;
                    vb.openInterest = sizeStamp;
                    vb.status = second;
                    vb.flags = bigt ? (byte) 1 : (byte) 0;
                    if (bAppendToChart) {
                        setCurrentPoint(vb);
                    }
                } else {
                    // After a closed or full bar, the new bar is seeded entirely from the sample,
                    // firstTime included.
                    VolumeBar vb3 = (VolumeBar) createPoint();
                    vb3.timestamp = ask;
                    vb3.last = bid;
                    vb3.high = bid;
                    vb3.low = bid;
                    vb3.first = bid;
                    vb3.openInterest = sizeStamp;
                    vb3.status = second;
                    vb3.firstTime = sizeStamp;
                    vb3.flags = bigt ? (byte) 1 : (byte) 0;
                    vb3.timestamp = ask;
                    this.currentBar = vb3;
                    if (bAppendToChart) {
                        onPointAppended(vb3);
                    } else {
                        addToStorage(vb3);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Charts - update the volume chart");
        }
    }

    /**
     * Refetches from the oldest bar after the last closed one, replaces the bars from that time
     * onward, then replays the queued samples; the lock on this lets only one reload run at a
     * time.
     */
    @Override
    protected synchronized void reload(long firstDate, int tradingDay, boolean intraday) {
        PriceBar spv;
        VolumeBar vb = (VolumeBar) getBars().first();
        // Returns with no change when the oldest held bar started after firstDate.
        if (vb != null && vb.firstTime > firstDate) {
            return;
        }
        VolumeBar vb2 = this.currentBar;
        SeriesCollection points = getBars();
        // find the oldest bar after the last closed one
        for (int i = points.size() - 1; i >= 0; i--) {
            PriceBar spv2 = points.get(i);
            if (spv2.flags == 1) {
                break;
            }
            vb2 = (VolumeBar) spv2;
        }
        // The found bar's firstTime and status replace the arguments. Flags [1,1,0,0] pick index
        // 2; when the newest bar is closed, currentBar is used.
        if (vb2 != null) {
            firstDate = vb2.firstTime;
            tradingDay = vb2.status;
        }
        UpdateBuffer cont = getAdapter();
        cont.pause();
        try {
            ObjectList marketRecs = loadMarketData(firstDate);
            if (marketRecs.size() > 0) {
                Vector<PriceBar> removed = new Vector<>();
                int offset2 = -1;
                // Collects bars from newest back while they open at or after firstDate, so offset2
                // ends at the oldest of them. With 10 bars where indexes 7 to 9 qualify, trim(7,
                // 3) removes those three.
                for (int i2 = points.size() - 1; i2 >= 0 && (spv = points.get(i2)).openInterest >= firstDate; i2--) {
                    removed.addElement(spv);
                    offset2 = i2;
                }
                if (removed.size() > 0) {
                    getBarStorage().trim(offset2, points.size() - offset2);
                    fireChartPointsRemoved(removed);
                    removed.clear();
                }
                // The newest remaining bar becomes current, so the first record extends it, or
                // opens a new bar if last() gives null.
                this.currentBar = (VolumeBar) points.last();
                int i3 = 0;
                while (i3 < marketRecs.size()) {
                    BarData data = (BarData) marketRecs.get(i3);
                    if (data == null) {
                        break;
                    }
                    // The records are replayed with bAppendToChart true, so the bars they create
                    // or update are announced.
                    updateVolume(data.price, data.volume, data.time, data.tickCount, data.flagged, true);
                    i3++;
                }
                // drop buffered samples already covered by the reloaded data
                BarData bb = (BarData) marketRecs.last();
                // Removal is inclusive: a queued sample at exactly the last record's time is
                // dropped too.
                while (cont.getData().size() > 0) {
                    BarData data2 = (BarData) cont.getData().first();
                    if (data2 == null || data2.time > bb.time) {
                        break;
                    }
                    cont.removeSample(data2);
                }
            }
            marketRecs.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "reload from moment : " + firstDate + ", td : " + tradingDay + ", IRD : " + intraday);
        }
        // This also runs after a failed fetch, so the queued samples are still applied and the
        // buffer is resumed.
        synchronized (cont) {
            ObjectListView markets = cont.getData();
            for (int i4 = 0; i4 < markets.size(); i4++) {
                BarData b = (BarData) markets.get(i4);
                if (b == null) {
                    break;
                }
                updateVolume(b.price, b.volume, b.time, b.tickCount, b.flagged, true);
            }
            cont.resume();
        }
        getStartTime().getStyle().clear();
    }

    /**
     * Widens each bar's high and low to cover its first and last prices, and leaves a NaN high or
     * low as it is. First 10, last 12, high 11 and low 10.5 end as high 12 and low 10. When only
     * one of first and last is known, that one alone bounds the range.
     */
    private void normalizeHighLow() {
        SeriesCollection points = getBars();
        for (int i = 0; i < points.size(); i++) {
            PriceBar spv = points.get(i);
            if (spv != null) {
                if (Double.isNaN(spv.first) || Double.isNaN(spv.last)) {
                    double val = spv.high;
                    if (!Double.isNaN(spv.high)) {
                        if (!Double.isNaN(spv.first) && spv.high < spv.first) {
                            val = spv.first;
                        } else if (!Double.isNaN(spv.last) && spv.high < spv.last) {
                            val = spv.last;
                        }
                        spv.high = val;
                    }
                    if (!Double.isNaN(spv.low)) {
                        val = spv.low;
                        if (!Double.isNaN(spv.first) && spv.low > spv.first) {
                            val = spv.first;
                        } else if (!Double.isNaN(spv.last) && spv.low > spv.last) {
                            val = spv.last;
                        }
                        spv.low = val;
                    }
                } else {
                    if (!Double.isNaN(spv.high) && spv.high < Math.max(spv.first, spv.last)) {
                        spv.high = Math.max(spv.first, spv.last);
                    }
                    if (!Double.isNaN(spv.low) && spv.low > Math.min(spv.first, spv.last)) {
                        spv.low = Math.min(spv.first, spv.last);
                    }
                }
            }
        }
    }

    /**
     * Creates the "volume" data series for the start-time view and hands it to queueTask;
     * prepareLoad calls this right after attaching the contract.
     */
    private void initVolumeSeries() {
        PeriodSeriesBuilder vbs = (PeriodSeriesBuilder) ChartSeriesFactory.getInstance().createDataSeries(getStartTime(), (byte) 0, "volume", 0, getInstrument().getScrollForward());
        queueTask(vbs);
    }
}
