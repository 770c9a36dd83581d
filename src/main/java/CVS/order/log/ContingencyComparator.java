/*
 * Orders Session2 entries by timestamp via compareTimestamp. If a cast or the comparison throws,
 * the result is -1. The window argument is only null-checked, not stored.
 */
package CVS.order.log;

import CVS.util.ObjectComparator;

import java.util.Objects;

class ContingencyComparator implements ObjectComparator {
    
    ContingencyComparator(final ActivityArchiveWindow panel) {
        super();
        Objects.requireNonNull(panel);
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        try {
            Session2 session1 = (Session2) object1;
            Session2 session2 = (Session2) object2;
            return session1.compareTimestamp(session2);
        } catch (Throwable ignored) {
            return -1;
        }
    }
}
