/*
 * Keeps the OrderLine components for one chart's orders and rebuilds them whenever the price scale
 * or the order view is replaced. A rebuild turns each order whose status is pending new, new,
 * pending replace, replacing or partially filled into a line, then swaps the result in under the
 * list's lock and releases the old lines. If orders are hidden, or the session, price scale or
 * order view is missing, the list is left empty. Painters and event handlers read the list through
 * getComponents.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.q.c.r.b.cache.ManagedOrder;
import CVS.q.c.r.b.cache.OrderStatus;
import CVS.q.c.r.b.cache.OrderView;
import CVS.q.c.r.b.cache.PositionView;
import CVS.q.c.r.b.cache.TradingSession;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

class OrderComponentHolder extends LifecycleObject {

    private OrdersStyle style;
    private AbstractChart priceScale;
    private OrderView orders;
    private ObjectList components;

    public OrderComponentHolder(OrdersStyle style) {
        this.style = style;
        components = new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        orders = null;
        priceScale = null;
        synchronized (components) {
            for (OrderLine line : (Iterable<OrderLine>) components) {
                line.release();
            }
            components.release();
        }
        style = null;
        super.release();
    }

    public void setPriceScale(TradingSession session, AbstractChart priceScale) {
        this.priceScale = priceScale;
        rebuildComponents(session);
    }

    public void setOrders(TradingSession session, OrderView orders) {
        this.orders = orders;
        rebuildComponents(session);
    }

    public void setPositions(TradingSession session, PositionView positions) {        
    }

    public ObjectListView getComponents() {
        return components.getView();
    }

    /**
     * Building happens before the lock is taken, so the lock is held only while old lines are
     * released and the new ones copied in.
     */
    private void rebuildComponents(TradingSession session) {
        ObjectList newComponents =
                style.isEnabled(DisplayOption.SHOW_ORDERS) ?
                        buildComponents(session) : null;

        synchronized (components) {
            for (OrderLine line : (Iterable<OrderLine>) components) {
                line.release();
            }
            components.clear();
            if (newComponents != null) {
                components.addAll(newComponents.getView());
                newComponents.release();
            }
        }
    }

    private ObjectList buildComponents(TradingSession session) {
        if (session == null) return null;
        // In this class priceScale is only checked for null; each line is built from its order and
        // the session.
        if (priceScale == null) return null;
        OrderView orderView = orders;
        if (orderView == null) return null;

        ObjectList newComponents = new ObjectList(orderView.size());
        try {
            for (int index = 0; index < orderView.size(); index++) {
                ManagedOrder managedOrder = orderView.get(index);
                OrderStatus status = managedOrder.getStatus();

                // the order states that should be handled
                if (status == OrderStatus.PENDING_NEW ||
                        status == OrderStatus.NEW_ORDER ||
                        status == OrderStatus.PENDING_REPLACE ||
                        status == OrderStatus.REPLACING ||
                        status == OrderStatus.PARTIALLY_FILLED)
                {
                    newComponents.add(
                            new OrderLine(
                                    managedOrder,
                                    session));
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Chart - build the orders components");
        }
        return newComponents;
    }
}
