/*
 * Orders LogEntry records by ascending timestamp. A cast or other failure yields -1. The window
 * argument is only null-checked.
 */
package CVS.order.log;

import CVS.util.ObjectComparator;

import java.util.Objects;

class RecordOrderComparator implements ObjectComparator {
    
    RecordOrderComparator(final ActivityArchiveWindow panel) {
        super();
        Objects.requireNonNull(panel);
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        try {
            LogEntry record1 = (LogEntry) object1;
            LogEntry record2 = (LogEntry) object2;
            // The timestamps are compared explicitly rather than subtracted, so a large gap cannot
            // overflow the int result. For example, 5 against 9 gives -1.
            if (record1.getTimestamp() > record2.getTimestamp()) {
                return 1;
            } else if (record1.getTimestamp() < record2.getTimestamp()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Throwable ignored) {
            return -1;
        }
    }
}
