/*
 * Builds yearly bars for a regular chart. prepareLoad derives a source descriptor at the data
 * source's own resolution and compares the instrument's type code with it through
 * IntervalRegistry. When the codes match and a "yearly" parser is cached, the base class loads and
 * appendRow parses each record. Otherwise prepareLoad builds the source chart and merges
 * consecutive bars with the same year start from toBarTime. Failures in prepareLoad and
 * createSourceDescriptor are reported rather than thrown.
 */
package CVS.chart;

import java.util.Calendar;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;

public class YearlyAggregate extends ExcelChartBase {
    /**
     * Null when no "yearly" page is cached; prepareLoad then aggregates even when the codes match.
     */
    private RecordParser periodSetting;
    
    public YearlyAggregate(ChartDescriptor cd, DataSource2 xlsSource, ChartSettings2 chartSettings) {
        super(cd, xlsSource, chartSettings);
        final IntervalRegistry settings = IntervalRegistry.getInstance();
        periodSetting = settings.getCachedPage("yearly", (byte) 0);        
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
        try {
            final SeriesDescriptor csd = getSymbolInfo();
            // Without symbol info nothing is loaded.
            if (csd == null)
                return;

            // createSourceDescriptor returns null on failure. getCode then throws, and the outer
            // catch reports it.
            final ChartDescriptor sdCsd = createSourceDescriptor();
            final String codeSourceCSD = csd.getInstrument().getType();
            final String codeSDcsd = sdCsd.getCode();

            // A null code on either side stops the load without a report.
            if (codeSourceCSD == null || codeSDcsd == null)
                return;

            boolean sourceEqualsInterval = codeSourceCSD.equals(codeSDcsd);

            final IntervalRegistry settings = IntervalRegistry.getInstance();
            // Different codes are allowed only when IntervalRegistry calls them compatible;
            // otherwise nothing loads. Equal codes skip this check.
            if(!sourceEqualsInterval && !settings.isCompatibleInterval(codeSourceCSD, codeSDcsd)){
            	return;
            }

            // The base loader is used only when the parser exists and the codes are equal. A
            // compatible but different source is always aggregated here.
            if(periodSetting != null && sourceEqualsInterval)
                 super.prepareLoad(flags);
            else{
                
                final ChartFactoryHook renderer = createRenderer();
                final AbstractChart sourceChart = renderer.createChart(sdCsd,
                                                        getDataSource2(),
                                                        flags,
                                                        getInstrument());

                if (sourceChart == null)
                    return;

                // If the task has already finished, the source chart is still marked done and
                // nothing is stored.
                if (isFinished()) {
                    sourceChart.markDone();
                    return;
                }

                ObjectList tmp = new ObjectList(3);
                // Starting at 0 with an empty list means the first bar simply opens the first
                // group.
                long timestamp = 0;
                final SeriesCollection bars = sourceChart.getBars();
                for (int i = 0; i < bars.size(); i++) {
                    final PriceBar pd = bars.get(i);
                    // The bar's time is read from openInterest, and only consecutive bars with the
                    // same year start share a group.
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
                sourceChart.markDone();               
            }
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),"Charts - init");
        }
    }

    /**
     * Takes the name and label from the chart spec and the interval from the data source's
     * resolution. The period is 1 and the continuation settings come from the symbol info. Any
     * failure is reported and gives null.
     */
    private ChartDescriptor createSourceDescriptor() {
        ChartDescriptor cd = null;
        try {            
            final String csdCode = getChartSpec().getName();

            final String sourceCSD = getDataSource2().getXlsSource().getResolution();
            final int period = 1;
            final LookbackLimit sc = ChartFactory.buildPeriod(sourceCSD, period);
            final ContinuationSettings un = getSymbolInfo().getPeriod();
            
            cd = new ChartDescriptor(csdCode, sourceCSD, period, sc, un);
            cd.setLabel(getChartSpec().getLabel());
        } catch (Throwable e) {
            ErrorReporter.report(e,getClass(),"Charts - generateSourceDescriptor");
        }
        return cd;
    }

    /**
     * Returns null for an empty view. first and prevSettlement come from the first bar, and the
     * rest of the single-value fields from the last. high and low are NaN-ignoring extremes, and
     * timestamp is summed over all non-null bars.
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
     * startBarTime is ignored, so bar times get exactly the same year alignment as chart times.
     */
    @Override
    public long toBarTime(long barTime,int startBarTime) {
    		return toChartTime(barTime);
    }

    /**
     * Month index divided by 12 and multiplied by 12 is 0 for any month; for example, index 7
     * gives 0. The time therefore becomes midnight on the first day of January of its year. The
     * shared server calendar is borrowed and handed back with setServerCalendar.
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

    /**
     * The record is parsed only when a parser is cached, but flags is set to 1 on every row.
     */
    @Override
	public void appendRow(ObjectList rawData, PriceBar row) {
		if(periodSetting != null)
			periodSetting.parseRecord(rawData,row);
		row.flags = 1;
	}

	/**
	 * Each call creates a new PriceBar, so rows never share an instance.
	 */
	@Override
	public PriceBar nextRow(){
		return new PriceBar();
	}
}
