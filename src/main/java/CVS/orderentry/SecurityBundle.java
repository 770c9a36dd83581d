/*
 * Holds a contract together with a side and a stop trigger, set once in the constructor and
 * returned as security, details and extra.
 */
package CVS.orderentry;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.StopTrigger;

public class SecurityBundle {
	private Contract security;
	private Side details;
	private StopTrigger extra;

	public SecurityBundle(Contract t, Side details, StopTrigger so) {
		this.security = t;
		this.details = details;
		this.extra = so;
	}

	/**
	 * @return the security
	 */
	public Contract getSecurity() {
		return security;
	}

	/**
	 * @return the details
	 */
	public Side getDetails() {
		return details;
	}

	/**
	 * @return the extra
	 */
	public StopTrigger getExtra() {
		return extra;
	}
}
