/*
 * A bounded list of `MemorySample` entries owned by one `MemoryMonitor`; `toString` renders each
 * sample through `appendTo`, one per line.
 */
package CVS.util;

import CVS.collections.ObjectList;

import java.util.Objects;

class MemoryHistory extends ObjectList
{
	final MemoryMonitor owner;

	public MemoryHistory(MemoryMonitor owner, int capacity)
	{
		super(capacity);
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (MemorySample x : (Iterable<MemorySample>) this)
		{
			x.appendTo(sb);
			sb.append("\n");
		}
		return sb.toString();
	}
}
