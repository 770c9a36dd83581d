/*
 * Single-method callback that receives a Contract whenever it is notified of a change.
 */
package CVS.ticker;

import CVS.contract.Contract;

interface TickerChangeListener 
{
	public void onChange(Contract contract);
}
