package CVS.algo;

/**
 * - algo run mode
 * 
 */
public enum RunMode {
	/**
	 * - algo running in real-time
	 */
	REALTIME,
	/**
	 * - algo running in backtesting mode
	 */
	BACKTEST;
	
}
