/*
 * Keeps contingency order states grouped by name, each group an ObjectList created on first add
 * and dropped once emptied, plus a separate map from book name to ContingencyType. Group changes
 * lock on the order-list table, while putBook and clear take no lock.
 */
package CVS.contingency4;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.order.ContingencyType;

/**
 * Stores contingency order lists and book classifications.
 */
final class OrderRegistry {

    private NullSafeHashtable orderLists = new NullSafeHashtable();
    private NullSafeHashtable bookMap = new NullSafeHashtable();

    public OrderRegistry() {}

    public void putBook(String bookName, ContingencyType bookType) {
        bookMap.put(bookName, bookType);
    }

    /** Adds an order state to the list for the supplied name. */
    public void addOrder(String name, ContingencyOrderState state) {
        // A null name is ignored rather than stored, and removeOrder does the same.
        if (name == null) {
            return;
        }

        synchronized (orderLists) {
            ObjectList orders = (ObjectList) orderLists.get(name);
            if (orders == null) {
                orders = new ObjectList();
                orderLists.put(name, orders);
            }

            orders.add(state);
        }
    }

    /** Removes an order state from the list for the supplied name. */
    public void removeOrder(String name, ContingencyOrderState state) {
        if (name == null) {
            return;
        }

        synchronized (orderLists) {
            ObjectList orders = (ObjectList) orderLists.get(name);
            if (orders == null) {
                return;
            }

            // Removal matches by identity, not equals, so only this exact state object leaves the
            // list; the emptied list is then removed so no name maps to an empty group.
            orders.removeIdentity(state);
            if (orders.size() == 0) {
                orderLists.remove(name);
            }
        }
    }

    public void clear() {
        bookMap.clear();
        orderLists.clear();
    }

}
