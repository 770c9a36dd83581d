/*
 * Pairs order labels of opposite sides into merged labels for the orders scale. rebuildAggregates
 * tests every unordered pair of the label list once and keeps an entry for each pair that
 * mergeOrders accepts. The entries persist until the next rebuild, and findAggregate looks a label
 * up in them by identity.
 */
package CVS.chart.orderentry;

import CVS.LifecycleObject;
import CVS.chart.ChartSettings2;
import CVS.dom.connection.CVSOrder;
import CVS.collections.ObjectList;
import CVS.order.Side;
import CVS.util.ErrorReporter;

class OrderAggregator extends LifecycleObject {
    private ObjectList aggregates = new ObjectList(0);

    /**
     * The view argument is not kept.
     */
    public OrderAggregator(OrdersScaleView slicerPosition) {
    }

    @Override
    public void release(){
        if(isReleased2()) return;
        aggregates.release();
        super.release();
    }

    public void rebuildAggregates(OrderLabelList orderList, OrderEntryDataSource o, ChartSettings2 ds) {
        try {
            // Old entries are dropped first, so a failure part way leaves only the pairs built
            // before it.
            this.aggregates.clear();
            for (int i = 0; i < orderList.size(); i++) {
                OrderLabel l1 = orderList.get(i);
                // Starting j at i + 1 tests each pair once and never pairs a label with itself.
                for (int j = i + 1; j < orderList.size(); j++) {
                    OrderLabel l2 = orderList.get(j);
                    AggregateEntry e = buildAggregate(l1, l2, o, ds);
                    if (e != null) {
                        this.aggregates.add(e);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "update agregate structures");
        }

    }

    private AggregateEntry buildAggregate(OrderLabel l1, OrderLabel l2, OrderEntryDataSource o, ChartSettings2 ds) {
        OrderLabel l = this.mergeOrders(l1, l2, o, ds);
        if (l == null) {
            return null;
        } else {
            AggregateEntry result = new AggregateEntry(this);
            // Any l1 that is not BUY goes to the sell slot, with l2 in the buy slot.
            if (l1.getSide() == Side.BUY) {
                result.buyOrder = l1;
                result.sellOrder = l2;
            } else {
                result.buyOrder = l2;
                result.sellOrder = l1;
            }

            result.combined = l;
            return result;
        }
    }

    public OrderLabel mergeOrders(OrderLabel l1, OrderLabel l2, OrderEntryDataSource o, ChartSettings2 ds) {
        // Labels on the same side are never merged.
        if (l1.getSide() == l2.getSide()) {
            return null;
        } else {
            // The merged label is seeded from l2's first order and must match l1. It then takes
            // l2's remaining orders from index 1, followed by all of l1's orders.
            CVSOrder co = (CVSOrder) l2.getOrders().first();
            if (co == null) {
                return null;
            }

            if (!l1.matchesOrder(co)) {
                return null;
            }

            OrderLabel result = new OrderLabel(co, o, ds);

            ObjectList secondOrders = l2.getOrders();
            for(int i = 1; i < secondOrders.size(); ++i) {
                co = (CVSOrder) secondOrders.get(i);
                result.setOrder(co);
            }

            ObjectList firstOrders = l1.getOrders();
            for(int i = 0; i < firstOrders.size(); ++i) {
                co = (CVSOrder) firstOrders.get(i);
                result.setOrder(co);
            }

            return result;
        }
    }

    public OrderLabel findAggregate(OrderLabel l) {
        for(int i = 0; i < this.aggregates.size(); ++i) {
            AggregateEntry e = (AggregateEntry)this.aggregates.get(i);
            // Identity comparison; a label in several entries gets the combined label of the first
            // one.
            if (e.buyOrder == l || e.sellOrder == l) {
                return e.combined;
            }
        }

        return null;
    }
}
