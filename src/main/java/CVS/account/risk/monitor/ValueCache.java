/*
 * Per-row store of formula results: a list of CacheEntry objects searched linearly by key. Each
 * put updates the matching entry and nulls its other two kinds, or appends a new entry, so a key
 * holds one kind at a time. A get of another kind therefore returns null and makes DataRow
 * evaluate again. clear keeps the entries and their keys but nulls every value, and release frees
 * the list.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

class ValueCache extends CVS.LifecycleObject {
    private CVS.collections.ObjectList values;
    public ValueCache(DataRow owner)
    {
        values = new CVS.collections.ObjectList(1);

        Objects.requireNonNull(owner);
    }

    @Override
    public void release()
    {
        if (isReleased2()) {
            return;
        }

        super.release();

        if (values != null)
        {
            values.release();
            values = null;
        }
    }

    public void clear()
    {
        // Entries stay in the list, so later puts find and reuse them rather than appending
        // duplicates.
        java.util.Iterator iter = values.iterator();
		while (iter.hasNext())
        {
            CacheEntry v = (CacheEntry)iter.next();
			v.numerical = null;
			v.percentage = null;
			v.monetary = null;
        }
    }

    public IntegerValue getNumerical(String key)
    {
        for (int i = 0; i < values.size(); i++)
        {
            CacheEntry e = (CacheEntry)values.get(i);
			// Keys are compared with equals. A found entry with an empty slot returns null, the
			// same as a missing key.
			if (e.key.equals(key)) return e.numerical;
        }
        return null;
    }

    public void putNumerical(String key, IntegerValue v)
    {
        for (int i = 0; i < values.size(); i++)
        {
            CacheEntry e = (CacheEntry)values.get(i);
			if (e.key.equals(key))
            {
				e.numerical = v; 
				// Clearing the other kinds keeps one value per key: after putMonetary("X") and
				// then putNumerical("X"), getMonetary("X") returns null.
				e.percentage = null;
				e.monetary = null;
				return;
			}
        }
        CacheEntry ne = new CacheEntry(this);
		ne.key = key;
		ne.numerical = v;
        values.add(ne);
    }

    public Percentage getPercentage(String key)
    {
        for (int i = 0; i < values.size(); i++)
        {
            CacheEntry e = (CacheEntry)values.get(i);
			if (e.key.equals(key)) return e.percentage;
        }
        return null;
    }

    public void putPercentage(String key, Percentage v)
    {
        for (int i = 0; i < values.size(); i++)
        {
            CacheEntry e = (CacheEntry)values.get(i);
			if (e.key.equals(key))
            {
				e.percentage = v; 
				// The numerical and monetary slots are cleared for the same one-kind-per-key rule
				// as in putNumerical.
				e.numerical = null;
				e.monetary = null;
				return;
			}
        }

        // A key not yet present gets a new entry with only the percentage set.
        CacheEntry ne = new CacheEntry(this);
		ne.key = key;
		ne.percentage = v;
        values.add(ne);
    }

    public MonetaryValue getMonetary(String key)
    {
        for (int i = 0; i < values.size(); i++)
        {
            CacheEntry e = (CacheEntry)values.get(i);
			if (e.key.equals(key)) return e.monetary;
        }
        return null;
    }

    public void putMonetary(String key, MonetaryValue v)
    {
        for (int i = 0; i < values.size(); i++)
        {
            CacheEntry e = (CacheEntry)values.get(i);
			if (e.key.equals(key))
            {
				e.monetary = v; 
				// A monetary store replaces any numerical or percentage value held under the same
				// key.
				e.numerical = null;
				e.percentage = null;
				return;
			}
        }

        CacheEntry ne = new CacheEntry(this);
		ne.key = key;
		ne.monetary = v;
        values.add(ne);
    }
}
