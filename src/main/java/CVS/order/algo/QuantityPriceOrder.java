/*
 * An account order with one quantity and one price, the base for the limit and auto-best orders.
 * Price starts as NaN and quantity as 0. Both can be set through plain setters or through the
 * QUANTITY and PRICE parameters. getTotalQuantity and scale both work on the single quantity.
 */
package CVS.order.algo;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================

public abstract class QuantityPriceOrder extends  AccountOrder {

	// =============================================================================================================

	public QuantityPriceOrder(OrderType orderType) {
		super(orderType);

		price = Double.NaN;
	}

	// -------------------------------------------------------------------------------------------------------------

	private int quantity;

	private double price;

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getTotalQuantity() {
		return getQuantity();
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * The source must be a QuantityPriceOrder, or the cast throws ClassCastException.
	 */
	public void copyFrom(AbstractOrder q) {
		super.copyFrom(q);

		QuantityPriceOrder temp = (QuantityPriceOrder) q;
		quantity = temp.quantity;
		price = temp.price;
	}

	/**
	 * Price must be a boxed Double and quantity a boxed Integer. An Integer price, for instance,
	 * throws ClassCastException, and null throws on unboxing.
	 */
	public void setField(OrderType type, OrderParameter field, Object value) {
		if (field == OrderParameter.QUANTITY)
			quantity = (Integer) value;

		else if (field == OrderParameter.PRICE)
			price = (Double) value;
		else
			super.setField(type, field, value);
	}

	public Object getField(OrderType type, OrderParameter field) {
		if (field == OrderParameter.QUANTITY)
			return quantity;

		if (field == OrderParameter.PRICE)
			return price;
		else
			return super.getField(type, field);
	}

	/**
	 * Only the quantity is scaled: a quantity of 5 with factor 4 becomes 20, and the price is
	 * unchanged.
	 */
	public void scale(int factor) {
		quantity *= factor;
	}

	// =============================================================================================================
}
