/*
 * Builds weekly bars for a spread chart. When IntervalRegistry has a cached "week" parser, the
 * base class loads and appendRow parses records with it. Otherwise prepareLoad builds a one-day
 * spread chart, groups consecutive daily bars by the week start that toBarTime gives, merges each
 * group with aggregateBars and stores the results. Both time methods first apply the base class's
 * alignment, then set the day of week to the calendar's minimum on the shared server calendar.
 */
package CVS.chart;

import java.util.Calendar;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.MathUtil;

public class WeeklyAggregate extends DayAlignedFallbackTask {

    /**
     * Null when no "week" page is cached, which makes prepareLoad aggregate day bars itself.
     */
    private RecordParser periodSetting;
    
    public WeeklyAggregate(SpreadDescriptor cd, DataSource2 xlsSource, ChartSettings2 chartSettings) {
        super(cd, xlsSource, chartSettings);
        final IntervalRegistry settings = IntervalRegistry.getInstance();
        periodSetting = settings.getCachedPage("week", (byte) 2);        
    }

    @Override
    protected void prepareLoad(final ModeFlags flags) {
        if(periodSetting != null)
            super.prepareLoad(flags);
        else{
            //generate the period based on a day chart
            final ChartFactoryHook renderer = createRenderer();
            
            final int count = 1;
            final LookbackLimit  period =  ChartFactory.buildPeriod("day", count);
            
            final SpreadDescriptor descriptor = new SpreadDescriptor("day", count, period,getSymbolInfo().getPeriod());
            descriptor.withRollSettings(getSpreadSettings().getRollSettings());
            
            final AbstractChart chart = renderer.createChart(descriptor, getSymbolInfo().getDataSource(), flags,getInstrument());
            if(chart == null)
                return;

            // If the task has already finished, the day chart is still marked done and nothing is
            // stored.
            if (isFinished()) {
                chart.markDone();
                return;
            }


            ObjectList tmp = new ObjectList(7);
            // Starting at 0 with an empty list means the first bar simply opens the first group.
            long timestamp = 0;
            final SeriesCollection bars = chart.getBars();
            for (int i = 0; i < bars.size(); i++) {
                final PriceBar pd = bars.get(i);
                // The bar's time is read from openInterest. Only consecutive bars with the same
                // week start share a group, so the day bars must be in time order.
                final long time = toBarTime(pd.openInterest,pd.status);

                if (time != timestamp) {
                    if (tmp.size() > 0) {
                        PriceBar res = aggregateBars(tmp.getView());
                        // Each group flushed here is stored with status 1 and its openInterest
                        // moved to the week start through toBarTime.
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
     * last, flags, volume, openInterest and status come from the last. high and low are
     * NaN-ignoring extremes over all bars, and timestamp is their sum. Null bars after the first
     * are skipped.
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
     * The base class's alignment runs first. Setting DAY_OF_WEEK to the calendar's minimum value
     * then moves the result to the start of its week. The server calendar is borrowed and handed
     * back with setServerCalendar.
     */
    @Override
    public long toChartTime(long date) {
        date = super.toChartTime(date);
        final CalendarClock calendar = CalendarClock.getServerCalendar(); 
        calendar.setTimeInMillis(date);
        // align to the first day of the week
        calendar.setField(Calendar.DAY_OF_WEEK, calendar.getMinimum(Calendar.DAY_OF_WEEK));
        long result = calendar.getTimeInMillis();
        CalendarClock.setServerCalendar(calendar);
        return result;
    }

	/**
	 * startBarTime is passed through to the base class, and the result then gets the same
	 * start-of-week step as toChartTime.
	 */
	@Override
	public long toBarTime(long barTime,int startBarTime) {
	    barTime = (super.toBarTime(barTime,startBarTime));
    	final CalendarClock calendar = CalendarClock.getServerCalendar(); 
    	calendar.setTimeInMillis(barTime);
    	calendar.setField(Calendar.DAY_OF_WEEK,calendar.getMinimum(Calendar.DAY_OF_WEEK));
        long result = calendar.getTimeInMillis(); 
        CalendarClock.setServerCalendar(calendar);
        return result;
    }


}
