/*
 * Wraps an OrderEntry with a quantity that can change independently of it, plus a price and
 * OrderState set together by one setter. The one-argument constructor takes the quantity from the
 * order, so that order must not be null; release drops the order reference, after which getOrder
 * returns null.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.dom.connection.OrderEntry;

public class OrderEntryItem extends LifecycleObject {

	private OrderEntry order;
	private int quantity;

	private double price;
	private OrderState status;

	public OrderEntryItem(OrderEntry order) {
		this(order, order.getOrderQuantity());
	}

	public OrderEntryItem(OrderEntry order, int quantity) {
		super();
		this.order = order;
		this.quantity = quantity;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		this.order = null;
		super.release();
	}

	public OrderEntry getOrder() {
		return order;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setPriceAndStatus(double price, OrderState status) {
		this.price = price;
		this.status = status;
	}

	public double getPrice() {
		return price;
	}

	public OrderState getStatus() {
		return status;
	}

}
