/*
 * Runs one trading algorithm through its lifecycle on a per-trading-id ActionQueue. The
 * constructor, init, release and stop each set a *_SCHEDULED state and enqueue the action for the
 * next phase. init builds the trading API, quote and chart from the session's setup, all sharing
 * that queue, then calls onInit; start turns their notifications and the quote feed on before
 * onStart. release unsubscribes notifications and may cancel orders and offset positions before
 * queuing the stop step. Every phase reports and swallows any Throwable, so the state still
 * advances, and later phases null-check each component.
 */
package CVS.algo;

import CVS.H.order.bridge.AccountAdapter;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.PositionProfit;
import CVS.H.a.quote.TradingGateway;
import CVS.LifecycleObject;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import qst.trading.bridge.EOrdersSet;
import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.IChart;
import qst.trading.bridge.IIndicatorsAPI;
import qst.trading.bridge.IOrdersSet;
import qst.trading.bridge.IPresentation;
import qst.trading.bridge.IQuote;
import qst.trading.bridge.IRuntime;
import qst.trading.bridge.ISetup;
import qst.trading.bridge.ITradingAPI;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;
import qst.trading.bridge.Resolution;
import qst.trading.params.Param;
import qst.trading.params.ValueBool;
import qst.trading.params.ValuesSet;

public class AlgoRuntime extends LifecycleObject implements IRuntime
{
	// algorithm members
	private SessionContext session;
	private ITradingAlgo algo;
	private AlgoLogger logger;
	
	// algorithm components
	private ActionQueue scheduler;
	private Chart chart;
	/**
	 * Assigned only in start, and only while still null, to the chart's last bar at that moment;
	 * nothing in this class updates it afterwards.
	 */
	private PriceBar lastBar;
	private Quote quote;
	private AlgoTradingApi tradingApi;
	private BarPresentation presentation;
	private AlgoSetup setupState;
	/**
	 * Each phase method sets its *ING value on entry and its result value on exit, even when the
	 * body threw.
	 */
	private RuntimeState state;
	private IndicatorsApi indicators;
	
	public AlgoRuntime(SessionContext session, ITradingAlgo algo, AlgoLogger logger)
	{
		// save algorithm info
		log("create runtime");
		this.session = session;
		this.algo = algo;
		this.logger = logger;
		
		// create algorithm API
		this.indicators = new IndicatorsApi();
		// The same queue is handed to the trading API, quote and chart in init, so their events
		// and the lifecycle actions share one ordering.
		this.scheduler = new ActionQueue(this.session.getTradingId());
		this.setupState = new AlgoSetup(this.session);
		this.presentation = new BarPresentation(this.setupState);
		
		// schedule init
		this.state = RuntimeState.INIT_SCHEDULED;
		log("post INIT algo");
		// First queued action, carrying the session's algo values; state stays INIT_SCHEDULED
		// until init runs.
		ValuesUpdateAction init = new ValuesUpdateAction(this, this.session.getAlgoValues());
		this.scheduler.enqueue(init);
	}
	
	@Override
	public void release()
	{
		// release on a separate context when called from the event thread
		if (ThreadSupport.isOnEventThread())
		{
			// The rest of release, including the waits of up to 10 s each in cancelAllOrders and
			// offsetPositions, then runs from the RELEASE-<trading id> context through
			// ReleaseTask, which calls release() again.
			ContextRegistry.getOrCreateInstance().
				getContext("RELEASE-" + this.session.getTradingId().id()).
					post(new ReleaseTask(this));
			return;
		}
		
		// validate state
		if (isReleased()) return;
		super.release();
		// Notifications are unsubscribed before any cancelling or offsetting, so Quote stops
		// enqueuing snapshots while those steps wait.
		log("release runtime");
		
		// unsubscribe notifications
		unsubscribeAll();

		// execute "Cancel At Stop"
		Param param = this.session.getSetupParams().findParam("Cancel At Stop");
		// A null value leaves the option off; only an explicit true runs the step.
		ValueBool cancelAtStop = (ValueBool)this.session.getSetupParams().getValue(param);
		if ((cancelAtStop != null) && (cancelAtStop.value()))
		{
			// Order cancelling runs before position offsetting, and each blocks until it settles
			// or 10 s pass.
			cancelAllOrders();
		}
		
		// execute "Offset At Stop"
		param = this.session.getSetupParams().findParam("Offset At Stop");
		ValueBool offsetAtStop = (ValueBool)this.session.getSetupParams().getValue(param);
		if ((offsetAtStop != null) && (offsetAtStop.value()))
		{
			offsetPositions();
		}
		
		// schedule stop
		this.state = RuntimeState.STOP_SCHEDULED;
		log("post STOP algo");
		// ClearAction is the queued stop step.
		ClearAction stop = new ClearAction(this);
		this.scheduler.enqueue(stop);
	}
	
	@Override
	public ITradingId id()
	{
		// Null once dispose has cleared the session.
		if (this.session == null) return null;
		return this.session.getTradingId();
	}
	
	/*
	 * Runtime State Methods
	 */
	
	void init(ValuesSet values)
	{
		this.state = RuntimeState.INITING;
		try
		{
			log("execute INIT algo");
			// If session.start() or a component constructor throws, the remaining components stay
			// null and start, stop and dispose skip them.
			this.session.start();
			
			// get the setup parameters
			AccountAdapter account = (AccountAdapter)this.setupState.account();
			// The setup's account and instrument must be these adapter types; otherwise the
			// ClassCastException is reported below and no components exist.
			InstrumentAdapter instrument = (InstrumentAdapter)this.setupState.instrument();
			Resolution resolution = this.setupState.resolution();
			
			// create the algorithm components
			this.tradingApi = new AlgoTradingApi(
					this.session.getTradingId(), this.algo,
					account, instrument, this.session.getSetupParams(),
					this.session.getOrderSink(), this.scheduler);
			this.quote = new Quote(this.session.getTradingId(), this.algo,
								   instrument, this.session.getDataFeed(),
					this.scheduler);
			this.chart = new Chart(
					this.session.getTradingId(), this.algo,
					instrument, resolution, this.session.getSetupParams(),
					this.session.getDataFeed(), this.scheduler);
			
			// notify algorithm
			log("notify INIT algo");
			if (this.algo != null) {
				// By now quote(), chart() and tradingAPI() return the new components, so onInit
				// can use them.
				this.algo.onInit(this);
			}
		}
		catch(Throwable t) {
			// catch algorithm bugs
			ErrorReporter.report(t, getClass(), "TAG - init runtime");
		}
		
		// change runtime state
		this.state = RuntimeState.INITED;
		// schedule start
		this.state = RuntimeState.START_SCHEDULED;
		log("post START algo");
		// The start step is queued even after a failed init, which is why start null-checks every
		// component.
		NotifyAction notify = new NotifyAction(this);
		this.scheduler.enqueue(notify);
		
	}
	
	void start()
	{
		this.state = RuntimeState.STARTING;
		// Outside the try: a throw here propagates and leaves the state at STARTING.
		this.session.scheduleActions();
		try
		{
			log("execute START algo");
			TradingGateway feed = null;
			
			// enable the trading notifications
			if (this.tradingApi != null) {
				this.tradingApi.enableNotifications();
			}
			
			// enable the chart notifications
			if (this.chart != null)
			{
				if (this.lastBar == null)
				{
					// With 120 bars this reads barAt(119); an empty chart gives index -1, and any
					// exception skips the rest of the try, including the feed start and onStart.
					int nrOfBars = this.chart.nrBars();
					this.lastBar = (PriceBar)this.chart.barAt(nrOfBars - 1);
				}
				this.chart.enableNotifications();
			}
			
			// enable the quote notifications
			if (this.quote != null)
			{
				// Enabled before feed.start() so Quote.applyUpdate, which drops updates while
				// disabled, accepts the first ones the feed sends.
				this.quote.enable();
				feed = this.quote.getFeedSource();
			}
			
			// activate the subscriber
			if (feed != null) {
				// The gateway comes from the quote, so without a quote no feed is started.
				feed.start();
			}
			
			// notify algorithm
			log("notify START algo");
			if (this.algo != null) {
				this.algo.onStart();
			}
		}
		catch(Throwable t) {
			// catch algorithm bugs
			ErrorReporter.report(t, getClass(), "TAG - start runtime");
		}
		
		// change runtime state
		this.state = RuntimeState.STARTED;
	}
	
	void stop()
	{
		this.state = RuntimeState.STOPPING;
		try
		{
			log("execute STOP algo");
			
			// disable the trading notifications
			if (this.tradingApi != null) {
				this.tradingApi.disableNotifications();
			}
			
			// stop the quote feed
			if (this.quote != null)
			{
				// Quote and chart notifications are not touched here; release's unsubscribeAll
				// turns them off.
				TradingGateway feed = this.quote.getFeedSource();
				if (feed != null) {
					feed.stop();
				}
			}
			
			// notify algorithm
			log("notify STOP algo");
			if (this.algo != null) {
				this.algo.onStop();
			}
		}
		catch(Throwable t) {
			// catch algorithm bugs
			ErrorReporter.report(t, getClass(), "TAG - stop runtime");
		}
		
		// change runtime state
		this.state = RuntimeState.STOPPED;
		// Outside the try: a throw from session.stop() leaves the state at STOPPED and no dispose
		// action is queued.
		this.session.stop();
		// schedule dispose
		this.state = RuntimeState.DISPOSE_SCHEDULED;
		log("post DISPOSE algo");
		// ScheduleTrigger is the queued dispose step.
		ScheduleTrigger dispose = new ScheduleTrigger(this);
		this.scheduler.enqueue(dispose);
	}
	
	void dispose()
	{
		this.state = RuntimeState.DISPOSING;
		try
		{
			log("execute DISPOSE algo");
			
			// the session records the run while the algo, its chart and its positions still stand
			if (this.session != null)
			{
				try {
					// Its own try lets onDispose and the component releases run even if recording
					// fails.
					this.session.processActions();
				}
				catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "TAG - record run");
				}
			}
			
			// notify algorithm
			log("notify DISPOSE algo");
			if (this.algo != null)
			{
				try {
					this.algo.onDispose();
				}
				catch(Throwable t) {
					ErrorReporter.report(t, getClass(), "TAG - dispose algo");
				}
				// Cleared right after onDispose, so getAlgo() returns null from here on.
				this.algo = null;
			}
			
			// release algo components
			if (this.chart != null)
			{
				// A throw from any release below jumps to the outer catch, skipping the later
				// releases, yet the state still becomes DISPOSED.
				this.chart.release();
				this.chart = null;
			}
			if (this.quote != null)
			{
				this.quote.release();
				this.quote = null;
			}
			if (this.tradingApi != null) {
				this.tradingApi.release();
				this.tradingApi = null;
			}
			// release resources
			this.session = null;
			// The session is cleared just above, so id() and getContext() now return null;
			// setupState, indicators, presentation and scheduler stay referenced, and their
			// getters keep returning the released objects.
			this.presentation.release();
			this.scheduler.release();
			this.indicators.release();
			this.logger.release();
			this.algo = null;
			// With the logger cleared, later log() calls write nothing.
			this.logger = null;
		}
		catch(Throwable t) {
			// catch algorithm bugs
			ErrorReporter.report(t, getClass(), "TAG - dispose runtime");
		}
		
		// change runtime state
		this.state = RuntimeState.DISPOSED;
	}
	
	/*
	 *  Getters and Setters
	 */
	
	public AlgoDescriptor getContext()
	{
		// Null after dispose clears the session.
		if (this.session == null) return null;
		return this.session.getDescriptor();
	}
	
	public ITradingAlgo getAlgo()
	{
		return this.algo;
	}
	
	public SessionContext getSession()
	{
		return this.session;
	}
	
	@Override
	public ISetup setup()
	{
		// Built in the constructor, unlike quote, chart and trading API, which are null until init
		// builds them and again after dispose.
		return this.setupState;
	}
	
	@Override
	public IQuote quote()
	{
		return this.quote;
	}
	
	@Override
	public IChart chart()
	{
		return this.chart;
	}
	
	public PriceBar getLastBar()
	{
		return this.lastBar;
	}

	@Override
	public IIndicatorsAPI indicatorsAPI()
	{
		return this.indicators;
	}
	
	@Override
	public IPresentation presentation()
	{
		return this.presentation;
	}
	
	@Override
	public ITradingAPI tradingAPI()
	{
		return this.tradingApi;
	}
	
	/*
	 * Logging Methods
	 */
	
	private void log(String message)
	{
		// Read into a local once, so a dispose clearing the field between the check and the call
		// cannot cause a NullPointerException.
		AlgoLogger logger = this.logger;
		if (logger != null) {
			logger.log(message);
		}
	}
	
	public AlgoLogger getLogger()
	{
		return this.logger;
	}
	
	public RuntimeState getState()
	{
		return this.state;
	}
	
	/*
	 * Stop Actions
	 */
	
	private void cancelAllOrders()
	{
		// cancel all orders
		log("cancel all orders");
		// Null when init never built the trading API; then nothing is cancelled.
		if (this.tradingApi == null) return;
		this.tradingApi.cancelAllOrders();
		
		// wait for actions to be executed
		long endAt = System.currentTimeMillis() + 10000l;
		// Polls the algo's non-history orders about every millisecond until none remain or 10,000
		// ms have passed; an exception from sleep ends the wait early, and nothing reports whether
		// orders were still open.
		IOrdersSet orders = this.tradingApi.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
		while ((orders.ordersNr() > 0) && (System.currentTimeMillis() < endAt))
		{
			try { Thread.sleep(1l); }
			catch(Throwable t) {
				break;
			}
			orders = this.tradingApi.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
		}
	}

	private void offsetPositions()
	{
		// offset all positions
		log("offset positions");
		if (this.tradingApi == null) return;
		this.tradingApi.offsetPositions();
		
		// wait for actions to be executed
		long endAt = System.currentTimeMillis() + 10000l;
		PositionProfit metrics = this.tradingApi.getPositionProfit(EPositionsSet.ALGO_EXCLUDE_HISTORY);
		// Flat means equal bought and sold quantities: with 5 bought and 3 sold, polling goes on
		// until sold reaches 5 or time runs out.
		while ((metrics.getBuyQty() != metrics.getSellQty()) && (System.currentTimeMillis() < endAt))
		{
			try { Thread.sleep(1l); }
			catch(Throwable t) {
				break;
			}
			metrics = this.tradingApi.getPositionProfit(EPositionsSet.ALGO_EXCLUDE_HISTORY);
		}
	}
	
	private void unsubscribeAll()
	{
		// unsubscribe quote notifications
		if (this.quote != null) {
			// A disabled Quote's applyUpdate and applyStatus return before building or enqueuing
			// anything.
			this.quote.disable();
		}
		
		// unsubscribe chart notifications
		if (this.chart != null) {
			// Next, queued actions go through NotificationHandler, which hands pending quote
			// snapshots to dispatchQuote and chart updates to notifyListenerUpdate.
			this.chart.disableNotifications();
		}
		
		// filter all queued actions
		this.scheduler.filterActions(new NotificationHandler(this));
	}

	public ActionQueue getScheduler()
	{
		return this.scheduler;
	}
	
}
