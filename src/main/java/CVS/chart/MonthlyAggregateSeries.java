/*
 * Builds month bars. When the registry has a "month" parser at code 0 and the current type equals
 * the source descriptor's type, the base class loads the data directly. Otherwise loadData asks
 * the renderer for a one-day source chart and folds its bars into groups keyed by month start, and
 * buildBar collapses each group into one bar. Both time conversions apply the base conversion and
 * then set the day to the first of the month on the shared server calendar. Any failure during
 * loading is reported through ErrorReporter and stops the load.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

import java.util.Calendar;

public class MonthlyAggregateSeries extends DayAlignedTask {
    private RecordParser m_parser;
    
	public MonthlyAggregateSeries(ChartDescriptor period, DataSource2 dataSource,	ChartSettings2 settings) {
		super(period, dataSource, settings);
        m_parser = IntervalRegistry.getInstance().getCachedPage("month", (byte)0);
	}    
    @Override
    public void markDone() {
        // A started series is left untouched.
        if (isStarted()) return;
        super.markDone();
    }
    
    @Override
    public void loadData(ModeFlags mode) {
        try {
            SeriesDescriptor descr = getSymbolInfo();
            if (descr == null) return;
            // On failure, createSourceDescriptor reports the error and returns null, so the
            // getType call below throws and lands in the outer catch.
            ChartDescriptor origPeriod = createSourceDescriptor();
            String curType = descr.getChartDescriptor().getType();
            String fetchType = origPeriod.getType();
            // Missing types, or different types that the registry does not call compatible, end
            // loading with nothing stored.
            if (curType == null || fetchType == null) return;
            boolean eq = curType.equals(fetchType);
            IntervalRegistry inds = IntervalRegistry.getInstance();
            if (!eq && !inds.isCompatibleInterval(curType, fetchType)) return;
            // The direct path needs both a parser and equal types; types that differ but are
            // compatible are always grouped.
            if (m_parser != null && eq) {
                super.loadData(mode);
                return;
            }
            
            // build the bars by grouping the bars of the source chart
            AbstractChart srcChart = createRenderer().createChart(origPeriod, getSymbolInfo().getDataSource(), mode, getInstrument());
            if (srcChart == null) return;
            // When the task is already finished, the source chart is still marked done and nothing
            // is stored.
            if (!isFinished()) {
                ObjectList group = new ObjectList(3);
                long lastDate = 0;
                SeriesCollection ol = srcChart.getBars();
                for (int i = 0; i < ol.size(); i++) {
                    PriceBar b = ol.get(i);
                    // The key is the bar's time moved to the first of its month. Bars on Jan 30,
                    // Jan 31 and Feb 2 yield keys Jan 1, Jan 1 and Feb 1, so Feb 2 closes a
                    // two-bar January group.
                    long curDate = toBarTime(b.openInterest, b.status);
                    if (curDate != lastDate) {
                        if (group.size() > 0) {
                            PriceBar newBar = buildBar(group.getView());
                            // Closed groups get status 1 and a month-aligned time; the group still
                            // open after the loop is stored as built, with the last source bar's
                            // status and time.
                            newBar.status = 1;
                            newBar.openInterest = toBarTime(newBar.openInterest, newBar.status);
                            addToStorage(newBar);
                            group.clear();
                        }
                        lastDate = curDate;
                    }
                    group.add(b);
                }
                if (group.size() > 0) addToStorage(buildBar(group.getView()));
                group.release();
                srcChart.markDone();
            } else {
                srcChart.markDone();
            }
            
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Charts - init");
        }
    }
    
    /**
     * Copies the series name, continuation settings, intraday build, time filter and settlements
     * flag into a one-period "day" descriptor, and returns null after reporting if any step
     * throws.
     */
    private ChartDescriptor createSourceDescriptor() {
        ChartDescriptor newPeriod = null;
        try {
            ChartDescriptor original = getSymbolInfo().getChartDescriptor();
            String newFetchType = original.getName();
            // Monthly bars are grouped from the bars of the day chart this series extends.
            String newParentType = "day";
            LookbackLimit newUpbackOffer = ChartFactory.buildPeriod(newParentType, 1);
            ContinuationSettings ec = getSymbolInfo().getPeriod();
            // The source keeps the original's build and filter options and its settlements flag.
            newPeriod = new ChartDescriptor(newFetchType, newParentType, 1, newUpbackOffer, ec, original.getIntradayBuild(), original.getTimeFilter());
            newPeriod.setIncludeSettlements(original.isIncludeSettlements());
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Charts - generateSourceDescriptor");
        }
        return newPeriod;
    }
    
    /**
     * An empty group yields null. Open and prevSettlement come from the first bar; close, flags,
     * volume, openInterest and status come from the last. High and low are folded through MathUtil
     * over the non-null bars, and timestamp is summed, so 100, 200 and 300 give 600.
     */
    private PriceBar buildBar(ObjectListView group) {
        if (group.size() == 0) return null;
        PriceBar ret = createPoint();
        ret.first = ((PriceBar)group.first()).first;
        ret.last = ((PriceBar)group.last()).last;
        ret.high = ((PriceBar)group.first()).high;
        ret.low = ((PriceBar)group.first()).low;
        ret.timestamp = ((PriceBar)group.first()).timestamp;
        ret.flags = ((PriceBar)group.last()).flags;
        ret.volume = ((PriceBar)group.last()).volume;
        ret.prevSettlement = ((PriceBar)group.first()).prevSettlement;
        ret.openInterest = ((PriceBar)group.last()).openInterest;
        ret.status = ((PriceBar)group.last()).status;
        for (int i = 1; i < group.size(); i++) {
            PriceBar curBar = (PriceBar)group.get(i);
            if (curBar != null) {
                ret.high = MathUtil.maxIgnoringNaN(new double[] {ret.high, curBar.high});
                ret.low = MathUtil.minIgnoringNaN(new double[] {ret.low, curBar.low});
                ret.timestamp += curBar.timestamp;
            }
        }
        return ret;
    }
    
    @Override
    public long toChartTime(long barTime) {
        long ret = super.toChartTime(barTime);
        // The calendar is taken from CalendarClock and returned to it. The day goes to its
        // minimum, so a time on the 17th maps to the 1st of that month at the same time of day.
        CalendarClock dh = CalendarClock.getServerCalendar();
        dh.setTimeInMillis(ret);
        dh.setField(Calendar.DATE, dh.getMinimum(Calendar.DATE));
        ret = dh.getTimeInMillis();
        CalendarClock.setServerCalendar(dh);
        return ret;
    }
    
    @Override
    public long toBarTime(long ts, int basis) {
        long ret = super.toBarTime(ts, basis);
        CalendarClock dh = CalendarClock.getServerCalendar();
        dh.setTimeInMillis(ret);
        dh.setField(Calendar.DATE, dh.getMinimum(Calendar.DATE));
        ret = dh.getTimeInMillis();
        CalendarClock.setServerCalendar(dh);
        return ret;
    }

    @Override
    public void appendRow(ObjectList list, PriceBar b) {
        if (m_parser != null) m_parser.parseRecord(list, b);
        // Every row appended here gets flags 1, after parsing when a parser exists and without
        // parsing otherwise.
        b.flags = 1;
    }
}
