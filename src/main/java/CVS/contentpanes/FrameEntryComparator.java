/*
 * Orders frame entries by count, highest first, then by name in ascending String order; compare
 * casts both arguments, so anything other than a FrameEntry throws ClassCastException.
 */
package CVS.contentpanes;

import CVS.util.ObjectComparator;

import java.util.Objects;

class FrameEntryComparator implements ObjectComparator {
	FrameEntryComparator(SubscriptionManager2 subscriptionManager) {
            Objects.requireNonNull(subscriptionManager);
	}

	public int compareEntries(FrameEntry a, FrameEntry b)
	{
		if (a == b) {
			return 0;
		}
		// Nulls sort after every real entry.
		if (a == null) {
			return 1;
		}
		if (b == null) {
			return -1;
		}

		// sort higher counts first
		if (a.count > b.count) {
			return -1;
		}
		if (a.count < b.count) {
			return 1;
		}

		// same # instances
		return a.name.compareTo(b.name);
	}


	@Override
	public int compare(Object o1, Object o2) {
		return compareEntries((FrameEntry)o1, (FrameEntry)o2);
	}
}
