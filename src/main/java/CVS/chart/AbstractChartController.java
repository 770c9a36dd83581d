/*
 * Ties a chart to a live quote session for one contract. attach registers the contract through
 * ContractRegistration, builds a ChartDataSubscriber and, for intraday charts, a ReloadScheduler;
 * releaseResources and markDone tear these down again. applyUpdates turns a list of changed quote
 * keys into at most one price sample for onDataLoaded, while history bars are converted by readBar
 * and given a previous settlement in addToStorage. suspend and runReloadTask take the registration
 * down and back up around a saved mark. The player callbacks onStart, onTrade, onStop and onEnd
 * move the stored bars out and back in during playback. Methods that need the session return early
 * while it is null.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.quotes.BarField;
import CVS.quotes.ContractValidator;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.DataSource2;
import CVS.quotes.PriceField2;
import CVS.quotes.QuoteModel;
import CVS.quotes.RefreshMode;
import CVS.quotes.TimeWindow;
import CVS.quotes.TradingDateField;
import CVS.quotes.TradingStatus2;
import CVS.schedule.SessionSchedule;
import CVS.util.DateTime;

import java.util.Vector;

public abstract class AbstractChartController extends ChartBase implements PlayerListener {
    /**
     * Quote subscription for the attached contract. It is null before attach, after a failed
     * initKeyMappings and after releaseResources.
     */
    private ChartDataSubscriber session;
    /**
     * Periodic reload timer. It exists only for intraday charts whose interval from ChartOptions
     * is positive.
     */
    private ReloadScheduler timeoutTask;
    private UpdateBuffer dataAdapter = new UpdateBuffer(this);
    /**
     * Keeps the contract registered with the series style. attach sets it before creating the
     * session, so a non-null session implies a registration.
     */
    private ContractRegistration contractRegistration;
    /**
     * Set once by markDone so teardown runs a single time and applyUpdates stops acting.
     */
    private boolean disposed;
    private Money currentState = new Money();
    /**
     * Timestamp and count saved by suspend and consumed once by runReloadTask.
     */
    private UpdateMark pendingRestore;
    /**
     * Bars taken out by onStart and put back by onEnd.
     */
    private Vector savedBars;
    private boolean delayed;
    private int delayMinutes;

    public AbstractChartController(SeriesDescriptor descriptor, ChartSettings2 settings) {
        super(descriptor, settings);
    }

    public abstract ChartSeries getChartSeries();

    @Override
    public void markDone() {
        // Teardown runs only once and never while started. The adapter is disposed before the
        // session and the registration are released.
        if (!isStarted() && !disposed) {
            disposed = true;
            dataAdapter.dispose();
            Contract contract = (session != null) ? session.getUnderlying() : null;
            if (contract != null || contractRegistration != null) {
                releaseResources(contract);
            }
            super.markDone();
        }
    }

    protected abstract void startReloadTask();

    public Contract getContract() {
        return contractRegistration == null ? null : contractRegistration.getContract();
    }

    /** The display name of the charted series, or null while no series is set. */
    public String getName() {
        SeriesDescriptor info = getSymbolInfo();
        return info == null ? null : info.getDisplayName();
    }

    public QuoteModel getDataSource() {
        return session;
    }

    public SessionSchedule getDataCursor() {
        return session == null ? null : session.getHolidays();
    }

    /**
     * Releases the timer, then the session, then the registration, nulling each one so that a
     * repeated call does nothing.
     */
    protected void releaseResources(Contract contract) {
        if (timeoutTask != null) {
            timeoutTask.release();
            timeoutTask = null;
        }
        if (session != null) {
            session.release();
            session = null;
        }
        if (contractRegistration != null) {
            contractRegistration.release();
            contractRegistration = null;
        }
    }

    /**
     * Returns true at once if a session already exists. The registration is created first and
     * registers the contract in its constructor. If initKeyMappings fails, the subscriber is
     * released and false is returned, but the registration and the currency state are still kept.
     */
    protected boolean attach(Contract contract) {
        if (session != null) return true;
        contractRegistration = new ContractRegistration(this, contract);
        prepareSession();
        session = new ChartDataSubscriber(this, contract);
        if (!session.initKeyMappings()) {
            session.release();
            session = null;
        } else if (isIntraday()) {
            // A timer is only made for a positive interval; an interval of 0 or less leaves no
            // timer.
            long elapsedTimeLimit = ChartOptions.getIntervalMillis(getSymbolInfo());
            if (elapsedTimeLimit > 0L) {
                timeoutTask = new ReloadScheduler(this, elapsedTimeLimit);
            }
        }
        updateState(contract);
        return session != null;
    }

    /**
     * While trading, up to date means the 'ls' value is a number. Otherwise the day of month of
     * the 'stts' timestamp must equal the int 'td'. For example, a timestamp on the 14th with 'td'
     * 14 gives true, and with 'td' 13 gives false.
     */
    protected boolean isUpToDate() {
        QuoteModel session = getDataSource();
        if (session == null) return false;
        if (session.isTrading()) {
            return session.isNumber(session.getValueFor("ls"));
        }
        long timeStamp = session.getTimestamp("stts");
        int dt = CalendarDayResolver.getInstance().getDayOfMonth(timeStamp);
        return session.getInt("td") == dt;
    }

    /**
     * While trading this is the same test as isUpToDate. Otherwise a non-numeric 'ls' gives true.
     * A numeric 'ls' with a non-numeric 'st' gives false. When both are numbers, the result is
     * true only if 'stts' is later than 'lsts'.
     */
    protected boolean hasNewData() {
        QuoteModel session = getDataSource();
        if (session == null) {
            return false;
        }
        if (session.isTrading()) {
            return session.isNumber(session.getValueFor("ls"));
        }
        if (!session.isNumber(session.getValueFor("ls"))) {
            return true;
        } else if (!session.isNumber(session.getValueFor("st"))) {
            return false;
        } else {
            long lastUpdateTimestamp = session.getTimestamp("lsts");
            long stopUpdateTimestamp = session.getTimestamp("stts");
            return stopUpdateTimestamp > lastUpdateTimestamp;
        }
    }

    /**
     * Scans the update keys in order and acts on the first usable one. An 'ls' value counts if it
     * is not NaN, not zero and its flag is off; it takes the 'lssz' size, rounded so that 2.6
     * becomes 3 (NaN leaves 0), and the 'lsts' time. An 'st' value counts if it is not NaN or
     * zero; it takes the 'stts' time and marks the sample historical. With no match, onDataLoaded
     * is not called.
     */
    protected void applyUpdates(ObjectListView updates) {
        if (disposed) return;
        QuoteModel session = getDataSource();
        if (session == null) return;
        if (!hasNewData()) return;
        boolean historical = false;
        int found = 0;
        double currentValue = Double.NaN;
        long updateSize = 0L;
        long updateTimestamp = 0L;
        for (int i = 0; i < updates.size(); i++) {
            String keyId = (String) updates.get(i);
            if (keyId == null) continue;
            if (keyId == "ls") {
                double value = session.getValueFor("ls");
                if (!Double.isNaN(value) && Double.compare(value, 0D) != 0 && !session.isFlagEnabled("ls")) {
                    currentValue = value;
                    double updateDouble = session.getNumber("lssz");
                    if (!Double.isNaN(updateDouble)) {
                        updateSize = Math.round(updateDouble);
                    }
                    updateTimestamp = session.getTimestamp("lsts");
                    found = 1;
                    break;
                }
            } else if (keyId == "st") {
                double value = session.getValueFor("st");
                if (!Double.isNaN(value) && Double.compare(value, 0D) != 0) {
                    currentValue = value;
                    updateTimestamp = session.getTimestamp("stts");
                    found = 1;
                    historical = true;
                    break;
                }
            }
        }
        if (found == 0) return;
        onDataLoaded(currentValue, updateSize, updateTimestamp, session.getInt("td"), historical);
    }

    @Override
    public void onIdle() {
        // Reloads only once the chart is complete, not started and not paused.
        if (!isComplete() || isStarted()) return;
        if (isPaused()) return;
        QuoteModel session = getDataSource();
        if (session == null) return;
        if (isIntraday()) {
            if (timeoutTask != null) {
                timeoutTask.scheduleReload();
            }
            // Intraday charts restart from the last bar's openInterest and status without bar
            // notification. Other charts reload the session's book window with notification.
            reload(getBarTimestamp(), getBarStatus(), false);
        } else {
            TimeWindow book = session.getBook();
            if (book == null) return;
            reload(book.getStartTime(), book.getCount(), true);
        }
    }

    /**
     * Returns the last bar's openInterest, which readBar fills from the record's TIMESTAMP field.
     * With no bars it returns 0.
     */
    protected long getBarTimestamp() {
        PriceBar lastBar = getBars().last();
        return (lastBar == null) ? 0L : lastBar.openInterest;
    }

    /**
     * Returns the last bar's status, which readBar fills with the trading-date year. With no bars
     * it returns 0.
     */
    protected int getBarStatus() {
        PriceBar lastBar = getBars().last();
        return (lastBar == null) ? 0 : lastBar.status;
    }

    /**
     * Gives the time bound loadMarketData passes after startTime. This uses the chart's own
     * isTrading, not the session's. While trading it is elapsed minus one bar, so 5-minute bars
     * subtract 300000 ms. For an active session it is the later of elapsed and 'ts'. Otherwise it
     * is elapsed minus the lifetime. With no session it is the current time.
     */
    protected long getWindowStart() {
        QuoteModel session = getDataSource();
        if (session != null) {
            if (isTrading()) {
                int barSize = getBarMinutes();
                long chartSize = barSize * 60 * 1000;
                return session.getUnderlying().getElapsed() - chartSize;
            } else if (session.isActive()) {
                return Math.max(session.getUnderlying().getElapsed(), session.getTimestamp("ts"));
            } else {
                long elapsedTimeLimit = session.getUnderlying().getLifetime();
                return session.getUnderlying().getElapsed() - elapsedTimeLimit;
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Returning false in a subclass stops addToStorage from taking the session's 'ps' value after
     * a settled bar.
     */
    protected boolean isLiveUpdateAllowed() {
        return true;
    }

    @Override
    protected void addToStorage(PriceBar bar) {
        double prevSettlement = Double.NaN;
        SeriesCollection storage = getBars();
        // obtain prevSettlement for new point
        if (storage.size() > 0) {
            PriceBar lastBar = storage.last();
            if (lastBar.flags == 1) {
                prevSettlement = lastBar.last;
                if (isLiveUpdateAllowed()) {
                    QuoteModel session = getDataSource();
                    if (session != null) {
                        // ts has to be greater than the time stamp for 'psts'
                        long prev = session.getTimestamp("psts");
                        if (prev < bar.openInterest) {
                            double settlement = session.getValueFor("ps");
                            if (!Double.isNaN(settlement)) {
                                prevSettlement = settlement;
                            }
                        }
                    }
                }
            } else {
                prevSettlement = lastBar.prevSettlement;
            }
        } else {
            prevSettlement = bar.first;
            QuoteModel session = getDataSource();
            if (session != null) {
                // ts has to be greater than the time stamp for 'psts'
                long prev = session.getTimestamp("psts");
                if (bar.openInterest > prev) {
                    prevSettlement = session.getValueFor("ps");
                }
            }
        }
        bar.prevSettlement = prevSettlement;
        super.addToStorage(bar);
    }

    protected UpdateBuffer getAdapter() {
        return dataAdapter;
    }

    /**
     * Finds the contract by the chart series name, not by the registered contract, and loads ticks
     * with startTime and getWindowStart() as the bounds.
     */
    public ObjectList loadMarketData(long startTime) {
        TickLoader loader = TickLoader.getInstance();
        ChartSeries series = getChartSeries();
        Contract contract = ContractFactory.getInstance().findContract(series.getName());
        return loader.loadTicks(contract, startTime, getWindowStart());
    }

    /**
     * ContractRegistration calls this when an update includes 'ctr'. The intraday timer is dropped
     * before remapping and refreshing the subscription, and rebuilt afterwards when the interval
     * is positive. The reload task starts and listeners are notified last.
     */
    protected void onContractChanged() {
        if (session == null) return;
        if (isIntraday() && timeoutTask != null) {
            timeoutTask.release();
            timeoutTask = null;
        }
        session.initSizeMapping();
        prepareSession();
        session.refreshSubscription();
        if (isIntraday()) {
            long elapsedTimeLimit = ChartOptions.getIntervalMillis(getSymbolInfo());
            if (elapsedTimeLimit > 0L) {
                timeoutTask = new ReloadScheduler(this, elapsedTimeLimit);
            }
        }
        startReloadTask();
        fireContractUpdated();
    }

    @Override
    public Money getChartDescriptor() {
        return currentState;
    }

    /**
     * The contract's currency becomes the state returned by getChartDescriptor().
     */
    private void updateState(Contract contract) {
        currentState = contract.getCurrency();
    }

    /**
     * Pauses the session's quote updates.
     */
    @Override
    public void onLoad() {
        ChartDataSubscriber current = session;
        if (current != null) {
            current.pauseUpdates();
        }
    }

    /**
     * Resumes the session's quote updates.
     */
    @Override
    public void onUnload() {
        ChartDataSubscriber current = session;
        if (current != null) {
            current.resumeUpdates();
        }
    }

    /**
     * Counterpart of suspend. It re-registers the contract, refreshes the subscription and
     * rebuilds the intraday timer. If suspend left a mark, it reloads from that mark once; the
     * mark is cleared first so later calls do not repeat it.
     */
    public void runReloadTask() {
        if (session == null) return;
        // No null check is needed here, since a non-null session implies a registration.
        contractRegistration.registerContract();
        prepareSession();
        session.refreshSubscription();
        if (isIntraday()) {
            long elapsedTimeLimit = ChartOptions.getIntervalMillis(getSymbolInfo());
            if (elapsedTimeLimit > 0L) {
                timeoutTask = new ReloadScheduler(this, elapsedTimeLimit);
            }
        }
        if (pendingRestore != null) {
            long timeStamp = pendingRestore.getTimestamp();
            int dt = pendingRestore.getSampleCount();
            pendingRestore = null;
            reload(timeStamp, dt, false);
        }
    }

    /**
     * Saves the session's 'ts' timestamp and 'td' count as the restore mark, drops the intraday
     * timer, resets the size mapping and unregisters the contract. The session and the
     * registration objects stay in place for runReloadTask.
     */
    public void suspend() {
        if (session == null) return;
        long timeStamp = session.getTimestamp("ts");
        int dt = session.getInt("td");
        pendingRestore = new UpdateMark(this, timeStamp, dt);
        if (isIntraday() && timeoutTask != null) {
            timeoutTask.release();
            timeoutTask = null;
        }
        session.initSizeMapping();
        contractRegistration.unregisterContract();
    }

    @Override
    public void scheduleReload(long dataTimeWindowStart, int bars) {
        // Both reload paths do nothing while the session reports itself suspended.
        if (isPaused()) return;
        super.scheduleReload(dataTimeWindowStart, bars);
    }

    @Override
    protected void reload(long dataTimeWindowStart, int bars, boolean notifyPriceBar) {
        if (isPaused()) return;
        super.reload(dataTimeWindowStart, bars, notifyPriceBar);
    }

    @Override
    public void onStart() {
        if (session != null) {
            session.suspendWithMark();
        }
        SeriesCollection storage = getBarStorage().getSeries();
        Vector dxList = null;
        synchronized(storage) {
            dxList = new Vector(storage.size());
            for (int i = 0; i < storage.size(); i++) {
                dxList.addElement(storage.get(i));
            }
            getBarStorage().trim(0, storage.size());
        }
        fireChartPointsRemoved(dxList);
        // do not clear the vector
        savedBars = dxList;
    }

    @Override
    public void onStop() {
        SeriesCollection storage = getBarStorage().getSeries();
        Vector dxList = null;
        synchronized(storage) {
            dxList = new Vector(storage.size());
            for (int i = 0; i < storage.size(); i++) {
                dxList.addElement(storage.get(i));
            }
            getBarStorage().trim(0, storage.size());
        }
        fireChartPointsRemoved(dxList);
        dxList.clear();
        if (session != null) {
            session.beginSuspend();
        }
    }

    @Override
    public void onTrade(BarData point) {
        // Each played sample goes straight to the session.
        if (session != null) {
            session.applyLiveSample(point);
        }
    }

    @Override
    public void onEnd() {
        SeriesCollection storage = getBarStorage().getSeries();
        Vector dxList = null;
        synchronized(storage) {
            dxList = new Vector(storage.size());
            for (int i = 0; i < storage.size(); i++) {
                dxList.addElement(storage.get(i));
            }
            getBarStorage().trim(0, storage.size());
        }
        fireChartPointsRemoved(dxList);
        dxList.clear();
        synchronized(storage) {
            for (int i = 0; i < savedBars.size(); i++) {
                getBarStorage().add((PriceBar)savedBars.elementAt(i));
            }
        }
        fireChartPointsAdded(savedBars);
        savedBars.clear();
        savedBars = null;
        if (session != null) {
            session.endSuspend();
        }
    }

    /**
     * Charts fed by a provider source replay stored data: their quote is a one-time snapshot.
     */
    public boolean isReplay() {
        CVS.chart.DataSource2 source = getSymbolInfo().getDataSource();
        return source != null && source.getType() == DataSourceType.PROVIDER;
    }

    /**
     * getDataQuality reports DELAYED whenever this flag is on, before any contract check.
     */
    protected boolean isDelayedData() {
        return delayed;
    }

    public int getDelayMinutes() {
        return delayMinutes;
    }

    /**
     * Sets the flag and the minutes together; neither is checked against the other.
     */
    protected void setDelayed(boolean delayed, int minutes) {
        this.delayed = delayed;
        this.delayMinutes = minutes;
    }

    public boolean isPaused() {
        // Returns false when there is no session.
        return (session != null && session.isSuspended());
    }

    protected PriceBar readBar(DailyBarRecord bar) {
        // Returns null when the close is NaN. An openInterest of 0 falls back to the session's
        // 'lsts' while trading, or 'stts' otherwise. flags becomes 1 for settled, which
        // addToStorage relies on, 2 for suspended and 0 otherwise. A missing open with high equal
        // to low, for example both 101.5, takes 101.5. Any exception is caught and the point is
        // returned as far as it was filled.
        PriceBar point = createPoint();
        try {
            point.last = bar.getPrice(PriceField2.PRICE_CLOSE);
            if (Double.isNaN(point.last)) return null;
            point.first = bar.getPrice(PriceField2.PRICE_OPEN);
            point.high = bar.getPrice(PriceField2.PRICE_HIGH);
            point.low = bar.getPrice(PriceField2.PRICE_LOW);
            point.timestamp = bar.getBarLong(BarField.VOLUME);
            point.volume = bar.getBarLong(BarField.COUNT);
            point.openInterest = bar.getBarLong(BarField.TIMESTAMP);
            if (point.openInterest == 0L) {
                // use session
                QuoteModel session = getDataSource();
                if (session != null) {
                    if (session.isTrading()) {
                        point.openInterest = session.getTimestamp("lsts");
                    } else {
                        point.openInterest = session.getTimestamp("stts");
                    }
                }
            }
            DateTime time = bar.getTradingDate(TradingDateField.TRADING_DATE);
            if (time != null) {
                point.status = time.getYear();
            }
            // status
            TradingStatus2 status = bar.getTradingStatus();
            if (status == TradingStatus2.SETTLED) {
                point.flags = 1;
            } else if (status == TradingStatus2.SUSPENDED) {
                point.flags = 2;
            } else {
                point.flags = 0;
            }
            if (Double.isNaN(point.first)) {
                // check for O=H=L
                if (Double.compare(point.high, point.low) == 0) {
                    point.first = point.high;
                }
            }
        } catch (Throwable t) {
        }
        return point;
    }
    
    protected RefreshMode getDataQuality() {
        // Checks run in order. Delayed data gives DELAYED. With a contract, an allowed contract
        // gives DELAYED and an exchange-validated one gives REALTIME. OPTIONS entitlement follows
        // validateContract, and SERVER entitlement keeps DEFAULT. For the rest, canTrade decides
        // between REALTIME and DELAYED. With no contract the result stays DEFAULT.
        RefreshMode quality = RefreshMode.DEFAULT;
        if (isDelayedData()) {
            quality = RefreshMode.DELAYED;
        } else {
            Contract contract = getContract();
            if (contract != null) {
                ContractValidator accessor = ContractValidator.getInstance(); 
                if (accessor.isContractAllowed(contract)) {
                    quality = RefreshMode.DELAYED;
                } else if (accessor.isExchangeValidated(contract)) {
                    quality = RefreshMode.REALTIME;
                } else if (accessor.getEntitlementStatus(contract) == DataSource2.OPTIONS) {
                    if (accessor.validateContract(contract)) {
                        quality = RefreshMode.REALTIME;
                    } else {
                        quality = RefreshMode.DELAYED;
                    }
                } else if (accessor.getEntitlementStatus(contract) == DataSource2.SERVER) {
                    // quality stays DEFAULT for this entitlement
                } else if (accessor.canTrade(contract)) {
                    quality = RefreshMode.REALTIME;
                } else {
                    quality = RefreshMode.DELAYED;
                }
            }
        }
        return quality;
    }
}
