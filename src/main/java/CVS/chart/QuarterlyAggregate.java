/*
 * Builds bars aligned to the start of the calendar year for a spread chart. When IntervalRegistry
 * has a cached "yearly" record parser, the base class loads and appendRow parses each record with
 * it. Otherwise prepareLoad builds a one-year spread chart from the same data source and groups
 * consecutive bars by the year start that toBarTime gives. It then merges each group with
 * aggregateBars and stores the results. toBarTime and toChartTime borrow the shared server
 * calendar from CalendarClock.
 */
package CVS.chart;

import java.util.Calendar;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.MathUtil;

public class QuarterlyAggregate extends ExcelSpreadBase {

    /**
     * Null when the registry has no such page, which sends prepareLoad down the aggregation path
     * instead of the base loader.
     */
    private RecordParser periodSetting;

    public QuarterlyAggregate(SpreadDescriptor cd, DataSource2 xlsSource, ChartSettings2 chartSettings) {
        super(cd, xlsSource, chartSettings);
        final IntervalRegistry settings = IntervalRegistry.getInstance();
        periodSetting = settings.getCachedPage("yearly", (byte) 2);        
    }

    /**
     * Does nothing while isStarted() is true; only before that does the call reach the base class.
     */
    @Override
    public void markDone() {
        if (isStarted()) {
            return;
        }
        super.markDone();
    }    
    
	@Override
	protected void prepareLoad(final ModeFlags flags) {
        if(periodSetting != null)
            super.prepareLoad(flags);
        else{
            
            final ChartFactoryHook renderer = createRenderer();
            final int count = 1;
            final LookbackLimit  period =  ChartFactory.buildPeriod("yearly", count);
            final SpreadDescriptor descriptor = new SpreadDescriptor("quarterly", count, period,getSymbolInfo().getPeriod());
            descriptor.withRollSettings(getSpreadSettings().getRollSettings());
            
            final AbstractChart chart = renderer.createChart(descriptor, getSymbolInfo().getDataSource(), flags,getInstrument());
            if(chart == null)
                return;

            // If the task has already finished, the source chart is still marked done and nothing
            // is stored.
            if (isFinished()) {
                chart.markDone();
                return;
            }

            ObjectList tmp = new ObjectList(3);
            // Starting at 0 with an empty list means the first bar simply opens the first group.
            long timestamp = 0;
            final SeriesCollection bars = chart.getBars();
            for (int i = 0; i < bars.size(); i++) {
                final PriceBar pd = bars.get(i);
                // The bar's time is read from its openInterest field. Only consecutive bars with
                // the same year start share a group, so the source bars must be in time order for
                // each year to become one bar.
                final long time = toBarTime(pd.openInterest,pd.status);

                if (time != timestamp) {
                    if (tmp.size() > 0) {
                        PriceBar res = aggregateBars(tmp.getView());
                        // Each group flushed here is stored with status 1 and its openInterest
                        // moved to the year start.
                        res.status = 1;
                        res.openInterest = toBarTime(res.openInterest,res.status);
                        addToStorage(res);
                        tmp.clear();
                    }
                    timestamp = time;
                }

                tmp.add(pd);
            }

            if (tmp.size() > 0) {
            	addToStorage(aggregateBars(tmp.getView()));
            }
            tmp.release();
            chart.markDone();
        }
    }
    
    /**
     * Returns null for an empty view. first and prevSettlement come from the first bar, while
     * last, flags, volume, openInterest and status come from the last. high and low are the
     * NaN-ignoring max and min over all bars, and timestamp is summed over them. Null bars after
     * the first are skipped. Example: highs 10, NaN and 12 give 12.
     */
    private PriceBar aggregateBars(final ObjectListView in) {
        if (in.size() == 0)
            return null;

        PriceBar res = createPoint();

        res.first = ((PriceBar)in.first()).first;
        res.last = ((PriceBar)in.last()).last;
        res.high = ((PriceBar)in.first()).high;
        res.low = ((PriceBar)in.first()).low;
        res.timestamp = ((PriceBar)in.first()).timestamp;
        res.flags = ((PriceBar)in.last()).flags;
        res.volume = ((PriceBar)in.last()).volume;
        res.prevSettlement = ((PriceBar)in.first()).prevSettlement;
        res.openInterest = ((PriceBar)in.last()).openInterest;
        res.status = ((PriceBar)in.last()).status;

        for (int i = 1; i < in.size(); i++) {
            final PriceBar pd = (PriceBar)in.get(i);
            if (pd == null)
                continue;

            res.high = MathUtil.maxIgnoringNaN(new double[]{res.high, pd.high});
            res.low = MathUtil.minIgnoringNaN(new double[]{res.low, pd.low});
            res.timestamp += pd.timestamp;
        }

        return res;
    }
    
    /**
     * The record is parsed only when a parser is cached, but flags is set to 1 on every row.
     */
    @Override
	public void appendRow(ObjectList data, PriceBar v) {
		if(periodSetting != null)
			periodSetting.parseRecord(data,v);
		v.flags = 1;
	}
    
    /**
     * startBarTime is ignored, so bar times get exactly the same year alignment as chart times.
     */
    @Override
    public long toBarTime(long barTime,int startBarTime) {
        return toChartTime(barTime);
    }
    
    /**
     * Borrows the shared server calendar and hands it back with setServerCalendar after reading
     * the result. Any month index 0 to 11 divided by 12 and multiplied by 12 gives 0; for example,
     * index 7 gives 7/12*12 = 0. The time therefore moves to midnight on the first day of January
     * of its year.
     */
    @Override
    public long toChartTime(long barTime) {
        final CalendarClock calendar = CalendarClock.getServerCalendar(); 
        calendar.setTimeInMillis(barTime);
        // align to the start of the year
        calendar.setField(Calendar.MONTH, (calendar.getField(Calendar.MONTH) / 12) * 12);
        calendar.setField(Calendar.DAY_OF_MONTH, 1);
        calendar.setField(Calendar.HOUR_OF_DAY, 0);
        calendar.setField(Calendar.MINUTE, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MILLISECOND, 0);
        long result = calendar.getTimeInMillis();
        CalendarClock.setServerCalendar(calendar);
        return result;
    }
    

}
