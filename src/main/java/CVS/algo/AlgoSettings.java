package CVS.algo;

import CVS.contract.Contract;
import CVS.chart.ChartDescriptor;
import CVS.orderentry2.AccountDescription;

/**
 * What a run trades: account, instrument and chart resolution. SetupParams implements it.
 */
public interface AlgoSettings {

	/**
	 * - get account descriptor
	 * 
	 * In: nothing
	 * Out: AccountDescription
	 */
	public AccountDescription getDescriptor();
	
	/**
	 * - get instrument to trade on
	 * 
	 * In: nothing
	 * Out: Contract
	 */
	public Contract getInstrument();
	
	/**
	 * - get instrument's resolution
	 * 
	 * In: nothing
	 * Out: resolution
	 */
	public ChartDescriptor getResolution();
	
}
