/*
 * Builds range bars for one contract from stored history and live ticks. A bar grows until its
 * high-low span in ticks would pass the resolved period minus one, and a closing sample marks it
 * closed so the next price opens a new bar. prepareLoad pauses the update buffer, reads history,
 * replays the ticks queued meanwhile, then derives each bar's trading day, previous settlement and
 * count of earlier closed bars. onDataLoaded queues ticks while the buffer is paused and applies
 * them otherwise, and reload rebuilds the unfinished tail of the series from market data.
 * currentBar is the bar that applyTick extends on all these paths.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.QuoteModel;
import CVS.quotes.ReportBarReader;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

class ChartHistoryLoader extends ChartLoader {

    /**
     * The bar that incoming ticks extend; applyTick replaces it whenever it opens a new bar, and
     * reload resets it to the last stored bar before replaying.
     */
    private ChartBar currentBar;
    /**
     * Resolved from the chart spec: the bar size in ticks, and a value of 1 also raises the bar
     * limit in getMaxBars.
     */
    private int period;
    /**
     * The contract's tick size, set in prepareLoad; prices are divided by it and rounded to whole
     * tick counts.
     */
    private double tickSize;
    /**
     * Always period - 1: the widest high-low span, in ticks, a bar may keep before a new one is
     * started.
     */
    private int lastPeriodIndex;

    public ChartHistoryLoader(ChartDescriptor chartspec,DataSource2 data,ChartSettings2 sett) {
        super(chartspec, data, sett);
        period = chartspec.resolve();
    }


    /**
     * While the loader is started, the call is ignored.
     */
    public void markDone() {
        if (isStarted()) return;
        super.markDone();
    }

    protected void prepareLoad(ModeFlags flags) {
        ChartDescriptor chartspec = getChartSpec();

        Contract contr = ContractFactory.getInstance().findContract(chartspec.getName());
        // Returns before the buffer is paused, so there is nothing to resume.
        if (contr == null) return;

        tickSize = contr.getTickSize();
        lastPeriodIndex = period - 1;

        UpdateBuffer buf = getAdapter();
        // From here on, live ticks are queued by onDataLoaded instead of applied, so every exit
        // below must call resume.
        buf.pause();

        if (!attach(contr)) {
            if (ChartOptions.isHiddenFeature() && chartspec != null) {
                HashMap argums = new HashMap(1);
                argums.put("contract", chartspec.getName());

                ChartOptions.showChartError(Messages.getMessage("Charts", "invalid_contract", argums));
            }

            buf.resume();
            return;
        }

        loadPriceRange();

        // Stays 0 if there is no quote or reading the closing time throws; it becomes the anchor
        // of the period series builder.
        long basets = 0;
        try {
            QuoteModel quote = getDataSource();
            if (quote != null) basets = quote.getTimestamp("clsts");
        } catch (Throwable th) {

        }

        ChartView eview = getStartTime().getStyle();
        if (eview instanceof PeriodSeriesBuilder) {
            PeriodSeriesBuilder pser = (PeriodSeriesBuilder) eview;
            pser.setAnchor(basets);
        }

        // If the loader finished during the fetch, the history is dropped and only the buffer is
        // resumed.
        ReportBarReader gserve = fetchChartData(contr, chartspec);
        if (isFinished()) {
            buf.resume();
            return;
        }

        if (gserve != null) {
            DailyBarRecord gbi;

            // Each stored record is turned into a bar; records that readBar cannot turn into a bar
            // (null) are skipped.
            for (int i = 0; i < gserve.getBarCount(); i++) {
                gbi = gserve.getBarRecord(i);
                PriceBar cbar = readBar(gbi);
                if (cbar != null) addToStorage(cbar);
            }

            gserve.release();
        }

        // The last history bar becomes the bar to extend; with no history, an empty bar is stored
        // so the replay has a target.
        currentBar = (ChartBar) getBars().last();
        if (currentBar == null) {
            currentBar = (ChartBar) createPoint();
            addToStorage(currentBar);
        }

        // Replay happens under the same lock onDataLoaded takes, so no tick is queued between the
        // replay and resume. Ticks older than the current bar's time are skipped, and replay
        // passes false so bars are stored without notifications.
        synchronized (buf) {
            ObjectListView entry = buf.getData();
            for (int i = 0; i < entry.size(); i++) {
                BarData mderive = (BarData) entry.get(i);
                if (mderive == null) break;
                if (mderive.time < currentBar.openInterest) continue;
                if (currentBar.startTime == 0) currentBar.startTime = mderive.time;
                applyTick(mderive.price, mderive.volume, mderive.time, mderive.tickCount, mderive.flagged, false);
            }

            buf.resume();
        }

        try {
            QuoteModel quote = getDataSource();
            int baseday = quote.getInt("td");
            int tday = baseday;
            double basestled = quote.getValueFor("ps");

            SeriesCollection bset = getBars();

            PriceBar bar;
            // Walks backwards from today's trading day "td": each closed bar (flags 1) switches
            // tday to the day of month of its time, and that day also applies to all earlier bars.
            // Example: td 15, bars A, B (closed, day 14), C gives C 15, B 14, A 14.
            for (int i = bset.size() - 1; i >= 0; i--) {
                bar = bset.get(i);
                if (bar.flags == 1) tday = CalendarDayResolver.getInstance().getDayOfMonth(bar.openInterest);
                bar.status = tday;
                if (baseday == tday) bar.prevSettlement = basestled;
            }

        } catch (Throwable th) {

        }

        // The cutoff is one day before the closing timestamp, computed on the server calendar,
        // which is then stored back.
        try {
            QuoteModel quote = getDataSource();
            double bstled = quote.getValueFor("ps");
            int baseday = quote.getInt("td");
            double prevbss = Double.NaN;
            long clsts = quote.getTimestamp("clsts");
            CalendarClock svcal = CalendarClock.getServerCalendar();
            svcal.setTimeInMillis(clsts);
            svcal.addToField(Calendar.DAY_OF_MONTH, -1);
            long gtstcl = svcal.getTimeInMillis();
            CalendarClock.setServerCalendar(svcal);

            SeriesCollection btestl = getBars();
            PriceBar bar = btestl.first();
            // If even the first bar lies after the cutoff, bars before any closed bar start from
            // today's settlement instead of NaN.
            if (bar != null && bar.openInterest > gtstcl) prevbss = bstled;

            int ygcl = 0;

            // Forward pass: a bar on today's trading day after the cutoff gets today's settlement;
            // any other bar gets the last price of the latest closed bar before it. tradeCount
            // counts closed bars before the bar. Example: flags 0, 1, 0 give counts 0, 0, 1, and
            // the third bar inherits the second's last price.
            for (int i = 0; i < btestl.size(); i++) {
                bar = btestl.get(i);
                if (bar.status == baseday && bar.openInterest > gtstcl) bar.prevSettlement = bstled;
                else bar.prevSettlement = prevbss;
                bar.tradeCount = ygcl;
                if (bar.flags == 1) {
                    prevbss = bar.last;
                    ygcl++;
                }
            }

        } catch (Throwable exc) {

        }

        normalizeBounds();

        getStartTime().getStyle().clear();
    }

    /**
     * Always a ChartBar, so the casts to ChartBar elsewhere in this class hold.
     */
    protected PriceBar createPoint() {
        return new ChartBar();
    }

    protected PriceBar readBar(DailyBarRecord gbr) {
        ChartBar point = (ChartBar) super.readBar(gbr);
        if (point != null) {
            // A history bar's start time is its own time, so reload can begin from it.
            point.startTime = point.openInterest;
            point.barCount = (int) gbr.getBarLong(BarField.COUNT);
        }

        return point;
    }

    protected void onDataLoaded(double price,long tiks,long tinter,int basetd,boolean dopen) {
        // The sample fields map as: tiks to volume, tinter to time, basetd to tickCount and dopen
        // to flagged. Once the buffer is no longer paused, the tick is applied at once with
        // notifications.
        UpdateBuffer ubuf = getAdapter();
        // Checked and queued under the buffer lock that the replay and resume hold, so a tick is
        // not queued after the replay has ended.
        synchronized (ubuf) {
        if (ubuf.getPauseCount() > 0) {
            BarData mbuffer = new BarData();
            mbuffer.price = price;
            mbuffer.volume = tiks;
            mbuffer.flagged = dopen;
            mbuffer.tickCount = basetd;
            mbuffer.time = tinter;
            ubuf.addSample(mbuffer);
            return;
        }
        }
        applyTick(price, tiks, tinter, basetd, dopen, true);
    }

    /**
     * Called with the sample's volume, time, tickCount and flagged: volume is stored in timestamp,
     * time in openInterest and tickCount in status. When asyncmsg is true, new bars go through
     * onPointAppended and updates through setCurrentPoint; otherwise bars are stored silently.
     */
    private void applyTick(double price,long basets,long tiks,int orders,boolean isclose,boolean asyncmsg) {
        ChartBar bar = currentBar;
        if (bar == null) {
            bar = (ChartBar) createPoint();
            this.currentBar = bar;
            if (asyncmsg) onPointAppended(bar);
            else addToStorage(bar);
        }

        // An empty bar takes the first price as all four prices, and today's settlement as its
        // previous settlement.
        if (Double.isNaN(bar.last)) {
            bar.last = price;
            bar.high = price;
            bar.low = price;
            bar.first = price;
            bar.openInterest = tiks;
            bar.status = orders;
            bar.timestamp = basets;
            bar.flags = isclose ? (byte) 1 : (byte) 0;
            QuoteModel quote = getDataSource();
            if (quote != null) bar.prevSettlement = quote.getValueFor("ps");
            if (asyncmsg) setCurrentPoint(bar);
        } else {
            // A closing sample only updates the time and status and marks the bar closed; its
            // prices stay as they are.
            if (isclose) {
                bar.openInterest = tiks;
                bar.status = orders;
                bar.flags = 1;
                if (asyncmsg) setCurrentPoint(bar);
            } else {
                // The current bar is already closed, so any further price opens a new bar.
                if (bar.flags != 0) {
                    bar = (ChartBar) createPoint();
                    bar.last = price;
                    bar.high = price;
                    bar.low = price;
                    bar.first = price;
                    bar.openInterest = tiks;
                    bar.status = orders;
                    bar.startTime = tiks;
                    bar.flags = isclose ? (byte) 1 : (byte) 0;
                    bar.timestamp = basets;
                    currentBar = bar;
                    if (asyncmsg) onPointAppended(bar);
                    else addToStorage(bar);
                } else {
                    // Example: tick 0.25, period 4 (limit 3), high 101.00 and low 100.50 (404 and
                    // 402 ticks). A price of 101.50 gives 406 - 402 = 4, which is above 3, so a
                    // new bar starts. A price of 101.25 gives 3, so the bar is extended.
                    double maxfl = (Double.isNaN(bar.high)) ? price : Math.max(bar.high, price);
                    int lperiod = (int) (double) Math.round(maxfl / tickSize);
                    double csqr = Double.isNaN(bar.low) ? price : Math.min(bar.low, price);
                    // a new bar starts once the high-low range in ticks would exceed period - 1
                    if (lperiod - (int) (double) Math.round(csqr / tickSize) > lastPeriodIndex) {
                        bar = (ChartBar) createPoint();
                        bar.last = price;
                        bar.high = price;
                        bar.low = price;
                        bar.first = price;
                        bar.openInterest = tiks;
                        bar.status = orders;
                        bar.startTime = tiks;
                        bar.flags = isclose ? (byte) 1 : (byte) 0;
                        bar.timestamp = basets;
                        currentBar = bar;
                        if (asyncmsg) onPointAppended(bar);
                        else addToStorage(bar);
                    } else {
                        bar.last = price;
                        bar.high = maxfl;
                        bar.low = csqr;
                        bar.first = Double.isNaN(bar.first) ? price : bar.first;
                        bar.openInterest = tiks;
                        bar.status = orders;
                        // While a bar grows, timestamp sums the second argument of every tick it
                        // takes.
                        bar.timestamp += basets;
                        if (asyncmsg) setCurrentPoint(bar);
                    }
                }
            }
        }

    }

    protected boolean isTrimmingEnabled() {
        return true;
    }

    /**
     * With a period of 1, the series is capped at 20000 bars; any other period uses the inherited
     * limit.
     */
    protected int getMaxBars() {
        return (period == 1 ? 20000 : super.getMaxBars());
    }

    /**
     * Returns at once if the first stored bar starts after the requested moment. Otherwise the
     * request is moved back to the oldest bar in the trailing run of unclosed bars, and its start
     * time and trading day replace the arguments. reset is only used in the error report.
     */
    protected synchronized void reload(long timestamp,int basedays,boolean reset) {
        ChartBar cbar = (ChartBar) getBars().first();
        if (cbar != null && cbar.startTime > timestamp) return;

        cbar = currentBar;
        SeriesCollection bp = getBars();
        PriceBar ibp;

        for (int i = bp.size() - 1; i >= 0; i--) {
            ibp = bp.get(i);
            // Stops at the newest closed bar. If the last bar is closed, cbar stays currentBar.
            if (ibp.flags == 1) break;
            cbar = (ChartBar) ibp;
        }

        if (cbar != null) {
            timestamp = cbar.startTime;
            basedays = cbar.status;
        }

        UpdateBuffer ubuf = getAdapter();
        ubuf.pause();
        try {
            ObjectList gderive = loadMarketData(timestamp);
            BarData wsae;

            if (gderive.size() > 0) {
                Vector lax = new Vector();
                int eorder = -1;

                // Collects bars from the end whose time is at or after the start moment; eorder
                // ends at the oldest of them.
                for (int i = bp.size() - 1; i >= 0; i--) {
                    ibp = bp.get(i);
                    if (ibp.openInterest < timestamp) break;
                    lax.addElement(ibp);
                    eorder = i;
                }

                if (lax.size() > 0) {
                    getBarStorage().trim(eorder, bp.size() - eorder);
                    fireChartPointsRemoved(lax);
                    lax.clear();
                }

                currentBar = (ChartBar) bp.last();
                for (int i = 0; i < gderive.size(); i++) {
                    wsae = (BarData) gderive.get(i);
                    if (wsae == null) break;
                    applyTick(wsae.price, wsae.volume, wsae.time, wsae.tickCount, wsae.flagged, true);
                }

                wsae = (BarData) gderive.last();
                // Drops queued samples from the front whose time is not after the last reloaded
                // sample, since the market data already holds them.
                while (ubuf.getData().size() > 0) {
                    BarData pending = (BarData) ubuf.getData().first();
                    if (pending == null || pending.time > wsae.time) break;
                    ubuf.removeSample(pending);
                }

            }

            gderive.release();

        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "reload from moment : " + timestamp + ", td : " + basedays + ", IRD : " + reset);
        }

        // Ticks that are still queued are applied with notifications; resume runs under the lock,
        // even after a failure reported above.
        synchronized (ubuf) {
            ObjectListView entry = ubuf.getData();
            for (int i = 0; i < entry.size(); i++) {
                BarData mderive = (BarData) entry.get(i);
                if (mderive == null) break;
                applyTick(mderive.price, mderive.volume, mderive.time, mderive.tickCount, mderive.flagged, true);
            }

            ubuf.resume();
        }

        getStartTime().getStyle().clear();
    }

    /**
     * Widens each bar's high and low to cover first and last. Example: first 10, last 12, high 11
     * becomes 12. When first or last is NaN, the high and low are compared with whichever of the
     * two is set, first taking priority. A NaN high or low is left as it is.
     */
    private void normalizeBounds() {
        SeriesCollection bars = getBars();
        PriceBar point;
        double dflt;

        for (int i = 0; i < bars.size(); i++) {
            point = bars.get(i);
            if (point == null) continue;

            if (!Double.isNaN(point.first) && !Double.isNaN(point.last)) {
                if (!Double.isNaN(point.high) && point.high < Math.max(point.first, point.last)) point.high = Math.max(point.first, point.last);
                if (!Double.isNaN(point.low) && point.low > Math.min(point.first, point.last)) point.low = Math.min(point.first, point.last);
            } else {
                dflt = point.high;

                if (!Double.isNaN(point.high)) {
                    if (!Double.isNaN(point.first) && point.high < point.first) dflt = point.first;
                    else if (!Double.isNaN(point.last) && point.high < point.last) dflt = point.last;
                    point.high = dflt;
                }

                if (!Double.isNaN(point.low)) {
                    dflt = point.low;
                    if (!Double.isNaN(point.first) && point.low > point.first) dflt = point.first;
                    else if (!Double.isNaN(point.last) && point.low > point.last) dflt = point.last;
                    point.low = dflt;
                }
            }

        }
    }

    private void loadPriceRange() {
        // Creates the "prange" series for the start time's view and queues it as a task.
        PeriodSeriesBuilder derived = (PeriodSeriesBuilder) ChartSeriesFactory.getInstance().createDataSeries(getStartTime(), (byte) 0, "prange", 0, getInstrument().getScrollForward());
        queueTask(derived);
    }
}
