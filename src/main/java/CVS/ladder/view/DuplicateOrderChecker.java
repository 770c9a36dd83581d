/*
 * Flags an order as a duplicate when its text matches the previous order's and under a second has
 * passed. Reads and writes of the stored entry are serialized on one lock.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

public class DuplicateOrderChecker
        extends LifecycleObject {
    private DuplicateEntry entry;
    private final Object lock = new Object();

    public boolean isDuplicate( MultiLegOrder entity ){
        try {

            synchronized(lock){
                long lastUpdateTime = 0;
                if ( entry == null ) {
                    lastUpdateTime = System.currentTimeMillis();
                    entry = new DuplicateEntry(this, entity, lastUpdateTime);
                }  else {
                    // A duplicate keeps the old timestamp, so the window counts from the first
                    // order: the same text at 0, 600 and 1200 ms gives false, true, false.
                    if ( entry.getOrder().toString().equals( entity.toString() ) && (System.currentTimeMillis() - entry.getTimestamp()) < 1000) {
                        return true;
                    } else {
                        lastUpdateTime = System.currentTimeMillis();
                        entry.update(entity, lastUpdateTime);
                    }
                }
            }

            return false;

        } catch (Throwable e) {
            // Any failure is reported and counted as not a duplicate.
            ErrorReporter.report(e, getClass(), "DuplicateEntriesChecker() - isDuplicateEntry");
        }
        return false;
    }

    @Override
    public void release() {
        if ( isReleased2() )
            return;
        synchronized( lock ){
            entry = null;
        }
        super.release();
    }
}
