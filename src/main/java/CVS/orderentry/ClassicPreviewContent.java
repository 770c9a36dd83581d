package CVS.orderentry;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.cxlr.OrderPreviewContext;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;

import javax.swing.JComponent;

/**
 * V1 ("classic") content of the order preview window: the classic preview panel of the ticket,
 * hosted in the given window.
 */
class ClassicPreviewContent implements OrderPreviewContext {
	private final CVS.order.cxlr.OrderPreviewPanel panel;
	private final MultiLegOrder order;
	/** The classic preview paints no overlays on the glass pane. */
	private final ObjectList overlays = new ObjectList(1);

	ClassicPreviewContent(OrderPreviewPanel host, AccountDescription account, MultiLegOrder order, int level, OrderEvent event) {
		this.order = order;
		this.panel = new CVS.order.cxlr.OrderPreviewPanel(host, account, order);
	}

	@Override
	public JComponent getView() {
		return this.panel;
	}

	@Override
	public AccountDescription getModel() {
		return this.panel.getModel();
	}

	@Override
	public MultiLegOrder getOrder() {
		return this.order;
	}

	/**
	 * The classic preview places the single order: no order group.
	 */
	@Override
	public OrderGroup getQuoteSource() {
		return null;
	}

	@Override
	public ObjectListView getStyle() {
		return this.overlays.getView();
	}

	@Override
	public void destroy() {
		this.panel.destroy();
		this.overlays.release();
	}
}
