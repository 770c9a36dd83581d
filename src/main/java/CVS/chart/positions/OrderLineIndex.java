/*
 * Indexes OrderLine objects both under PriceBar keys and in one flat list, so lines can be looked
 * up per bar, traced back to their bar, or walked by position. Each public method is synchronized
 * on the index. clear releases every line and every per-key list, and release calls clear before
 * releasing the flat list.
 */
package CVS.chart.positions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.chart.PriceBar;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class OrderLineIndex extends LifecycleObject
{
	private Hashtable ordersByKey;
	private ObjectList allOrders;
	
	public OrderLineIndex() 
	{
		this.ordersByKey = new Hashtable( 5);
		this.allOrders = new ObjectList( 5);
	}
	
	public void release() 
	{
		if( isReleased2())
			return;
		
		clear();

		allOrders.release();
		super.release();
	}
	
	/**
	 * There is no duplicate check: a line added twice appears twice in both collections and is
	 * released twice by clear.
	 */
	public synchronized void addOrder( PriceBar key, OrderLine line)
	{
		ObjectList childOrders = (ObjectList) ordersByKey.get( key);
		
		if( childOrders == null)
		{
			childOrders = new ObjectList( 1);
			ordersByKey.put( key, childOrders);
		}
		
		childOrders.add( line);
		allOrders.add( line);
	}
	
	public synchronized ObjectList getOrders( PriceBar key)
	{
		if( key == null)
			return null;
		
		return (ObjectList) ordersByKey.get( key);
	}
	
	/**
	 * Linear scan over all keys; Hashtable enumeration order is unspecified, so a line stored
	 * under several keys may be found under any of them.
	 */
	public synchronized PriceBar findKey( OrderLine line)
	{
		Enumeration iter = ordersByKey.keys();
		PriceBar key;
		ObjectList children;
		int index;
		
		while( iter.hasMoreElements())
		{
			key = (PriceBar) iter.nextElement();
			children = (ObjectList) ordersByKey.get( key);
			
			if( children != null)
			{
				index = children.indexOf( line);
				
				if( index >= 0)
					return key;
			}
		}
		
		return null;
	}
	
	public synchronized void clear()
	{
		OrderLine value;
		
		for( int i = 0; i < allOrders.size(); i++)
		{
			value = (OrderLine) allOrders.get( i);
			
			if( value != null)
				value.release();
		}
		
		// The flat list is emptied rather than released, and new per-key lists are created on
		// demand, so the index stays usable after clear.
		allOrders.clear();
		
		Set items = ordersByKey.entrySet();

		for( Iterator iter = items.iterator(); iter.hasNext();)
		{
			ObjectList orders = (ObjectList) ((Map.Entry) iter.next()).getValue();
			orders.release();
		}
		
		ordersByKey.clear();
	}

	public synchronized int size()
	{
		return allOrders.size();
	}
	
	public synchronized OrderLine get( int index)
	{
		return (OrderLine) allOrders.get( index);
	}
}
