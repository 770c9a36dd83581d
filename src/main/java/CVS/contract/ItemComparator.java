/*
 * Orders Security objects newest first by update time, falling back to name order on equal times;
 * for example, times 20 and 10 compare as -1, and the same reference compares as 0.
 */
package CVS.contract;

import java.util.Objects;

class ItemComparator implements CVS.util.ObjectComparator {

    ItemComparator(ContractSearch2 searchItem) {
        super();
        // The argument is only checked for null, not stored.
        Objects.requireNonNull(searchItem);
    }

    public int compareItems(Security a, Security b) {
        if (a == b)
            return 0;
        long ota = a.getUpdateTime();
        long otb = b.getUpdateTime();
        if (ota > otb)
            return -1;
        if (ota < otb)
            return 1;
        else {
            int ret = a.getName().compareTo(b.getName());
            return ret;
        }
    }

    @Override
    public int compare(Object oa, Object ob) {
        // Anything other than a Security throws ClassCastException here.
        Security a = (Security) oa;
        Security b = (Security) ob;
        return compareItems(a, b);
    }
}
