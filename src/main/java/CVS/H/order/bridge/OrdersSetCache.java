package CVS.H.order.bridge;

import CVS.LifecycleObject;

import qst.trading.bridge.EOrdersSet;

/**
 * Simple cache for OrdersSet
 */
class OrdersSetCache extends LifecycleObject {

    /**
     * Array of cached OrdersSet (one index for each EOrdersSet value)
     */
    private AlgoOrdersSet[] orders;

    /**
     * Default constructor
     */
    public OrdersSetCache() {
        orders = new AlgoOrdersSet[EOrdersSet.values().length];

        // Init the cache to NULL for every index
        for (int i = 0; i < orders.length; i++) {
            orders[i] = null;
        }
    }

    /**
     * Clearing only unlinks the cached sets, it does not release them. A second call returns at
     * once.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        clearAll();

        super.release();
    }

    /**
     * Put the OrdersSet from the parameter (normally newly built) to the cache
     * <p>
     *
     * @param set        The EOrdersSet value
     * @param ordersSets The OrdersSet (normally newly built)
     */
    public void putOrders(EOrdersSet set, AlgoOrdersSet ordersSets) {
        // Putting null has the same effect as removeOrders, because a null slot means nothing is
        // cached.
        orders[set.ordinal()] = ordersSets;
    }

    /**
     * Get the OrdersSet from the cache
     * <p>
     *
     * @param set The EOrdersSet value of the set to look for
     * @return The OrdersSet from the cache, if there is one, null otherwise
     */
    public AlgoOrdersSet getOrders(EOrdersSet set) {
        // Null means nothing is cached for this kind and the caller must build the set.
        return orders[set.ordinal()];
    }

    /**
     * Set the specified OrdersSet kind from the cache to NULL
     * <p>
     *
     * @param set The EOrdersSet kind value to be cleared out of the cache
     */
    public void removeOrders(EOrdersSet set) {
        orders[set.ordinal()] = null;
    }

    /**
     * Remove all OrdersSet from the cache
     */
    public void clearAll() {
        for (int i = 0; i < orders.length; i++) {
            orders[i] = null;
        }
    }
}
