/*
 * Builds bars that each cover one calendar month. When the registry supplies a "month" parser at
 * code 2, the base class loads the data and appendRow parses each record. Otherwise loadData
 * requests a one-day chart and folds its bars into groups that share a key. Both time conversions
 * first apply the base conversion and then move the result to the first day of its month, so every
 * bar in one month gets the same key. buildBar turns each group into one bar, which is stored
 * through addToStorage.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.MathUtil;

import java.util.Calendar;

public class DailyAggregateSeries extends DayAlignedFallbackTask {
    /**
     * Null when the registry has no cached "month" page at code 2; this null check decides which
     * path loadData takes.
     */
    private RecordParser m_parser;
	public DailyAggregateSeries(SpreadDescriptor spreadData, DataSource2 dataSource, ChartSettings2 settings) {
		super(spreadData, dataSource, settings);
        m_parser = IntervalRegistry.getInstance().getCachedPage("month", (byte)2);
	}
    @Override
    public void loadData(ModeFlags mode) {
        if (m_parser != null) 
            super.loadData(mode);
        else {
            // no direct source: build the bars by grouping daily bars
            ChartFactoryHook cf = createRenderer();
            LookbackLimit cup = ChartFactory.buildPeriod("day", 1);
            SpreadDescriptor newPeriod = new SpreadDescriptor("day", 1, cup, getSymbolInfo().getPeriod());
            newPeriod.setOptions(getSymbolInfo().getSpreadDescriptor().getResExtras());
            AbstractChart parssed = cf.createChart(newPeriod, getSymbolInfo().getDataSource(), mode, getInstrument());
            if (parssed == null) return;
            // If the task has already finished, the source chart is still marked done and nothing
            // is stored.
            if (isFinished()) {
                parssed.markDone();
                return ;
            }
            ObjectList group = new ObjectList(31);
            // Because this starts at 0, the first source bar always opens a group unless its own
            // key is 0.
            long lastDate = 0;
            SeriesCollection ol = parssed.getBars();
            for (int i = 0; i < ol.size(); i++) {
                PriceBar b = ol.get(i);
                // The key is the month start of the bar's time held in openInterest. For example,
                // day bars on Mar 30, Mar 31 and Apr 1 give keys Mar 1, Mar 1 and Apr 1, so the
                // Apr 1 bar closes a two-bar March group.
                long curDate = toBarTime(b.openInterest, b.status);
                if (curDate != lastDate) {
                    if (group.size() > 0) {
                        PriceBar newBar = buildBar(group.getView());
                        // Closed groups are stamped with status 1 and get a month-aligned time;
                        // the group still open after the loop is stored as built, with the last
                        // source bar's status and time.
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
            parssed.markDone();
        }
    }
    /**
     * An empty group gives null. Open and prevSettlement come from the first bar; close, flags,
     * volume, openInterest and status come from the last. High and low are folded over every
     * non-null bar through MathUtil, and timestamp is summed, so 100, 200 and 300 give 600.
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
    public void appendRow(ObjectList list, PriceBar b) {
        if (m_parser != null) m_parser.parseRecord(list, b);
        // Every appended row gets flags 1, whether or not a parser filled it.
        b.flags = 1;
    }
    @Override
    public long toChartTime(long barTime) {
        long ret = super.toChartTime(barTime);
        // The shared server calendar is taken, adjusted and handed back with setServerCalendar;
        // keep that pairing when editing.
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

}
