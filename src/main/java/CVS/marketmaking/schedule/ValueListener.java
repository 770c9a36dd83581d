/*
 * Callback run when a strategy's tracked instrument price changes to a new value.
 */
package CVS.marketmaking.schedule;

import CVS.contract.Contract;

public interface ValueListener
{
	public void onValueChanged(String strategyName, Contract instrument, PriceKind priceType, double value);
}
