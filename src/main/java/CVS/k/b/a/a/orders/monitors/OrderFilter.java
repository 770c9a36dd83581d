/*
 * Selects order entries or net positions by contract and filter kind. filterPositions takes a list
 * of net positions and returns either the positions themselves (NET) or the order entries held in
 * each position's snapshot, testing each with acceptsPosition or acceptsOrder. equals and hashCode
 * cover both contract and kind, so two filters built from equal values compare equal and hash
 * alike.
 */
package CVS.k.b.a.a.orders.monitors;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;

import java.util.Objects;

public class OrderFilter
{
	private Contract symbol;
	private FilterKind kind;
	
	public OrderFilter(Contract symbol, FilterKind kind)
	{
		this.symbol = symbol;
		this.kind = kind;
	}
	
	public Contract getSymbol()
	{
		return this.symbol;
	}
	
	public FilterKind getKind()
	{
		return this.kind;
	}
	
	/**
	 * A null contract accepts every contract. Only FILLS, OPEN and ALL can pass an entry; with NET
	 * or a null kind the result is always false.
	 */
	public boolean acceptsOrder(OrderEntry item)
	{		
		if (symbol != null && !item.getPrice().equals(symbol))
			return false;
		
		if (kind == FilterKind.FILLS)
		{
			if (item instanceof FilledOrder)
				return true;
		} else if (kind == FilterKind.OPEN)
		{
			if (item instanceof OpenOrder)
				return true;
		} else if (kind == FilterKind.ALL)
		{
			if (item instanceof FilledOrder || item instanceof OpenOrder)
				return true;
		}			
		return false;
	}
	
	public boolean acceptsPosition(NetPosition item)
	{
		if (symbol != null && !item.getPrice().equals(symbol))
			return false;
		
		return true;
	}
	
	public ObjectListView filterPositions(ObjectListView source)
	{
		ObjectList result = new ObjectList();
		if (kind == FilterKind.NET)
		{
			for (NetPosition item : (Iterable<NetPosition>) source)
			{
				if (acceptsPosition(item))
				{
					result.add(item);
				}
			}
		} else
		{
			for(NetPosition item : (Iterable<NetPosition>) source)
			{
				ObjectListView snapshot = item.getPositionSnapshot();
				// Each snapshot is iterated while holding the lock on its backing list, so code
				// that locks the same list cannot change it mid-loop.
				synchronized (snapshot.getList())
				{
					for (OrderEntry order : (Iterable<OrderEntry>) snapshot)
					{
						if (acceptsOrder(order))
							result.add(order);
					}				
				}
			}
		}
		
		return result.getView();
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (obj == null)
			return false;
		
		if (obj == this)
			return true;
		
		if (obj instanceof OrderFilter)
		{
			OrderFilter other = (OrderFilter) obj;
			if (!Objects.equals(getSymbol(), other.getSymbol()))
				return false;
			
			if (getKind() != other.getKind())
				return false;
			
			return true;
		} else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode() 
	{		
		return Objects.hash(symbol, kind);
	}
	
	@Override
	public String toString() 
	{
		return "filter( " + symbol + ", "+ kind+")";
	}
}
