/*
 * Orders activities by ascending timestamp, so a sort replays them oldest first; the same object
 * or equal timestamps compare as equal.
 */
package CVS.orders.table.filter;

import CVS.trading.status.activity.Activity;
import CVS.util.ObjectComparator;

class ActivityComparator implements ObjectComparator {
	ActivityComparator(OrderDataModel model) {
	}

	public int compareActivity(Activity a1, Activity a2) {
		if(a1 == a2)
			return 0;
		if(a1.getTimestamp() == a2.getTimestamp())
			return 0;
		if(a1.getTimestamp() < a2.getTimestamp())
			return -1;
		else
			return +1;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareActivity((Activity)o1, (Activity)o2);
	}
}
