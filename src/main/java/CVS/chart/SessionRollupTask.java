/*
 * Builds yearly bars for a chart from a helper chart requested at a quarterly interval, and
 * extends the newest bar from live prices. prepareLoad pauses the update buffer, then loads and
 * merges the history. It drops queued samples that the history already covers, replays the rest
 * and resumes the buffer. While the buffer is paused, onDataLoaded queues samples instead of
 * applying them. addOrMerge is the only path that changes the live bar. The contract can be
 * swapped for a rolled continuation contract.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.QuoteModel;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.util.Calendar;
import java.util.Vector;

public class SessionRollupTask extends CurrentBarSeries{
    private ChartDescriptor request;
    private ChartSettings2 callback;

    public SessionRollupTask(ChartDescriptor request, DataSource2 spec, ChartSettings2 callback) {

        super(request, spec, callback);

        this.request = request;
        this.callback = callback;
    }

    @Override
    public void markDone() {

        // Once the task has started, markDone is ignored and the request and callback stay set.
        if (isStarted()) {
            return;
        }

        super.markDone();

        this.request = null;
        this.callback = null;
    }

    @Override
    protected void prepareLoad(ModeFlags flags) {

        Contract contract = ContractFactory.getInstance().findContract(this.request.getName());

        if (contract == null) {
            return;
        }

        ContinuationSettings continuation = this.request.getContinuation();

        // The rolled contract is used only when adjustment is on with at least one day and rolling
        // returns a contract; otherwise the named contract is kept.
        if (continuation.isEnableAdjustment() && continuation.getAdjustDays() > 0) {

            Contract rolled = ContinuationUtils.rollContract(continuation, contract);

            if (rolled != null) {

                contract = rolled;
            }
        }

        UpdateBuffer buffer = getAdapter();

        // Paused before the history loads, so live prices that arrive meanwhile are queued by
        // onDataLoaded and replayed after the merge, instead of landing on a half-built series.
        buffer.pause();

        attach(contract);

        ChartFactoryHook hook = createRenderer();

        LookbackLimit period = ChartFactory.buildPeriod("yearly", 1);

        ChartDescriptor descriptor = new ChartDescriptor(contract.toString(), "quarterly", 1, period, getSymbolInfo().getPeriod());
        // The helper descriptor copies the settlements option and this series' period, and the
        // caller's flags are passed through.
        descriptor.setIncludeSettlements(this.request.isIncludeSettlements());

        AbstractChart chart = hook.createChart(descriptor, new DataSource2(), flags, callback);

        if (chart == null) {

            // Each early return after the pause resumes the buffer; otherwise onDataLoaded would
            // keep queuing samples that are never replayed.
            buffer.resume();
            return;
        }

        if (isFinished()) {

            chart.markDone();
            buffer.resume();
            return;
        }

        subscribeDaily();

        // Stays 0 when there is no quote model or when reading "clsts" throws; the failure is
        // reported, not rethrown, and the anchor is still set.
        long closeTs = 0L;
        try {

            QuoteModel model = getDataSource();

            if (model != null) {

                closeTs = model.getTimestamp("clsts");
            }
        }
        catch (Throwable t) {

            ErrorReporter.report(t, this.getClass(), "determine close session ts");
        }

        ChartView style = getSeries().getStyle();

        if (style != null && style instanceof PeriodSeriesBuilder) {

            ((PeriodSeriesBuilder) style).setAnchor(closeTs);
        }

        ObjectList group = new ObjectList(3);
        long lastTime = 0L;
        SeriesCollection bars = chart.getBars();

        for (int i = 0; i < bars.size(); i++) {

            PriceBar bar = bars.get(i);
            // Adjacent bars with the same year key form one group, so four quarters of one year
            // merge into one bar and the next year's first quarter flushes them.
            long barTime = toBarTime(bar.openInterest, bar.status);

            if (barTime != lastTime) {

                // time changed, handle existing group
                if (group.size() > 0) {

                    PriceBar newer = mergeBuckets(group.getView()); // merged point

                    // Flushed groups get status 1 and a time snapped to their year start, while
                    // the final group below keeps its last bar's time and status.
                    newer.status = 1;
                    newer.openInterest = toBarTime(newer.openInterest, newer.status);

                    addToStorage(newer);
                    group.clear();
                }

                lastTime = barTime;
            }

            group.add(bar);
        }

        if (group.size() > 0) {

            // handle last pending group
            addToStorage(mergeBuckets(group.getView()));
        }

        group.release();

        chart.markDone();

        // The view is cleared before the buffered samples are replayed into the series.
        getSeries().getStyle().clear();

        // drop buffered samples already covered by the last loaded bar
        {

            PriceBar last = getBars().last();

            if (last != null) {

                // Only the head of the queue is trimmed. The loop stops at the first sample newer
                // than the last bar, so samples behind it stay even if they are older.
                while(buffer.getData().size() > 0) {

                    BarData data = (BarData) buffer.getData().first();

                    if (data == null) {
                        break;
                    }

                    if (data.time <= last.openInterest) {

                        buffer.removeSample(data);
                    }
                    else {

                        break;
                    }
                }
            }
        }

        synchronized (buffer) {

            ObjectListView view = buffer.getData();

            for (int index = 0; index < view.size(); index++) {

                BarData data = (BarData) view.get(index);

                // A null entry ends the replay and leaves any later samples unapplied.
                if (data == null) {
                    break;
                }

                addOrMerge(data.price, data.volume, data.time, data.tickCount, data.flagged);
            }

            buffer.resume();
        }
    }

    /**
     * Merges a non-empty run of bars into a new point. The open and previous settlement come from
     * the first bar, and the close, flags, volume, time and status come from the last. High and
     * low are the maximum and minimum over the run, and timestamp is summed. An empty view gives
     * null, which no caller passes.
     */
    private PriceBar mergeBuckets(ObjectListView view) {

        if (view.size() == 0) {
            return null;
        }

        PriceBar newer = createPoint();

        newer.first = ((PriceBar) view.first()).first;
        newer.last = ((PriceBar) view.last()).last;
        newer.high = ((PriceBar) view.first()).high;
        newer.low = ((PriceBar) view.first()).low;
        newer.timestamp = ((PriceBar) view.first()).timestamp;

        newer.flags = ((PriceBar) view.last()).flags;

        newer.volume = ((PriceBar) view.last()).volume;
        newer.prevSettlement = ((PriceBar) view.first()).prevSettlement;
        newer.openInterest = ((PriceBar) view.last()).openInterest;
        newer.status = ((PriceBar) view.last()).status;

        for (int index = 1; index < view.size(); index++) {

            PriceBar pt1 = (PriceBar) view.get(index);

            if (pt1 != null ) {

                newer.high = MathUtil.maxIgnoringNaN(new double[] { newer.high, pt1.high });
                newer.low = MathUtil.minIgnoringNaN(new double[] { newer.low, pt1.low });
                // Bars built by addOrMerge carry volume in timestamp, so the sum is the run's
                // total volume; values of 40, 25 and 35 give 100.
                newer.timestamp += pt1.timestamp;
            }
        }

        return newer;
    }

    @Override
    protected boolean isLiveUpdateAllowed() {

        return false;
    }

    @Override
    public long toBarTime(long time, int status) {

        // status is ignored, so bar time and chart time are both the year start.
        return toChartTime(time);
    }

    @Override
    public long toChartTime(long in_time) {

        // Example: a time in August is month 7, and 7 / 12 * 12 = 0, so it becomes midnight on the
        // first of January of the same year. Every input maps to its year's start because MONTH
        // only runs from 0 to 11.
        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(in_time);

        calendar.setField(Calendar.MONTH, (calendar.getField(Calendar.MONTH) / 12) * 12); // round to year(0)
        calendar.setField(Calendar.DATE, 1); //align the the month's first day
        calendar.setField(Calendar.HOUR_OF_DAY, 0);
        calendar.setField(Calendar.MINUTE, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MILLISECOND, 0);

        long out_time = calendar.getTimeInMillis();

        // The borrowed calendar is returned to the shared server slot.
        CalendarClock.setServerCalendar(calendar);

        return out_time;
    }

    @Override
    protected void onDataLoaded(double price, long volume, long time, int status, boolean flagged) {

        UpdateBuffer buffer = getAdapter();

        // While the buffer is paused, samples are queued for prepareLoad to replay, with status
        // carried in tickCount. If queueing throws, the sample is applied at once rather than
        // lost. The check and the queueing hold the buffer lock that the replay and resume hold,
        // so a sample is not queued after the replay has ended.
        synchronized (buffer) {
        if (buffer.getPauseCount() > 0) {

            BarData data = new BarData();

            data.price = price;
            data.volume = volume;
            data.time = time;
            data.tickCount = status;
            data.flagged = flagged;

            try {

                buffer.addSample(data);
            }
            catch(Throwable t) {

                addOrMerge(price, volume, time, status, flagged);
            }
        }
        else {

            addOrMerge(price, volume, time, status, flagged);
        }
        }
    }

    /**
     * Applies one price while holding this object's lock, the same lock reload holds while it
     * trims and re-adds bars. With no bars yet, the price opens the first one. A price in the last
     * bar's year extends that bar. A price in another year closes the last bar with status 1 and a
     * snapped time, then opens a new bar whose previous settlement is the old close.
     */
    private void addOrMerge(double price, long volume, long time, int status, boolean flagged) {

        synchronized(this){

            PriceBar last = getBars().last();

            if (last == null) {

                PriceBar pt = createPoint();

                pt.last = price;
                pt.first = price;
                pt.high = price;
                pt.low = price;

                pt.timestamp = volume;
                // openInterest holds the bar time throughout this class.
                pt.openInterest = time;

                pt.status = status;
                pt.flags = flagged ? (byte) 1 : (byte) 0;

                onPointAppended(pt);
            }
            else {

                if (toBarTime(last.openInterest, last.status) == toBarTime(time, status)) {

                    // Example: a last bar with high 12, low 9 and timestamp 100 that gets a price
                    // of 13 with volume 5 ends with high 13, low 9 and timestamp 105.
                    last.last = price;
                    last.high = MathUtil.maxIgnoringNaN(new double[] { price, last.high });
                    last.low = MathUtil.minIgnoringNaN(new double[] { price, last.low });
                    last.timestamp += volume;
                    last.openInterest = time;
                    last.status = status;
                    last.flags = flagged ? (byte) 1 : (byte) 0;

                    fireChartPointUpdated(last);
                }
                else {

                    last.status = 1;
                    last.openInterest = toBarTime(last.openInterest, last.status);

                    fireChartPointUpdated(last);

                    PriceBar pt = createPoint();

                    pt.last = price;
                    pt.first = price;
                    pt.high = price;
                    pt.low = price;

                    pt.timestamp = volume;
                    pt.openInterest = time;

                    pt.status = status;
                    pt.flags = flagged ? (byte) 1 : (byte) 0;

                    pt.prevSettlement = last.last;

                    onPointAppended(pt);
                }
            }
        }
    }

    @Override
    protected void reload(long time, int status, boolean flagged) {

        // Looks up the same contract as prepareLoad with the same continuation roll, but asks for
        // endOnly data and does not pause the buffer.
        Contract contract = ContractFactory.getInstance().findContract(this.request.getName());

        if (contract == null) {
            return;
        }

        ContinuationSettings continuation = this.request.getContinuation();

        if (continuation.isEnableAdjustment() && continuation.getAdjustDays() > 0) {

            Contract rolled = ContinuationUtils.rollContract(continuation, contract);

            if (rolled != null) {

                contract = rolled;
            }
        }

        ChartFactoryHook hook = createRenderer();

        LookbackLimit period = ChartFactory.buildPeriod("yearly", 1);

        ChartDescriptor descriptor = new ChartDescriptor(contract.toString(), "quarterly", 1, period, getSymbolInfo().getPeriod());
        descriptor.setIncludeSettlements(this.request.isIncludeSettlements());

        AbstractChart chart = hook.createChart(descriptor, new DataSource2(),
                ModeFlags.endOnly(), callback);

        if (chart == null) {
            return;
        }

        synchronized (this) {

            // remove old samples
            long futureTime = toBarTime(time, status);
            SeriesCollection bars = getBars();
            int index = 0;

            // The first stored bar in or after the reload year starts the removed tail. That tail
            // is trimmed from storage and reported to listeners as one vector; if no bar
            // qualifies, nothing is removed.
            for (index = 0; index < bars.size(); index++) {

                PriceBar bar = bars.get(index);

                if (toBarTime(bar.openInterest, bar.status) >= futureTime) {

                    Vector vector = new Vector(bars.size() - index);

                    for (int i = index; i < bars.size(); i++) {
                        vector.addElement(bars.get(i));
                    }

                    getBarStorage().trim(index, bars.size() - index);
                    fireChartPointsRemoved(vector);

                    break;
                }
            }

            // add new samples
            ObjectList group = new ObjectList(3);
            SeriesCollection newBars = chart.getBars();

            for (int i = 0; i < newBars.size(); i++) {

                PriceBar bar = newBars.get(i);
                // Helper bars before the reload year are skipped. For example, reloading a time in
                // year Y with quarters from Y-1 and two from Y yields one open bar for Y.
                long t2 = toBarTime(bar.openInterest, bar.status);

                if (t2 >= futureTime) {

                    if (t2 > futureTime) {

                        // handle the existing group first
                        if (group.size() > 0) {

                            PriceBar newer = mergeBuckets(group.getView());

                            newer.status = 1;
                            newer.openInterest = toBarTime(newer.openInterest, newer.status);

                            addToStorage(newer);
                            group.clear();
                        }

                        // From here on, futureTime is the key of the group being built.
                        futureTime = t2;
                    }

                    group.add(bar);
                }
            }

            if (group.size() > 0) {
                addToStorage(mergeBuckets(group.getView()));
            }

            group.release();
        }

        chart.markDone();
        // The view is cleared after the reload, as at the end of prepareLoad.
        getSeries().getStyle().clear();
    }
}
