package CVS.contingency;

import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.util.ErrorReporter;

/**
 * Exit strategy with exactly two limit exits that split the position by PERCENT_QUANTITY and price
 * each exit OFFSET_n ticks from a reference price.
 */
class SplitProfitableExitStrategy extends ContingencyOrder {

    private boolean pendingExit;

    public SplitProfitableExitStrategy() {
        super(CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT);
    }

    public SplitProfitableExitStrategy(CVSOrder attachedOrder) {
        this();
        attachOrder(attachedOrder);
    }
    public SplitProfitableExitStrategy(OrderEntry attachedPosition) {
        this();
        attachPosition(attachedPosition, attachedPosition.getOrderQuantity());
    }
    public SplitProfitableExitStrategy(ObjectListView attachedPositions) {
        this();
        attachPositions(attachedPositions);
    }
    public SplitProfitableExitStrategy(SimpleContingency parent) {
        this();
        attachContingency(parent);
    }

    @Override
    public void release() {
        // release() may run more than once; the base release runs only on the first call.
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Clearing pendingExit here keeps a reset strategy from carrying an earlier pending-exit
        // flag.
        pendingExit = false;
    }

    @Override
    public void register(CacheServices cache, String hint) {
        super.register(cache, hint);

        // Runs after super.register because assureExit does nothing while unregistered, so exits
        // are placed or adjusted as soon as registration completes.
        if (allowsOrderUpdate()) {
            onPositionChanged();
        }
    }

    @Override
    public void unregister(CacheServices cache, String hint) {
        // cancel any outstanding exit orders
        for (int i = 0; i < getExitCount(); i++) {
            ExitOrders orders = getExit(i);
            // Only exits whose isSubmitted() is false are canceled; missing slots are skipped.
            if (orders != null && !orders.isSubmitted()) {
                cancelOrder(findOrder(getAccount(), orders.getCurrentExitId()), "unregister");
            }
        }

        super.unregister(cache, hint);
    }

    @Override
    public MultiLegOrder createExitOrder(PositionState mode, int index) {
        Side buySell = null;
        try {
            // Any failure here is printed and ends up as a null side, which makes this method
            // return null and no order.
            buySell = computeBuySell();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (buySell == null) {
            return null;
        }

        int qty = computeExitAvailable(mode, index);
        if (qty <= 0) {
            return null;
        }

        // Exit index 0 prices from OFFSET_1 and index 1 from OFFSET_2.
        double price = computeExitPrice(index + 1);
        if (Double.isNaN(price)) {
            return null;
        }

        // Builds a day limit order; a null result from any step above means the exit is left as it
        // is.
        return OrderEntryFactory.buildDayOrder(null, buySell, qty, getContract(), price, OrderType.LIMIT, Double.NaN);
    }

    /**
     * Synchronized so that concurrent position updates cannot run assureExit on the same exit at
     * the same time.
     */
    @Override
    protected synchronized void onPositionChanged() {
        for (int i = 0; i < getExitCount(); i++) {
            assureExit(i);
        }
    }

    private void assureExit(int exit2Index) {
        if (!isRegistered()) {
            return;
        }

        int available = computeExitAvailable(PositionState.PLACED, exit2Index);

        // With nothing left to cover, the working exit is removed instead of being resized to
        // zero.
        if (available == 0) {
            deleteExitOrder(exit2Index, "qty=0");
            return;
        }

        boolean place = getExitOrderIdAt(exit2Index) == null;

        CVSOrder orderExisting = getExitOrder(exit2Index);
        // An id with no order object means the placement has not been acknowledged yet; placing
        // again here would create a duplicate exit.
        if (orderExisting == null && !place) {
            // we havent heard back from the placement yet -
            // exit
            return;
        }

        MultiLegOrder order = createExitOrder(PositionState.PLACED, exit2Index);

        if (order == null) {
            return;
        }

        if (orderExisting != null) {
            // A filled exit counts toward the overall fill; if that completes the strategy nothing
            // more is sent, otherwise a fresh exit is placed for the rest.
            if (orderExisting.getState() == OrderStatus.FILLED) {
                updateOverallFilled();

                if (isComplete()) {
                    setStatus(OrderState2.COMPLETE_FILLED, "exit is filled");
                    return;
                }

                place = true;
                orderExisting = null;
            } else if (orderExisting.getState() == OrderStatus.CANCELED) {
                place = true;
                orderExisting = null;
            }
        }

        if (orderExisting != null) {
            adjustOrderQuantity(orderExisting, order);
        }

        if (!place) {
            // check price & quantity
            if (orderExisting == null) {
                return;
            }

            double price = orderExisting.getPrice();

            int totalQty = 0;
            try {
                totalQty = orderExisting.getTotalQty();
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass());
                return;
            }
            int currentQty = order.getCurrentLegQuantity();

            double priceNew = order.getPrice();

            // No cancel/replace is sent when total quantity and price already match, which avoids
            // needless churn on every position update.
            if ((totalQty == currentQty) &&
                    (getContract().compareValues(price, priceNew) == 0)) {
                return;
            }
        }

        try {
            if (place) {
                // place order

                OrderPlacedInfo placed = placeOrder(findPosition(getAccount()), order, "assureQuantityAndPrice");
                if (placed != null) {
                    setExitOrderId(exit2Index, placed.getOrderIdStr());
                    save();
                }
            } else {
                // cancel/replace
                String idOld = getExitOrderIdAt(exit2Index);
                OrderReplacedInfo replaced = cancelReplaceById(findPosition(getAccount()), idOld, order, "assureQuantityAndPrice");
                if (replaced != null) {
                    // Both the old and the new id are passed so the slot follows the order across
                    // the replace.
                    replaceExitOrderId(exit2Index, idOld, replaced.getNewOrderIdStr());
                }
            }
        } catch (ContingencyException e) {
            onError(e);
        }
    }

    @Override
    protected int getExitWeight(int exitIndex) {
        if (exitIndex == 0) {
            // The two weights always add up to 100: PERCENT_QUANTITY 60 gives 60 for the first
            // exit and 40 for the second. The attribute must hold an Integer; a null value fails
            // on unboxing.
            return (Integer) getAttribute(OrderParameter.PERCENT_QUANTITY);
        } else if (exitIndex == 1) {
            return 100 - (Integer) getAttribute(OrderParameter.PERCENT_QUANTITY);
        } else {
            return 0;
        }
    }

    private double computeExitPrice(int exitNumber) {
        try {
            PriceLevel levelReference =
                    getReferencePriceAndSign();

            // When the reference level's getInstrument() is Side.BUY, the offset is added;
            // otherwise it is subtracted.
            int sign = levelReference.getInstrument() == Side.BUY ? 1 : -1;

            // Example: reference 100.00, offset 4, tick size 0.25, BUY gives 100.00 + 4 * 0.25 =
            // 101.00.
            return levelReference.getPrice() + sign * (Integer) getAttribute(OrderParameter.withIndex(OrderParameter.OFFSET, exitNumber)) * getContract().getTickSize();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }

        // NaN tells createExitOrder that no price could be computed.
        return Double.NaN;
    }

    @Override
    public void applyUpdate(CVSOrder orderNew, MultiLegOrder order, OrderEvent event) {
        int nExitCount = getExitCount();
        for (int i = 0; i < nExitCount; i++) {
            OrderParameter index = OrderParameter.withIndex(OrderParameter.OFFSET, i + 1);
            CVSOrder orderExist = getFirstExitOrder(i);
            CVSOrder orderExist2 = getSecondExitOrder(i);

            if (orderNew == orderExist ||
                    orderNew == orderExist2) {
                // Price change in whole ticks: 101.50 against 101.00 at tick 0.25 gives delta 2;
                // BUY adds it to the offset and other sides subtract it.
                int delta = (int) Math.round((orderNew.getPrice() - order.getPrice()) / getContract().getTickSize());
                if (orderNew.getBuySell() == Side.BUY) {
                    setAttribute(index, (Integer) getAttribute(index) + delta, true);
                } else {
                    setAttribute(index, (Integer) getAttribute(index) - delta, true);
                }
                ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + event.getReason());
            }

            String tag = getExitOrderIdAt(i);
            if (tag != null && tag.equals(orderNew.getTag(OrderLinkType.THIS_ORDER))) {
                int delta = (int) Math.round((orderNew.getPrice() - order.getPrice()) / getContract().getTickSize());
                if (orderNew.getBuySell() == Side.BUY) {
                    setAttribute(index, (Integer) getAttribute(index) + delta, true);
                } else {
                    setAttribute(index, (Integer) getAttribute(index) - delta, true);
                }
                ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + event.getReason());
            }
        }
    }

    @Override
    protected boolean isFilledOrder(CVSOrder order) {
        if (super.isFilledOrder(order)) {
            return true;
        }

        if (order == null) {
            return false;
        }

        // Orders whose getExchange() is STOP, STL or STWL are treated as filled even when the base
        // check says no.
        if (order.getExchange() == OrderType.STOP ||
                order.getExchange() == OrderType.STL ||
                order.getExchange() == OrderType.STWL) {
            return true;
        }

        return false;
    }

    @Override
    public int getExitCount() {
        return 2;
    }

    public void setPendingExit(boolean pendingExitNew) {
        pendingExit = pendingExitNew;
    }

    public boolean getEntryQuantityRaw() {
        return pendingExit;
    }

    @Override
    protected void applyEditFields(AbstractOrder dialog) {
        super.applyEditFields(dialog);

        CVS.contingency.OrderType orderType = CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT;

        setAttribute(OrderParameter.OFFSET_1, dialog.getField(orderType, OrderParameter.OFFSET_1));
        setAttribute(OrderParameter.OFFSET_2, dialog.getField(orderType, OrderParameter.OFFSET_2));
        setAttribute(OrderParameter.PERCENT_QUANTITY, dialog.getField(orderType, OrderParameter.PERCENT_QUANTITY));
        setAttribute(OrderParameter.REVERSE_FLAG, dialog.getField(orderType, OrderParameter.REVERSE_FLAG));

        // New offsets or split only take effect on live exits when registered; unregistered
        // strategies just keep the attributes.
        if (isRegistered()) {
            onPositionChanged();
            notifyOrderChange();
        }
    }

}
