/*
 * Builds a limit entry contingency on the trailing-limit base, whose settings table sets both
 * trailing and activationTrigger to false.
 */
package CVS.contingency;

import CVS.contract.Contract;

import java.util.Hashtable;

class LimitOrder extends TrailingLimitContingency {
	
	public LimitOrder()
	{
		super(OrderType.LIMIT);
	}
	
	public LimitOrder(Contract contract)
	{
		super(OrderType.LIMIT, contract);
	}

	
	@Override
	protected Hashtable createSettings() {
		Hashtable settings = new Hashtable();
		settings.put("trailing", false);
		settings.put("activationTrigger", false);
		return settings;
	}
}
