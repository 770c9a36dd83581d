/*
 * Builds a quarterly price series for one contract by loading a one-month chart and folding its
 * bars into buckets keyed by the start of their calendar quarter, the same grouping as the spread
 * series, but with live values buffered during the load. prepareLoad pauses the adapter's
 * UpdateBuffer, so onDataLoaded stores incoming values as BarData samples. Once history is stored,
 * samples it already covers are dropped and the rest are replayed through insertPoint before the
 * buffer resumes. reload trims stored buckets from a given quarter onward and rebuilds them from a
 * freshly loaded chart.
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

public class MonthlyPriceSeries
    extends CurrentBarSeries
{
	/**
	 * Cleared by markDone; prepareLoad and reload read it and must not run afterwards.
	 */
	private ChartDescriptor descriptor;
    private ChartSettings2 settings;

	public MonthlyPriceSeries(ChartDescriptor descriptor, DataSource2 dataSource, ChartSettings2 settings)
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
		Contract contract = ContractFactory.getInstance().findContract(descriptor.getName());
		if (contract == null)
			return;
		
        // When continuation adjustment is enabled with a positive number of adjust days, the
        // contract may be replaced by the one ContinuationUtils rolls to; a null result keeps the
        // original.
        ContinuationSettings continuation = descriptor.getContinuation();
        if (continuation.isEnableAdjustment() && continuation.getAdjustDays() > 0)
        {
            Contract rolledContract = ContinuationUtils.rollContract(continuation, contract);
            if (rolledContract != null)
                contract = rolledContract;
        }
        
        // The buffer is paused before the contract is attached, so values that arrive while
        // history loads are held as samples by onDataLoaded. Each early return below resumes it,
        // as does the end of the method, keeping pause and resume paired.
        UpdateBuffer buffer = getAdapter();
        buffer.pause();

		attach(contract);

		ChartFactoryHook chartFactory = createRenderer();
		int step = 1; 
		LookbackLimit lookback = ChartFactory.buildPeriod("month", step);
		// The constructor's settlements flag comes from the chart spec, but the next line
		// overrides it with the descriptor's own setting.
		ChartDescriptor prevSessions = new ChartDescriptor(contract.toString(), "month", step, lookback, getChartSpec().isIncludeSettlements());
        prevSessions.setIncludeSettlements(descriptor.isIncludeSettlements());
		// Unlike reload, the caller's mode flags are passed through to the helper chart.
		AbstractChart chart = chartFactory.createChart(prevSessions, new DataSource2(), flags, settings);
		if (chart == null)
        {
            buffer.resume();
			return;
        }
		if (isFinished())
		{
			chart.markDone();
            buffer.resume();
			return;
		}
		
		subscribeDaily();
		
        // The close-session time is read from the quote model under the key clsts; if the model is
        // missing or the read throws, the error is reported and 0 is used.
        long closeTs = 0;
        try
        {
            QuoteModel quoteModel = getDataSource();
            if (quoteModel != null)
                closeTs = quoteModel.getTimestamp("clsts");
        }
        catch (Throwable error)
        {
            ErrorReporter.report(error, getClass(),"determine close session ts");
        }
        
		ChartView view = getStartTime().getStyle();
		if (view !=  null && view instanceof PeriodSeriesBuilder)
			((PeriodSeriesBuilder)view).setAnchor(closeTs);
        
		ObjectList currentPeriod = new ObjectList(3);
		long periodStart = 0;
		SeriesCollection bars = chart.getBars();
        for (int i = 0; i < bars.size(); i++)
        {
        	PriceBar point = bars.get(i);
   			
            long timestamp = toBarTime(point.openInterest, point.status);
            // With bars in month indices 0, 1, 2 and 3, the first three merge into one closed bar
            // (status 1, openInterest at the quarter start) when the month-3 bar arrives, and the
            // month-3 bar alone becomes the open trailing bar.
            if (timestamp != periodStart) // start of a new period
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
        
		if (currentPeriod.size() > 0)
			addToStorage(mergeBuckets(currentPeriod.getView()));
		
		currentPeriod.release();

		chart.markDone();
		
		// The view's points are cleared once the history is stored.
		getStartTime().getStyle().clear();
        
        // Samples whose time is not after the newest stored bar's raw openInterest are already in
        // the loaded history and are dropped from the front; this assumes the buffer is in time
        // order. With no stored bars, every sample is kept.
        PriceBar lastBar = getBars().last();
        if (lastBar != null)
        {
            while (buffer.getData().size() > 0)
            {
                BarData sample = (BarData)buffer.getData().first();
                if (sample == null)
                    break;
                
                // A sample at exactly the last bar's time is dropped; only strictly later ones
                // survive.
                if (sample.time > lastBar.openInterest)
                    break;
                
                buffer.removeSample(sample);
            }
        }
        
        // Replay and resume run under the lock onDataLoaded takes, so no live value can slip in
        // between the replayed samples and unpaused processing; both paths take the buffer lock
        // before the series lock.
        synchronized (buffer)
        {
            ObjectListView samples = buffer.getData();
            for (int i = 0; i < samples.size(); i++)
            {
                BarData sample = (BarData)samples.get(i);
                if (sample == null)
                    break;
                
                // Fields map back to insertPoint arguments in the order onDataLoaded filled them.
                insertPoint(sample.price, sample.volume, sample.time, sample.tickCount, sample.flagged);
            }
            
            buffer.resume();
        }
	}

    /**
     * Folds a run of bars into one: first, timestamp base and prevSettlement from the first bar;
     * last, flags, volume, openInterest and status from the last; high and low widened across the
     * run; timestamp summed. Returns null for an empty run, which callers never pass; null entries
     * after the first are skipped.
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
	
	@Override
	protected boolean isLiveUpdateAllowed()
	{
		return false;
	}
	
    /**
     * Only the tick time matters; tickCount plays no part.
     */
    @Override
    public long toBarTime(long tickTime, int tickCount)
    {
        return toChartTime(tickTime);
    }
    
    /**
     * Rounds the time down to midnight on day 1 of its calendar quarter, so month index 7 becomes
     * (7 / 3) * 3 = 6, then writes the calendar back as the shared server calendar.
     */
    @Override
    public long toChartTime(long tickTime)
    {
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(tickTime);
        
        calendar.setField(Calendar.MONTH, ((calendar.getField(Calendar.MONTH) / 3) * 3));
        calendar.setField(Calendar.DAY_OF_MONTH, 1);
        calendar.setField(Calendar.HOUR_OF_DAY, 0);
        calendar.setField(Calendar.MINUTE, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MILLISECOND, 0);
        
        long time = calendar.getTimeInMillis();
        
        CalendarClock.setServerCalendar(calendar);
        
        return time;
    }

    /**
     * Runs under the buffer lock. While the buffer is paused, the value is queued as a BarData
     * sample for prepareLoad to replay; otherwise it goes straight to insertPoint. If queuing
     * throws, the value is applied directly so it is not lost.
     */
    @Override
    protected void onDataLoaded(double price, long timestamp, long openInterest, int status, boolean flag1)
    {
        UpdateBuffer buffer = getAdapter();
        synchronized (buffer)
        {
        if (buffer.getPauseCount() > 0)
        {
            BarData sample = new BarData();
            sample.price = price;
            // The timestamp argument goes into volume and openInterest into time, so the replay in
            // prepareLoad can pass them back in the same order.
            sample.volume = timestamp;
            sample.time = openInterest;
            sample.tickCount = status;
            sample.flagged = flag1;
            try
            {
                buffer.addSample(sample);
            }
            catch (Throwable error)
            {
                insertPoint(price, timestamp, openInterest, status, flag1);
            }
        }
        else
            insertPoint(price, timestamp, openInterest, status, flag1);
        }
    }

    /**
     * Applies one value under the series lock. The first value starts a bar; a value in the newest
     * bar's quarter extends it (last, high, low, summed timestamp, raw openInterest, status,
     * flags). A value in a different quarter closes the newest bar with status 1 and a normalized
     * openInterest before appending a new bar whose prevSettlement is the old last price.
     */
    private void insertPoint(double price, long timestamp, long openInterest, int status, boolean flag1)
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
            }
            else
            {
                // Quarter keys come from the raw openInterest values on both sides.
                if (toBarTime(lastBar.openInterest, lastBar.status) == toBarTime(openInterest, status)) // update accumulated data
                {
                    lastBar.last = price;
                    lastBar.high = MathUtil.maxIgnoringNaN(new double[] {price, lastBar.high});
                    lastBar.low = MathUtil.minIgnoringNaN(new double[] {price, lastBar.low});
                    lastBar.timestamp += timestamp;
                    lastBar.openInterest = openInterest;
                    lastBar.status = status;
                    lastBar.flags = (byte)(flag1 ? 1 : 0);
                    
                    fireChartPointUpdated(lastBar);
                }
                else // new bar
                {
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
					point.prevSettlement = lastBar.last;
                    
                    onPointAppended(point);
                }
            }
        }
    }

	/**
	 * Trims stored buckets from the quarter containing openInterest onward and rebuilds them from
	 * a freshly loaded one-month chart in endOnly mode, with the same contract lookup and
	 * continuation roll as prepareLoad. No buffering happens here, and the settlements flag comes
	 * only from the chart spec.
	 */
	@Override
	protected void reload(long openInterest, int status, boolean flag1)
	{
		Contract contract = ContractFactory.getInstance().findContract(descriptor.getName());
		if (contract == null)
			return;
	
        ContinuationSettings continuation = descriptor.getContinuation();
        if (continuation.isEnableAdjustment() && continuation.getAdjustDays() > 0)
        {
            Contract rolledContract = ContinuationUtils.rollContract(continuation, contract);
            if (rolledContract != null)
                contract = rolledContract;
        }

		ChartFactoryHook chartFactory = createRenderer();
		int step = 1; 
		LookbackLimit lookback = ChartFactory.buildPeriod("month", step);
		ChartDescriptor prevSessions = new ChartDescriptor(contract.toString(), "month", step, lookback, getChartSpec().isIncludeSettlements());
		AbstractChart chart = chartFactory.createChart(prevSessions, new DataSource2(), ModeFlags.endOnly(), settings);
		if (chart == null)
			return;

        // Trim and rebuild run under the lock insertPoint takes, so no live value lands between
        // them.
        synchronized(this)
        {
            long periodStart = toBarTime(openInterest, status);
            
            SeriesCollection currentBars = getBars();
            
            // Cuts from the first stored bar whose quarter is not before periodStart to the end,
            // assuming time order; if none qualifies, nothing is removed.
            for (int p = 0; p < currentBars.size(); p++)
            {
            	PriceBar point = currentBars.get(p);
                
            	long timestamp = toBarTime(point.openInterest, point.status);
            	if (timestamp < periodStart)
                    continue;
                
            	// Collects the removed PriceBar objects for the listeners.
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
            	// Bars in earlier quarters are kept as stored and skipped.
            	if (timestamp < periodStart)
                    continue;
                
        		// periodStart already equals the reload quarter, so its bars group without a
        		// flush; only a later quarter closes the group.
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
            
            // The trailing group stays open for later live values.
            if (currentPeriod.size() > 0)
    			addToStorage(mergeBuckets(currentPeriod.getView()));

            currentPeriod.release();
        }
        
        // The helper chart is released outside the series lock, then the view's points are cleared
        // as in prepareLoad.
        chart.markDone();
        
		getStartTime().getStyle().clear();
	}
}
