/*
 * Builds the daily bar series for one chart descriptor and keeps its newest bar in step with live
 * quotes. prepareLoad runs the load: it resolves the contract and fills `current` from a quote
 * snapshot and from fetchPoint. It then loads history from an XML cache node or a server reader
 * into storage, may back-fill older bars from a continuous spread chart, merges `current` with the
 * last stored bar, clamps extremes and schedules an hourly CacheSaveTask. After loading,
 * onDataLoaded, applyUpdates and reload change the stored bars, and saveToCache writes them back
 * as "q" nodes under `lock`. In PriceBar, openInterest carries the bar time in milliseconds,
 * timestamp carries the "vl" value and volume carries the "oi" value.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.chart.rollover.RolloverItem;
import CVS.chart.rollover.RolloverModel;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.i18n.Messages;
import CVS.quotes.BidAskMode;
import CVS.quotes.BidAskProviderPool;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.RolloverField;
import CVS.quotes.ServerAPI;
import CVS.quotes.ServerTime;
import CVS.test.InstanceMonitor;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlAttribute;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlNode;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Loads a daily chart, keeps it updated with current quotes
 * and stores it in the chart cache.
 */
public class ChartDataManager extends ChartLoader implements TimeComparator {

	// Current (last) point.
    private PriceBar current;

    // Chart description
    private ChartDescriptor contract;
    
    // Chart refreshing task.
    private CacheSaveTask refreshTask;
    
    // Sync monitor.
    private Object lock;
    
    // Filters points by trading day.
    private TradingDayFilter cacheKeeper;

	/**
	 * Collects a trading-month sample per bar, from the cache "m" attribute in parsePoint or from
	 * rollover data in readBar; it is rebuilt after loading and whenever onDataLoaded starts a new
	 * bar, and toXmlPoint writes the samples back.
	 */
	private RolloverModel rolloverHelper;

	// Shared quote session the current point is read from; taken from the pool on first use.
	private QuoteSession quoteSource;

    /**
     * Creates `lock` before anything can call getQuoteSource or saveToCache, and builds the
     * trading-day filter and rollover model from the descriptor's time filter and continuation.
     */
    ChartDataManager(
            ChartDescriptor contract, 
            DataSource2 holder, 
            ChartSettings2 settings)
    {
        super(contract, holder, settings);
        this.contract = contract;
        this.current = null;
        this.lock = new Object();
        // The filter receives this loader as its TimeComparator together with the descriptor's
        // time filter; shouldStore asks it whether a bar's time and status fall on a trading day.
        this.cacheKeeper = new TradingDayFilter(
                this, contract.getTimeFilter());
        this.rolloverHelper = new RolloverModel(contract.getContinuation());
    }
    
    /**
     * Returns at once while isStarted() is true. Otherwise it tears down in order: it cancels the
     * repeating save task, releases the rollover model and filter, and hands the pooled quote
     * session back. It then clears the descriptor, which makes later reloadCurrentPoint and
     * refreshRange calls return early, before the base class finishes.
     */
    @Override
    public void markDone() {
        if (isStarted()) {
            return;
        }
        synchronized (lock) {
            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }
        }
        rolloverHelper.release();
        cacheKeeper.release();
        // The null check and reset happen under the same lock as getQuoteSource, so the session
        // goes back to the pool once, and a later getQuoteSource call acquires a new one instead
        // of reusing the released session.
        synchronized (lock) {
            if (quoteSource != null) {
                BidAskProviderPool.getInstance().release(quoteSource);
                quoteSource = null;
            }
        }
        contract = null;
        super.markDone();
        InstanceMonitor.getInstance().onInstanceReleased(ChartDataManager.this.getClass());
    }

    /** The quote session of the charted contracts, shared with the other charts through the pool. */
    private QuoteSession getQuoteSource() {
        // Acquires lazily in NO_BID_ASK mode on first use; the session stays held until markDone
        // returns it to the pool.
        synchronized (lock) {
            if (quoteSource == null)
                quoteSource = BidAskProviderPool.getInstance().acquire(BidAskMode.NO_BID_ASK);
            return quoteSource;
        }
    }

    // From abstract.
    @Override
    protected void prepareLoad(ModeFlags flags)
    {
        // A loader already finished leaves without touching `current`, storage or the timer.
        if (isFinished()) {
            return;
        }
        ContractFactory factory = ContractFactory.getInstance();
        // The descriptor's name is resolved to a Contract; if none exists, nothing is loaded and
        // no refresh task is ever scheduled.
        Contract contract = factory.findContract(this.contract.getName());
        if (contract == null) {
            // Kill the loader.
            return;
        }
        // When the continuation yields no month for this contract, the roll contract replaces it
        // if there is one. After that, if the factory can resolve the contract, its quantity is
        // nonzero and it is a simple contract, an invalid-name error is shown and loading stops.
        if (ContinuationUtils.continuationMonth(
                this.contract.getContinuation(), contract) == null)
        {
            Contract rollContract = 
                ContinuationUtils.rollContract(
                        this.contract.getContinuation(), contract);
            if (rollContract != null) {
                contract = rollContract;
            }
            if (factory.canResolve(contract) &&
                !factory.isZeroQuantity(contract) &&
                factory.isSimpleContract(contract))
            {
                // Contract request is invalid.
                HashMap arguments = new HashMap(1);
                arguments.put("contract", this.contract.getName());
                ChartOptions.showChartError(Messages.getMessage(
                        "General", "invalid_contract_name_error", arguments));
                return;
            }
        }
        // attach is overridden below to pass the contract through ContinuationUtils.adjustContract
        // first; being finished right after attaching also ends the load.
        attach(contract);
        if (isFinished()) {
            return;
        }
        // The quote snapshot read here is reused at the end of the method, where a trading market
        // resets the current bar's flags to 0.
        QuoteModel delayed = getDataSource();
        subscribeDaily();
        applyTradingStatus(contract, delayed);
        // Prepare initial point.
        current = createPoint();
        long closeTime = -1;
        int status;
        // Seeds `current` from the quote only when a quote model exists both before and after
        // subscribing; otherwise `current` keeps whatever createPoint gave it.
        if (delayed != null && getDataSource() != null) {
            double lastSale = Double.NaN;
            long timestamp = 0;
            // With the market closed and settlements included, the bar takes the settlement price
            // and time and flags 1. In every other case it takes the last sale price and time and
            // flags 0.
            if (!delayed.isTrading() &&
                this.contract.isIncludeSettlements())
            {
                // Use settlement when market is closed.
                lastSale = delayed.getValueFor("st");
                timestamp = delayed.getTimestamp("stts");
                status = 1;
            }
            else {
                // Use last sale - default case.
                lastSale = delayed.getValueFor("ls");
                timestamp = delayed.getTimestamp("lsts");
                status = 0;
            }
            current.openInterest = timestamp;
            current.flags = (byte)status;
            current.last = lastSale;
            current.first = delayed.getValueFor("op");
            // The gaps fill each other. With "op" missing and "ls" at 10.5, first becomes 10.5; a
            // missing "hg" then becomes max(10.5, 10.5) = 10.5, and a missing "lw" the min.
            if (Double.isNaN(current.last)) {
                current.last = current.first;
            }
            if (Double.isNaN(current.first)) {
                current.first = current.last;
            }
            current.high = delayed.getValueFor("hg");
            if (Double.isNaN(current.high)) {
                current.high = Math.max(
                        current.first, current.last);
            }
            current.low = delayed.getValueFor("lw");
            if (Double.isNaN(current.low)) {
                current.low = Math.min(
                        current.first, current.last);
            }
            // Volume.
            current.timestamp = delayed.getRoundedLong("vl");
            // "vl" goes into timestamp and "oi" into volume, the same pairing used by every other
            // method here.
            current.volume = delayed.getRoundedLong("oi");
            current.prevSettlement = delayed.getValueFor("ps");
            // status holds the quote's "td" value and later identifies the bar's trading day in
            // compare and applyUpdates.
            current.status = delayed.getInt("td");
        }
        // Fetch last down.
        PriceBar lastFetched = fetchPoint(contract, this.contract);
        if (isFinished()) {
            return;
        }
        // Check validity if last fetched.
        boolean validLast = false;
        // A fetched bar is valid only if all four prices are numbers. Feed type 1 accepts any
        // sign; other feeds need last, low and high above zero. A time that converts to zero or
        // fewer server seconds rejects the bar either way.
        if (lastFetched != null) {
            if (!Double.isNaN(lastFetched.first) &&
                !Double.isNaN(lastFetched.last) &&
                !Double.isNaN(lastFetched.high) &&
                !Double.isNaN(lastFetched.low))
            {
                if (getFeedType(contract) == 1) {
                    validLast = true;
                }
                else if (Double.compare(lastFetched.last, 0.) > 0 && 
                    Double.compare(lastFetched.low, 0.) > 0 && 
                    Double.compare(lastFetched.high, 0.) > 0)
                {
                    // No charts below zero.
                    validLast = true;
                }
            }
            if ( 
                ServerTime.getInstance().toServerSeconds(lastFetched.openInterest) <= 0) 
            {
                // Packet contains no date.
                validLast = false;
            }
        }
        // With no last price yet, or on an intraday chart, the fetched bar is copied wholesale.
        // Otherwise it is merged: open is replaced, high only rises, low only falls, and last and
        // flags move only if the fetched time is later. For example, a high of 12 against a
        // fetched 12.5 becomes 12.5.
        if (validLast) {
            if (Double.isNaN(current.last) ||
                isIntraday())
            {
                // Remember first fetched point.
                current.first = lastFetched.first;
                current.high = lastFetched.high;
                current.low = lastFetched.low;
                current.last = lastFetched.last;
                current.flags = lastFetched.flags;
                current.openInterest = lastFetched.openInterest;
                current.status = lastFetched.status;
            }
            else {
                // Update current point.
                if (!Double.isNaN(lastFetched.first)) {
                    current.first = lastFetched.first;
                }
                if (!Double.isNaN(lastFetched.high)) {
                    if (current.high < lastFetched.high) {
                        current.high = lastFetched.high;
                    }
                }
                if (!Double.isNaN(lastFetched.low)) {
                    if (current.low > lastFetched.low) {
                        current.low = lastFetched.low;
                    }
                }
                if (current.openInterest < lastFetched.openInterest) { 
                    current.last = lastFetched.last;
                    current.flags = lastFetched.flags;
                }
            }
            // Update volume too.
            current.timestamp = lastFetched.timestamp;
            current.volume = lastFetched.volume;
        }
        // Precede the daily loading with a cache search.

        // Keep cached properties.
        closeTime = -1;
        // These two values are the cache key; saveToCache writes the chart under the same current
        // time and status.
        status = -1;
        if (current != null) {
		    closeTime = current.openInterest;
            status = current.status;
        }

        ChartCache cache = ChartCache.getInstance();
        ChartSettings2 chartSettings = getInstrument();
		// The cache is tried whenever the flags have an inclusive start, or when they have no
		// inclusive end and the "Ignore Charts Cache at Reload" setting is off. Inclusive start
		// false, inclusive end false and the setting off still reads the cache.
		boolean fromCache = 
        	(flags.getInclusiveStart() ||
		     (!flags.getInclusiveEnd() && 
		      !chartSettings.getBooleanSetting("Ignore Charts Cache at Reload")
             )
            );
        
        boolean cacheLoaded = false;
        if (fromCache) {
        	// Read cache in this case ...
            chartLoader: {
                XmlNode cachedData = cache.findCachedChart(
	                		this.contract, 
	                        closeTime,
	                        status,
	                        this);
	            if (cachedData == null) {
	                break chartLoader;
	            }
	            // Delay settings.
				applyDelayMinutes(cachedData);
				
	            // Load data from cache node contents.
	            Vector points = cachedData.getChildren();
	            // Every cached child is parsed and unparsable ones are skipped. Status is
	            // recomputed as the day of month of the bar time and flags are forced to 1
	            // whatever "info" held. addToStorage then chains previous settlements, but only
	            // for bars on trading days.
	            for (int counter = 0; counter < points.size(); ++counter) {
	                XmlNode bar = (XmlNode)points.elementAt(counter);
	                PriceBar point = parsePoint(bar);
	                if (point == null) {
	                	continue;
	                }
		            point.status = CalendarDayResolver.getInstance().getDayOfMonth(point.openInterest);
		            point.flags = 1;
	                // Place it into collection.
	                if (shouldStore(point)) {
	                    addToStorage(point);
	                }
	            }
                // Is loaded from cache.
                cacheLoaded = true;
	   		}
        }
        // A cache hit counts as loaded data even if none of its children became a stored bar.
        boolean dataLoaded = cacheLoaded;
        // If no cache data, then load from the data source.
        if (!dataLoaded) {
	        // Server path: each record goes through readBar, which also records rollover months,
	        // and gets the same status, flags and trading-day filtering as cached bars; the reader
	        // is released once all bars are copied.
	        ReportBarReader reader = fetchChartData(
	        		contract, this.contract);
	        if (reader != null) {
	            for (int counter = 0; counter < reader.getBarCount(); ++counter) {
	                DailyBarRecord record = reader.getBarRecord(counter);
	                PriceBar point = readBar(record);
	                if (point == null) {
	                	continue;
	                }
		            point.status = CalendarDayResolver.getInstance().getDayOfMonth(point.openInterest);
		            point.flags = 1;
	                // Place it into collection.
	                if (shouldStore(point)) {
	                    addToStorage(point);
	                }
	            }
		        // Memory cleaning.
	            reader.release();
	            dataLoaded = true;
	        }
        }
        
        // On loading stopped.
        if (isFinished()) {
            return;
        }

        // Show message.
        if (!dataLoaded && ChartOptions.isHiddenFeature() && this.contract != null) {
            // Contract request is invalid.
            HashMap arguments = new HashMap(1);
            // The invalid-name message is shown only when neither the cache nor the server
            // produced data and the hidden-feature option is on.
            arguments.put("contract", this.contract.getName());
            ChartOptions.showChartError(Messages.getMessage(
                    "General", "invalid_contract_name_error", arguments));
        }

        // Shift volumes.
        if (isRolloverContract()) {
            // After loading, the volume and open interest of each bar are moved one bar back;
            // saveToCache moves them forward again through reverseCorrect, so the cache keeps the
            // unshifted layout.
            shiftRolloverData();
        }

        // SPREAD SWITCHING
        
        if (ContractFactory.getInstance().isStrategy(contract) &&
            this.contract.getContinuation() != null)
        {
            // Continuous spread.
            try {
	            // For a strategy that has a continuation, the effective spread formula is
	            // resolved, a separate chart is built from it, and its bars older than the first
	            // stored bar are added. Walking backward and inserting each copy at index 0 keeps
	            // them in time order. With the stored series starting on day 10 and spread bars on
	            // days 8, 9 and 10, days 9 and then 8 are inserted, giving 8, 9, 10.
	            Strategy spreadContract =
	                ContractFactory.getInstance().asStrategy(contract);
	            ResolvedExpression resolved = ServerAPI.getInstance()
	                    .getQuoteHandler().getOptions().getCache()
	                    .getEffectiveFormula(spreadContract);
	            if (resolved != null) {
	                SpreadDescriptor descriptor = new SpreadDescriptor(
	                        resolved.resolve(spreadContract),
	                        this.contract.getCode(),
	                        this.contract.resolve(),
	                        this.contract.getLimit(),
	                        this.contract.getContinuation());
	                PriceBar lastFromContract = getBars().first();
	                PointStore composite = getBarStorage();
	                AbstractChart spread = createRenderer().createChart(
	                        descriptor, getDataSource2(), flags, getInstrument());
	                if (spread != null) {
	                    SeriesCollection spreadBars = spread.getBars();
	                    // Reverse copying.
	                    for (int counter = spreadBars.size() - 1; counter >= 0; --counter) {
	                        PriceBar source = spreadBars.get(counter);
	                        if (source == null) {
	                            continue;
	                        }
	                        // Only points older than the contract's first point.
	                        if (lastFromContract == null ||
	                            lastFromContract.openInterest > source.openInterest)
	                        {
	                            // Create new copy.
	                            PriceBar copy = createPoint();
	                            // Each copied bar is flat, with open, high, low and close all set
	                            // to the spread's last price; it goes in through insert, so its
	                            // previous settlement comes from the spread bar rather than from
	                            // addToStorage.
	                            copy.first = source.last; // Last price.
	                            copy.high = source.last;
	                            copy.last = source.last; 
	                            copy.low = source.last; 
	                            copy.prevSettlement = source.prevSettlement;
	                            copy.flags = source.flags;
	                            copy.openInterest = source.openInterest;
	                            copy.status = source.status;
	                            copy.timestamp = source.timestamp;
	                            copy.volume = source.volume;
	                            composite.insert(copy, 0);
	                        }
	                   }
	                   // The temporary spread chart is released once its bars are copied, and the
	                   // descriptor's legs are cleared afterward.
	                   spread.markDone();
	                }
	                descriptor.clearLegs();
	            }
            }
            catch (Throwable e) {
                // Any failure while building the spread is reported, and loading continues with
                // only the contract's own history.
                ErrorReporter.report(e, getClass(), "init strategy chart with the continuous spread");
            }
        }

        SeriesCollection sourceBars = getBars();

        // Reconciles `current` with the newest stored bar, and does nothing when storage is empty.
        if (sourceBars.size() > 0) {
            PriceBar lastFromContract = sourceBars.last();
            // `current` takes every value of the newest stored bar when it has no last price or no
            // time. It also takes them when its flags are 1, the data did not come from the cache,
            // and it matches that bar per compare. In this class usesPreviousCache returns false,
            // so the check on the fetched price never matters here.
            if (Double.isNaN(current.last) ||
                current.openInterest == 0 ||
                (
	                (
	                 current.flags == 1 && 
	                 !cacheLoaded &&
	                 (
	                  !usesPreviousCache() ||
	                  !hasValidPrice(lastFetched)
	                 ) &&
	                 compare(current.openInterest,
	                		 current.status,
	                		 lastFromContract.openInterest,
	                		 lastFromContract.status) == 0
	                )
                )
               )
           {
                // Use values from the last loaded point.
                current.first = lastFromContract.first;
                current.high = lastFromContract.high;
                current.low = lastFromContract.low;
                current.last = lastFromContract.last;
                current.flags = lastFromContract.flags;
                current.openInterest = lastFromContract.openInterest;
                current.status = lastFromContract.status;
                current.volume = lastFromContract.volume;
                current.prevSettlement = lastFromContract.prevSettlement;
                current.timestamp = lastFromContract.timestamp;
            }

	        // Adjust the day stamp.
	        current.status = CalendarDayResolver.getInstance().resolveDay(
	                current.openInterest, current.status);
	
	        // Both day stamps go through resolveDay before comparing, so compare sees the same day
	        // numbering for the stored bar and `current`.
	        lastFromContract.status = CalendarDayResolver.getInstance().resolveDay(
	                lastFromContract.openInterest, lastFromContract.status);
	
	        // Compare last from contract and current.
	        int comparison = compare(
	        		lastFromContract.openInterest, 
	        		lastFromContract.status, 
	        		current.openInterest, 
	        		current.status);
	        // A stored bar for the same day is dropped because `current` is appended below in its
	        // place; without this the day would appear twice.
	        if (comparison == 0) {
	            // Current point replaces it.
	            removeFromStorage(lastFromContract);
	        }
        }

        // A bar still lacking a last price is discarded; with `current` null, onDataLoaded ignores
        // every later update.
        if (Double.isNaN(current.last)) {
            // This day doesn't exist in daily list.
            current = null;
        }
        else {
        	// Exchange day: set trading related flag.
	        if (delayed != null && delayed.isTrading()) { 
	        	// A trading market marks the bar as live (flags 0), so non-final ticks may
	        	// overwrite it through shouldReplace.
	        	current.flags = 0;
	        }
	        // A non-trading day is not stored, but `current` still points to it and keeps
	        // receiving updates.
	        if (shouldStore(current)) {
	        	addToStorage(current);
	        }
		}
        
        // Clamp extremes by the last.
        clampPrices();

        // Rollover samples are rebuilt only after clampPrices has adjusted the stored bars.
        rolloverHelper.rebuildPoints(this);

        // Start refresh task
        refreshTask = new CacheSaveTask(this);
        // The first save runs at once when the data did not come from the cache and one hour later
        // otherwise; after that it repeats every hour.
        long initialDelay = 60 * 60 * 1000;
        if (!cacheLoaded) {
            initialDelay = 0;
		}
		TimerRegistry
				.getInstance()
				.getDefaultGroup()
				.attachRepeating(
						refreshTask,
						initialDelay,
						60 * 60 * 1000);
		// The view style is cleared once loading has finished.
		getStartTime().getStyle().clear();
    }

    // From abstract.
    @Override
    protected void onDataLoaded(
    		double value, 
    		long changeTimeSec /* Not used */,
		    long openInterest,
		    int status,
		    boolean last) {
        // `current` is null after a failed load or when the last day had no price; updates are
        // then ignored.
        if (current == null) {
            // Closed.
            return;
        }

        // Point may be NOT last at all, if current date by server and by user not the same.
        // Find the point.
        int comparison = compare(
        		current.openInterest, 
        		current.status, 
        		openInterest, 
        		status);
        // compare returns 0 for the same bar, below 0 when the incoming time is later than
        // `current` (a new bar), and above 0 for an older bar already in the series.
        if (comparison == 0) {
            // Current point.
            if (shouldReplace(last, current)) {
                // Update current point 
                current.last = value;
                // Extremes only widen. With high 10, low 9 and a value of 10.2, the high becomes
                // 10.2 and the low stays 9.
                if (current.high < value) {
                    current.high = value;
                }
                if (current.low > value) {
                    current.low = value;
                }
                if (last) {
                    // Very last current value.
                    current.flags = (byte)1;
                }
                else {
                    current.flags = (byte)0;
                }
            }
            // Time and status move to the incoming values even when shouldReplace refused the
            // price change, and the view is notified in both cases.
            current.status = status;
            current.openInterest = openInterest;
            setCurrentPoint(current);
        }
        else if (comparison < 0) {
            // More future point.
            PriceBar newPoint = createPoint();
            // The new bar is flat at the incoming value, and its previous settlement is the old
            // bar's last. A last of 101.25 followed by 102 gives a bar at 102 with previous
            // settlement 101.25.
            newPoint.first = value;
            newPoint.last = value;
            newPoint.high = value;
            newPoint.low = value;
            newPoint.prevSettlement = current.last;
            newPoint.openInterest = openInterest;
            newPoint.status = status;
            QuoteModel delayedModel = getDataSource();
            // Rollover contracts keep shifted volumes, so live volume and open interest are copied
            // in only for a final (last) value; other contracts always take them.
            if (delayedModel != null &&    // Null if quotes don't exist.
                    (
                            !isRolloverContract() ||
                            last)
                    )
            {
                newPoint.timestamp = delayedModel.getRoundedLong("vl");
                newPoint.volume = delayedModel.getRoundedLong("oi");
            }
            if (last) {
                newPoint.flags = (byte)1;
            }
            else {
                newPoint.flags = (byte)0;
            }
            // Only trading-day bars are appended, yet `current` becomes the new bar regardless, so
            // later ticks for that day update it.
            if (shouldStore(newPoint)) {
                onPointAppended(newPoint); 
            }
            // Replace current.
            current = newPoint;
        // The rollover model is rebuilt because the series just gained a bar.
        rolloverHelper.rebuildPoints(this);
        }
        else {
            // Scan from future, search point.
            SeriesCollection series = getBars();
            // Older updates search from the newest bar backward, match on status alone and stop at
            // the first hit; a bar with status 14 therefore matches the latest stored bar whose
            // status is 14.
            for (int counter = series.size() - 1; counter >= 0; --counter) {
                PriceBar point = series.get(counter);
                if (point.status == status) {
                    if (shouldReplace(last, point)) {
                        // Update found point.
                        point.last = value;
                        if (point.high < value) {
                            point.high = value;
                        }
                        if (point.low > value) {
                            point.low = value;
                        }
                    }
                    // The matched bar is reported as current even when its price was kept.
                    setCurrentPoint(point);
                    break;
                }
            }
        }
    }

    /**
     * @param last the new value has status, marked as last
     * @return true, if the point must be replaced
     */
    protected boolean shouldReplace(boolean last, PriceBar point) {
        // A final value may always overwrite. A non-final one may overwrite a bar only when that
        // bar's flags are not 1, so a settled bar is not replaced by a live tick.
        if (last) {
            // Any update is allowed.
            return true;
        }
        return point.flags != 1;
    }
    
    /**
     * @return true, if volume and open interest values must be shifted by one point.
     */
    protected boolean isRolloverContract() {
        // True only when the snap-to-grid option is on and the quote's underlying instrument has
        // precision 1; a missing quote, contract or instrument gives false.
        if (!ChartOptions.isSnapToGrid()) {
            return false;
        }
        QuoteModel delayed = getDataSource();
        if (delayed == null) {
            return false;
        }
        Contract contract = delayed.getUnderlying();
        if (contract == null) {
            return false;
        }
        Security instrument = contract.getInstrument();
        if (instrument == null) {
            return false;
        }
        return 
            instrument.getPrecision() == 1;
    }

    /**
     * Shifts volume and open interest one point back.
     */
    protected void shiftRolloverData() {
        // Each bar takes its successor's volume and open interest, then the last bar is zeroed.
        // With volumes 5, 7 and 9, the result is 7, 9 and 0. A last bar with flags 1 is then
        // refilled from the quote, if one exists.
        SeriesCollection bars = getBars();
        for (int counter = 1; counter < bars.size(); ++counter) {
            PriceBar priorPoint = bars.get(counter - 1);
            PriceBar nextPoint = bars.get(counter);
            // Simple shift process.
            priorPoint.timestamp = nextPoint.timestamp;
            priorPoint.volume = nextPoint.volume;
        }
        PriceBar lastBar = bars.last();
        if (lastBar == null) {
            return;
        }
        lastBar.timestamp = 0;
        lastBar.volume = 0;
        if (lastBar.flags == 1) {
            QuoteModel delayedModel = getDataSource();
            if (delayedModel == null) {
                return;
            }
            lastBar.timestamp = delayedModel.getRoundedLong("vl");
            lastBar.volume = delayedModel.getRoundedLong("oi");                
        }
    }

    /**
     * Volume and Open Interest changed.
     * @param attributes list of contract attributes
     */
    protected void updateVolumeOi(ObjectListView attributes)
    {
        // Runs only when "vl" or "oi" is among the changed attributes and a quote and at least one
        // bar exist.
        boolean contractVolume = false;
        boolean contractOi = false;
        if (attributes.indexOf("vl") >= 0) {
            // Change volume.
            contractVolume = true;
        }
        if (attributes.indexOf("oi") >= 0) {
            // Change OI.
            contractOi = true;
        }
        if (!contractVolume && !contractOi) {
            // Method is not applicable.
            return;
        }
        QuoteModel delayedModel = getDataSource();
        if (delayedModel == null) {
            return;
        }
        SeriesCollection bars = getBars();
        PriceBar point = bars.last();
        if (point == null) {
            // Probably first updates.
            return;
        }

        // A live newest bar (flags not 1) sends the quote values to the bar before it; this
        // matches shiftRolloverData, which keeps quote values on the last bar only when its flags
        // are 1.
        if (point.flags != 1) {
            // Use the previous point.
            point = bars.get(bars.size() - 2);
            if (point == null) {
                return;
            }
        }
        if (contractVolume) {
            point.timestamp = delayedModel.getRoundedLong("vl");
        }
        if (contractOi) {
            point.volume = delayedModel.getRoundedLong("oi");
        }
    }

    /**
     * Volume and Open Interest changed.
     * 
     * @param attributes list of contract attributes
     */
    protected void updateCurrentVolumeOi(ObjectListView attributes)
    {
        // Non-rollover counterpart of updateVolumeOi: whichever of "vl" and "oi" changed is
        // written straight to the newest bar, whatever its flags.
        boolean contractVolume = false;
        boolean contractOi = false;
        if (attributes.indexOf("vl") >= 0) {
            // Change volume.
            contractVolume = true;
        }
        if (attributes.indexOf("oi") >= 0) {
            // Change OI.
            contractOi = true;
        }
        if (!contractVolume && !contractOi) {
            // Method is not applicable.
            return;
        }
        QuoteModel delayedModel = getDataSource();
        if (delayedModel == null) {
            return;
        }
        PriceBar point = getBars().last();
        if (point == null) {
            // Probably first updates.
            return;
        }
        if (contractVolume) {
            point.timestamp = delayedModel.getRoundedLong("vl");
        }
        if (contractOi) {
            point.volume = delayedModel.getRoundedLong("oi");
        }
    }

    // Ensures that no point has too high or too low extremum against its open and close.
    private void clampPrices() {
        // With open and close both known, high is raised to their max and low lowered to their
        // min. For open 10, close 12, high 11 and low 10.5, the result is high 12 and low 10.
        SeriesCollection bars = getBars();
        for (int counter = 0; counter < bars.size(); ++counter) {
            PriceBar point = bars.get(counter);
            if (point == null) {
                 continue;   
            }
            // With open or close missing, each extreme is checked against whichever of the two
            // exists, open first. Open NaN, close 5 and high 4 gives high 5.
            if (Double.isNaN(point.first) ||
                Double.isNaN(point.last))
            {
                // Rescue any value.
                if (!Double.isNaN(point.high)) {
                    double correctedHigh = point.high;
                    if (!Double.isNaN(point.first) &&
                        point.high < point.first)
                    {   
                        correctedHigh = point.first;
                    }
                    else if (!Double.isNaN(point.last) &&
                             point.high < point.last)
                    {   
                        correctedHigh = point.last;
                    }
                    point.high = correctedHigh;
                }
                if (!Double.isNaN(point.low)) {
                    double correctedLow = point.low;
                    if (!Double.isNaN(point.first) && 
                        point.low > point.first)
                    {   
                        correctedLow = point.first;
                    }
                    else if (!Double.isNaN(point.last) &&
                             point.low > point.last)
                    {   
                        correctedLow = point.last;
                    }
                    point.low = correctedLow;
                }
            }
            else {
                if (!Double.isNaN(point.high) &&
                    point.high < Math.max(point.first, point.last))
                {
                    point.high = Math.max(point.first, point.last);
                }
                if (!Double.isNaN(point.low) &&
                     point.low > Math.min(point.first, point.last))
                {
                    point.low = Math.min(point.first, point.last);
                }
            }
        }
    }
    
    // From base
    @Override
    protected void addToStorage(
            PriceBar point)
    {
        // Chains previous settlement: each appended bar gets the last price of the bar stored
        // before it, and the first bar gets its own open. Appending a bar after one that closed at
        // 98.5 sets 98.5.
        PointStore composite = getBarStorage();
        SeriesCollection bars = composite.getBars();
        if (bars.size() > 0) {
            // Assign previous settlement.
            point.prevSettlement = bars.last().last;
        }
        else {
            point.prevSettlement = point.first;
        }
        composite.append(point);
    }
    
    protected PriceBar fetchPoint(Contract contract, ChartDescriptor descriptor)
    {
        // Outside intraday mode this returns `current` unchanged, and it falls back to `current`
        // whenever no bar could be built.
        if (isIntraday()) {
            PriceBar bar = null;
            // Delayed intraday data comes from the spread-data record. Its status is the quote's
            // "td" in extended hours and otherwise the day of month of its time; with no quote
            // model the status stays as readBar left it.
            if (isDelayedData()) {
                DailyBarRecord entry = fetchSpreadData(contract, descriptor);
                if (entry != null) {
                    bar = readBar(entry);
                    QuoteModel model = getDataSource();
                    if (model != null && bar != null) {
                        // Set status.
                        if (isExtendedHours()) {
                            // Exchange data.
                            bar.status = model.getInt("td");
                        }
                        else {
                            bar.status = CalendarDayResolver.getInstance().getDayOfMonth(bar.openInterest);
                        }
                    }
                }
            }
            else {
                // Fetch current values from quote source.
                if (contract != null) {
                    // Real-time intraday data is read from the pooled session. A missing last sale
                    // switches to the settlement price and time; flags are 0 while trading and 1
                    // otherwise.
                    QuoteModel delayedModel = getQuoteSource().getQuote(contract);
                    if (delayedModel != null) {
                        bar = new PriceBar();
                        bar.first = delayedModel.getValueFor("op");
                        bar.last = delayedModel.getValueFor("ls");
                        bar.openInterest = delayedModel.getTimestamp("lsts");
                        if (Double.isNaN(bar.last)) {
                            // No last sale - use settlement.
                            bar.last = delayedModel.getValueFor("st");
                            bar.openInterest = delayedModel.getTimestamp("stts");
                        }
                        bar.prevSettlement = delayedModel.getValueFor("ps");
                        bar.high = delayedModel.getValueFor("hg");
                        bar.low = delayedModel.getValueFor("lw");
                        bar.flags = 
                            delayedModel.isTrading()? (byte)0: 
                                (byte)1;
                        bar.volume = 
                            delayedModel.getRoundedLong("oi");
                        bar.timestamp =
                        	delayedModel.getRoundedLong("vl");
                        bar.status = delayedModel.getInt("td");
                    }
                }
            }
            if (bar == null) {
                // Use current values.
                bar = current;
            }
            return bar;
        }
        return current;
    }
    
    // From TimeComparator.
    @Override
    public int compare(
            long openInterest1, 
            int status1, 
            long openInterest2, 
            int status2)
    {
        // Dates
        if (status1 == status2 &&
            openInterest1 / 60000 == openInterest2 / 60000) 
        {
            // Same minute.
            return 0;
        }
        // Otherwise each time is reduced to the midnight of its resolved day by toBarTime, and
        // those instants decide the order.
        long date1 = toBarTime(openInterest1, status1);
        long date2 = toBarTime(openInterest2, status2);
        if (date1 == date2) {
            return 0;
        }
        else if (date1 > date2) {
            // Date1 greater than date2.
            return 1;
        }
        else {
            // Date1 lesser than date2.
            return -1;
        }
    }
    
    // From TimeComparator.
    @Override
    public long toChartTime(long openInterest) {
        // The status is derived here from the day of month of the time itself.
        return toBarTime(
                openInterest, 
                CalendarDayResolver.getInstance().getDayOfMonth(openInterest));
    }
    
    // From TimeComparator.
    @Override
    public long toBarTime(long openInterest, int status) {
    	// The time is truncated to midnight in the server calendar and then moved forward one day
    	// at a time until the day of month equals the resolved day. A time at 18:00 on the 30th
    	// resolved to day 1 lands on midnight of the next month's 1st.
    	long barTime = openInterest;
        int dayOfMonth = CalendarDayResolver.getInstance().resolveDay(
                openInterest, status);
        // Unpack the calendar.
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(openInterest);
        // Apply start of day to chart point
        calendar.setField(Calendar.MILLISECOND, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MINUTE, 0);
        // Clearing both HOUR and AM_PM is needed because HOUR is the 12-hour field; clearing HOUR
        // alone would leave an afternoon time at noon.
        calendar.setField(Calendar.HOUR, 0);
        calendar.setField(Calendar.AM_PM, 0);
        // Move forward to the resolved day of month.
        while (calendar.getField(Calendar.DAY_OF_MONTH) != dayOfMonth) {
            calendar.addToField(Calendar.DAY_OF_MONTH, 1);
        }
        barTime = calendar.getTimeInMillis();
        // The adjusted calendar is handed back to CalendarClock once the bar time has been read.
        CalendarClock.setServerCalendar(calendar);
        return barTime;
    }

    // From abstract.
    @Override
    protected void applyUpdates(ObjectListView attributes) {
        // After the base class, volume and open interest are routed by rollover mode. Then high,
        // low and open quote changes go into `current` when overriding is enabled.
        super.applyUpdates(attributes);

    	if (getDataSource() == null) {
    		return;
    	}
        if (isRolloverContract()) {
            updateVolumeOi(attributes);
        }
        else {
            updateCurrentVolumeOi(attributes);
        }

        // Check current price update allowance.
        if (!isLastOverrideEnabled()) {
            return;
        }
        
        QuoteModel delayedModel = getDataSource();
        if (delayedModel == null) {
            return;
        }

        // The last sale is replaced by the settlement price when it is missing or its "ls" flag is
        // set, provided the descriptor includes settlements. A missing or zero result stops all
        // open, high and low updates.
        double closeLast = delayedModel.getValueFor("ls");
        if ((Double.isNaN(closeLast) || 
            delayedModel.isFlagEnabled("ls")) &&
                contract.isIncludeSettlements())
        {
            // Use settlement price.
            closeLast = delayedModel.getValueFor("st");
        }
        if (Double.isNaN(closeLast) || 
            Double.compare(closeLast, 0) == 0)
        {
            // Ignore updates.
            return;
        }
        // Only a `current` bar whose status equals the quote's "td" trading day takes these
        // values.
        if (current == null ||
            // If current day is closed.
            current.status != delayedModel.getInt("td")) 
        {
            return;
        }
        boolean pointChanged = false;
        for (int counter = 0; counter < attributes.size(); ++counter) {
            String updateField = (String)attributes.get(counter);
            if (updateField == null) {
                continue;
            }
            // Each changed "hg", "lw" or "op" field replaces the matching price outright, with no
            // widening, unless the new value is missing or zero. The view is notified once if
            // anything changed.
            if (updateField.equals("hg")) {
                double currentHigh = getDataSource().getValueFor("hg");
                if (Double.isNaN(currentHigh) ||
                    Double.compare(currentHigh, 0) == 0)
                {
                    // Skip this value.
                    continue;
                }
                current.high = currentHigh;
                pointChanged = true;
            }
            else if (updateField.equals("lw")) {
                double currentLow = getDataSource().getValueFor("lw");
                if (Double.isNaN(currentLow) ||
                    Double.compare(currentLow, 0) == 0)
                {
                    // Skip this value.
                    continue;
                }
                current.low = currentLow;
                pointChanged = true;
            }
            else if (updateField.equals("op")) {
                double currentOpen = getDataSource().getValueFor("op");
                if (Double.isNaN(currentOpen) ||
                    Double.compare(currentOpen, 0) == 0)
                {
                    // Skip this value.
                    continue;
                }
                current.first = currentOpen;
                pointChanged = true;
            }
        }
        if (pointChanged) {
            setCurrentPoint(current);
        }
    }
    
    /**
     * @return true, if high, low and open quote updates are applied to the current point.
     */
    protected boolean isLastOverrideEnabled() {
        // Subclasses can return false to stop applyUpdates from writing high, low and open into
        // the current bar.
        return true;
    }

    /**
     * @return true, if previous session history stored in the cache is used
     */
    protected boolean usesPreviousCache() {
        // When a subclass returns true, prepareLoad lets a valid fetched price keep `current`
        // instead of the last loaded bar.
        return false;
    }

    /**
     * Shifts volume and open interest attributes one node forward.
     * @param node destination node
     */
    protected void reverseCorrect(XmlNode node) {
        // Each "v" and "n" moves to the next node, walking from the end so that no value is
        // overwritten before it is copied. Bars 7, 9 and 0 are saved as 7, 7 and 9, and
        // shiftRolloverData turns them back into 7 and 9 plus a refreshed last bar.
        try {
            Vector children = node.getChildren();
            for (int counter = children.size() - 1; counter > 0; --counter) {
                XmlNode prior = (XmlNode)children.elementAt(counter - 1);
                XmlNode next = (XmlNode)children.elementAt(counter);
                next.setAttribute("v", 
                    prior.getAttribute("v"));
                next.setAttribute("n", 
                    prior.getAttribute("n"));
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "reverse correction of Volume and OI");
        }
    }

    final void saveToCache() {
        try {
	        XmlNode chartNode;
	        long closeTime = -1;
	        int status = -1;
	        // The node is built under `lock`, which getQuoteSource and markDone also hold; the
	        // cache write after the block runs outside it.
	        synchronized (lock) {
	            ChartDescriptor descriptor = getSymbolInfo().getChartDescriptor();
	            chartNode = new XmlNode("chart");
	            chartNode.setAttribute("contract", descriptor.getName());
	            chartNode.setAttribute("type", descriptor.getCode());
	            // The stored contract, type and step describe the chart; delayMinutes is written
	            // only for delayed data and read back by applyDelayMinutes.
	            chartNode.setAttribute("step", String.valueOf(descriptor.resolve()));
				if (isDelayedData()) {
					// Save implied delay.
					chartNode.setAttribute(
                            "delayMinutes", 
							String.valueOf(getBarMinutes()));
				}
	            // Add all points.
	            SeriesCollection bars = getBars();
	            for (int counter = 0; counter < bars.size(); ++counter) {
	                PriceBar point = bars.get(counter);
	                // Insert point data.
	                XmlNode attributes = toXmlPoint(point);
	                if (attributes != null) {
	                    chartNode.addChild(attributes);
	                }
	            }
	            if (isRolloverContract()) {
	                reverseCorrect(chartNode);
	            }
	            if (current != null) {
	                // The current bar's time and status form the key that prepareLoad passes to
	                // findCachedChart.
	                closeTime = current.openInterest;
	                status = current.status;
	            }
	        }
            ChartCache.getInstance().saveChart(
                    contract, chartNode, closeTime, status);
        }
        catch (Throwable e) {
            // A failed save is reported and the in-memory series stays as it was.
            ErrorReporter.report(e, getClass(), "save chart to cache");
        }
    }

    /**
     * Creates a point from the specified XML node.
     * @param node XML source
     * @return created point
     */
    protected PriceBar parsePoint(XmlNode node) {
		PriceBar point = createPoint();
		try {
			XmlAttributes attributes = node.getAttributes();
			// Holds the attribute list's monitor while reading it.
			synchronized (attributes) {
				for (int counter = 0; counter < attributes.size(); ++counter) {
					XmlAttribute attribute = attributes.getAttribute(counter);
					String name = attribute.getName();
					// A close ("c") that fails to parse rejects the whole bar; a missing open,
					// high or low only leaves that field as createPoint set it.
					if (name.equals("c")) {
						// Stored last.
						point.last = parseNumber(attribute.getValue());
						if (Double.isNaN(point.last)) {
							return null;
						}
						continue;
					}
					if (name.equals("o")) {
						// Stored open.
						point.first = parseNumber(attribute.getValue());
						continue;
					}
					if (name.equals("h")) {
						// Stored high.
						point.high = parseNumber(attribute.getValue());
						continue;
					}
					if (name.equals("l")) {
						// Stored low.
						point.low = parseNumber(attribute.getValue());
						continue;
					}
					if (name.equals("v")) {
						// Stored volume.
						point.timestamp = Long.parseLong(attribute.getValue());
						continue;
					}
					if (name.equals("n")) {
						// Stored open interest.
						point.volume = Long.parseLong(attribute.getValue());
						continue;
					}
					// A stored time of 0 stands for "now": the quote's last-sale time when
					// trading, else its settlement time. Any other value is server seconds
					// converted to GMT milliseconds.
					if (name.equals("t")) {
						// Stored date.
						long closeTime = Long.parseLong(attribute.getValue());
						if (closeTime == 0) {
							QuoteModel source = getDataSource();
							if (source != null) {
								if (source.isTrading()) {
									point.openInterest =
										source.getTimestamp("lsts");
								}
								else {
									point.openInterest =
										source.getTimestamp("stts");
								}
							}
						}
						else {
							point.openInterest = ServerTime.getInstance().toGmtMillis(closeTime);
						}
						continue;
					}
					// "T", "S" and "H" map to flags 0, 1 and 2; any other text rejects the bar.
					if (name.equals("info")) {
						// Stored info
						if (attribute.getValue().equals("T")) {
							point.flags = (byte)0;
						}
						else if (attribute.getValue().equals("S")) {
							point.flags = (byte)1;
						}
						else if (attribute.getValue().equals("H")) {
							point.flags = (byte)2;
						}
						else {
							return null;
						}
						continue;
					}
                    // The first character is the month code and the rest the year; a malformed
                    // value is reported and skipped without rejecting the bar.
                    if (name.equals("m")) {
                        // Stored month.
                        String month = attribute.getValue();
                        FutureMonthCode fmc = null;
                        YearCode year = null;
                        try {
                            String code = month.substring(0, 1);
                            fmc = new FutureMonthCode(code);
                            String ds = month.substring(1);
                            year = new YearCode(ds, null);
                        }
                        catch (Throwable e) {
                            ErrorReporter.report(e, getClass(), "Chart - daily - parse trading month for rollover data: " + month);
                        }
                        if (fmc != null && year != null) {
                            rolloverHelper.addSample(point, fmc, year);
                        }
                        continue;
                    }
				}
				// With no open stored and high equal to low, the open is set to that high.
				if (Double.isNaN(point.first)
					&& Double.compare(point.high, point.low) == 0)
				{
					point.first = point.high;
				}
			}
		}
		catch (Throwable e) {
		}
		// A parse error swallowed above still returns the partly filled bar, not null.
		return point;
	}

    /**
     * Reads numeric value.
     * @param field source
     * @return parsed value, NaN if unavailable
     */
    protected double parseNumber(String field) {
        double value = Double.NaN;
        try {
            // The price codec is tried first, then plain decimal text; anything unparsable comes
            // back as NaN.
            value = PriceCodec.parsePrice(field);
			if (Double.isNaN(value)) {
                value = Double.parseDouble(field);
			}
        }
        catch (Throwable t) {
            // Incorrect value.
        }
		return value;
	}
    
    /**
     * Writes point as 'q' node.
     * @param point source
     * @return XML node
     */
    protected XmlNode toXmlPoint(PriceBar point) {
        try 
        {
            // Every price in the node is written with the codec character returned by restart().
            char codec = restart();
            XmlNode attributes = new XmlNode("q");
            // A bar without a close is not saved, matching parsePoint, which rejects a node with
            // an unparsable "c".
            if (Double.isNaN(point.last)) {
            	return null;
            }
            attributes.setAttribute("c", 
            		PriceCodec.formatPrice(codec, point.last));
            if (!Double.isNaN(point.first)) {
                attributes.setAttribute("o", 
                		PriceCodec.formatPrice(codec, point.first));
            }
            if (!Double.isNaN(point.high)) {
                attributes.setAttribute("h", 
                		PriceCodec.formatPrice(codec, point.high));
            }
            if (!Double.isNaN(point.low)) {
                attributes.setAttribute("l", 
	            		PriceCodec.formatPrice(codec, point.low));
            }
            attributes.setAttribute("v", 
	            		String.valueOf(point.timestamp));
            attributes.setAttribute("n", 
	            		String.valueOf(point.volume));
            // The time is stored as server seconds; "info" holds S for flags 1, H for 2 and T for
            // anything else.
            attributes.setAttribute("t", 
                    String.valueOf(ServerTime.getInstance().toServerSeconds(point.openInterest)));
            attributes.setAttribute("info", 
                    point.flags == 1? "S":
                            point.flags == 2? "H":
                                "T");
            RolloverItem monthItem = rolloverHelper.findPoint(
                    point);
            if (monthItem != null) {
                // The month is written only when the rollover item holds this exact bar object,
                // compared by reference.
                if (monthItem.getDataset() == point) {
                    // By reference checking.
                    attributes.setAttribute("m", 
                            monthItem.getPrimaryAxis().getCode() + monthItem.getPrimaryFormat().getShortYear());
                }
            }
            return attributes;
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * Applies minutes-of-delay value to current loader from specified cache-node.
     * @param chartNode source
     */
	protected void applyDelayMinutes(XmlNode chartNode) {
		if (chartNode == null) {
			return;
		}
		try {
			int delayMinutes = 0;
            String newMinutes = chartNode.getAttribute("delayMinutes");
			if (newMinutes != null) {
				delayMinutes = Integer.parseInt(newMinutes);
			}
			// A missing or zero delay becomes 10 minutes, so a node without delayMinutes leaves
			// the loader delayed by 10.
			if (delayMinutes == 0) {
				delayMinutes = 10;
			}
			setDelayed(isDelayedData(), delayMinutes);
		}
		catch (Throwable e) {
			ErrorReporter.report(
                    e, 
                    ChartDataManager.this.getClass(), 
                    "fetch delay minutes from xml chart");
		}
	}
	
    // From Abstract.
    @Override
    protected void releaseResources(Contract contract) {
        // While the descriptor is set, the contract passes through the continuation adjustment,
        // the same one attach uses. After markDone clears the descriptor, the contract is passed
        // on unchanged.
        if (this.contract != null) {
            Contract localContract =
                ContinuationUtils.adjustContract(
                    this.contract.getContinuation(), contract);
            if (localContract != null) {
                contract = localContract;
            }
        }
        super.releaseResources(contract);
    }
    
    // From Abstract.
    @Override
    protected boolean attach(Contract contract) {
        // attach and releaseResources adjust the contract the same way while the descriptor is
        // set.
        if (this.contract != null) {
            Contract localContract =
                ContinuationUtils.adjustContract(
                    this.contract.getContinuation(), contract);
            if (localContract != null) {
                contract = localContract;
            }
        }
        return super.attach(contract);
    }
    
    void subscribeDaily() {
        ChartSeriesFactory factory = ChartSeriesFactory.getInstance();
        // Queues a "day" data series with the instrument's scroll-forward setting.
        queueTask(factory.createDataSeries(
        		getStartTime(), 
                (byte) 0, 
                "day",
                0,
                getInstrument().getScrollForward()));
    }
    
    void applyTradingStatus(Contract contract, QuoteModel delayed) {
        // Close time falls back to 0 without a quote and precision to 0 without a contract;
        // EmptyPointSource views receive neither.
        long closeTime = 0;
        if (delayed != null) {
            closeTime = delayed.getTimestamp(
				"clsts");
        }
        byte precision = 0;
        if (contract != null) {
            precision = contract.getInstrument().getPrecision();
        }
        ChartView view = getStartTime().getStyle();
        if (view instanceof EmptyPointSource) {
            return;
        }
        ((ChartPointUpdater)view)
                .setModeAndStart(precision, closeTime);
    }

    protected boolean shouldStore(PriceBar bar) {
        // Storage accepts a bar only if the trading-day filter admits its time and status.
        return cacheKeeper.isTradingDay(bar.openInterest, bar.status);
    }
    
    // From daily model.
    @Override
    protected PriceBar readBar(DailyBarRecord entry)
    {
        PriceBar point = super.readBar(entry);
        // Rollover months are recorded only while the rollover model is enabled; a malformed month
        // is reported and the bar is still returned.
        if (point != null &&
            rolloverHelper.isEnabled())
        {
            String month = entry.getRolloverData(RolloverField.ROLLOVER_DATA);
            if (month != null) {
                FutureMonthCode fmc = null;
                YearCode year = null;
                try {
                    String code = month.substring(0, 1);
                    fmc = new FutureMonthCode(code);
                    String ds = month.substring(1);
                    year = new YearCode(ds, null);
                }
                catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "Chart - daily - parse trading month for rollover data: " + month);
                }
                if (fmc != null && year != null) {
                    rolloverHelper.addSample(point, fmc, year);
                }
            }
        }
        return point;
    }
    
    /**
     * Used by prepareLoad: a missing bar or missing last counts as no valid price.
     */
    private boolean hasValidPrice(PriceBar point) {
        // Undefined point is invisible.
        return point != null && 
            !Double.isNaN(point.last);
    }
    
    // Re-calculates the last existing value...
    private synchronized void reloadCurrentPoint() {
        // Synchronized on this object, not on `lock`. It refetches the latest bar and, if all four
        // prices exist, copies everything except previous settlement onto the newest stored bar,
        // which need not be the same object as `current`.
        try {
	        ContractFactory factory =
	                ContractFactory.getInstance();
	        if (contract == null) {
	            // Already closed.
	            return;
	        }
	        Contract contract = factory.findContract(this.contract.getName());
	        if (contract == null) {
	            // Kill the loader.
	            return;
	        }
	        PriceBar lastPoint = fetchPoint(contract, this.contract);
	        if (lastPoint == null) {
	            return;
	        }
	        if (Double.isNaN(lastPoint.first) || 
	        	Double.isNaN(lastPoint.last) ||
	        	Double.isNaN(lastPoint.high) ||
	        	Double.isNaN(lastPoint.low))
	        {
	        	return; // Not ready
	        }
	        PriceBar lastFromContract = getBars().last();
	        if (lastFromContract != null) {
	            // Assign last point
	            lastFromContract.first = lastPoint.first;
	            lastFromContract.high = lastPoint.high;
	            lastFromContract.low = lastPoint.low;
	            lastFromContract.last = lastPoint.last;
	            lastFromContract.timestamp = lastPoint.timestamp;
	            lastFromContract.volume = lastPoint.volume;
	            lastFromContract.flags = lastPoint.flags;
	            lastFromContract.openInterest = lastPoint.openInterest;
	            lastFromContract.status = lastPoint.status;
	            // Refresh the point and the view
	            setCurrentPoint(lastFromContract);
	        }
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "reload current point");
        }
    }
    
    // Reloads the points starting with the specified one and copies their values into this chart.
    private synchronized void refreshRange(long openInterest, int status) 
    {
        // Builds a separate chart with end-only flags and overwrites this chart's bars from the
        // given day onward with its values. Whether matched or not, it ends by releasing that
        // chart and reloading the current point.
        ChartDescriptor contract = this.contract;
        if (contract == null) {
            // Already closed.
            return;
        }
        AbstractChart chart = createRenderer().createChart(
        		contract, getDataSource2(), ModeFlags.endOnly(), 
                getInstrument());
        if (chart == null) {
            return;
        }
        // Start updating from.
        int updateStartIndex = -1;
        SeriesCollection bars = chart.getBars();
        // Both series are searched from the newest bar for the requested day; a miss on either
        // side skips copying.
        for (int counter = bars.size() - 1; counter >= 0; --counter) {
            PriceBar point = bars.get(counter);
            if (compare(openInterest, status, point.openInterest, point.status) == 0) {
                // ...starting here.
                updateStartIndex = counter;
                break;
            }
        }
        if (updateStartIndex < 0) {
            // No matching point found.
            chart.markDone();
            reloadCurrentPoint();
            return;
        }
        // Find the matching point in this chart.
        SeriesCollection bars2 = getBars();
        int destinationIndex = -1;
        for (int counter = bars2.size() - 1; counter >= 0; --counter) {
            PriceBar point = bars2.get(counter);
            if (compare(openInterest, status, point.openInterest, point.status) == 0) {
                // ...starting here.
                destinationIndex = counter;
                break;
            }
        }
        if (destinationIndex < 0) {
            // No matching point found.
            chart.markDone();
            reloadCurrentPoint();
            return;
        }
        Vector targetUpdatedPoints = null;
        // Assign values from the reloaded chart.
        for (int counter = destinationIndex; counter < bars2.size(); ++counter) {
            PriceBar target = bars2.get(counter);
            PriceBar source = null;
            for (int counter2 = updateStartIndex; counter2 < bars.size(); ++counter2) {
                PriceBar sourceCandidate = bars.get(counter2);
                if (compare(target.openInterest, target.status, sourceCandidate.openInterest, sourceCandidate.status) == 0) {
                    // Subsequent entry.
                    source = sourceCandidate;
                    break;
                }
            }
            if (source == null) {
                // Subsequent entry not found.
                continue;
            }
            // Assign!
            target.first = source.first;
            target.last = source.last;
            target.low = source.low;
            target.high = source.high;
            target.flags = source.flags;
            target.volume = source.volume;
            target.timestamp = source.timestamp;
            target.prevSettlement = source.prevSettlement;
            if (targetUpdatedPoints == null) {
                targetUpdatedPoints = new Vector(1);
            }
            targetUpdatedPoints.addElement(target);
        }
        if (targetUpdatedPoints != null) {
            fireChartPointsUpdated(targetUpdatedPoints);
        }
        // Close the chart.
        chart.markDone();
        reloadCurrentPoint();
    }
    
    // General function to update last price.
    @Override
    protected void reload(
    		long updatedOpenInterest, 
            int status, 
            boolean extendedHours)
    {
        QuoteModel delayed = getDataSource();
        if (delayed == null) {
        	return;
        }
        // An update for the quote's current trading day only refetches the newest bar; any other
        // day reloads the range starting there. Either way the view style is cleared afterward.
        if (delayed.getInt("td") == status) {
        	reloadCurrentPoint();
        }
        else {
         	refreshRange(updatedOpenInterest, status);
        }
		getStartTime().getStyle().clear();
	}

    /**
     * Returns the live rollover model itself, the same one that load, updates and saves modify.
     */
    public RolloverModel getRolloverHelper() {
        return rolloverHelper;
    }
}
