package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.H.order.bridge.PositionsSet;
import CVS.H.chart.history.ChartSeries;
import CVS.H.chart.history.HistoryKey;
import CVS.H.chart.history.IndicatorList;
import CVS.H.chart.history.LabelInfo;
import CVS.H.chart.history.LabelList;
import CVS.H.chart.overlay.BarMarker;
import CVS.H.a.quote.BacktestEngine;
import CVS.H.a.quote.BacktestProvider;
import CVS.H.a.quote.TradingDataSource;
import CVS.H.a.quote.TradingGateway;
import CVS.util.ErrorReporter;
import CVS.util.Timestamps;

import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.IIndicator;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValuesSet;

/**
 * Backtest session. It owns a simulated data feed, a backtest order engine and the runtime, and
 * when actions stop it saves one result record.
 */
public class AlgoSession
	extends LifecycleObject
	implements SessionContext {

	private AlgoRuntime runtime;
	private BacktestProvider dataFeed;
	private BacktestEngine orderSink;
	private ITradingId tradingId;
	private AlgoDescriptor descriptor;
	private ValuesSet algoValues;
	private BacktestParams setup;
	private long startTime,stopTime;
	
	public AlgoSession(ITradingId tradingId,
		AlgoDescriptor descriptor,
		ITradingAlgo algo,
		ValuesSet algoValues,
		BacktestParams setup,
		AlgoLogger logger) {
		
		this.tradingId=tradingId;
		this.descriptor=descriptor;
		this.algoValues=algoValues;
		this.setup=setup;
		
		// data feed for simulated price bars
		this.dataFeed=new BacktestProvider(logger);
		// order sink for the orders
		this.orderSink=new BacktestEngine(logger);
		// trading runtime
		this.runtime=new AlgoRuntime(this,algo,logger);
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		// Only the runtime is released here. The feed and the order sink are released in stop().
		runtime.release();
		super.release();
	}

	@Override
	public AlgoDescriptor getDescriptor() {
		return descriptor;
	}

	@Override
	public ITradingId getTradingId() {
		return tradingId;
	}

	@Override
	public AlgoSettings getSetup() {
		return setup;
	}

	@Override
	public ValuesSet getAlgoValues() {
		return algoValues;
	}

	@Override
	public TradingGateway getDataFeed() {
		return dataFeed;
	}

	@Override
	public TradingDataSource getOrderSink() {
		return orderSink;
	}

	@Override
	public AlgoRuntime getRuntime() {
		return runtime;
	}

	@Override
	public SetupParams getSetupParams() {
		return setup;
	}

	/**
	 * - prepare the runtime to start
	 */
	@Override
	public void start() {
		// update price feed with new settings
		dataFeed.setSettings(setup);
		// start order sink with setup params and price feed
		orderSink.start(setup,dataFeed);
		// add order sink to price feed updates
		dataFeed.getListener().addListener(orderSink);
	}
	
	/**
	 * - stop runtime from executing
	 */
	@Override
	public void stop() {
		// remove order sink from the price feed updates
		dataFeed.getListener().removeListener(orderSink);
		// stop order sink from processing price updates
		orderSink.release();
		// stop price feed from issuing price events
		dataFeed.release();
	}
	
	/**
	 * Records the wall-clock start of the backtest. processActions records the stop time, so it
	 * must run after this.
	 */
	@Override
	public void scheduleActions() {
		// mark backtest start
		startTime=System.currentTimeMillis();
		// switch scheduler to actions scheduling
		runtime.getScheduler().setMode(ExecutionMode.WHEN_ACTIONS_ARE_SCHEDULED);
	}
	
	/**
	 * Records the stop time and returns the scheduler to processing mode. It then gathers
	 * positions, chart, markers and parameters and saves them as one result. Any failure is
	 * reported and nothing is saved.
	 */
	@Override
	public void processActions() {
		// save backtest end
		stopTime=System.currentTimeMillis();
		// switch scheduler back to actions processing
		runtime.getScheduler().setMode(ExecutionMode.IN_THE_PROCESSING_THREAD);
		// format and save the results
		try {
			// get algo positions
			PositionsSet positions=(PositionsSet)runtime.tradingAPI().getPositions(EPositionsSet.ALGO_EXCLUDE_HISTORY);
			// chart series
			Chart chart=(Chart)runtime.chart();
			// get last bar
			PriceBar lastBar=runtime.getLastBar();
			// get various parameters
			String algoId=runtime.getContext().getAlgoId();
			String algoName=runtime.getContext().getAlgoName();
			String version=runtime.getContext().getVersion();
			String description=runtime.getContext().getDescription();
			String bridgeVersion=runtime.getContext().getBridgeVersion();
			ParamsSet ap=runtime.getAlgo().params();
			ValuesSet av=algoValues;
			ParamsSet sp=setup.getParams();
			// Snapshot of the current setup values keyed by their params. It goes to RunInfo next
			// to the setup params themselves.
			ValuesSet temp=new ValuesSet();
			// collect current setup values
			for (int i=0;i<sp.size();i++) {
				Param p1=sp.paramAt(i);
				Value value=setup.getValue(p1);
				temp.put(p1,value);
			}
			// backtest ID
			TradingId session=(TradingId)runtime.id();
			// create backtest info object
			RunInfo info=new RunInfo(session,RunMode.BACKTEST,
				algoId,algoName,version,description,bridgeVersion,
				startTime,stopTime,
				setup.getDescriptor(),setup.getInstrument(),setup.getResolution(),
				ap,av,sp,temp);
			// compute history key
			HistoryKey historyKey=new HistoryKey(algoId,version,RunMode.BACKTEST,Timestamps.timestampFor(stopTime));
			// create the chart series
			ChartSeries series=new ChartSeries(chart.getSeries(),lastBar.getSource());
			// build indicators list
			IndicatorList indicatorList=new IndicatorList();
			// indicators() may be null. Only ParamsIndicator entries are kept, and the rest are
			// skipped.
			IIndicator[] indicators=chart.indicators();
			if (indicators!=null) {
				for (int i=0;i<indicators.length;i++) {
					if (indicators[i] instanceof ParamsIndicator) {
						ParamsIndicator indicator=(ParamsIndicator)indicators[i];
						indicatorList.add(indicator);
					}
				}
			}
			// build labels from markers
			ObjectListView markers=((BarPresentation)runtime.presentation()).getMarkers().getMarkers();
			LabelList labels=new LabelList();
			// Each marker becomes a label that keeps its bar index, so it can be placed on the
			// saved series.
			for (BarMarker marker : (Iterable<BarMarker>)markers) {
				labels.add(new LabelInfo(marker.getLabel(),marker.getColor(),marker.getPrice(),marker.getBarData().index));
			}
			// save to algo results store
			AlgoManager.getInstance().getResultStore().register(tradingId,
				historyKey,info,series,indicatorList,positions,labels);
			// release objects build locally
			indicatorList.release();
			// Reached only after a successful save. If saveResult throws, these local objects are
			// not released.
			labels.release();
			series.release();
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"TAG - backtest - on stop");
		}
	}
	
	/**
	 * The data feed's registry, which BacktestCompletionListener watches for completion.
	 */
	@Override
	public ProgressSource getProgress() {
		return dataFeed.getRegistry();
	}

	/**
	 * Zero until scheduleActions has run.
	 */
	@Override
	public long getStartTime() {
		return startTime;
	}

}
