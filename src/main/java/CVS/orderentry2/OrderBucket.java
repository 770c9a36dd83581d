/*
 * Holds orders in insertion order and finds them by order key: it scans backwards while the list
 * is small and uses a key-to-position map once that map is built. add creates the map when the
 * list already holds 10 orders. From then on add, set, remove and removeAt keep each stored key
 * pointing at its current position, and the map is never dropped again. Every method locks the
 * bucket itself.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectIntMap;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;

/**
 * list of orders, indexed by order key once it grows large enough
 */
class OrderBucket extends LifecycleObject {

    /**
     * Position in this list is what indexOf returns and what get, set and removeAt take.
     */
    private ObjectList orders;
    /**
     * Stays null until the eleventh add. After that it maps each order key to its list position
     * and must be rewritten whenever positions shift.
     */
    private ObjectIntMap indexMap;

    public OrderBucket() {
        orders = new ObjectList();
        indexMap = null;
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) return;
        if (indexMap != null) {
            indexMap.release();
        }
        orders.release();
        super.release();
    }

    public synchronized int size() {
        return orders.size();
    }

    public synchronized int indexOf(CVSOrder order) {
        int n = -1;
        if (order != null) {
            String id = order.getKey();
            if (indexMap == null) {
                // Scans from the end, so when keys repeat the last position wins; returns -1 when
                // nothing matches.
                for (int i=orders.size()-1;i>=0;i--) {
                    if (((CVSOrder)orders.get(i)).getKey().equals(id)) {
                        return i;
                    }
                }
            } else {
                n = indexMap.get(id);
            }
        }
        return n;
    }

    public synchronized void add(CVSOrder order) {
        if (order == null) return;
        // build the key index when the list reaches 10 orders
        if (indexMap == null && orders.size() == 10) {
            ObjectIntMap map = new ObjectIntMap(32);
            for (int i=0; i<orders.size(); i++) {
                map.put(((CVSOrder)orders.get(i)).getKey(), i);
            }
            indexMap = map;
        }
        if (indexMap != null) {
            // The new order's position equals the current size because it is appended right after.
            indexMap.put(order.getKey(), orders.size());
        }
        orders.add(order);
    }

    public synchronized void remove(CVSOrder order) {
        int index = indexOf(order);
        if (index >= 0) {
            orders.removeRange(index, 1);
            if (indexMap != null) {
                indexMap.remove(order.getKey());
                // Removing one entry shifts every later order down by one. For example, removing
                // position 3 of 12 moves positions 4 to 11 to 3 to 10, so those keys are put again
                // with their new positions.
                for (int i=index; i<orders.size(); i++) {
                    CVSOrder other = (CVSOrder) orders.get(i);
                    indexMap.put(other.getKey(), i);
                }
            }
        }
    }

    public synchronized CVSOrder get(int index) {
        return (CVSOrder) orders.get(index);
    }

    public synchronized void set(CVSOrder order, int index) {
        if (order == null) return;
        if (indexMap != null) {
            CVSOrder previous = (CVSOrder) orders.get(index);
            // When the replacement carries a different key, the old key is dropped so it no longer
            // points at this slot.
            if (previous != null && !previous.getKey().equals(order.getKey())) {
                indexMap.remove(previous.getKey());
            }
            indexMap.put(order.getKey(), index);
        }
        orders.set(order, index);
    }

    public synchronized void removeAt(int index) {
        CVSOrder order = (CVSOrder) orders.get(index);
        if (order == null) return;
        orders.removeRange(index, 1);
        if (indexMap != null) {
            indexMap.remove(order.getKey());
            for (int i=index; i<orders.size(); i++) {
                CVSOrder other = (CVSOrder) orders.get(i);
                indexMap.put(other.getKey(), i);
            }
        }
    }

    public synchronized ObjectListView getOrders() {
        return orders.getView();
    }
}
