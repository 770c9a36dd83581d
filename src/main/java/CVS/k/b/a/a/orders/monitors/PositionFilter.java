/*
 * Tests orders by contract and, when netOnly is set, by working status.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;

import java.util.Objects;

public class PositionFilter 
{
	private Contract symbol;
	private boolean netOnly;
	
	public PositionFilter(Contract symbol, boolean isNetOnly)
	{
		this.symbol = symbol;
		this.netOnly = isNetOnly;
	}
	
	public Contract getSymbol()
	{
		return this.symbol;
	}
	
	public boolean isNetOnly()
	{
		return this.netOnly;
	}
	
	/**
	 * A null contract matches all. With netOnly, an order passes if it is working, or if it is
	 * pending or active and also parked or accepted; otherwise every contract match passes.
	 */
	public boolean accepts(CVSOrder item)
	{		
		if (symbol != null && !item.getContract().equals(symbol))
			return false;
		
		if (netOnly)
		{
			if (OrderStatusHelper.isWorking(item))
			{
				return true;
			}
			if (OrderStatusHelper.isPendingOrActive(item) 
					&& (OrderStatusHelper.isParked(item) 
					|| item.isAccepted()))
			{
				return true;
			}			
			return false;
		} else
		{
			return true;
		}
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == null)
			return false;
		
		if (obj == this)
			return true;
		
		if (obj instanceof PositionFilter)
		{
			PositionFilter other = (PositionFilter) obj;
			if (!Objects.equals(getSymbol(), other.getSymbol()))
				return false;
			
			if (isNetOnly() != other.isNetOnly())
				return false;
			
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Hashing only the contract stays consistent with equals, since equal filters always share a
	 * contract.
	 */
	@Override
	public int hashCode() 
	{		
		return Objects.hashCode(symbol);
	}
	
	@Override
	public String toString() 
	{
		return "filter( " + symbol + ", "+ netOnly+")";
	}
}
