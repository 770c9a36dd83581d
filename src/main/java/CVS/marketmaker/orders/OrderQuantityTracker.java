/*
 * Tracks filled and still-quotable quantity per side. Limits come from the sizing parameters at
 * construction and in refreshLimits, with -1 meaning the side is off. updateFilledBid and
 * updateFilledAsk rebuild the filled totals and per-order maps from an order list, and
 * remainingBid and remainingAsk subtract those totals from the limits. Once released, params is
 * null and both remaining methods return -1.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.order.OrderStatus;
import CVS.order.text.OrderEntryUtilities;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.marketmaking.schedule.StrategyParams;

import java.util.Hashtable;

class OrderQuantityTracker extends LifecycleObject {
    private StrategyParams params;
    /**
     * This is -1 when the side is off; otherwise it is the scaled ticks value that caps the total
     * fill for that side.
     */
    private int bidLimit;
    private int askLimit;
    private int filledBid;
    private int filledAsk;
    /**
     * Each map links an order id to that order's own fill contribution as an Integer; access is
     * synchronized on each map.
     */
    private Hashtable bidFilledByOrder;
    private Hashtable askFilledByOrder;

    public OrderQuantityTracker(StrategyParams params) {
        this.params = params;

        this.filledAsk = 0;
        this.filledBid = 0;

        if (!params.getSizing().isBidOn()) {
            bidLimit = -1;
        } else {
            bidLimit = scaleQuantity(params.getSizing().getBidTicks());
        }

        if (!params.getSizing().isAskOn()) {
            askLimit = -1;
        } else {
            askLimit = scaleQuantity(params.getSizing().getAskTicks());
        }

        bidFilledByOrder = new Hashtable();
        askFilledByOrder = new Hashtable();
    }

    @Override
	public void release() {
        if (isReleased2()) {
        	return;
        }

        bidFilledByOrder.clear();
        askFilledByOrder.clear();

        params = null;

        super.release();
    }

    /**
     * Caps the scaled bid-range quantity by what the limit leaves unfilled, never going below
     * zero. Example: limit 10, filled 7 and quantity 5 give min(5, max(3, 0)) = 3; with filled 12
     * the result is 0. With no limit the quantity is returned as is, and the result is -1 once
     * released.
     */
    public int remainingBid() {
        int result = -1;

        StrategyParams params = this.params;
        if (params != null) {
            int quantity = scaleQuantity(params.getSizing().getBidRange());
            if (bidLimit != -1) {
                result = Math.min(quantity, Math.max(bidLimit - filledBid, 0));
            } else {
                result = quantity;
            }
        }
        return result;
    }

    /**
     * Same rule as remainingBid, applied to the ask limit and ask fills, with the quantity taken
     * from the sizing's getBidStep value.
     */
    public int remainingAsk() {
        int result = -1;

        StrategyParams params = this.params;
        if (params != null) {
            int quantity = scaleQuantity(params.getSizing().getBidStep());
            if (askLimit != -1) {
                result = Math.min(quantity, Math.max(askLimit - filledAsk, 0));
            } else {
            	result = quantity;
            }
        }
        return result;
    }

    public int getBidLimit() {
        return bidLimit;
    }

    public int getAskLimit() {
        return askLimit;
    }

    public int getFilledBid() {
        return filledBid;
    }

    public int getFilledAsk() {
        return filledAsk;
    }

    /**
     * Returns 0 for an id absent from the last update, including orders whose fill difference was
     * not positive.
     */
    @SuppressWarnings("unused")
	public int getFilledBidQty(String key) {
    	Integer x = null;

        synchronized (bidFilledByOrder) {
            x = ((Integer) bidFilledByOrder.get(key));
        }

        return (x != null ? x.intValue() : 0);
    }

    @SuppressWarnings("unused")
	public int getFilledAskQty(String key) {
    	Integer x = null;

        synchronized (askFilledByOrder) {
            x = (Integer) askFilledByOrder.get(key);
        }

        return (x != null ? x.intValue() : 0);
    }

    /**
     * Walks the orders in list order. For each order linked to the one before it, it counts only
     * the filled quantity beyond that earlier order's, so the walk assumes a linked order's fill
     * includes its predecessor's. Example: A filled 3, its replacement B filled 5, then unrelated
     * C filled 4 give A 3, B 2, C 4 and a total of 9.
     */
    public void updateFilledBid(ObjectListView orders) {
        int total = 0;
        Hashtable byOrder = new Hashtable();

        try {
            synchronized (orders.getList()) {
                if (orders.size() > 0) {
                    int prevFilledQty = 0;
                    CVSOrder prevOrder = null;

                    for (int i = 0; i < orders.size(); i++) {
                        CVSOrder order = (CVSOrder) orders.get(i);
                        int filledQty = order.getFilledQty();

                        // Relation is only checked against the immediately preceding entry, so
                        // related orders separated by another entry are each counted in full.
                        if (prevOrder == null || !isRelatedOrder(prevOrder, order)) {
                            prevFilledQty = 0;
                        }

                        int orderTotal = (filledQty - prevFilledQty);
                        // Zero or negative differences are skipped, so an order that filled no
                        // more than its predecessor adds nothing and gets no map entry.
                        if (orderTotal > 0) {
                            byOrder.put(order.getThisOrderId(), new Integer(orderTotal));
                            total = total + orderTotal;
                        }

                        prevOrder = order;
                        prevFilledQty = filledQty;
                    }
                }
            }
        } catch (Throwable e) {
        	// On any failure, the partial total and map built so far are still published below.
        	ErrorReporter.report(e, this.getClass(), "MM - quantities - update filled bid qty");
        }

        filledBid = total;

        // The map is cleared and refilled under its own lock, so getFilledBidQty never sees a mix
        // of old and new entries.
        synchronized (bidFilledByOrder) {
            bidFilledByOrder.clear();
            bidFilledByOrder.putAll(byOrder);
        }

        byOrder.clear();
    }

    public void updateFilledAsk(ObjectListView orders) {
    	int total = 0;
        Hashtable byOrder = new Hashtable();

        try {
            synchronized (orders.getList()) {
                if (orders.size() > 0) {
                    int prevFilledQty = 0;
                    CVSOrder prevOrder = null;

                    for (int i = 0; i < orders.size(); i++) {
                        CVSOrder order = (CVSOrder) orders.get(i);

                        int filledQty = order.getFilledQty();

                        if (prevOrder == null || !isRelatedOrder(prevOrder, order)) {
                            prevFilledQty = 0;
                        }

                        int orderTotal = (filledQty - prevFilledQty);
                        if (orderTotal > 0) {
                            byOrder.put(order.getThisOrderId(), new Integer(orderTotal));
                            total = total + orderTotal;
                        }

                        prevOrder = order;
                        prevFilledQty = filledQty;
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "MM - quantities - update filled ask qty");
        }

        filledAsk = total;

        synchronized (askFilledByOrder) {
            askFilledByOrder.clear();
            askFilledByOrder.putAll(byOrder);
        }

        byOrder.clear();
    }

    // orders are related when one replaced or cancelled the other
    private boolean isRelatedOrder(CVSOrder prevOrder, CVSOrder thisOrder) {
        boolean related = false;

        // For a canceled previous order only a forward link counts: its REPLACING_ORDER tag must
        // equal this order's THIS_ORDER tag.
        if (prevOrder.getState() == OrderStatus.CANCELED) {
            String a = prevOrder.getTag(OrderLinkType.REPLACING_ORDER);
            String b = thisOrder.getTag(OrderLinkType.THIS_ORDER);
            if (a != null && b != null && a.equals(b)) {
                related = true;
            }
        } else {
            String thisOrderIdA = thisOrder.getTag(OrderLinkType.THIS_ORDER);
            String thisOrderIdB = prevOrder.getTag(OrderLinkType.THIS_ORDER);

            String replacingOrderIdA = thisOrder.getTag(OrderLinkType.REPLACING_ORDER);
            String replacingOrderIdB = prevOrder.getTag(OrderLinkType.REPLACING_ORDER);

            String cancelledOrderIdA = thisOrder.getTag(OrderLinkType.CANCELLED_ORDER);
            String cancelledOrderIdB = prevOrder.getTag(OrderLinkType.CANCELLED_ORDER);

            // Otherwise any of four cross-links relates the two orders: either order's
            // REPLACING_ORDER or CANCELLED_ORDER tag naming the other's THIS_ORDER id. Null tags
            // never match.
            if ((replacingOrderIdB != null && thisOrderIdA != null && replacingOrderIdB.equals(thisOrderIdA)) ||
                (replacingOrderIdA != null && thisOrderIdB != null && replacingOrderIdA.equals(thisOrderIdB)) ||
                (cancelledOrderIdB != null && thisOrderIdA != null && cancelledOrderIdB.equals(thisOrderIdA)) ||
                (cancelledOrderIdA != null && thisOrderIdB != null && cancelledOrderIdA.equals(thisOrderIdB))) {
                related = true;
            }
        }

        return related;
    }

    /**
     * Recomputes both limits from the given params and leaves the filled totals and maps
     * untouched. The scaling still reads the params stored in this tracker, so those must be
     * present.
     */
    public void refreshLimits(StrategyParams params) {
        if (!params.getSizing().isBidOn()) {
            bidLimit = -1;
        } else {
            bidLimit = scaleQuantity(params.getSizing().getBidTicks());
        }

        if (!params.getSizing().isAskOn()) {
            askLimit = -1;
        } else {
            askLimit = scaleQuantity(params.getSizing().getAskTicks());
        }
    }

    /**
     * Multiplies by the quantity factor of the bid quote from OrderEntryUtilities, or returns the
     * value unchanged when there is no bid quote; both sides use the bid quote. Example: 5 with a
     * factor of 100 gives 500.
     */
    private int scaleQuantity(int quantity) {
    	if (params.getBidQuote() == null) {
    		return quantity;
    	}

    	return (quantity * OrderEntryUtilities.getQuantityFactor(params.getBidQuote()));
    }
}
