/*
 * Walks an OrderedMap's values in key order by reading the map's fields live, so keys added during
 * iteration are visited; next past the end throws from Vector.elementAt.
 */
package CVS.equivalents;

import java.util.Iterator;
import java.util.Objects;

class OrderedMapIterator implements Iterator
{
	private int index;	
	final OrderedMap map;
	
	OrderedMapIterator(OrderedMap mp)
	{
		Objects.requireNonNull(mp);
		this.map = mp;
		this.index = 0;
	}
	
	@Override
	public boolean hasNext()
	{
		return this.index < this.map.keys.size();
	}

	@Override
	public Object next()
	{
		Object key = this.map.keys.elementAt(this.index++);
		return this.map.values.get(key);
	}
	
	@Override
	public void remove()
	{
		throw new UnsupportedOperationException("Operation is not supported by this Iterator");
	}
}
