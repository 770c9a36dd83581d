/*
 * Holds an ordered list of AlgoOrder wrappers built by the trading API and exposes it by index
 * through IOrdersSet. Release frees the list, and a repeated call returns early.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import qst.trading.bridge.IOrder;
import qst.trading.bridge.IOrdersSet;

/**
 * Group of orders
 */
class AlgoOrdersSet extends LifecycleObject implements IOrdersSet {

    private ObjectList orderList;

    /**
     * Default constructor
     */
    public AlgoOrdersSet() {
        orderList = new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        orderList.release();

        super.release();
    }

    public void addOrder(AlgoOrder order) {
        orderList.add(order);
    }

    @Override
    public IOrder orderAt(int idx) {
        // Indexes follow the insertion order of addOrder.
        return (IOrder) orderList.get(idx);
    }

    @Override
    public int ordersNr() {
        return orderList.size();
    }
}
