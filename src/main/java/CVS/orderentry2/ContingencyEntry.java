/*
 * Queue entry pairing a replace result with the contingency descriptor to attach to the
 * replacement order.
 */
package CVS.orderentry2;

import CVS.order.algo.AbstractOrder;
import CVS.q.u.orderresults.OrderReplacedInfo;

import java.util.Objects;

class ContingencyEntry {
	public OrderReplacedInfo ticket;
	public AbstractOrder descriptor;

	ContingencyEntry(ContingencyManager owner) {
		Objects.requireNonNull(owner);
	}
}
