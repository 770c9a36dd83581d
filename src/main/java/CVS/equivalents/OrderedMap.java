/*
 * Map that keeps first-insertion order: keys live in a Vector and values in a HashMap, so putting
 * an existing key replaces its value but keeps its position.
 */
package CVS.equivalents;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

final class OrderedMap implements Iterable
{
	Vector keys;
	HashMap values;
	
	public OrderedMap()
	{
		this.keys = new Vector();
		this.values = new HashMap();
	}
	
	@Override
	public Iterator iterator()
	{
		return new OrderedMapIterator(this);
	}

	public void put(Object key, Object value)
	{
		if(!this.values.containsKey(key))
		{
			this.keys.addElement(key);
		}	
		
		this.values.put(key, value);
	}
	
	public Object get(Object key)
	{
		return this.values.get(key);
	}
	
	/**
	 * Index follows insertion order; an out-of-range index throws from Vector.elementAt.
	 */
	public Object getValueAt(int idx)
	{
		Object key = this.keys.elementAt(idx);
		return this.values.get(key);
	}
	
	public Object getKey(int idx)
	{
		return this.keys.elementAt(idx);
	}
	
	/**
	 * Returns the internal Vector itself, so holders see later puts.
	 */
	public Vector getKeys()
	{
		return this.keys;
	}
	
	public int size()
	{
		return this.keys.size();
	}
	
	public void clear()
	{
		this.keys.clear();
		this.values.clear();
	}
}
