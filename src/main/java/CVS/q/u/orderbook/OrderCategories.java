/*
 * Maps each registered category key to its own ObjectList, with categoryOrder recording the order
 * of registration. Lookups treat the lists as one concatenated sequence: getAt runs across all
 * categories in registration order, and getAtIn across a caller-chosen sequence of keys. Values
 * for keys never passed to addCategory are dropped. getCategory hands out the stored list itself,
 * so callers can change a category directly.
 */
package CVS.q.u.orderbook;

import CVS.LifecycleObject;
import CVS.orderentry.AccountType;
import CVS.orderentry2.AccountGroup2;
import CVS.collections.ObjectList;
import CVS.order.FeedSource;
import CVS.order.text.OrderEntryUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class OrderCategories extends LifecycleObject {
    private Vector categoryOrder;
    private HashMap groupsByKey;

    public OrderCategories() {
        super();

        categoryOrder = new Vector();
        groupsByKey = new HashMap();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        categoryOrder.removeAllElements();
        groupsByKey.clear();

        super.release();
    }

    /**
     * Sums the sizes of all map values, so the order of categories does not matter here.
     */
    public int totalCount() {
        int total = 0;

        for (ObjectList orders: (Collection<ObjectList>) groupsByKey.values()) {
            total = total + orders.size();
        }

        return total;
    }

    /**
     * A missing key adds zero and a key listed twice is counted twice, which matches how getAtIn
     * walks the same arguments.
     */
    public int countFor(Object... categories) {
        int total = 0;

        for (int i = 0; i < categories.length; i++) {
            Object category = categories[i];
            ObjectList orders = (ObjectList) groupsByKey.get(category);

            total = total + (orders != null ? orders.size() : 0);
        }

        return total;
    }

    /**
     * Maps a flat position to a category segment. With categories A (2 entries), B (0) and C (3),
     * position 3 skips A (positions 0 to 1) and the empty B, then returns C.get(1). Negative or
     * too-large positions return null.
     */
    public Object getAt(int position) {
        int segmentStart = 0;

        for (int i = 0; i < categoryOrder.size(); i++) {
            Object category = categoryOrder.elementAt(i);

            if (position < segmentStart) {
                break;
            }

            ObjectList orders = (ObjectList) groupsByKey.get(category);

            if (orders != null && position < segmentStart + orders.size()) {
                return orders.get(position - segmentStart);
            }

            segmentStart = segmentStart + (orders != null ? orders.size() : 0);
        }

        return null;
    }

    public Object getAtIn(int position, Object... categories) {
        int segmentStart = 0;

        for (int i = 0; i < categories.length; i++) {
            Object category = categories[i];

            if (position < segmentStart) {
                break;
            }

            ObjectList orders = (ObjectList) groupsByKey.get(category);

            if (orders != null && position < segmentStart + orders.size()) {
                return orders.get(position - segmentStart);
            }

            segmentStart = segmentStart + (orders != null ? orders.size() : 0);
        }

        return null;
    }

    /**
     * A key registered twice keeps its first position and its first list.
     */
    public void addCategory(Object category) {
        if (groupsByKey.containsKey(category)) {
            return;
        }

        categoryOrder.addElement(category);

        groupsByKey.put(category, new ObjectList());
    }

    public void addToCategory(Object category, Object value) {
        ObjectList orders = (ObjectList) groupsByKey.get(category);

        if (orders == null) {
            return;
        }

        if (value instanceof AccountGroup2) {
            AccountGroup2 orderGroup = (AccountGroup2) value;
            FeedSource source = orderGroup.getFeedSource();

            if (category.equals(AccountType.RISK) && OrderEntryUtilities.isQorOrQstFix(source)) {
                orders.add(value);

                return;
            }
        }

        orders.add(value);
    }

    /**
     * Removes by identity; an unregistered key is ignored.
     */
    public void removeFromCategory(Object category, Object value) {
        ObjectList orders = (ObjectList) groupsByKey.get(category);

        if (orders == null) {
            return;
        }

        orders.removeIdentity(value);
    }

    public ObjectList getCategory(Object category) {
        return (ObjectList) groupsByKey.get(category);
    }
}
