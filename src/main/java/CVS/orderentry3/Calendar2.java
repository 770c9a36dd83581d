package CVS.orderentry3;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Hands each order update to the same-price cancel/replace preview, on the Swing thread.
 */
class Calendar2 extends NoOpParkCareListener {
	final CxlrOrdersAtSamePricePreview owner;

	Calendar2(CxlrOrdersAtSamePricePreview owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void fireOrderUpdated(AccountDescription account, CVSOrder order, boolean paper) {
		if (order == null) {
			return;
		}
		SwingUtils.invokeLater(() -> owner.onOrderUpdated(order));
	}
}
