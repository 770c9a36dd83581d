/*
 * An iceberg order with its own account. It holds initial, increment, total and minimum
 * quantities, a price, an execution type from CVS.order.OrderType and free-text special
 * instructions. setField and getField map each of these to an OrderParameter and pass the rest to
 * AccountOrder and above. getFields lists them in display order. scale multiplies the initial,
 * increment and total quantities by one factor, so their ratios hold.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================
// =============================================================================================================

public class IcebergOrder extends AccountOrder {

	// =============================================================================================================

	public IcebergOrder() {
		// Price is not set here, so it starts at 0.0 rather than NaN as in QuantityPriceOrder;
		// specialInstructions starts null.
		super(OrderType.ICEBERG);

		initialQuantity = 0;
		incrementQuantity = 0;
		totalQuantity = 0;
		minimumQuantity = 0;
		// Written fully qualified because the ORDER_TYPE parameter uses CVS.order.OrderType, while
		// the constructor argument uses the imported CVS.contingency.OrderType.
		executionType = CVS.order.OrderType.LIMIT;
	}

	// -------------------------------------------------------------------------------------------------------------

	private int initialQuantity;

	private int incrementQuantity;

	private int totalQuantity;

	private int minimumQuantity;

	private double price;

	/**
	 * The value of the ORDER_TYPE parameter, separate from the orderType field inherited from
	 * AbstractOrder.
	 */
	private CVS.order.OrderType executionType;

	private String specialInstructions;

	public void setInitialQuantity(int quantity) {
		this.initialQuantity = quantity;
	}

	public int getInitialQuantity() {
		return initialQuantity;
	}

	public void setIncrementQuantity(int quantity) {
		this.incrementQuantity = quantity;
	}

	public int getIncrementQuantity() {
		return incrementQuantity;
	}

	public void setTotalQuantity(int quantity) {
		this.totalQuantity = quantity;
	}

	public int getTotalQuantity() {
		return totalQuantity;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * The source must be an IcebergOrder. All seven iceberg fields are copied after the inherited
	 * ones.
	 */
	public void copyFrom(AbstractOrder q) {
		super.copyFrom(q);

		IcebergOrder temp = (IcebergOrder) q;

		initialQuantity = temp.initialQuantity;
		incrementQuantity = temp.incrementQuantity;
		totalQuantity = temp.totalQuantity;
		price = temp.price;
		executionType = temp.executionType;
		minimumQuantity = temp.minimumQuantity;
		specialInstructions = temp.specialInstructions;
	}

	/**
	 * Quantities are unboxed from Integer and the price from Double, so a null or wrongly boxed
	 * value throws. Special instructions and the execution type accept null.
	 */
	public void setField(OrderType type, OrderParameter field, Object value) {
		if (field == OrderParameter.ORDER_TYPE)
			executionType = (CVS.order.OrderType) value;

		else if (field == OrderParameter.INITIAL_QUANTITY)
			initialQuantity = (Integer) value;
		else if (field == OrderParameter.INCREMENT_QUANTITY)
			incrementQuantity = (Integer) value;
		else if (field == OrderParameter.TOTAL_QUANTITY)
			totalQuantity = (Integer) value;
		else if (field == OrderParameter.MINIMUM_QUANTITY)
			minimumQuantity = (Integer) value;

		else if (field == OrderParameter.PRICE)
			price = (Double) value;
		else if (field == OrderParameter.SPECIAL_INSTRUCTIONS)
			specialInstructions = (String) value;
		else
			super.setField(type, field, value);
	}

	/**
	 * Quantities and price come back boxed. PRICE is answered here and never reaches a superclass.
	 */
	public Object getField(OrderType type, OrderParameter field) {
		if (field == OrderParameter.ORDER_TYPE)
			return executionType;
		if (field == OrderParameter.INITIAL_QUANTITY)
			return initialQuantity;
		if (field == OrderParameter.INCREMENT_QUANTITY)
			return incrementQuantity;
		if (field == OrderParameter.TOTAL_QUANTITY)
			return totalQuantity;
		if (field == OrderParameter.MINIMUM_QUANTITY)
			return minimumQuantity;

		if (field == OrderParameter.PRICE)
			return price;
		if (field == OrderParameter.SPECIAL_INSTRUCTIONS)
			return specialInstructions;
		else
			return super.getField(type, field);
	}

	/**
	 * A new list is built on every call and the type argument is ignored. ACCOUNT is listed even
	 * though AccountOrder, not this class, stores it.
	 */
	public ObjectListView<OrderParameter> getFields(OrderType type) {

		ObjectList<OrderParameter> result = new ObjectList<OrderParameter>();

		result.add(OrderParameter.ACCOUNT);

		result.add(OrderParameter.INITIAL_QUANTITY);
		result.add(OrderParameter.INCREMENT_QUANTITY);
		result.add(OrderParameter.TOTAL_QUANTITY);
		result.add(OrderParameter.MINIMUM_QUANTITY);

		result.add(OrderParameter.BUY_SELL);
		result.add(OrderParameter.CONTRACT);

		result.add(OrderParameter.PRICE);
		result.add(OrderParameter.ORDER_TYPE);

		result.add(OrderParameter.SPECIAL_INSTRUCTIONS);

		return result.getView();
	}

	/**
	 * With factor 3, a total of 300, an initial of 30 and an increment of 10 become 900, 90 and
	 * 30. The minimum quantity and the price stay unchanged. A large factor can overflow int
	 * without any error.
	 */
	public void scale(int factor) {
		totalQuantity *= factor;
		initialQuantity *= factor;
		incrementQuantity *= factor;
	}

	// =============================================================================================================
}
