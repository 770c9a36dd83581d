/*
 * Orders map entries ascending by their Long value, breaking ties by the String key.
 * EdtMonitor.report uses it to sort pending call counts.
 */
package CVS.util;

import java.util.Map;
import java.util.Objects;

class EntryComparator implements ObjectComparator  {

    EntryComparator(EdtMonitor monitor) {
        // The monitor is only null-checked and is not stored.
        Objects.requireNonNull(monitor);
    }

    public int compareEntries(Map.Entry a, Map.Entry b) {
        if (a == b) return 0;
        if ((Long) a.getValue() > (Long) b.getValue()) {
            return 1;
        }
        if ((Long) a.getValue() < (Long) b.getValue()) {
            return -1;
        }
        String sa = (String) a.getKey();
        String sb = (String) b.getKey();
        return sa.compareTo(sb);
    }

    @Override
    public int compare(Object a, Object b) {
         return compareEntries((Map.Entry) a, (Map.Entry) b);
    }
}
