/*
 * Orders activities by timestamp, oldest first, so sorting with it puts older activities at the
 * front. The untyped compare casts both arguments to Activity. Equal timestamps, or the same
 * object, count as equal.
 */
package CVS.logs.view;

import CVS.trading.status.activity.Activity;
import CVS.util.ObjectComparator;

class ActivityComparator implements ObjectComparator {

    ActivityComparator() {

    } // ActivityComparator

    public int compareActivities(Activity first, Activity second) {
        if (first == second) {
            return 0;
        }
        if (first.getTimestamp() == second.getTimestamp()) {
            return 0;
        }
        if (first.getTimestamp() < second.getTimestamp()) {
            return -1;
        }
        return 1;
    } // compareActivities

    @Override
    public int compare(Object first, Object second) {
        return compareActivities((Activity) first, (Activity) second);
    } // compare

} // ActivityComparator
