/*
 * Sets up a TRAILING_LIMIT contingency whose settings table turns both trailing and the activation
 * trigger on.
 */
package CVS.contingency;

import CVS.contract.Contract;

import java.util.Hashtable;

class TrailingLimit extends TrailingLimitContingency {

	public TrailingLimit() {
		super(OrderType.TRAILING_LIMIT);
	}

	public TrailingLimit(Contract con) {
		super(OrderType.TRAILING_LIMIT, con);
	}

	@Override
	protected Hashtable createSettings() {
		Hashtable res = new Hashtable();

		res.put("trailing", Boolean.TRUE);
		res.put("activationTrigger", Boolean.TRUE);
		return res;
	}
}
