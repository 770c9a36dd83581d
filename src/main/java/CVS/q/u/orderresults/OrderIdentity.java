/*
 * Order result that ties a CVSOrder to an optional SessionException held by OrderMessageInfo. The
 * id and the account are read from the order on each call, so a null order makes those getters
 * throw NullPointerException.
 */
package CVS.q.u.orderresults;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.r.api.SessionException;

public class OrderIdentity extends OrderMessageInfo {
	private CVSOrder order;

	public OrderIdentity(CVSOrder order) {
		this(order, null);
	}

	public OrderIdentity(CVSOrder order, SessionException info) {
		super(info);
		this.order = order;
	}

	public String getOrderId() {
		return this.order.getThisOrderId();
	}

	public AccountDescription getAccountDescriptor() {
		return this.order.getAccountRef();
	}

	public CVSOrder getOrder() {
		return this.order;
	}
}
