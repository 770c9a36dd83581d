/*
 * Orders EventRecord objects by ascending level for sorting and treats equal levels as equal; the
 * UpdateBatch passed in is only null-checked and not kept.
 */
package CVS.dom;

import CVS.util.ObjectComparator;

import java.util.Objects;

class EventComparator implements ObjectComparator 
{
	EventComparator(UpdateBatch batch)
	{
		Objects.requireNonNull(batch);
	}
	
	public int compareEvents(EventRecord k1, EventRecord k2)
	{
		if (k1 == k2)
			return 0;
		if (k1.level == k2.level)
			return 0;
		if (k1.level < k2.level)
			return -1;
		if (k1.level > k2.level)
			return 1;
		return 0;
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareEvents((EventRecord)o1, (EventRecord)o2);
	}
}
