/*
 * Adds a single integer offset, starting at 0, to AbstractOrder. It is reachable through setOffset
 * and getOffset and through the OFFSET parameter, and all other parameters go to AbstractOrder.
 */
package CVS.order.algo;

import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public abstract class OffsetOrder extends AbstractOrder {

	// =============================================================================================================

	public OffsetOrder(OrderType orderType) {
		super(orderType);
	}

	// -------------------------------------------------------------------------------------------------------------

	private int offset;

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * The source must be an OffsetOrder or the cast throws.
	 */
	public void copyFrom(AbstractOrder q) {
		super.copyFrom(q);

		OffsetOrder temp = (OffsetOrder) q;
		offset = temp.offset;
	}

	/**
	 * The value must be a non-null Integer for unboxing to succeed.
	 */
	public void setField(OrderType type, OrderParameter field, Object value) {
		if (field == OrderParameter.OFFSET)
			offset = (Integer) value;
		else
			super.setField(type, field, value);
	}

	public Object getField(OrderType type, OrderParameter field) {
		if (field == OrderParameter.OFFSET)
			return offset;
		else
			return super.getField(type, field);
	}

	// =============================================================================================================
}
