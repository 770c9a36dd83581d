package CVS.blotter;

import CVS.util.ObjectComparator;

public class LongValueComparator implements ObjectComparator {
    @Override
    public int compare(Object object1, Object object2) {
        try {
            // A null second argument sorts the first ahead; a null first argument or a cast
            // failure compares as equal.
            if (object2 == null)
                return -1;
            else
                return Long.valueOf(((OrderEntry) object1).getSortKey()).compareTo(Long.valueOf(((OrderEntry) object2).getSortKey()));
        } catch (Exception e) {
            return 0;
        }
    }
}
