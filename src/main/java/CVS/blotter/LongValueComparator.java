/*
 * Comparator that orders QuoteSnapshot objects by their timestamp.
 */
package CVS.blotter;

import CVS.util.ObjectComparator;

/**
 * Orders quote snapshots by their trade timestamps, oldest first.
 */
public class LongValueComparator implements ObjectComparator {
    @Override
    public int compare(Object object1, Object object2) {
        try {
            // A null second argument sorts first; a null first argument, a non-snapshot or any
            // other failure yields 0.
            if (object2 == null)
                return -1;
            else
                return Long.valueOf(((QuoteSnapshot) object1).getTimestamp()).compareTo(Long.valueOf(((QuoteSnapshot) object2).getTimestamp()));
        } catch (Exception e) {
            return 0;
        }
    }
}
