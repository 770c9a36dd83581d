/*
 * Gives a session's collaborators its descriptor, id, setup, values, data feed, order sink,
 * runtime and progress, plus lifecycle hooks. In AlgoSession, start connects the order sink to the
 * data feed and stop disconnects and releases both.
 */
package CVS.algo;

import CVS.H.a.quote.TradingDataSource;
import CVS.H.a.quote.TradingGateway;

import qst.trading.bridge.ITradingId;
import qst.trading.params.ValuesSet;

/**
 * - session execution context
 * 
 * In: nothing
 * Out: nothing
 * 
 */
public interface SessionContext {

	public AlgoDescriptor getDescriptor();
	
	public ITradingId getTradingId();
	
	public AlgoSettings getSetup();
	
	public ValuesSet getAlgoValues();
	
	public TradingGateway getDataFeed();
	
	public TradingDataSource getOrderSink();
	
	public AlgoRuntime getRuntime();
	
	public SetupParams getSetupParams();
	
	public void start();
	
	public void scheduleActions();
	
	public void processActions();
	
	public void stop();
	
	public ProgressSource getProgress();
	
	public long getStartTime();
	
}
