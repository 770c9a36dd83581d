/*
 * Builds yearly bars for a spread from a helper chart requested at a quarterly interval, and keeps
 * the newest bar current from live prices. prepareLoad groups adjacent helper bars by year, merges
 * each group into one stored bar and pushes the result to the view. reload redoes this from a
 * given year onward, after removing the stored bars it replaces. onDataLoaded folds each price
 * into the current year's bar, or closes that bar and opens a new one. Every bucket key comes from
 * toChartTime.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.CalendarClock;
import CVS.util.MathUtil;

import java.util.Calendar;
import java.util.Vector;

public class RollupTask extends StaticDataSource {
    /**
     * Kept because prepareLoad and reload build their helper charts from it; markDone sets both
     * fields to null.
     */
    private SpreadDescriptor request;
    private ChartSettings2 callback;

    public RollupTask(SpreadDescriptor request, DataSource2 spec, ChartSettings2 callback) {

        super(request, spec, callback);

        this.request = request;
        this.callback = callback;
    }

    @Override
    public void markDone() {

        // Once the task has started it is not finished here, and it keeps its request and
        // callback.
        if (isStarted()) {
            return;
        }

        super.markDone();

        this.request = null;
        this.callback = null;
    }

    @Override
    protected void prepareLoad(ModeFlags flags) {

        // An unknown label ends the load with nothing stored.
        Contract contract = ContractFactory.getInstance().findContract(this.request.getLabel());

        if (contract == null) {
            return;
        }

        ChartFactoryHook hook = createRenderer();

        LookbackLimit period = ChartFactory.buildPeriod("yearly", 1);

        AbstractChart chart = hook.createChart(
                new SpreadDescriptor(contract.toString(),
                        "quarterly", 1, period, this.request.getRollSettings()),
                new DataSource2(), ModeFlags.startOnly(), callback);

        if (chart == null) {
            return;
        }

        // If this task finished while the helper chart was being built, the chart is released and
        // nothing is stored.
        if (isFinished()) {

            chart.markDone();
            return;
        }

        ObjectList group = new ObjectList(3);
        long lastTime = 0L;
        SeriesCollection bars = chart.getBars();

        // Only adjacent bars with the same year key are merged. For example, four quarters of one
        // year share a key and become one bar, and the next year's first quarter flushes them.
        for (int i = 0; i < bars.size(); i++) {

            PriceBar bar = bars.get(i);
            long barTime = toBarTime(bar.openInterest, bar.status);

            if (barTime != lastTime) {

                if (group.size() > 0) {

                    PriceBar newer = mergeBuckets(group.getView()); // merged point

                    // Every flushed group gets status 1, and its time, taken from the group's last
                    // bar, is snapped to the start of its year.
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
            // The final group is stored without the status 1 and time snapping, so it keeps its
            // last bar's time and status.
            addToStorage(mergeBuckets(group.getView()));
        }

        group.release();

        chart.markDone();

        collectLegs(flags);
        cancelReloadTask();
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

            if (pt1 != null) {

                newer.high = MathUtil.maxIgnoringNaN(new double[] { newer.high, pt1.high });
                newer.low = MathUtil.minIgnoringNaN(new double[] { newer.low, pt1.low });
                // timestamp is the field that onDataLoaded fills with volume, so the sum is the
                // run's total volume; timestamps of 40, 25 and 35 give 100.
                newer.timestamp += pt1.timestamp;
            }
        }

        return newer;
    }

    @Override
    public long toBarTime(long time, int status) {

        // status is ignored, so bar time equals chart time.
        return toChartTime(time);
    }

    @Override
    public long toChartTime(long in_time) {

        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(in_time);

        // MONTH runs from 0 to 11, so dividing by 12 always gives 0 and every time moves to
        // midnight on the first of January of its year. A time in August is month 7, and 7 / 12 *
        // 12 = 0.
        calendar.setField(Calendar.MONTH, (calendar.getField(Calendar.MONTH) / 12) * 12);
        calendar.setField(Calendar.DATE, 1);
        calendar.setField(Calendar.HOUR_OF_DAY, 0);
        calendar.setField(Calendar.MINUTE, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MILLISECOND, 0);

        long out_time = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return out_time;
    }

    @Override
    protected void onDataLoaded(double price, long volume, long time, int status, boolean flagged) {

        synchronized(this) {

            // Holds this object's lock, as reload does, so a price is never merged into bars that
            // reload is trimming.
            PriceBar last = getBars().last();

            // With no bars yet, the price opens the first one; openInterest holds the bar time
            // throughout this class.
            if (last == null) {

                PriceBar pt = createPoint();

                pt.last = price;
                pt.first = price;
                pt.high = price;
                pt.low = price;

                pt.timestamp = volume;
                pt.openInterest = time;

                pt.status = status;
                pt.flags = flagged ? (byte) 1 : (byte) 0;

                onPointAppended(pt);
                cancelReloadTask();
            }
            else {

                // For the same year key, the price extends the last bar. For example, a last bar
                // with high 12 and low 9 that gets a price of 13 ends with high 13 and low 9, with
                // the volume added to timestamp.
                if (toBarTime(last.openInterest, last.status) == toBarTime(time, status)) {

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

                    // A new year closes the last bar the same way prepareLoad closes its groups,
                    // then opens a bar whose previous settlement is the old close.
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
                    cancelReloadTask();
                }
            }
        }
    }

    @Override
    protected void reload(long time, int status, boolean flagged) {

        // Uses the suffixed label with false here, while prepareLoad uses the plain label.
        Contract contract = ContractFactory.getInstance().findContract(this.request.getSuffixedLabel(false));

        if (contract == null) {
            return;
        }

        ChartFactoryHook hook = createRenderer();
        LookbackLimit period = ChartFactory.buildPeriod("yearly", 1);

        AbstractChart chart = hook.createChart(new SpreadDescriptor(contract.toString(), "quarterly", 1, period, this.request.getRollSettings()),
                new DataSource2(), ModeFlags.endOnly(), callback);

        if (chart == null) {
            return;
        }

        synchronized(this) {

            long futureTime = toBarTime(time, status);

            SeriesCollection bars = getBars();

            int index = 0;
            // The first stored bar in or after the reload year starts the removed tail. That tail
            // is trimmed from storage and reported to listeners in one vector. If no bar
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

            ObjectList group = new ObjectList(3);
            SeriesCollection newBars = chart.getBars();

            // Helper bars before the reload year are skipped. For example, reloading a time in
            // year Y with helper quarters from Y-1 and two from Y yields one open bar for Y.
            for (int i = 0; i < newBars.size(); i++) {

                PriceBar bar = newBars.get(i);
                long t2 = toBarTime(bar.openInterest, bar.status);

                if (t2 >= futureTime) {

                    if (t2 > futureTime) {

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
    }

    /**
     * Pushes the built chart data to the view by passing buildChartData one index of -1 per spread
     * leg. A view that is an EmptyPointSource is left untouched.
     */
    private void cancelReloadTask() {

        int[] dataIndexes = new int[this.getSymbolInfo().getSpreadDescriptor().getLegCount()];

        for (int i = 0; i < dataIndexes.length; i++) {
            dataIndexes[i] = -1;
        }

        ChartView style = getSeries().getStyle();

        if (style instanceof EmptyPointSource) {
            return;
        }

        ObjectList m = buildChartData(dataIndexes);

        ((ExtendedChartView) style).addPoints(m.getView());
    }
}
