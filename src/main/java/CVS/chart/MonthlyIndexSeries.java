/*
 * Builds a quarterly series for a spread by loading a one-month chart and folding its bars into
 * buckets keyed by the start of their calendar quarter. prepareLoad aggregates the full history,
 * onDataLoaded extends or rolls the newest bucket for each incoming value, and reload trims stored
 * buckets from a given quarter onward and rebuilds them from a freshly loaded chart. Bucket keys
 * come from toChartTime, which reads a bar's openInterest field as a time. Closed buckets get
 * status 1 and their openInterest replaced by the quarter start, while the newest bucket keeps its
 * raw values.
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

public class MonthlyIndexSeries
    extends SpreadChart
{
    /**
     * Cleared by markDone; prepareLoad and reload both read it, so they must not run after that.
     */
    private SpreadDescriptor descriptor;
    private ChartSettings2 settings;

    public MonthlyIndexSeries(SpreadDescriptor descriptor, DataSource2 dataSource, ChartSettings2 settings)
    {
        super(descriptor, dataSource, settings);
        
        this.descriptor = descriptor;
        this.settings = settings;
    }
    
    @Override
    public void markDone()
    {
        // While the series reports it has started, nothing is torn down and the descriptor is
        // kept.
        if (isStarted())
            return;
        
        descriptor = null;
        
        super.markDone();
    }

    @Override
    protected void prepareLoad(ModeFlags flags)
    {
        // The contract is looked up by the descriptor's plain label; without a match nothing is
        // loaded and no bars are stored.
        Contract contract = ContractFactory.getInstance().findContract(descriptor.getLabel());
        if (contract == null)
            return;
        
        ChartFactoryHook chartFactory = createRenderer();
        int step = 1; 
        // A one-month source chart is requested; up to three of its bars fold into each quarterly
        // bucket below.
        LookbackLimit lookback = ChartFactory.buildPeriod("month", step);
        
        AbstractChart chart = chartFactory.createChart(
        	new SpreadDescriptor(contract.toString(), "month", step, lookback, descriptor.getRollSettings()),
        	new DataSource2(), 
        	ModeFlags.startOnly(),
            settings);
        if (chart == null)
            return;
        // If this series finished while the helper chart loaded, the helper is released and
        // nothing is stored.
        if (isFinished())
        {
            chart.markDone();
            return;
        }
        
        ObjectList currentPeriod = new ObjectList(3);
        // periodStart starts at 0, so the first bar normally just opens a group without flushing
        // the still empty list.
        long periodStart = 0;
        SeriesCollection bars = chart.getBars();
        for (int i = 0; i < bars.size(); i++)
        {
            PriceBar point = bars.get(i);
            
            // The bar's openInterest field carries its time and status is ignored; a bar in
            // calendar month index 4 (zero-based) maps to midnight on day 1 of month index 3.
            long timestamp = toBarTime(point.openInterest, point.status);
            // Bars are taken to be in time order; a bar that returned to an earlier quarter would
            // start a separate bucket.
            if (timestamp != periodStart) // start of a new period
            {
                if (currentPeriod.size() > 0)
                {
                    // Every group but the last is closed here. With bars in month indices 0, 1, 2
                    // and 3, the first three merge when the month-3 bar arrives, get status 1, and
                    // have openInterest normalized to the quarter start, the same step
                    // onDataLoaded takes when a new quarter begins.
                    PriceBar aggregatedBar = mergeBuckets(currentPeriod.getView());
                    aggregatedBar.status = 1;
                    aggregatedBar.openInterest = toBarTime(aggregatedBar.openInterest, aggregatedBar.status);
                    addToStorage(aggregatedBar);
                    
                    currentPeriod.clear();
                }
                
                periodStart = timestamp;
            }
            
            currentPeriod.add(point);
        }
        
        // The trailing group stays open: it keeps the last bar's raw openInterest and status, so
        // onDataLoaded can keep extending it.
        if (currentPeriod.size() > 0)
            addToStorage(mergeBuckets(currentPeriod.getView()));
        
        currentPeriod.release();

        chart.markDone();
        
        // Legs and indexes are updated only after all history is stored.
        collectLegs(flags);
        
        updateIndexes();
    }

    /**
     * Folds a run of bars into one new bar: first, timestamp base and prevSettlement come from the
     * first bar; last, flags, volume, openInterest and status from the last; high and low are
     * widened across the run with MathUtil's helpers; timestamp is summed over every bar. Highs
     * 10, 12, 11 give 12 and timestamps 5, 7, 2 give 14. Returns null for an empty run, though
     * callers only pass non-empty ones. Null entries after the first are skipped, but the first
     * and last entries must not be null.
     */
    private PriceBar mergeBuckets(ObjectListView array)
    {
        if (array.size() == 0)
            return null;
        
        PriceBar aggregatedBar = createPoint();
        
        PriceBar sourceBar1 = (PriceBar)array.first();
        PriceBar sourceBar2 = (PriceBar)array.last();
        
        aggregatedBar.first = sourceBar1.first;
        aggregatedBar.last = sourceBar2.last;
        aggregatedBar.high = sourceBar1.high;
        aggregatedBar.low = sourceBar1.low;
        aggregatedBar.timestamp = sourceBar1.timestamp;
        aggregatedBar.flags = sourceBar2.flags;
        aggregatedBar.volume = sourceBar2.volume;
        aggregatedBar.prevSettlement = sourceBar1.prevSettlement;
        aggregatedBar.openInterest = sourceBar2.openInterest;
        aggregatedBar.status = sourceBar2.status;
        
        // Index 0 is already folded in by the initial copy, so the loop starts at 1; a single bar
        // yields a bar with its own values.
        for (int i = 1; i < array.size(); i++)
        {
            PriceBar point = (PriceBar)array.get(i);
            if (point == null)
                continue;
            
            aggregatedBar.high = MathUtil.maxIgnoringNaN(new double[] {aggregatedBar.high, point.high});
            aggregatedBar.low = MathUtil.minIgnoringNaN(new double[] {aggregatedBar.low, point.low});
            aggregatedBar.timestamp += point.timestamp;
        }
        
        return aggregatedBar;
    }
    
    /**
     * Buckets depend only on the time; status plays no part.
     */
    @Override
    public long toBarTime(long openInterest, int status)
    {
        return toChartTime(openInterest);
    }
    
    /**
     * Rounds a millisecond time down to midnight on day 1 of its calendar quarter in the server
     * calendar; month index m becomes (m / 3) * 3, so 0-2 map to 0, 3-5 to 3, 6-8 to 6 and 9-11 to
     * 9.
     */
    @Override
    public long toChartTime(long timestamp)
    {
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(timestamp);
        
        calendar.setField(Calendar.MONTH, ((calendar.getField(Calendar.MONTH) / 3) * 3));
        calendar.setField(Calendar.DAY_OF_MONTH, 1);
        calendar.setField(Calendar.HOUR_OF_DAY, 0);
        calendar.setField(Calendar.MINUTE, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MILLISECOND, 0);
        
        long time = calendar.getTimeInMillis();
        
        // The mutated calendar is stored back as the shared server calendar, now sitting at this
        // quarter start.
        CalendarClock.setServerCalendar(calendar);
        
        return time;
    }

    /**
     * Applies one value under the series lock: it starts the first bar, extends the newest bar
     * when the value is in the same quarter, or closes that bar and appends a new one. The
     * openInterest argument is the value's time and decides the quarter; the timestamp argument is
     * added into the bar's timestamp field.
     */
    @Override
    protected void onDataLoaded(double price, long timestamp, long openInterest, int status, boolean flag1)
    {
        synchronized(this)
        {
            PriceBar lastBar = getBars().last();
            if (lastBar == null) // processing the first data point
            {
                PriceBar point = createPoint();
                point.first = price;
                point.last = price;
                point.high = price;
                point.low = price;
                point.timestamp = timestamp;
                point.openInterest = openInterest;
                point.status = status;
                point.flags = (byte)(flag1 ? 1 : 0);

                onPointAppended(point);
                
                updateIndexes();
            }
            else
            {
                // Both sides go through toBarTime, so the stored bar's raw openInterest and the
                // new one compare at quarter granularity.
                if (toBarTime(lastBar.openInterest, lastBar.status) == toBarTime(openInterest, status)) // update accumulated data
                {
                    lastBar.last = price;
                    lastBar.high = MathUtil.maxIgnoringNaN(new double[] {price, lastBar.high});
                    lastBar.low = MathUtil.minIgnoringNaN(new double[] {price, lastBar.low});
                    // timestamp accumulates, matching the summing in mergeBuckets.
                    lastBar.timestamp += timestamp;
                    lastBar.openInterest = openInterest;
                    lastBar.status = status;
                    lastBar.flags = (byte)(flag1 ? 1 : 0);
                    
                    fireChartPointUpdated(lastBar);
                }
                else // new bar
                {
                    // Closing mirrors the flush in prepareLoad, and listeners hear of the change
                    // before the new bar appears.
                    lastBar.status = 1;
                    lastBar.openInterest = toBarTime(lastBar.openInterest, lastBar.status);
                    
                    fireChartPointUpdated(lastBar);
                    
                    PriceBar point = createPoint();
                    point.first = price;
                    point.last = price;
                    point.high = price;
                    point.low = price;
                    point.timestamp = timestamp;
                    point.openInterest = openInterest;
                    point.status = status;
                    point.flags = (byte)(flag1 ? 1 : 0);
                    // The new bar's prevSettlement is the closed bar's last price.
                    point.prevSettlement = lastBar.last;
                    
                    onPointAppended(point);
                    
                    // Index views are refreshed only when a bar is appended, not when the newest
                    // bar is updated in place.
                    updateIndexes();
                }
            }
        }
    }

    /**
     * Rebuilds every bucket from the quarter containing openInterest onward: stored bars at or
     * after that quarter are trimmed and announced as removed, then a freshly loaded one-month
     * chart in endOnly mode is folded in from that quarter. The contract is found by the
     * descriptor's suffixed label, unlike prepareLoad, which uses the plain label.
     */
    @Override
    protected void reload(long openInterest, int status, boolean flag1)
    {
        Contract contract = ContractFactory.getInstance().findContract(descriptor.getSuffixedLabel(false));
        if (contract == null)
            return;
    
        ChartFactoryHook chartFactory = createRenderer();
        int step = 1; 
        LookbackLimit lookback = ChartFactory.buildPeriod("month", step);
        
        AbstractChart chart = chartFactory.createChart(
        	new SpreadDescriptor(contract.toString(), "month", step, lookback, descriptor.getRollSettings()),
        	new DataSource2(), 
        	ModeFlags.endOnly(),
            settings);
        if (chart == null)
            return;

        // Trim and rebuild share the lock onDataLoaded takes, so no live value lands between them.
        synchronized(this)
        {
            long periodStart = toBarTime(openInterest, status);
            
            SeriesCollection currentBars = getBars();
            
            // Finds the first stored bar whose quarter is not before periodStart and cuts
            // everything from there to the end; if none qualifies, nothing is removed.
            for (int p = 0; p < currentBars.size(); p++)
            {
                PriceBar point = currentBars.get(p);
                
                long timestamp = toBarTime(point.openInterest, point.status);
                if (timestamp < periodStart)
                    continue;
                
                // Holds the removed PriceBar objects themselves, handed to listeners after the
                // trim.
                Vector removedPointTimestamps = new Vector(currentBars.size() - p);
                for (int r = p; r < currentBars.size(); r++)
                    removedPointTimestamps.addElement(currentBars.get(r));
    
                getBarStorage().trim(p, currentBars.size() - p);
    
                fireChartPointsRemoved(removedPointTimestamps);
    
                break;
            }
            
            ObjectList currentPeriod = new ObjectList(3);
            SeriesCollection reloadedBars = chart.getBars();
            
            for (int p = 0; p < reloadedBars.size(); p++)
            {
                PriceBar point = reloadedBars.get(p);
    
                long timestamp = toBarTime(point.openInterest, point.status);
                // Reloaded bars in quarters before the reload quarter are kept as stored and
                // skipped.
                if (timestamp < periodStart)
                    continue;
                
                // Unlike prepareLoad, only a later quarter starts a new group; periodStart already
                // equals the reload quarter, so its bars join the group without a flush.
                if (timestamp > periodStart)
                {
                    if (currentPeriod.size() > 0)
                    {
                        PriceBar aggregatedBar = mergeBuckets(currentPeriod.getView());
                        aggregatedBar.status = 1;
                        aggregatedBar.openInterest = toBarTime(aggregatedBar.openInterest, aggregatedBar.status);
                        addToStorage(aggregatedBar);
                        
                        currentPeriod.clear();
                    }
                        
                    periodStart = timestamp;
                }
                   
                currentPeriod.add(point);
            }
            
            // As in prepareLoad, the trailing group stays open.
            if (currentPeriod.size() > 0)
                addToStorage(mergeBuckets(currentPeriod.getView()));

            currentPeriod.release();
        }
        
        // The helper chart is released outside the series lock; indexes are not refreshed here.
        chart.markDone();
    }
    
    /**
     * Passes an index array with one -1 entry per spread leg to buildChartData and adds the
     * resulting points to the chart view. Nothing is added when the view is an EmptyPointSource;
     * any other view must be an ExtendedChartView or the cast throws ClassCastException.
     */
    private void updateIndexes()
    {
        int[] indexes = new int[getSymbolInfo().getSpreadDescriptor().getLegCount()];
        for (int i = 0; i < indexes.length; i++)
            indexes[i] = -1;
        
        ChartView chartView = getStartTime().getStyle();
        if (chartView instanceof EmptyPointSource)
            return;
        
        ObjectList chartData = buildChartData(indexes);
        ((ExtendedChartView)chartView).addPoints(chartData.getView());
    }
}
