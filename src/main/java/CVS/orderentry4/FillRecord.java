package CVS.orderentry4;

import CVS.dom.connection.CVSOrder;

import java.util.Objects;

/**
 * <h4>Description</h4>
 * Describes a queued fill directive.
 */
class FillRecord
{

	private CVSOrder order;

	/**
	 * Holds the flag the panel reads from isUseDefault, passed through the module and queue
	 * unchanged.
	 */
	private boolean partial;

	private int quantity;

	/**
	 * Class constructor.
	 * @param owner the owning queue
	 * @param order the order to be filled
	 * @param partial the fill flag
	 * @param quantity the fill quantity
	 */
	public FillRecord(final OrderEntryUpdateQueue owner, final CVSOrder order, final boolean partial, int quantity)
	{
		super();
		// The owner is only null-checked; it is not stored.
		Objects.requireNonNull(owner);
		this.order = order;
		this.partial = partial;
		this.quantity = quantity;
	}

	/**
	 * Returns the order.
	 * @return Returns the order.
	 */
	public CVSOrder getOrder()
	{
		return order;
	}

	public boolean isPartial()
	{
		return partial;
	}

	public int getQuantity() {
		return quantity;
	}

}
