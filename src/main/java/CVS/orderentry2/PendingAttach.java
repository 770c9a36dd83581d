/*
 * Queue entry pairing a new order's placement result with the contingency descriptor waiting to
 * attach to it.
 */
package CVS.orderentry2;

import CVS.order.algo.AbstractOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;

import java.util.Objects;

class PendingAttach {
	public OrderPlacedInfo ticket;
	public AbstractOrder descriptor;

	PendingAttach(ContingencyAttacher owner) {
		Objects.requireNonNull(owner);
	}
}
