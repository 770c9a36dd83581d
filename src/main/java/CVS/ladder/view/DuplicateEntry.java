/*
 * Holds the last order seen by DuplicateOrderChecker and the time it was recorded; update replaces
 * both together, and owner must be non-null.
 */
package CVS.ladder.view;

import CVS.r.order.MultiLegOrder;

import java.util.Objects;

class DuplicateEntry {
    private MultiLegOrder order;
    private long timestamp;

    public DuplicateEntry( DuplicateOrderChecker owner, MultiLegOrder entity, long timestamp ){
        super();
        Objects.requireNonNull(owner);
        update(entity, timestamp);
    }

    MultiLegOrder getOrder(){
        return order;
    }
    long getTimestamp(){
        return timestamp;
    }
    void update( MultiLegOrder o, long t ){
        order = o;
        timestamp = t;
    }
}
