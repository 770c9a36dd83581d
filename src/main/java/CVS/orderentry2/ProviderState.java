package CVS.orderentry2;

import CVS.r.order.LabeledQuote;
import CVS.r.order.MultiLegOrder;
import CVS.contingency3.ContingencyTemplate2;
import CVS.dom.connection.CVSOrder;

import java.util.Objects;

// Holds the objects involved in processing an order; the fields are
// exposed as instance members and accessed directly

	class ProviderState {
		/**
		 * Fields start null; the owner fills and reads them directly.
		 */
		protected AccountDescription book;
		protected LabeledQuote session;
		protected CVSOrder cursor;
		protected MultiLegOrder subscription;
		protected ContingencyTemplate2 codec;
		ProviderState(OrdersManager owner) {
			super();
			// The owner is only checked for null; it is not kept.
			Objects.requireNonNull(owner);
		}
	}
