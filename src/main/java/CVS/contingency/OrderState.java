/*
 * Mutable per-order state holding a price, quantity, side, contract, enabled and finished flags,
 * and a set of OrderParameter values that have been marked. mark stores a parameter with TRUE, and
 * isMarked only tests whether it is present.
 */
package CVS.contingency;

import CVS.collections.NullSafeHashtable;
import CVS.contract.Contract;
import CVS.order.Side;

public class OrderState
{
	private NullSafeHashtable markedItems;
	/**
	 * Starts as NaN rather than 0, so a NaN check tells a price that was never set apart from a
	 * zero price.
	 */
	private double price;
	private int quantity;
	private Side instrument;
	private Contract order;
	private boolean enabled;
	private boolean finished;

	public void mark(OrderParameter orderParameter) 
	{
		this.markedItems.put(orderParameter, Boolean.TRUE);
	}

	public boolean isMarked(OrderParameter orderParameter) 
	{
		// Any stored value counts as marked, and nothing here removes a mark once it is set.
		return (this.markedItems.get(orderParameter) != null);
	}

	public void setPrice(double price) 
	{
		this.price = price;
	}

	public double getPrice() 
	{
		return this.price;
	}

	public void setInstrument(Side instrument) 
	{
		this.instrument = instrument;
	}
	
	public Side getInstrument() 
	{
		return this.instrument;
	}

	public void setOrder(Contract order) 
	{
		this.order = order;
	}

	public Contract getOrder() 
	{
		return this.order;
	}

	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}

	public boolean isEnabled() 
	{
		return this.enabled;
	}

	public void setQuantity(int quantity) 
	{
		this.quantity = quantity;
	}

	public int getQuantity() 
	{
		return this.quantity;
	}

	public void setFinished(boolean finished) 
	{
		this.finished = finished;
	}

	public boolean isFinished() 
	{
		return this.finished;
	}
	
	public OrderState() 
	{
		this.markedItems = new NullSafeHashtable();
		this.price = Double.NaN;
		this.enabled = false;
		this.finished = false;
	}
	
}
