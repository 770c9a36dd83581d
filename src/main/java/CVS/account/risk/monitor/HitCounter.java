/*
 * Keeps a running total and a separate tally per key; increment and increaseTotal are independent,
 * so callers bump each one as needed.
 */
package CVS.account.risk.monitor;

import java.util.HashMap;

class HitCounter extends CVS.LifecycleObject {

	private int count;
	private HashMap countsByKey = new HashMap();


	protected void release() {

		super.release();
		if(this.countsByKey != null)
		{
			this.countsByKey.clear();
			this.countsByKey = null;
		}
	}


	final void increment(String key)
	{
		Integer i = (Integer)this.countsByKey.getOrDefault(key, 0);
		i = i + 1;
		this.countsByKey.put(key, i);
	}


	public HashMap getCounts()
	{
		// Returns the live map rather than a copy, so later increments show through it.
		return this.countsByKey;
	}


	final void increaseTotal()
	{
		this.count++;
	}

	final int getTotal()
	{
		return this.count;
	}
}
