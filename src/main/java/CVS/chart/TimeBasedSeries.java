/*
 * Builds a chart whose bars each hold a fixed number of ticks, with mode as the count per bar.
 * prepareLoad and reload pause the update buffer, so ticks arriving through onDataLoaded are
 * queued. History is then read into OhlcPoint bars and corrected for trading day, session index
 * and high/low. The queued ticks are replayed through updatePoint before the buffer resumes.
 * updatePoint merges one sample into the last bar or opens a new one, and notifies listeners only
 * when asked to.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.quotes.BarField;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DelayField;
import CVS.quotes.QuoteModel;
import CVS.quotes.ReportBarReader;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Vector;

class TimeBasedSeries extends ChartLoader {

    /**
     * Ticks per bar, from chartSpec.resolve(): updatePoint opens a new bar once the last one holds
     * this many, readBar treats 1 or less as single-tick bars, and 1 also raises the bar cap.
     */
    private int mode;


    public TimeBasedSeries(ChartDescriptor chartSpec, DataSource2 dataSource, ChartSettings2 settings) {
        super(chartSpec, dataSource, settings);
        mode = chartSpec.resolve();
    }


    @Override
    public void markDone() {
        // A load that has started is not marked done here; only an unstarted one passes the call
        // to the parent.
        if (isStarted()) {
            return;
        }
        super.markDone();
    }


    @Override
    protected void prepareLoad(ModeFlags modeFlags) {
        ChartDescriptor chartSpec = getChartSpec();
        ContractFactory factory = ContractFactory.getInstance();
        // The contract is found by chart name; with no contract nothing is loaded and the buffer
        // is never paused.
        Contract contract = factory.resolve(factory.findContract(chartSpec.getName()));
        if (contract != null) {
            UpdateBuffer adapter = getAdapter();
            // From here, live ticks reaching onDataLoaded are queued instead of applied; each
            // return below, and the normal end, resume the buffer.
            adapter.pause();
            // Kept when no history arrives, so replayPending then skips the first sample at the
            // last bar's time.
            int skipCount = 1;
            try {
                if (attach(contract)) {
                    subscribeTick();
                    // When the start time's chart view is a RandomTickSeries, it receives the
                    // instrument's trend.
                    ChartView chartView = getStartTime().getStyle();
                    if (chartView instanceof RandomTickSeries) {
                        RandomTickSeries randomTickSeries = (RandomTickSeries) chartView;
                        randomTickSeries.setTrend(contract.getInstrument().getTrend());
                    }
                    ReportBarReader chartData = fetchChartData(contract, chartSpec);
                    // A load stopped during the history fetch resumes the buffer and stores no
                    // history bars.
                    if (isFinished()) {
                        // load was stopped
                        adapter.resume();
                        return;
                    }
                    if (chartData != null) {
                        for (int index = 0; index < chartData.getBarCount(); index++) {
                            DailyBarRecord barRecord = chartData.getBarRecord(index);
                            PriceBar bar = readBar(barRecord);
                            // Records that readBar turns into null are skipped.
                            if (bar != null) {
                                addToStorage(bar);
                            }
                        }
                        // The history's delayed trade count decides how many samples at the last
                        // bar's time replayPending skips.
                        skipCount = chartData.getDelayedCount(DelayField.TRADES_IN_LAST_SECOND);
                        chartData.release();
                    }
                    // Corrections run on the full bar set once every history bar is stored, in
                    // this order: trading days, session indexes, then high and low.
                    correctTradingDay();
                    correctSessionIndex();
                    correctHighLow();
                } else {
                    // The invalid-contract message is shown only with the hidden feature on and a
                    // chart spec present.
                    if (ChartOptions.isHiddenFeature() && chartSpec != null) {
                        HashMap namesMap = new HashMap(1);
                        namesMap.put("contract", chartSpec.getName());
                        String errorMsg = Messages.getMessage("Charts", "invalid_contract", namesMap);
                        ChartOptions.showChartError(errorMsg);
                    }
                    adapter.resume();
                    return;
                }
            } catch (Throwable throwable2) {
                // The error is only reported; control goes on to the replay, so the buffer still
                // gets resumed.
                ErrorReporter.report(throwable2, getClass(), "init");
            }
            // Passing false makes the replay store bars without notifying listeners.
            replayPending(skipCount, adapter, false);
            // Leftover samples are applied under the buffer lock that onDataLoaded also takes, so
            // no tick is queued between this loop and resume. When replayPending found no bars, it
            // left the buffer intact and this loop applies every sample.
            synchronized (adapter) {
                ObjectListView data = adapter.getData();
                for (int index = 0; index < data.size(); index++) {
                    BarData barData = (BarData) data.get(index);
                    // False sends samples straight to storage without listener calls.
                    boolean mode = false;
                    updatePoint(barData.price, barData.volume, barData.time, barData.tickCount,
                            barData.flagged, mode);
                }
                adapter.resume();
            }
            ChartView chartView = getStartTime().getStyle();
            chartView.clear();
        }
    }


    @Override
    protected void onDataLoaded(double valueClose, long timestamp, long time, int dailyIndex, boolean flags) {
        UpdateBuffer updateBuffer = getAdapter();
        // Checked and queued under the buffer lock that the replay and resume hold, so a tick is
        // not queued after the replay has ended.
        synchronized (updateBuffer) {
        // A positive pause count, as during prepareLoad or reload, stores the tick as bar data for
        // later replay.
        if (updateBuffer.getPauseCount() > 0) {
            BarData barData = new BarData();
            barData.price = valueClose;
            barData.volume = timestamp;
            barData.time = time;
            barData.tickCount = dailyIndex;
            barData.flagged = flags;
            updateBuffer.addSample(barData);
            return;
        }
        }
        // Outside a load the tick is applied at once and listeners are notified.
        boolean mode = true;
        updatePoint(valueClose, timestamp, time, dailyIndex, flags, mode);
    }


    /**
     * Merges one sample. Volume is added to the bar's timestamp field, time goes into
     * openInterest, and status into status. isTickUpdate marks a flagged sample, and checkPending
     * chooses between listener calls and plain storage.
     */
    private void updatePoint(double valueClose, long volume, long time, int status,
                             boolean isTickUpdate, boolean checkPending) {
        OhlcPoint lastPoint = (OhlcPoint) getBars().last();
        // The first sample of an empty series becomes a one-tick bar whose four prices equal the
        // sample price.
        if (lastPoint == null) {
            OhlcPoint ohlcPoint = (OhlcPoint) createPoint();
            ohlcPoint.last = valueClose;
            ohlcPoint.high = valueClose;
            ohlcPoint.low = valueClose;
            ohlcPoint.first = valueClose;
            ohlcPoint.openInterest = time;
            ohlcPoint.status = status;
            ohlcPoint.timestamp = volume;
            ohlcPoint.count = 1;
            ohlcPoint.flags = (byte) (isTickUpdate ? 1 : 0);
            boolean mode = checkPending;
            if (mode) {
                onPointAppended(ohlcPoint);
            } else {
                addToStorage(ohlcPoint);
            }
        } else if (lastPoint.openInterest > time) {
            return;
        } else {
            // A flagged sample changes no prices. It marks the last bar, so the next unflagged
            // sample opens a new bar that takes this bar's close as prevSettlement.
            if (isTickUpdate) {
                lastPoint.flags = 1;
                boolean mode = checkPending;
                if (mode) {
                    setCurrentPoint(lastPoint);
                }
            } else {
                boolean appendNewBar = false;
                // a new bar starts once the tick count per bar is reached or after a flagged bar
                if (lastPoint.count >= mode || lastPoint.flags == 1) {
                    OhlcPoint ohlcPoint = lastPoint;
                    lastPoint = (OhlcPoint) createPoint();
                    lastPoint.firstTime = time;
                    if (ohlcPoint != null) {
                        // A bar after a flagged one takes that bar's close as prevSettlement;
                        // otherwise it inherits the previous bar's prevSettlement.
                        if (ohlcPoint.flags == 1) {
                            lastPoint.prevSettlement = ohlcPoint.last;
                        } else {
                            lastPoint.prevSettlement = ohlcPoint.prevSettlement;
                        }
                    }
                    appendNewBar = true;
                }
                // A new bar has count 0, so all four prices start at this sample. Otherwise, for
                // example, a bar with high 10 and low 9 that takes 12 ends with high 12, low 9 and
                // close 12.
                if (lastPoint.count == 0) {
                    lastPoint.low = valueClose;
                    lastPoint.high = valueClose;
                    lastPoint.first = valueClose;
                    lastPoint.last = valueClose;
                } else {
                    if (lastPoint.high < valueClose) {
                        lastPoint.high = valueClose;
                    }
                    if (lastPoint.low > valueClose) {
                        lastPoint.low = valueClose;
                    }
                    lastPoint.last = valueClose;
                }
                lastPoint.count++;
                // Volume accumulates, while time and status are overwritten with the newest
                // sample's values.
                lastPoint.timestamp += volume;
                lastPoint.openInterest = time;
                lastPoint.status = status;
                // A flagged last bar was already replaced above, so clearing the flag here matters
                // only for a new bar.
                lastPoint.flags = 0;
                boolean mode = checkPending;
                // A new bar is appended through onPointAppended or plain storage; an existing bar
                // is announced through setCurrentPoint only when checkPending is true.
                if (appendNewBar) {
                    if (mode) {
                        onPointAppended(lastPoint);
                    } else {
                        addToStorage(lastPoint);
                    }
                } else if (mode) {
                    setCurrentPoint(lastPoint);
                }
            }
        }

    }


    @Override
    protected boolean isTrimmingEnabled() {
        return true;
    }


    @Override
    protected int getMaxBars() {
        // Mode 1 caps the series at 20000 bars; other modes use the parent's limit.
        return mode == 1 ? 20000 : super.getMaxBars();
    }


    @Override
    protected void addToStorage(PriceBar initPoint) {
        super.addToStorage(initPoint);

        SeriesCollection seriesCollection = getBars();
        if (seriesCollection.size() == 1) {
        }
    }


    @Override
    protected PriceBar createPoint() {
        return new OhlcPoint();
    }


    @Override
    protected PriceBar readBar(DailyBarRecord barRecord) {
        OhlcPoint ohlcPoint = (OhlcPoint) super.readBar(barRecord);
        if (ohlcPoint == null) {
            return null;
        }
        if (mode <= 1) {
            // single-tick bars: open, high and low equal the close
            double valueClose = ohlcPoint.last;
            ohlcPoint.low = valueClose;
            ohlcPoint.high = valueClose;
            ohlcPoint.first = valueClose;
        } else {
            if (Double.isNaN(ohlcPoint.first)) {
                ohlcPoint.first = ohlcPoint.last;
            }
            if (Double.isNaN(ohlcPoint.high)) {
                ohlcPoint.high = ohlcPoint.last;
            }
            if (Double.isNaN(ohlcPoint.low)) {
                ohlcPoint.low = ohlcPoint.last;
            }
        }
        // A history bar's first time is its own time, and its count comes from the record, so
        // updatePoint keeps filling it from that count until mode is reached.
        ohlcPoint.firstTime = ohlcPoint.openInterest;
        ohlcPoint.count = barRecord.getBarLong(BarField.COUNT);
        return ohlcPoint;
    }


    @Override
    protected synchronized void reload(long openInterest, int prevDayInterest, boolean checkPending) {
        // Replaces the bars from a given moment onward with freshly fetched history, then replays
        // the buffered ticks. Because it is synchronized on the series, two reloads cannot
        // interleave.
        SeriesCollection seriesCollection = getBars();

        OhlcPoint firstPoint = (OhlcPoint) seriesCollection.first();
        // A moment earlier than the earliest bar's first time is ignored.
        if (firstPoint != null && firstPoint.firstTime > openInterest) {
            return;
        }

        OhlcPoint ohlcPoint = null;
        ohlcPoint = (OhlcPoint) seriesCollection.last();
        // Walks back from the newest bar to the oldest bar after the last flagged one. With flags
        // 1, 0, 0 the bar at index 1 is chosen; if the newest bar is flagged, it stays the choice.
        for (int index = seriesCollection.size() - 1; index >= 0; --index) {
            PriceBar bar = seriesCollection.get(index);
            if (bar.flags == 1) {
                break;
            }
            ohlcPoint = (OhlcPoint) bar;
        }
        // The chosen bar's first time and trading day replace the arguments; when no bar is
        // chosen, the arguments are kept.
        if (ohlcPoint != null) {
            openInterest = ohlcPoint.firstTime;
            prevDayInterest = ohlcPoint.status;
        }
        UpdateBuffer adapter = getAdapter();
        adapter.pause();
        int skipCount = 1;
        try {
            ChartDescriptor chartSpec = getChartSpec();
            // The fetch uses a copy of the chart spec with its own lookback limit.
            ChartDescriptor descriptor =
                    new ChartDescriptor(chartSpec.getName(), chartSpec.getCode(), chartSpec.resolve(),
                            new LookbackLimit((byte) 1, 1));
            ReportBarReader chartData = fetchChartData(
                    ContractFactory.getInstance().resolve(ContractFactory.getInstance().findContract(descriptor.getName())), descriptor);
            if (chartData != null) {
                int index;

                // drop the bars from the reload moment on and replace them with fresh data
                Vector itemsRemoved = new Vector();
                int removeIndex = -1;
                // Bars at or after the moment are collected newest first, and removeIndex ends at
                // the oldest of them.
                for (index = seriesCollection.size() - 1; index >= 0; --index) {
                    PriceBar bar = seriesCollection.get(index);
                    if (bar.openInterest < openInterest) {
                        break;
                    }
                    itemsRemoved.addElement(bar);
                    removeIndex = index;
                }
                if (itemsRemoved.size() > 0) {
                    PointStore bars = getBarStorage();
                    // trim takes a start and a count. With 10 bars and removeIndex 7, the last 3
                    // go.
                    bars.trim(removeIndex, seriesCollection.size() - removeIndex);
                    fireChartPointsRemoved(itemsRemoved);
                    itemsRemoved.clear();
                }
                Vector pointsAdded = new Vector(chartData.getBarCount());

                // New bars are stored and also collected, so listeners get a single added event.
                for (index = 0; index < chartData.getBarCount(); index++) {
                    DailyBarRecord barRecord = chartData.getBarRecord(index);
                    PriceBar newBar = readBar(barRecord);
                    if (newBar != null) {
                        addToStorage(newBar);
                        pointsAdded.addElement(newBar);
                    }
                }
                skipCount = chartData.getDelayedCount(DelayField.TRADES_IN_LAST_SECOND);
                correctTradingDay();
                correctSessionIndex();
                correctHighLow();
                // Fired after the corrections, so listeners see the corrected bars.
                fireChartPointsAdded(pointsAdded);
                pointsAdded.clear();
                chartData.release();
            }
        } catch (Throwable throwable2) {
            // The report records the moment and trading day actually used, which may differ from
            // the caller's values after the adjustment above.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("reload from moment : ");
            stringBuilder.append(openInterest);
            stringBuilder.append(", td : ");
            stringBuilder.append(prevDayInterest);
            stringBuilder.append(", IRD : ");
            stringBuilder.append(checkPending);
            ErrorReporter.report(throwable2, getClass(), stringBuilder.toString());
        }
        // Unlike prepareLoad, the replay passes checkPending and the leftover loop passes true, so
        // listeners are notified here.
        replayPending(skipCount, adapter, checkPending);
        synchronized (adapter) {
            ObjectListView data = adapter.getData();
            for (int index = 0; index < data.size(); index++) {
                BarData barData = (BarData) data.get(index);
                updatePoint(barData.price, barData.volume, barData.time, barData.tickCount,
                        barData.flagged, true);
            }
            adapter.resume();
        }
        ChartView chartView = getStartTime().getStyle();
        chartView.clear();
    }


    /**
     * Fills missing trading days, walking from newest to oldest. A bar with status 0 takes the
     * nearest newer nonzero status, starting from the quote's td value; a flagged bar with status
     * 0 takes the day of month of its own time instead. Every bar whose resulting day equals td
     * gets the quote's ps value as prevSettlement. Example: td 15 and statuses 14, 0, 0 from
     * oldest give 14, 15, 15, and the two newest bars get ps.
     */
    private void correctTradingDay() {
        try {
            QuoteModel settlementValue = getDataSource();
            int todayValue = settlementValue.getInt("td");
            int prevValue = todayValue;
            double yesterdaySettlement = settlementValue.getValueFor("ps");
            SeriesCollection bars = getBars();
            for (int index = bars.size() - 1; index >= 0; --index) {
                PriceBar bar = bars.get(index);
                if (bar.status != 0) {
                    prevValue = bar.status;
                } else {
                    if (bar.flags == 1) {
                        prevValue = CalendarDayResolver.getInstance().getDayOfMonth(bar.openInterest);
                    }
                    bar.status = prevValue;
                }
                if (todayValue == prevValue) {
                    bar.prevSettlement = yesterdaySettlement;
                }
            }
        } catch (Throwable throwable2) {
            ErrorReporter.report(throwable2, getClass(), "correction: trading day");
        }

    }


    /**
     * Numbers the runs between flagged bars: each bar gets the count of flagged bars before it, so
     * a flagged bar closes its own run. Flags 0, 1, 0 give indexes 0, 0, 1.
     */
    private void correctSessionIndex() {
        try {
            SeriesCollection seriesCollection = getBars();
            int currentRunDay = 0;
            for (int index = 0; index < seriesCollection.size(); index++) {
                PriceBar bar = seriesCollection.get(index);
                bar.tradeCount = currentRunDay;
                if (bar.flags == 1) {
                    ++currentRunDay;
                }
            }
        } catch (Throwable throwable2) {
            ErrorReporter.report(throwable2, getClass(), "correction: session index");
        }

    }


    /**
     * Makes high and low enclose whichever of open and close are known; a NaN high or low is left
     * as it is.
     */
    private void correctHighLow() {
        try {
            SeriesCollection seriesCollection = getBars();
            for (int index = 0; index < seriesCollection.size(); index++) {
                OhlcPoint ohlcPoint = (OhlcPoint) seriesCollection.get(index);
                if (ohlcPoint == null) {
                    continue;
                }
                // With open or close missing, only the known one can pass a comparison, since any
                // comparison with NaN is false; high is raised to it or low lowered to it.
                if (Double.isNaN(ohlcPoint.first) || Double.isNaN(ohlcPoint.last)) {
                    double valueMax = ohlcPoint.high;
                    if (!Double.isNaN(ohlcPoint.high)) {
                        if (!Double.isNaN(ohlcPoint.first) && ohlcPoint.high < ohlcPoint.first) {
                            valueMax = ohlcPoint.first;
                        } else if (!Double.isNaN(ohlcPoint.last) && ohlcPoint.high < ohlcPoint.last) {
                            valueMax = ohlcPoint.last;
                        }
                        ohlcPoint.high = valueMax;
                    }
                    if (!Double.isNaN(ohlcPoint.low)) {
                        valueMax = ohlcPoint.low;
                        if (!Double.isNaN(ohlcPoint.first) && ohlcPoint.low > ohlcPoint.first) {
                            valueMax = ohlcPoint.first;
                        } else if (!Double.isNaN(ohlcPoint.last) && ohlcPoint.low > ohlcPoint.last) {
                            valueMax = ohlcPoint.last;
                        }
                        ohlcPoint.low = valueMax;
                    }
                } else {
                    // Both known: for example, open 7 and close 9 turn high 8 into 9 and low 8
                    // into 7.
                    if (!Double.isNaN(ohlcPoint.high) && ohlcPoint.high < Math.max(ohlcPoint.first, ohlcPoint.last)) {
                        ohlcPoint.high = Math.max(ohlcPoint.first, ohlcPoint.last);
                    }
                    if (!Double.isNaN(ohlcPoint.low) && ohlcPoint.low > Math.min(ohlcPoint.first, ohlcPoint.last)) {
                        ohlcPoint.low = Math.min(ohlcPoint.first, ohlcPoint.last);
                    }
                }
            }
        } catch (Throwable throwable2) {
            ErrorReporter.report(throwable2, getClass(), "correction: high and low");
        }

    }


    /**
     * Applies ticks that arrived during a load. The first skipCount samples at the last bar's time
     * are skipped, later buffered samples are merged through updatePoint, and the buffer is then
     * cleared. With no bars, it only adds an empty bar and leaves the buffer for the caller.
     */
    private void replayPending(int skipCount, UpdateBuffer pendingBuffer, boolean checkPending) {
        boolean status = false;
        // Only the emptiness check holds the list lock, so the buffer may grow again before the
        // steps below.
        synchronized (pendingBuffer.getData().getList()) {
            if (pendingBuffer.getData().size() > 0) {
                status = true;
            }
        }
        if (status) {
            OhlcPoint ohlcPoint = (OhlcPoint) getBars().last();
            if (ohlcPoint == null) {
                addToStorage((OhlcPoint) createPoint());
            } else {
                long startDate = ohlcPoint.openInterest;
                // collect the samples at the last bar's moment, from the buffer or else from the market data
                ObjectList updateList = new ObjectList(skipCount);
                synchronized (pendingBuffer.getData().getList()) {
                    ObjectListView pendingData = pendingBuffer.getData();
                    BarData firstData = (BarData) pendingData.first();
                    // The buffer is searched only when its oldest sample predates the last bar;
                    // the search keeps samples at exactly the bar's time and stops at the first
                    // later one.
                    if (firstData != null && firstData.time < startDate) {
                        for (int i = 0; i < pendingData.size(); i++) {
                            BarData barData = (BarData) pendingData.get(i);
                            if (barData.time == startDate) {
                                updateList.add(barData);
                                continue;
                            }
                            if (barData.time > startDate) {
                                break;
                            }
                        }
                    }
                }

                // When the buffer holds none, the same search runs over market data loaded from
                // the last bar's time, and that list is released afterwards.
                if (updateList.size() == 0) {
                    ObjectList quickUpdate = loadMarketData(ohlcPoint.openInterest);
                    if (quickUpdate.size() > 0) {
                        for (int i = 0; i < quickUpdate.size(); i++) {
                            BarData barData = (BarData) quickUpdate.get(i);
                            if (barData.time == startDate) {
                                updateList.add(barData);
                                continue;
                            }
                            if (barData.time > startDate) {
                                break;
                            }
                        }
                    }
                    quickUpdate.release();
                }

                // With skipCount 1 and three samples at the bar's time, only the second and third
                // are merged.
                for (int index = skipCount; index < updateList.size(); index++) {
                    BarData wrapper = (BarData) updateList.get(index);
                    updatePoint(wrapper.price, wrapper.volume, wrapper.time, wrapper.tickCount,
                            wrapper.flagged, checkPending);
                }
                updateList.release();
                // Under the buffer lock that onDataLoaded takes, samples newer than the original
                // last bar's time are merged, and the whole buffer is cleared; samples at or
                // before that time are dropped here.
                synchronized (pendingBuffer) {
                    ObjectListView replayData = pendingBuffer.getData();
                    for (int index = 0; index < replayData.size(); index++) {
                        BarData updateData = (BarData) replayData.get(index);
                        if (updateData.time > startDate) {
                            updatePoint(updateData.price, updateData.volume, updateData.time,
                                    updateData.tickCount, updateData.flagged, checkPending);
                        }
                    }
                    pendingBuffer.clear();
                }
            }
        }
    }


    /**
     * Attaches a tick series built with the same ticks-per-bar value, generating as many bars ahead
     * as the chart scrolls forward.
     */
    private void subscribeTick() {
        RandomTickSeries tickSeries = (RandomTickSeries) ChartSeriesFactory.getInstance()
                .createDataSeries(getStartTime(), (byte) 0, "tick", mode,
                        getInstrument().getScrollForward());
        queueTask(tickSeries);
    }
}
