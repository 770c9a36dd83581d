/*
 * Two-level Hashtable: a property name maps to a table from item to boxed double. put, get, remove
 * and clearAll synchronize on the cache, and clear delegates to clearAll. Missing entries read as
 * NaN, so a stored NaN looks the same as no entry.
 */
package CVS.chart;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Caches double values per property name and item.
 */
class DoubleValueCache
{
    private Hashtable values;

    public DoubleValueCache()
    {
        super();
        values = new Hashtable();
    }

    public void clear()
    {
        clearAll();
    }

    public synchronized void put(Object item, String property, double value)
    {
        // Null item or property is ignored, since Hashtable rejects null keys.
        if (item == null)
        {
            return;
        }
        if (property == null)
        {
            return;
        }

        // The inner table is created on the first put for a property, with initial capacity 1.
        Hashtable values2 = (Hashtable) values.get(property);
        if (values2 == null)
        {
            values2 = new Hashtable(1);
            values.put(property, values2);
        }

        values2.put(item, new Double(value));
    }

    public synchronized double get(Object item, String property)
    {
        if (item == null)
        {
            return Double.NaN;
        }
        if (property == null)
        {
            return Double.NaN;
        }

        Hashtable values2 = (Hashtable) values.get(property);

        if (values2 == null)
        {
            return Double.NaN;
        }

            Double d = (Double) values2.get(item);
            if (d == null)
            {
                return Double.NaN;
            }
            else
            {
                return d;
            }

    }

    /**
     * Removes the item under every property; inner tables left empty stay in the outer table.
     */
    public synchronized void remove(Object item)
    {
        Collection allValues = values.values();
        for (Iterator iterator = allValues.iterator(); iterator.hasNext();)
        {
            Hashtable hashtable = (Hashtable) iterator.next();
            hashtable.remove(item);
        }
    }

    /**
     * Clears each inner table before dropping them all from the outer one.
     */
    public synchronized void clearAll()
    {
        Collection allValues = values.values();
        for (Iterator iterator = allValues.iterator(); iterator.hasNext();)
        {
            Hashtable hashtable = (Hashtable) iterator.next();
            hashtable.clear();
        }
        values.clear();
    }
}
