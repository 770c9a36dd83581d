/*
 * Runs an automated sell contingency that keeps one entry limit order tied to the contract's
 * current ask. Market data, edits and registration call assureOrder, which builds a day sell limit
 * order through buildLimitOrder and computeLimitPrice. It then places that order through the
 * ContingencyOrderPlacer, or replaces the existing entry order when the price must drop or the
 * quantity differs. Order events arrive through onOrder, applyUpdate and onOrderUpdate, which
 * follow cancel/replace chains by moving entryOrderId, fold replacement changes into QUANTITY and
 * PRICE, and move the contingency to DELETED or COMPLETE_FILLED. entryOrderId is the state these
 * paths share; register starts the placer before any order is assured, and unregister stops it
 * last.
 */
package CVS.contingency;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.contingency2.ContingencyOrderPlacer;
import CVS.contingency2.InsertMode;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.entry3.OrderResolver;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;

/**
 * Contingency of type AUTO_BEST_ASK: keeps a sell limit order priced a
 * number of ticks below the current ask, as long as the ask stays between
 * the minimum and the maximum ask price. The entry order is placed, or
 * replaced when its price or quantity has to change.
 */
public class BestAskContingency extends SimpleContingency
{
    /**
     * Order ID of the entry order, updated when the order is replaced
     */
    private volatile String entryOrderId;

    /**
     * Places and replaces the entry order
     */
    private ContingencyOrderPlacer orderPlacer =
            new ContingencyOrderPlacer(this);

    /**
     * Creates an AUTO_BEST_ASK contingency.
     */
    public BestAskContingency()
    {
        // With no type given, the contingency is AUTO_BEST_ASK.
        this(CVS.contingency.OrderType.AUTO_BEST_ASK);
    }

    public BestAskContingency(CVS.contingency.OrderType type)
    {
        super(type);
    }

    /**
     * Creates a BestAskContingency with its Contract initially set.
     *
     * @param a_contract
     *          The Contract to set this object's CONTRACT property to.
     */

    public BestAskContingency(Contract a_contract)
    {
        this(CVS.contingency.OrderType.AUTO_BEST_ASK, a_contract);
    }

    /**
     * Creates a BestAskContingency with its Contract initially set.
     */
    public BestAskContingency(CVS.contingency.OrderType type, Contract a_contract)
    {
        this(type);

        setAttribute(OrderParameter.CONTRACT, a_contract);

        // BUY_SELL is recorded as SELL for display and edits; buildLimitOrder always builds a SELL
        // order regardless of this attribute.
        setAttribute(OrderParameter.BUY_SELL, Side.SELL);
    }

    @Override
    public void release()
    {
        // Returns early when an earlier release is reported, so the placer is not released a
        // second time.
        if(isReleased2())
            return;

        orderPlacer.release();
        super.release();
    }

    @Override
    protected void onOrder(CVSOrder a_order)
    {
        // Until an entry order has been placed or attached, no incoming order can belong to this
        // contingency.
        if(entryOrderId == null)
            return;

            /**
             * Was cancel/replaced - the replacing order becomes the entry order
             */
        if(SwingUtils2.equalsNullSafe(entryOrderId, a_order.getTag(OrderLinkType.CANCELLED_ORDER)))
        {
            // The old id is kept as a contingency id before entryOrderId moves to the replacement,
            // so the identity check below already treats the replacing order as the entry order.
            addContingencyId(entryOrderId);
            entryOrderId = a_order.getThisOrderId();
        }

        // Every order other than the current entry order is ignored from here on.
        if(!SwingUtils2.equalsNullSafe(entryOrderId, a_order.getThisOrderId()))
            return;

        ContingencyLog.logEvent(this, a_order.describe());
        // The checks run in a fixed order: rejected, canceled without replacement, expired, then
        // filled. Each of these ends the contingency and returns before applyOrderTypes.
        if(a_order.getState() == OrderStatus.REJECTED)
        {
            setStatus(OrderState2.DELETED,
                    "order rejected #" + a_order.getThisOrderId());
            return;
        }

        if(OrderStatusHelper.isCanceledNotReplaced(a_order))
        {
            setStatus(OrderState2.DELETED,
                    "order #" + a_order.getThisOrderId() +
                            " was canceled");
            return;
        }

        if(OrderStatusHelper.isExpired(a_order))
        {
            setStatus(OrderState2.DELETED, "order #" +
                    a_order.getThisOrderId() + " is expired");

            return;
        }

        if(OrderStatusHelper.isFilled(a_order))
        {
            setStatus(OrderState2.COMPLETE_FILLED,
                    "filled");

            return;
        }

        if(OrderStatusHelper.isPartiallyFilled(a_order))
        {
            // The filled amount is summed over the account for this order id. With QUANTITY 10, a
            // sum of 10 completes the contingency, while a sum of 6 leaves it running.
            int filledOrderQty =
                    sumFilledQuantity(getAccount(), a_order.getThisOrderId());

            int quantity = (Integer) getAttribute(OrderParameter.QUANTITY);
            if(filledOrderQty >= quantity)
                setStatus(OrderState2.COMPLETE_FILLED, "filledOrderQty = "
                        + filledOrderQty + ", quantity = " + quantity);

            // Called for its side effects only: it re-validates the entry order while the status
            // is still NEW and may mark the order.
            getPendingOrder();
        }

        // Only entry orders that are still live, including partially filled ones, reach this call.
        applyOrderTypes(a_order);
    }

    @Override
    protected void applyEditFields(AbstractOrder edit)
    {
       // The superclass fields are applied first, then the six fields this contingency prices from
       // are copied from the edit.
       super.applyEditFields(edit);
       setAttribute(OrderParameter.BUY_SELL, edit.getField(OrderParameter.BUY_SELL));
       setAttribute(OrderParameter.QUANTITY, edit.getField(OrderParameter.QUANTITY));
       setAttribute(OrderParameter.PRICE, edit.getField(OrderParameter.PRICE));
       setAttribute(OrderParameter.MIN_ASK_PRICE, edit.getField(OrderParameter.MIN_ASK_PRICE));
       setAttribute(OrderParameter.MAX_ASK_PRICE, edit.getField(OrderParameter.MAX_ASK_PRICE));
       setAttribute(OrderParameter.TICKS_BELOW_BEST_ASK, edit.getField(OrderParameter.TICKS_BELOW_BEST_ASK));

       // Only a registered contingency reprices at once; an unregistered one gets its order from
       // register.
       if(isRegistered())
       {
           assureOrder();
           notifyOrderChange();
       }
    }

    @Override
    public void register(CacheServices a_registry, String a_accountId)
    {
        // The placer must be running before super.register and before assureOrder, which may hand
        // it a new order.
        orderPlacer.start();
        super.register(a_registry, a_accountId);

        /**
         * Make sure the entry order exists; an existing one is brought
         * up to date with its replacements
         */
        if(entryOrderId == null)
        {     // 1. send a new limit order
            // Nothing has been placed yet, so assureOrder builds and places a fresh limit order if
            // the ask allows it.
            assureOrder();
	}
	else                        // 2. has limit order already
        {
	    MessageView a_account2 = getAccount();
            // Without a loaded account the stored entry order cannot be looked up, so it is left
            // untouched here.
            if(a_account2 == null)
	    {
                return;
	    }
	    CVSOrder a_orders = findOrder(a_account2, entryOrderId);
            if(a_orders == null)
	    {
                return;
	    }

            // The stored order may have been replaced while detached; updateOrderAtAttach follows
            // it and adjusts QUANTITY.
            updateOrderAtAttach(a_account2, a_orders);
	}
    }

    @Override
    public void unregister(CacheServices a_registry, String a_accountId)
    {
        // A replicated copy leaves the entry order in place; only the non-replicated instance
        // cancels it on unregister.
        if(!isReplicated())
        {
            CVSOrder order = findOrder(getAccount(), entryOrderId);
            clearOrderTypes(order);
            cancelOrder(order, "unregister");
        }

        super.unregister(a_registry, a_accountId);
        // The placer is stopped only after the superclass has unregistered.
        orderPlacer.stop();
    }

    @Override
    public boolean matches(ExecutionEvent event)
    {
        // Fill corrections, order updates and price changes are the only events this contingency
        // reacts to.
        if(event == ExecutionEvent.BUSTED_FILL ||
           event == ExecutionEvent.ORDER_UPDATE)
        {
            return true;
        }

        if(event == ExecutionEvent.PRICE_CHANGED)
        {
            return true;
        }

        return false;
    }

    @Override
    /**
     * Follows a cancel/replaced entry order to its latest replacement
     * once the account is loaded
     */
    public void onReady()
    {
        try
	{
	    MessageView account = getAccount();
	    if(account == null)
	    {
		return;
	    }

            CVSOrder order = findOrder(account, entryOrderId);
            if(order == null)
	    {
		return;
	    }

            // A canceled-and-replaced entry order is swapped for the last order in its replacement
            // chain, when one is found.
            if(OrderStatusHelper.isCanceledReplacing(order))
	    {
                CVSOrder topReplacingOrder =
		    OrderResolver.fetchTopReplacingOrder(getOrderBook(), account, entryOrderId);
                if(topReplacingOrder != null)
                    setEntryOrderId(topReplacingOrder.getThisOrderId());
	    }
        }
	catch(Throwable t)
	{
	    ErrorReporter.reportNonFatal(t, getClass(), this +
			   " - run after the account loaded");
	}
    }

    @Override
    public ObjectListView getLinkedOrders()
    {
        return null;
    }

    @Override
    public void applyUpdate(CVSOrder order, MultiLegOrder leg, OrderEvent update)
    {
    	// The entry order is matched by its THIS_ORDER tag; if it cannot be found, no update is
    	// applied.
    	CVSOrder entryOrder = findOrder(getAccount(), entryOrderId);
    	String thisOrderId;
    	if(entryOrder == null)
    		thisOrderId = null;
    	else
    		thisOrderId = entryOrder.getTag(OrderLinkType.THIS_ORDER);

    	// not my entry order
    	if((thisOrderId == null) ||
            !thisOrderId.equals(order.getTag(OrderLinkType.THIS_ORDER)))
    		return;

        // take over the price and the quantity change of the replacement
    	setAttribute(OrderParameter.PRICE, leg.getPrice(), true);
    	// The change is the replacement leg quantity minus the order's remaining quantity. With 5
    	// remaining and a new leg quantity of 8, the change is +3, so a QUANTITY of 10 becomes 13.
    	int qtyChange = leg.getCurrentLegQuantity() - order.getRemainingQty();
    	int quantity = (Integer) getAttribute(OrderParameter.QUANTITY);
    	setAttribute(OrderParameter.QUANTITY, quantity + qtyChange, true);
    	ContingencyLog.logParamsChanged(this, "changed by cxl/r: " +
    					update.getReason());
    }

    @Override
    protected void onMarketData(QuoteSnapshot a_method)
    {
        // Quotes are ignored until the contingency is ready to send.
        if(!isReadyToSend())
            return;

    	Contract contract = getOrder();
    	if(contract == null ||
            a_method.source == null)
    		return;

    	// Only quotes for this contingency's own contract trigger a reprice.
    	if(contract.equals(a_method.source))
            assureOrder();
    }

    @Override
    public ContingencyRole updateRelation(OrderEntry order)
    {
        String account = order.getAccountName();
        if(account == null)
            return ContingencyRole.NONE;

        if(SwingUtils2.equalsNullSafe(entryOrderId, account))
            return ContingencyRole.ENTRY;
        return super.updateRelation(order);
    }

    @Override
    public ContingencyRole orderRelation(CVSOrder order)
    {
        // An order without its own id cannot be the entry order.
        String orderId = order.getThisOrderId();
        if(orderId == null)
            return ContingencyRole.NONE;

        // The entry order is the only order that gets a role; every other order is NONE.
        if(SwingUtils2.equalsNullSafe(entryOrderId, orderId))
            return ContingencyRole.ENTRY;

        return ContingencyRole.NONE;
    }

    @Override
    public ContingencyRole contingencyRelation(OrderContingency a_contun)
    {
        return ContingencyRole.NONE;
    }

    /**
     * Decides between placing, replacing or doing nothing. Being synchronized, two calls on the
     * same instance never make this decision at the same time.
     */
    private synchronized void assureOrder()
    {
        if(!isRegistered())
            return;

        try
        {
            CVSOrder a_orders =
                    findOrder(getAccount(), entryOrderId);

            // NaN marks that there is no entry order yet; buildLimitOrder and computeLimitPrice
            // receive it as the parent price.
            double entryOrderPrice =
                    a_orders != null ?
                            a_orders.getPrice() :
                            Double.NaN;

            // build the limit order but don't send it just yet
            MultiLegOrder a_newLimitOrder =
                    buildLimitOrder(entryOrderPrice);

            // A null result means no order should be sent, for example zero quantity, an ask above
            // the maximum, or an ask at or below the minimum.
            if(a_newLimitOrder == null)
                return;

            if(a_orders != null)
            {
                // The existing order is replaced only when the new price is below its price or the
                // quantity differs. With the order at 101 and a new price of 100.5, it is
                // replaced; at 101 with the same quantity, nothing happens.
                double priceNew = a_newLimitOrder.getPrice();
                // an existing order is only replaced if its price
                // or quantity has to change
                boolean newPrice =
                        !isAtOrAbove(priceNew, entryOrderPrice);

                boolean newQty = (a_orders.getTotalQty() !=
                        a_newLimitOrder.getCurrentLegQuantity());

                if(!(newQty || newPrice))
                    return;

                a_newLimitOrder.setCurrentLegQuantity(a_newLimitOrder.getCurrentLegQuantity());
                a_newLimitOrder.setOrderStatus(OrderOrigin.CONTINGENCY);
                a_newLimitOrder.setPrice(priceNew);
            }
            else if(entryOrderId != null)
            {
                // An id is known but the order is not in the account; returning here keeps a
                // second order from being placed beside it.
                return;
            }

            if(entryOrderId == null)
            {
                AccountDescription account =
                        findPosition(getAccount());
                // A first placement reports back through a ColumnDef built on this contingency.
                orderPlacer.placeOrder("limit order id", account,
                                       a_newLimitOrder,
                                       "assureQuantityAndPrice",
                                       InsertMode.REPLACE,
                                       new ColumnDef(this));
            }
            else
            {
                // replace the existing entry order
                AccountDescription accountPosition =
                        findPosition(getAccount());
                // The order to replace is looked up again under the position's descriptor, and the
                // replacement reports back through OrderReplaceCallback.
                CVSOrder order =
                        findOrder(accountPosition.getDescriptor(),
                                       entryOrderId);
                orderPlacer.placeOrderWithSide("limit order id", accountPosition,
                                               order,
                                               a_newLimitOrder,
                                               "assureQuantityAndPrice",
                                               InsertMode.REPLACE,
                                               new OrderReplaceCallback(this));
            }
        }
	catch(Throwable t)
	{
	    // Failures are reported as non-fatal, so a market-data or edit call never sees the
	    // exception.
	    ErrorReporter.reportNonFatal(t, getClass());
	}
    }

    /**
     * Builds the sell limit order from the attributes and the current ask.
     * Deletes the contingency when the ask is at or below the minimum ask price.
     *
     * @param aParentOrderPrice
     *          The price of the entry order, NaN if there is none
     * @return the order to send, or null if no order is to be sent
     */
    private MultiLegOrder buildLimitOrder(double aParentOrderPrice)
    {
        Side side = Side.SELL;

        // A QUANTITY of zero means there is nothing to sell, so no order is built.
        int qty = (Integer) getAttribute(OrderParameter.QUANTITY);
        if(qty == 0)
        {
            return null;
        }

        double minAskPrice =
                (Double) getAttribute(OrderParameter.MIN_ASK_PRICE);
        double maxAskPrice =
                (Double) getAttribute(OrderParameter.MAX_ASK_PRICE);
        double askPrice = getAskPrice();
        // Above the maximum, no order is built but the contingency stays alive. With min 95 and
        // max 105, an ask of 110 does nothing, 95 deletes, and 100 goes on to pricing.
        if(!isAtOrBelow(askPrice, maxAskPrice))
        {
            return null;
        }

        // At or below the minimum, the whole contingency (or its parent) is deleted rather than
        // left waiting.
        if(isAtOrBelow(askPrice, minAskPrice))
        {
            deleteOrder("current ask <= min ask price");
            return null;
        }

        double price = computeLimitPrice(aParentOrderPrice, askPrice);
        // NaN arises from an unknown ask with no entry order, or from a pricing failure; no order
        // is sent then.
        if(Double.isNaN(price))
        {
            return null;
        }

        // The PRICE attribute is written only when the computed price is below the entry order's
        // price, so it follows the ask down.
        if(!isAtOrAbove(price, aParentOrderPrice))
        {
            setAttribute(OrderParameter.PRICE, price);
        }

        MultiLegOrder a_nleg =
                OrderEntryFactory.buildDayOrder(null, side, qty,
                        getOrder(),
                        price, OrderType.LIMIT,
                        Double.NaN);

        return a_nleg;
    }

    /**
     * Price a number of ticks below the current ask, rounded to the tick.
     * The entry order price is kept if the ask is unknown or at or above it.
     *
     * @param aParentOrderPrice
     * The price of the entry order
     */
    private double computeLimitPrice(double aParentOrderPrice,
                                     double currentAskPrice)
    {
        try
	{
	    double value = Double.NaN;
            if(Double.isNaN(currentAskPrice))
	    {
                // With no ask, the entry order price is kept; this is NaN when there is no entry
                // order.
                return aParentOrderPrice;      // nothing to do
	    }

	    // keep the entry order price if the ask is at or above it
            if(isAtOrAbove(currentAskPrice, aParentOrderPrice))
	    {
                // The price is only ever lowered: an ask at or above the entry price keeps the
                // order where it is.
                return aParentOrderPrice;
	    }

            int ticksBelowAsk = (Integer) getAttribute(OrderParameter.TICKS_BELOW_BEST_ASK);

            // The ask is moved down by TICKS_BELOW_BEST_ASK ticks of the contract, then rounded to
            // a valid tick.
            double newPrice = PriceTicks.subtractTicks(getOrder(), currentAskPrice, ticksBelowAsk);
            return PriceTicks.roundToTick(getOrder(), newPrice);
        }
	catch(Throwable t)
	{
	    ErrorReporter.reportNonFatal(t, getClass());
	    // On any failure NaN is returned, which buildLimitOrder treats as no order.
	    return Double.NaN;
	}
    }

    /**
     * Keeps the id of the placed entry order
     */
    final void onPlaced(OrderPlacedInfo a_op)
    {
	try
        {
            entryOrderId = a_op.getOrderIdStr();
            // The new id is saved at once, so a later register finds the existing order instead of
            // placing another.
            save();
        }
        catch(Throwable a_cause)
        {
            ErrorReporter.reportNonFatal
                (a_cause, getClass(),
                 "CONT - order placed in Automated Best Ask contingency");
        }
    }

    /**
     * Switches to the id of the replacing entry order
     */
    final void onReplaced(OrderReplacedInfo a_ri)
    {
        try
        {
            // The old id stays recorded as a contingency id before the replacement id takes over.
            addContingencyId(entryOrderId);
            entryOrderId = a_ri.getNewOrderIdStr();
        }
	catch(Throwable a_cause)
	{
            ErrorReporter.reportNonFatal
                (a_cause, getClass(), "CONT - order replaced in Automated Best Ask contingency");
        }
    }

    /**
     * Deletes the parent contingency if there is one, else this contingency.
     * @param a_reason
     * the reason of the deletion
     */
    private void deleteOrder(String a_reason)
    {
        try
        {
            // A child contingency deletes its parent; a standalone one deletes itself. Each status
            // change is wrapped in pause and unpause.
            OrderContingency parent = getParent();
            if(parent != null)
            {
                parent.pause();
                parent.setStatus(OrderState2.DELETED, a_reason);
                parent.unpause();
            }
            else
            {
                pause();
                setStatus(OrderState2.DELETED, a_reason);
                unpause();
            }
        }
	catch(Throwable a_cause)
	{
	    ErrorReporter.reportNonFatal(a_cause, getClass(), "CONT - delete " +
			   "requested in Automated Best Ask contingency");
        }
    }

    @Override
    protected void onOrderUpdate(OrderEntry order)
    {
        if(entryOrderId != null)
            if(SwingUtils2.equalsNullSafe(entryOrderId, order.getAccountName()))
            {
                // The entry order is canceled and the contingency deleted together.
                cancelOrder(findOrder(getAccount(), entryOrderId),
                            "Busted Fill");
                setStatus(OrderState2.DELETED, "Busted Fill");
                // The alert is sent only when BUSTED_FILL is not flagged for this contingency.
                if(!isFlagged(ExecutionEvent.BUSTED_FILL))
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("The ");
                    buffer.append(getOrderInfo().getOrderType().getDisplayName());
                    buffer.append(" contingency\n was cancelled " +
                                  "because of a busted fill:\n");
                    buffer.append(OrderText.describeOrderByMode(order));
                    sendAlert(EventType.ERROR, "Contingency was cancelled",
                              buffer.toString());
		}

                return;
            }
    }

    /**
     * Sets the Order Id of the entry order tracked by this contingency
     * @param orderId
     */
    public void setEntryOrderId(String orderId)
    {
        // The previous id, which is null on the first call, is handed to addContingencyId before
        // being overwritten.
        addContingencyId(entryOrderId);
        entryOrderId = orderId;
    }

    public String getEntryOrderId()
    {
        return entryOrderId;
    }

    @Override
    public Label2 getPendingOrder()
    {
        Label2 va = super.getPendingOrder();

        // Only a contingency still in NEW is validated against its entry order; otherwise the
        // superclass result is returned as is.
        if(getStatus() != OrderState2.NEW)
        {
            return va;
        }

        CVSOrder a_orders = findOrder(getAccount(), entryOrderId);
        if(a_orders == null)
	{
            return null;
	}

        // A canceled, expired or rejected entry order deletes the contingency, and a filled one
        // completes it. A superclass label takes precedence over these messages.
        if(OrderStatusHelper.isCanceledNotReplaced(a_orders))
        {
            setStatus(OrderState2.DELETED, "validate - cxl");
            if(va == null)
                va = new Label2("Entry Order was canceled");

            return va;
        }

        if(OrderStatusHelper.isExpired(a_orders))
        {
            setStatus(OrderState2.DELETED, "validate - expired");
            if(va == null)
                va = new Label2("Entry Order is expired");

            return va;
        }

        if(OrderStatusHelper.isRejected(a_orders))
        {
            setStatus(OrderState2.DELETED, "validate - rejected");

            if(va == null)
                va = new Label2("Entry Order was rejected");

            return va;
        }

        if(a_orders.getState() == OrderStatus.FILLED)
        {
            setStatus(OrderState2.COMPLETE_FILLED, "validate");
            if(va == null)
                va = new Label2("Entry Order was filled");

            return va;
        }

        // A live entry order may be marked; listeners are notified only when the mark changed.
        if(markOrderIfNeeded(a_orders))
            notifyOrderChange();

        return va;
    }

    @Override
    public void onDone()
    {
        // getOrderNoWait is used here rather than findOrder.
        CVSOrder order = getOrderNoWait(getAccount(), entryOrderId);
        if(order == null)
            return;

        if(markOrderIfNeeded(order))
            notifyOrderChange();
    }

    private void updateOrderAtAttach(MessageView a_account,
                                     CVSOrder a_orders)
    {
        try
        {
            // Was cancel/replaced - follow the replacing order
            if(OrderStatusHelper.isCanceledReplacing(a_orders))
	    {
                CVSOrder a_top2 =
                  OrderResolver.fetchTopReplacingOrder(getOrderBook(), a_account, entryOrderId);

                if(a_top2 != null)
                {
                    setEntryOrderId(a_top2.getThisOrderId());
                    // Quantity changes on replacements entered by the firm are not folded back
                    // into QUANTITY.
                    if(!a_top2.isEnteredByFirm() &&
                       (a_orders.getTotalQty() !=
                        a_top2.getTotalQty()))
		    {
                        // The difference in total quantity adjusts QUANTITY. From 10 to 12 adds 2;
                        // from 10 to 7 subtracts 3.
                        int qtyNew = a_top2.getTotalQty() -
                                     a_orders.getTotalQty();

                        if(qtyNew != 0)
                        {
                            int qty = (Integer)
                                      getAttribute(OrderParameter.QUANTITY);

                            setAttribute(OrderParameter.QUANTITY, qty + qtyNew);
			}
		    }

                    a_orders = a_top2;
		}
	    }

            // Works on the latest order in the chain, so order types and validation apply to the
            // live replacement.
            applyOrderTypes(a_orders);
            getPendingOrder();
        }
	catch(Throwable a_cause)
	{
	    ErrorReporter.reportNonFatal
		(a_cause, getClass(), "update order and qty at attach");
        }
    }
}
