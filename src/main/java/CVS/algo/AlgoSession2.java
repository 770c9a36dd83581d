/*
 * Ties one running algo instance to its identity, descriptor, parameter values and setup, and owns
 * the data feed, order sink and runtime that the constructor builds for it. start prepares the
 * feed and sink, stop releases them, and release frees only the runtime, so stop is what frees the
 * feed and sink. scheduleActions records the start time. processActions records the end time,
 * gathers positions, chart series, indicators and marker labels from the runtime, and registers
 * them with the AlgoManager result store.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.Timestamps;
import CVS.H.a.quote.TdaTradingDataSource;
import CVS.H.a.quote.DefaultTradingGateway;
import CVS.H.a.quote.TradingDataSource;
import CVS.H.a.quote.TradingGateway;
import CVS.H.chart.history.ChartSeries;
import CVS.H.chart.history.HistoryKey;
import CVS.H.chart.history.IndicatorList;
import CVS.H.chart.history.LabelInfo;
import CVS.H.chart.history.LabelList;
import CVS.H.chart.overlay.BarMarker;
import CVS.H.order.bridge.PositionsSet;

import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.IIndicator;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;
import qst.trading.params.ParamsSet;
import qst.trading.params.ValuesSet;

public class AlgoSession2
	extends LifecycleObject
	implements SessionContext {
	/* Algo runtime.
	*/
	private AlgoRuntime	runtime;

	/* Trading data feed.
	*/
	private DefaultTradingGateway tradingGateway;

	/* Order sink.
	*/
	private TdaTradingDataSource dataSource;

	/* Identity for the instance.
	*/
	private ITradingId	tradingId;
	
	/* Behavior of the algo. */
	private AlgoDescriptor algoContext;

	/* Actual values passed to the algo. */
	private ValuesSet values;

	/* Actual setup of the algo. */
	private AlgoState	algoState;

	/* Run information. */
	private long startTime, endTime;
	
@Override
public void release() {
	if (isReleased2()) return;

	/* Cleanup data.
	*/
	runtime.release();

	/* Parent call.
	*/
	super.release();
}

public AlgoSession2(ITradingId id, AlgoDescriptor context, ITradingAlgo algo, ValuesSet values,
			  AlgoState setup, AlgoLogger logger) {
	super();
	this.tradingId = id;
	this.algoContext = context;
	this.values = values;
	this.algoState = setup;

	this.tradingGateway = new DefaultTradingGateway();
	// The order sink is built from the setup's descriptor, so setup must be non-null here.
	this.dataSource = new TdaTradingDataSource(setup.getDescriptor());
	// The runtime is created last and is handed this session, so identity, descriptor, values and
	// setup are already assigned when it is built.
	this.runtime = new AlgoRuntime(this, algo, logger);
}

@Override
public AlgoDescriptor getDescriptor() {
	return this.algoContext;
}

@Override
public ITradingId getTradingId() {
	return this.tradingId;
}

@Override
public AlgoSettings getSetup() {
	// Returns the same algoState object as getSetupParams.
	return this.algoState;
}

@Override
public ValuesSet getAlgoValues() {
	return this.values;
}

/* Get the trading data feed
 */
@Override
public TradingGateway getDataFeed() {
	return tradingGateway;
}

/* Get the trading orders sink
 */
@Override
public TradingDataSource getOrderSink() {
	return dataSource;
}

@Override
public AlgoRuntime getRuntime() {
	return this.runtime;
}

@Override
public SetupParams getSetupParams() {
	return this.algoState;
}

@Override
public void start() {
	// Prepare the data feed.
	tradingGateway.reset();

	// Prepare the data sink.
	dataSource.initAlgo();
}

@Override
public void stop() {
	// The runtime is not touched here; it is freed in release.
	dataSource.release();
	tradingGateway.release();
}

@Override
public void scheduleActions() {
	// processActions pairs this value with endTime in the RunInfo, so scheduleActions must run
	// first or the start stays 0.
	startTime = System.currentTimeMillis();
}

@Override
public void processActions() {
	// The end time is taken before any results are gathered, and it also stamps the HistoryKey
	// built below.
	endTime = System.currentTimeMillis();
	
	/* Algo identification.
	*/
	PositionsSet pos = (PositionsSet)runtime.tradingAPI().getPositions(EPositionsSet.ALGO_EXCLUDE_HISTORY);
	// The cast assumes the runtime's chart is a Chart; any other type throws ClassCastException.
	Chart chart = (Chart)runtime.chart();
	final PriceBar lastBar = runtime.getLastBar();
	String algoId = runtime.getContext().getAlgoId();
	String version = runtime.getContext().getVersion();
	String algoName = runtime.getContext().getAlgoName();
	String description = runtime.getContext().getDescription();
	String bridgeVersion = runtime.getContext().getBridgeVersion();
	ParamsSet parameters = runtime.getAlgo().params();
	ValuesSet settingParams = values;
	// The result parameters and values are passed to RunInfo empty.
	ParamsSet resultParameters = new ParamsSet();
	ValuesSet resultValues = new ValuesSet();
	TradingId id = (TradingId)runtime.id();
	final RunInfo runInfo = new RunInfo(id, RunMode.REALTIME, 
		algoId, algoName, version, description, bridgeVersion,
		startTime, endTime, // HINT - execution start-end timestamp
		this.algoState.getDescriptor(), 
		this.algoState.getInstrument(), 
		this.algoState.getResolution(), 
		parameters, 
		settingParams, 
		resultParameters, 
		resultValues);

	/* History and graphics.
	*/
	HistoryKey key = new HistoryKey(algoId, version, RunMode.REALTIME, 
				  Timestamps.timestampFor(endTime));
	// Builds the saved series from the chart's series plus the source of the last bar.
	ChartSeries series = new ChartSeries(chart.getSeries(), lastBar.getSource());
	IndicatorList inds = new IndicatorList();
	IIndicator[] indicators = chart.indicators();
	if (indicators != null) {
		for (int m = 0; m < indicators.length; m++) {
			// Only ParamsIndicator instances are kept; other IIndicator implementations are left
			// out of the stored results.
			if (indicators[m] instanceof ParamsIndicator)
				inds.add((ParamsIndicator)indicators[m]);
		}
	}
	ObjectListView	markers = 
		((BarPresentation)runtime.presentation()).getMarkers().getMarkers();
	LabelList labels = new LabelList();
	// Each bar marker becomes a label with its text, color, price and the index of its bar.
	for (BarMarker marker : (Iterable<BarMarker>) markers) {
		labels.add(new LabelInfo(marker.getLabel(), marker.getColor(), 
			marker.getPrice(), marker.getBarData().index));
	}

	/* Execution results */
	AlgoManager.getInstance().getResultStore().register(tradingId, key, 
		runInfo, series, inds, pos, labels);
		
	/* Cleanup indicators. */
	inds.release();
	// The positions set is not released here, only the lists and series built in this method.
	labels.release();
	series.release();
}

@Override
public ProgressSource getProgress() {
	// No progress is reported; callers always get null.
	return null;
}

@Override
public long getStartTime() {
	// Stays 0 until scheduleActions runs.
	return startTime;
}
} /* AlgoSession2 */
