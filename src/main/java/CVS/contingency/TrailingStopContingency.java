/*
 * Keeps one trailing stop order for a contract: it builds a STOP day order from the buy/sell,
 * quantity and price attributes, places it through a ContingencyOrderPlacer, and replaces it as
 * market data moves the computed stop price. contingentOrderId names the live order; it is set by
 * the placement and replacement callbacks and moved forward along cancel/replace chains, each
 * outgoing id going to addContingencyId. Order events settle the contingency: reject, cancel or
 * expiry mark it DELETED, and a fill COMPLETE_FILLED. register starts the placer and either places
 * the first order or attaches to the existing one; unregister cancels the order unless replicated,
 * then stops the placer.
 */
package CVS.contingency;

import CVS.collections.ObjectListView;
import CVS.contingency2.ContingencyOrderPlacer;
import CVS.contingency2.InsertMode;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.algo.AbstractOrder;
import CVS.order.entry3.OrderResolver;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.CacheServices;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;

import java.util.Hashtable;

public class TrailingStopContingency extends SimpleContingency {

    /**
     * Boolean switches by name, filled by createDefaults in initialize; a missing key reads as
     * false.
     */
    private Hashtable flags2;
    /**
     * Id of the current stop order; null until the first placement, which is what makes
     * updateStopOrder place rather than replace.
     */
    private volatile String contingentOrderId;
    /**
     * Last price from which the PRICE attribute was last moved; NaN until the first trailing
     * computation adopts the current last price.
     */
    private double referencePrice;
    /**
     * Once true it stays true unless setChaseActivated clears it; until then the stop price is
     * held.
     */
    private boolean chaseActivated;
    /**
     * Set by applyEditFields so the next computed price is returned as is, skipping the clamp,
     * activation and threshold checks.
     */
    private boolean resetPending = false;
    /**
     * Set by applyEditFields so the next update sends an edited price without the tick trigger;
     * cleared only when updateStopOrder gets past its early returns.
     */
    private boolean triggerSuppressed = false;
    private ContingencyOrderPlacer orderReplacer = new ContingencyOrderPlacer(
            this);

    public TrailingStopContingency()
    {
            super(OrderType.TRAILING_STOP);
    }

    public TrailingStopContingency(Contract contract)
    {
            this();
            setAttribute(OrderParameter.CONTRACT, contract);
    }

    @Override
	public void release()
    {
            // A second release returns at once, so the placer is released only once.
            if (isReleased2()) return;
            orderReplacer.release();
            super.release();
    }

    @Override
	protected void initialize()
    {
            super.initialize();
            flags2 = createDefaults();
            // NaN means no reference yet; computeTrailingPrice takes the first last price it sees.
            referencePrice = Double.NaN;
    }

    @Override
	public boolean matches(ExecutionEvent event)
    {
            // Busted fills and order updates always concern this contingency; price changes only
            // while trailing is on.
            if ((event == ExecutionEvent.BUSTED_FILL)
                    || (event == ExecutionEvent.ORDER_UPDATE))
                    return true;
            else if ((event == ExecutionEvent.PRICE_CHANGED) && isFlagSet("trailing"))
                    return true;
            else
                    return false;
    }

    @Override
	protected void onOrder(CVSOrder order)
    {
    	if(contingentOrderId == null) return;
    	
    	// An order whose CANCELLED_ORDER tag is the tracked id replaced it, so tracking moves to
    	// the new id after the old one goes to addContingencyId.
    	if(SwingUtils2.equalsNullSafe(contingentOrderId, order.getTag(OrderLinkType.CANCELLED_ORDER))) {
    		// switch to the new one
    		addContingencyId(contingentOrderId);
    		contingentOrderId = order.getThisOrderId();
    		
    	}
            // Events for any other order are ignored.
            if (!SwingUtils2.equalsNullSafe(contingentOrderId, order.getThisOrderId()))
                    return;

            ContingencyLog.logEventDetail(this, order.describe());

            // Checks run in order and the first match settles the status; filled is tested before
            // partially filled.
            if (order.getState() == OrderStatus.REJECTED) {
                    setStatus(OrderState2.DELETED, "order rejected #"
                            +order.getThisOrderId());
                    return;
            } else if (OrderStatusHelper.isCanceledNotReplaced(order)) {
                    setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId()
                            + " was canceled");
                    return;
            } else if (OrderStatusHelper.isExpired(order)) {
                    setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId()
                            +" is expired");
                    return;
            } else if (OrderStatusHelper.isFilled(order)) {
                    setStatus(OrderState2.COMPLETE_FILLED, "filled");
                    return;
            } else if (OrderStatusHelper.isPartiallyFilled(order)) {
                    // Partial fills are summed for the account, and reaching the contingency
                    // quantity counts as complete, e.g. fills of 3 and 2 against quantity 5;
                    // getPendingOrder then revalidates.
                    int filledOrderQty = sumFilledQuantity(getAccount(), order
                            .getThisOrderId());
                    int quantity = (Integer) getAttribute(OrderParameter.QUANTITY);
                    if (filledOrderQty >= quantity) {
                            setStatus(OrderState2.COMPLETE_FILLED, "filledOrderQty = "
                                    + filledOrderQty + ", quantity = " + quantity);
                    }
                    getPendingOrder();
            }

            // Every tracked order reaching here, partial fills included, gets its order types
            // reapplied.
            applyOrderTypes(order);
    }

    @Override
	protected void onMarketData(QuoteSnapshot mkt)
    {
            // Quotes are ignored until ready to send, and only quotes for this contract move a
            // trailing stop.
            if (!isReadyToSend())
                    return;
            Contract contract = getContract();
            if ((contract == null) || (mkt.source == null))
                    return;
            if (isFlagSet("trailing")&& contract.equals(mkt.source))
                    updateStopOrder();
    }

    @Override
	protected void onOrderUpdate(OrderEntry orderEntry)
    {
            // The tracked id is matched against the entry's account name, as in updateRelation; on
            // a match the stop order is cancelled and the contingency deleted.
            if ((contingentOrderId != null)
                    && SwingUtils2.equalsNullSafe(contingentOrderId, orderEntry
                            .getAccountName())) {
                    cancelOrder(findOrder(getAccount(), contingentOrderId),
                            "Busted Fill");
                    setStatus(OrderState2.DELETED, "Busted Fill");
                    // The alert describing the busted entry is raised only when BUSTED_FILL is not
                    // flagged.
                    if (!isFlagged(ExecutionEvent.BUSTED_FILL)) {
                            StringBuffer msgText = new StringBuffer();
                            msgText.append("The ");
                            msgText.append(getOrderInfo().getOrderType().getDisplayName());
                            msgText.append(" contingency\n was cancelled because of a busted fill:\n");
                            msgText.append(OrderText.describeOrderByMode(orderEntry));

                            sendAlert(EventType.ERROR, "Contingency was cancelled", msgText.toString());
                    }
            }
    }

    @Override
	public ContingencyRole updateRelation(OrderEntry orderEntry)
    {
            String acctName = orderEntry.getAccountName();
            // Entries without an account name have no role; a match with the tracked id is ENTRY,
            // anything else goes to the superclass.
            if (acctName == null)
                    return ContingencyRole.NONE;

            if (SwingUtils2.equalsNullSafe(contingentOrderId, acctName))
                    return ContingencyRole.ENTRY;
            return super.updateRelation(orderEntry);
    }

    @Override
	public ContingencyRole orderRelation(CVSOrder order)
    {
            String uid = order.getThisOrderId();
            if (uid == null)
                    return ContingencyRole.NONE;

            // Only the tracked stop order is related, as ENTRY; there is no superclass fallback
            // here.
            if (SwingUtils2.equalsNullSafe(contingentOrderId, uid))
                    return ContingencyRole.ENTRY;

            return ContingencyRole.NONE;
    }

    @Override
	public ContingencyRole contingencyRelation(OrderContingency contingency)
    {
    		// No other contingency is related to this one.
    		return ContingencyRole.NONE;
    }

    @Override
	public Label2 getPendingOrder()
    {
            // The superclass result comes first; order checks run only while the status is NEW,
            // and each terminal state sets the status and supplies a label if the superclass gave
            // none.
            Label2 result = super.getPendingOrder();
            if (getStatus() != OrderState2.NEW)
                    return result;

            CVSOrder order = findOrder(getAccount(), contingentOrderId);
            // When the tracked order cannot be found the superclass result is dropped and null
            // returned.
            if (order == null)
                    return null;
            if (OrderStatusHelper.isCanceledNotReplaced(order)) {
                    setStatus(OrderState2.DELETED, "validate - cxl");
                    if (result == null)
                            result = new Label2("Entry Order was canceled");
            } else if (OrderStatusHelper.isExpired(order)) {
                    setStatus(OrderState2.DELETED, "validate - expired");
                    if (result == null)
                            result = new Label2("Entry Order is expired");
            } else if (OrderStatusHelper.isRejected(order)) {
                    setStatus(OrderState2.DELETED, "validate - rejected");
                    if (result == null)
                            result = new Label2("Entry Order was rejected");
            } else if (order.getState() == OrderStatus.FILLED) {
                    setStatus(OrderState2.COMPLETE_FILLED, "validate");
                    if (result == null)
                            result = new Label2("Entry Order was filled");
            } else {
                    // Live order: listeners are notified only when markOrderIfNeeded reports a
                    // change.
                    if (markOrderIfNeeded(order))
                            notifyOrderChange();
            }
            return result;
    }

    @Override
	public void onDone()
    {
            // Uses the non-waiting lookup, so an order not yet available is simply skipped.
            CVSOrder order = getOrderNoWait(getAccount(), contingentOrderId);
            if (order == null) return;

            if (markOrderIfNeeded(order)) notifyOrderChange();

    }

    @Override
	public void onReady()
    {
            try {
                    MessageView account = getAccount();
                    if (account == null) return;

                    CVSOrder order = findOrder(account, contingentOrderId);
                    if (order == null) return;

                    // use the new Order if Cxl/R   
                    // find the last cxl/r in this chain
                    if (OrderStatusHelper
                            .isCanceledReplacing(order)) {
                            
                            // The tracked order was cancelled for a replacement, so tracking jumps
                            // to the newest order at the top of the replace chain.
                            CVSOrder replacingOrder = OrderResolver
                                    .fetchTopReplacingOrder(getOrderBook(),
                                            account, contingentOrderId);
                            
                            if (replacingOrder != null)
                                    contingentOrderId = replacingOrder
                                            .getThisOrderId();
                    }

            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), this
                            + " - run after the account loaded");
            }

    }

    @Override
	public void register(CacheServices server, String accName)
    {
            // The placer starts before registering so it is running for the first update;
            // updateStopOrder returns at once unless registered, so it must follow super.register.
            orderReplacer.start();
            super.register(server, accName);

            if (contingentOrderId == null) {
                    updateStopOrder();
            } else {
                    // An existing order only gets its order types reapplied; no replacement is
                    // sent here.
                    CVSOrder order = findOrder(getAccount(), contingentOrderId);
                    applyOrderTypes(order);
            }
    }

    @Override
	public void unregister(CacheServices server, String accName)
    {
            // A replicated contingency leaves its order in place; otherwise order types are
            // cleared and the order cancelled before the superclass unregisters and the placer
            // stops.
            if (!isReplicated()) {
                    CVSOrder order = findOrder(getAccount(), contingentOrderId);
                    clearOrderTypes(order);
                    cancelOrder(order, "unregister");
            }

            super.unregister(server, accName);
            orderReplacer.stop();
    }

    private MultiLegOrder buildStopOrder()
    {
            Side buySell = (Side) getAttribute(OrderParameter.BUY_SELL);
            int quantity = (Integer) getAttribute(OrderParameter.QUANTITY);

            // Returns null, so nothing is sent, when quantity is zero or the stop price is NaN.
            if (quantity == 0) {
                    return null;
            }
            double stopPrice = getStopPrice();
            if (Double.isNaN(stopPrice)) {
                    return null;
            }

            return OrderEntryFactory.buildDayOrder(null, buySell, quantity,
                    getContract(), stopPrice, CVS.order.OrderType.STOP, Double.NaN);
    }

    /**
     * Synchronized, so concurrent callers run one build-and-send at a time.
     */
    private synchronized void updateStopOrder()
    {
            if (!isRegistered())
                    return;

            try {
                    CVSOrder order = findOrder(getAccount(), contingentOrderId);
                    MultiLegOrder stopOrder= buildStopOrder();
                    if (stopOrder == null)
                            return;

                    if (order != null) {
                            int newQty = stopOrder.getCurrentLegQuantity();
                            double newPrice = stopOrder.getPrice();
                            double lastPrice = getLastPrice();
                            double ticSize = getContract().getTickSize();
                            // factor is -1 for a buy and +1 for a sell, so factor*(last -
                            // orderPrice) is the distance between market and the resting stop.
                            int factor = (Side) getAttribute(OrderParameter.BUY_SELL) == Side.BUY ? -1
                                    : 1;
                            double orderPrice = order.getPrice();
                            int orderQty = order.getTotalQty();
                            boolean quantityChanged = (order != null) && (orderQty != newQty);
                            boolean priceChanged = !isEqualPrice(orderPrice, newPrice);

                            Object trigger = getAttribute(OrderParameter.TRAILING_TRIGGER);
                            // Without a trigger attribute tic is -1, but the threshold test below
                            // is then skipped entirely.
                            int tic = (trigger != null) ? (Integer) trigger : -1;
                            // if suppressed -- send new price
                            if (!triggerSuppressed && (trigger != null)) {
                                    // Example: sell stop at 99.50, tick 0.25, trigger 2: last
                                    // 100.00 gives 0.50 and a changed price is sent; last 99.75
                                    // gives 0.25 and it is held.
                                    priceChanged = priceChanged
                                            && isAtOrAbove(factor * (lastPrice - orderPrice),
                                                    tic * ticSize);
                            }

                            // Neither quantity nor price changed enough: nothing is sent.
                            if (!quantityChanged && !priceChanged) {
                                    return;
                            }

                            // The replacement carries the new quantity and price and is marked as
                            // coming from a contingency.
                            stopOrder.setCurrentLegQuantity(newQty);
                            stopOrder.setOrderStatus(OrderOrigin.CONTINGENCY);
                            stopOrder.setPrice(newPrice);                      
                            
                    } else if (contingentOrderId != null) {
                            // known id but the order is not found
                            return;
                    }

                    // No id yet places a fresh order; a known id replaces the found order through
                    // placeOrderWithSide.
                    if (contingentOrderId == null) {
                            AccountDescription targetAcct = findPosition(getAccount());
                            orderReplacer.placeOrder("stop order id",
                            		targetAcct,stopOrder,
                                     "assureQuantityAndPrice"
                                    , InsertMode.REPLACE,
                                    new InfoBox(this));
                    } else {
                            AccountDescription targetAcct = findPosition(getAccount());
                            CVSOrder cvsOrder = findOrder(getAccount(), contingentOrderId);

                            orderReplacer.placeOrderWithSide("stop order id",targetAcct,
                            		cvsOrder, stopOrder,"assureQuantityAndPrice"
                                    , InsertMode.REPLACE,
                                    new ButtonColors(this));
                    }
            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass());
            }
            // Reached only after a send or a failure, so a suppressed trigger survives an update
            // that sent nothing.
            triggerSuppressed = false;
    }

    final void onOrderPlaced(OrderPlacedInfo info)
    {
            try {
                    // Records the placed order as the tracked one, then calls save; from here on
                    // updateStopOrder replaces instead of placing.
                    contingentOrderId = info.getOrderIdStr();
                    save();
            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(),
                            "CONT - order placed in Trailing Stop contingency");
            }
    }

    final void onOrderReplaced(OrderReplacedInfo info)
    {
            try {
                    // The outgoing id goes to addContingencyId before tracking moves to the
                    // replacement.
                    addContingencyId(contingentOrderId);
                    contingentOrderId = info.getNewOrderIdStr();
            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(),
                            "CONT - order replaced in Trailing Stop contingency");
            }
    }

    final void requestDelete()
    {
            try {
                    // Deletion goes to the parent contingency when there is one, otherwise to this
                    // one, each bracketed by pause and unpause.
                    OrderContingency drvg = getParent();
                    if (drvg != null) {
                            drvg.pause();
                            drvg.setStatus(OrderState2.DELETED, "requested by user");
                            drvg.unpause();
                    } else {
                            pause();
                            setStatus(OrderState2.DELETED, "requested by user");
                            unpause();
                    }
            } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(),
                            "CONT - delete requested in Trailing Stop contingency");
            }
    }

    private double getStopPrice()
    {
            // Before any order exists the PRICE attribute is used as is; after that the trailing
            // computation decides.
            double result = (Double) getAttribute(OrderParameter.PRICE);
            if (contingentOrderId == null)
                    return result;

            double newPrice = computeTrailingPrice();
            if (Double.isNaN(newPrice))
                    return Double.NaN;

            // A moved price is stored in PRICE and the reference rebased to the current last
            // price, so later offsets start here: PRICE 99.00, reference 100.00, last 100.50 gives
            // 99.50 and reference 100.50.
            if (!isEqualPrice(result, newPrice)) {
                    referencePrice = getLastPrice();
                    setAttribute(OrderParameter.PRICE, newPrice);
                    return newPrice;
            }
            return newPrice;
    }

    // compute the new stop price as price + (last price - reference price)
    private double computeTrailingPrice()
    {
            try {
                   
            	// With trailing off the configured price is used unchanged.
            	if (!isFlagSet("trailing")) {
                            return (Double) getAttribute(OrderParameter.PRICE);
                    }

                    Side buySell = (Side) getAttribute(OrderParameter.BUY_SELL);
                    // factor is +1 for a buy and -1 for a sell, the opposite sign to
                    // updateStopOrder's.
                    int factor = buySell == Side.BUY ? 1 : -1;
                    double ticSize = getContract().getTickSize();
                    double lastPrice = getLastPrice();
                    // First computation: the current last price becomes the reference, so the
                    // offset starts at zero.
                    if (Double.isNaN(referencePrice))
                            referencePrice = lastPrice;

                    // don't change it if not needed
                    CVSOrder order = findOrder(getAccount(), contingentOrderId);
                    double orderPrice = (order != null) ? order.getPrice()
                            : Double.NaN;
                    if (!isFlagSet("trailing") && !Double.isNaN(orderPrice)
                            && !resetPending)
                            return orderPrice;

                    Object trigger = getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER);
                    int tic = (trigger != null) ? (Integer) trigger : -1;
                    // With no positive chase trigger chase is active at once; otherwise a sell
                    // waits for last to reach MKT_PRICE_TO_ACTIVATE_CHASE or above, a buy for it
                    // or below.
                    if (!chaseActivated)
                            chaseActivated = (tic <= 0);

                            if (!chaseActivated) {
                                    if (buySell == Side.SELL) 
                                            chaseActivated = isAtOrAbove(lastPrice, (Double) getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE));
                                    else
                                            chaseActivated = isAtOrBelow(lastPrice,(Double) getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE));
                            }  
                            // Shifts the configured price by the market move since the reference,
                            // e.g. 99.00 + (100.75 - 100.00) = 99.75.
                            double newPrice = (Double) getAttribute(OrderParameter.PRICE)
                                    + (lastPrice - referencePrice);
                            
                            // The clamp lets a sell stop only rise and a buy stop only fall: a
                            // sell computing 99.25 against a resting 99.50 stays at 99.50.
                            if (!Double.isNaN(orderPrice) &&! resetPending) {
                                    newPrice = (factor < 0) ? Math.max(newPrice, orderPrice)
                                                    : Math.min(newPrice, orderPrice);                                           
                            }  

                    // An edit's reset returns the shifted price at once and is consumed here.
                    if (resetPending) {
                            resetPending = false;
                            return newPrice;
                    }
                    // Before activation the resting price is kept; with no order this is NaN,
                    // which buildStopOrder treats as nothing to send.
                    if (!chaseActivated)
                            return orderPrice; // keep the old price

                    // don't change the price if change is not big enough                  
                    double priceDiff = Math.abs(newPrice - orderPrice);
                    // The move must reach TRAILING_TRIGGER ticks: with tick 0.25 and trigger 2, a
                    // 0.25 move keeps the old price and 0.50 takes the new one.
                    int actTic = (Integer) getAttribute(OrderParameter.TRAILING_TRIGGER);
                    double actDiff = actTic * ticSize;
                    if (!isAtOrAbove(priceDiff, actDiff))
                            return orderPrice;
                    return newPrice;
            } catch (Throwable e) {
                    // Any failure, such as a missing attribute in a cast, is reported and yields
                    // NaN, which stops the update.
                    ErrorReporter.report(e, getClass());
                    return Double.NaN;
            }
    }   

    /**
     * Overridable; initialize stores the result in flags2, and both defaults start on.
     */
    protected Hashtable createDefaults()
    {
            Hashtable result = new Hashtable();
            result.put("trailing", true);
            result.put("activationTrigger", true);
            return result;
    }

    private boolean isFlagSet(String key)
    {
            Boolean result = (Boolean) flags2.get(key);
            // Missing keys read as false.
            return (result != null) ? result : false;
    }


    @Override
	public void applyUpdate(CVSOrder order, MultiLegOrder source, OrderEvent event)
    {
    	 // Only an update for an order carrying the tracked order's THIS_ORDER tag is applied; if
    	 // the tracked order cannot be found nothing is.
    	 CVSOrder thisOrderH = findOrder(getAccount(), contingentOrderId);
    	 String thisOrderId = (thisOrderH != null) ? thisOrderH.getTag(OrderLinkType.THIS_ORDER): null;
    	 if ((thisOrderId == null) || !thisOrderId.equals(order.getTag(OrderLinkType.THIS_ORDER)))
             return;
    
         // update the price, but don't trigger the replace
         setAttribute(OrderParameter.PRICE, source.getPrice(), true);

         // The quantity attribute moves by the new leg quantity minus the remaining quantity, e.g.
         // quantity 10, remaining 4, new leg 6 gives 12.
         int quantityChange = source.getCurrentLegQuantity()
                 - order.getRemainingQty();
         int newQty = (Integer) getAttribute(OrderParameter.QUANTITY)
                 + quantityChange;

         // update newQty in contingency - don't update the order
         setAttribute(OrderParameter.QUANTITY, newQty, true);
         ContingencyLog.logEvent(this, "changed by cxl/r: "
                 + event.getReason());
       }

	@Override
	public ObjectListView getLinkedOrders() {
		// No linked-order list is kept.
		return null;
	}

	public void setContingentOrderId(String contingentOrderId) {
		// The outgoing id goes to addContingencyId first, as on a replacement.
		addContingencyId(this.contingentOrderId);
		this.contingentOrderId = contingentOrderId;
	}

	public String getContingentOrderId() {
		return contingentOrderId;
	}

	public void setChaseActivated(boolean chaseActivated) {
		this.chaseActivated = chaseActivated;
	}

	public boolean isChaseActivated() {
		return chaseActivated;
	}

	@Override
	protected void applyEditFields(AbstractOrder order) {
		super.applyEditFields(order);
		setAttribute(OrderParameter.BUY_SELL,order.getField(OrderParameter.BUY_SELL));
		setAttribute(OrderParameter.QUANTITY,order.getField(OrderParameter.QUANTITY));
		setAttribute(OrderParameter.PRICE,order.getField(OrderParameter.PRICE));
		setAttribute(OrderParameter.TRAILING_TRIGGER,order.getField(OrderParameter.TRAILING_TRIGGER));
		setAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER,order.getField(OrderParameter.CHASE_ACTIVATION_TRIGGER));
		setAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE,order.getField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE));
		// Arms both flags so the next update sends the edited price unclamped and without the tick
		// trigger; when not registered they stay armed for a later update.
		resetPending = true;
		triggerSuppressed = true;
		if (isRegistered()) {
            updateStopOrder();
            notifyOrderChange();
    }
	}

	@Override
	protected void onAttributesApplied() {
		try {
			
			int factor = (getOrderType() == Side.BUY) ? -1: 1;
			Contract contract = getContract();
			// The activation price is the market price offset by CHASE_ACTIVATION_TRIGGER ticks,
			// e.g. market 100.00, tick 0.25, trigger 4: 101.00 with factor 1, 99.00 with factor
			// -1.
			double chaseActivationTriggerMkt = factor*((Integer) getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER) * contract.getTickSize()); 
			chaseActivationTriggerMkt += fetchMarketPrice();
			setAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE,chaseActivationTriggerMkt);
		} catch (Throwable e) {
			// A failure, such as a missing trigger, is reported and leaves the stored activation
			// price unchanged.
			ErrorReporter.report(e, getClass());
		}
	}
	
}
