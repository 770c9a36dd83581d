/*
 * Holds one record's scope, numeric id, name and side, plus a set of string tags that can be added
 * and queried but not removed one by one; release() clears the tags once.
 */
package CVS.q.u.orderbook;

import CVS.LifecycleObject;
import CVS.order.Side;

import java.util.HashSet;

public class OrderRecord extends LifecycleObject {
    private OrderScope scope;
    private String name;
    private long id;
    private Side side;
    private HashSet tags;

    public OrderRecord(OrderScope scope, long id, String name, Side side) {
        super();

        this.scope = scope;
        this.id = id;
        this.name = name;
        this.side = side;

        tags = new HashSet();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        tags.clear();

        super.release();
    }

    public String getName() {
        return name;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * Returns the live set, so changes the caller makes show up in hasTag().
     */
    public HashSet getTags() {
        return tags;
    }

    public Side getSide() {
        return side;
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public OrderScope getScope() {
        return scope;
    }

    public long getId() {
        return id;
    }
}
