/*
 * Pairs the account settings returned by an operation with its SessionException status; only the
 * status has a getter.
 */
package CVS.q.u.orderresults;

import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;

public class OrderOutcome {
	private AccountSettings result;
	private SessionException status;

	public OrderOutcome(
			final AccountSettings result,
			final SessionException status
	) {
		this.result = result;
		this.status = status;
	}

	public SessionException getStatus() {
		return this.status;
	}
}
