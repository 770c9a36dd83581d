package CVS.contingency;

import java.util.Objects;

/** A helper class that contains information about a single quantity item in the
 *    distribution.
 *
 */

class SplitEntry
{
	final int key;
	int count = 0;
	final int index;

	SplitEntry(SplitStatistics stats, int q, int i)
	{
		// The statistics object is only checked for null, never kept.
		Objects.requireNonNull(stats);

		key = q;
		count = 1;
		index = i;
	}

	/** @see java.lang.Object#hashCode()
	 */

	@Override
	public int hashCode()
	{
		// Hashes on the key alone, matching equals, which compares keys only.
		return key;
	}

	/** @see java.lang.Object#equals(Object)
	 */

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		else if (o == this)
			return true;
		return matches(o);
	}

	// match the parameter object against this one

	private boolean matches(Object o)
	{
		boolean match = false;
		if (o instanceof SplitEntry)
		{
			SplitEntry e = (SplitEntry) o;
			match = (e.key == key);
		}
		else if (o instanceof Integer)
		{
			// An Integer holding the same value also matches this entry.
			Integer n = (Integer) o;
			match = n.equals(key);
		}
		return match;
	}
}
