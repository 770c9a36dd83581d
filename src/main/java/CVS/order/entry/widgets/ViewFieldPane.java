/*
 * OrderPreviewPanel variant that passes its arguments straight to the superclass and creates
 * CurrencyValueRow instances for value rows. Its destroy skips teardown whenever canClose()
 * reports true.
 */
package CVS.order.entry.widgets;

import CVS.contract.ProductContract;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.cxlr.OrderControls;
import CVS.r.order.MultiLegOrder;

public class ViewFieldPane
		extends OrderPreviewPanel {


	public ViewFieldPane(OrderControls controls,
						 AccountDescription account,
						 MultiLegOrder pitch,
						 int quantity,
						 OrderEvent event) {
		super(controls, account, pitch, quantity, event);
	}

	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		super.destroy();
	}

	@Override
	protected CurrencyValueRow createValueRow(ProductContract pitch) {
		return new CurrencyValueRow(pitch);
	}
}
