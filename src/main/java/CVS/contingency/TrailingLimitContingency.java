/*
 * Keeps one day limit order working for a contingency and, when the "trailing" setting is on,
 * moves its price with the traded contract's last price. Quotes arrive through onMarketData and
 * order-book replies through onOrder. assureLimitOrder builds the wanted order from
 * buildLimitOrder, getLimitPrice and computeTrailingPrice, then asks the ContingencyOrderPlacer
 * for a new order or a replace. The working order's id lives in orderId; each switch to a
 * replacing order first records the old id with addContingencyId. Replies, getPendingOrder checks
 * and busted fills move the status to DELETED or COMPLETE_FILLED, while register and unregister
 * start and stop the placer around the parent's own registration.
 */
package CVS.contingency;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.entry3.OrderResolver;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.contingency2.ContingencyOrderPlacer;
import CVS.contingency2.InsertMode;
import CVS.contract.Contract;
import CVS.collections.ObjectListView;
import CVS.order.algo.AbstractOrder;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.EventType;
import app.order.text.OrderText;
import app.order.text.OrderStatusHelper;

import java.util.Hashtable;

@SuppressWarnings({"ClassReferencesSubclass"})
abstract class TrailingLimitContingency extends SimpleContingency
{
    // Flag table from createSettings, built in initialize; isFlagSet reads the "trailing" key from
    // it, so it must exist before any event is matched or any price is computed.
    private Hashtable       settings;
    // Id of the limit order this contingency owns, or null before the first placement; volatile
    // because onOrderPlaced and onOrderReplaced may set it from a thread other than the one
    // running assureLimitOrder.
    private volatile String orderId;
    // Last price that the current PRICE attribute is measured against; NaN until
    // computeTrailingPrice first seeds it, and reset by getLimitPrice whenever PRICE is moved.
    private double          trailReference;
    // Latches to true once the chase condition is met in computeTrailingPrice; in the shown code
    // only setChaseActive can turn it back off.
    private boolean         chaseActive;
    // Set by applyEditFields so the next computeTrailingPrice returns the freshly computed price
    // without clamping to the shown price or checking the trailing trigger; cleared by that
    // computation.
    private boolean         repriceRequested;
    // When true, assureLimitOrder skips its trailing-trigger gate on price changes; it is cleared
    // only when assureLimitOrder falls through its try block or catches an exception.
    private boolean         skipTriggerCheck;

    // Sends new and replace requests on behalf of this contingency; started in register, stopped
    // in unregister and released in release.
    @SuppressWarnings("FieldCanBeLocal")
    private ContingencyOrderPlacer orderReplacer;


    //***************************************************
    // Creation
    //***************************************************
    // just initializes fields
    public TrailingLimitContingency(CVS.contingency.OrderType type)
    {
        // Only the placer is created here; settings and trailReference are set later in
        // initialize.
        super(type);

        repriceRequested = false;
        skipTriggerCheck = false;

        // The placer is handed this object, so it exists from construction and can be started by
        // register.
        orderReplacer = new ContingencyOrderPlacer(this);
    }

    public TrailingLimitContingency(CVS.contingency.OrderType type, Contract    contract)
    {
        // The contract is stored as an attribute; getOrder is what later reads it back as a
        // Contract.
        this(type);
        // apply initial data
        setAttribute(OrderParameter.CONTRACT, contract);
    }


    //**************************************************
    // standard object overrides
    //**************************************************
    @Override
    public void release()
    {
        // A second release call returns here, so the placer is never released twice.
        if (isReleased2())
            return;

        orderReplacer.release();
        super.release();
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        // create settings and reset the trailing reference
        settings = createSettings();
        // NaN marks "no reference yet", which makes computeTrailingPrice take the current last
        // price as the starting reference.
        trailReference = Double.NaN;
    }


    //*************************************************
    // Notifiers
    //*************************************************
    @Override
    public boolean matches(ExecutionEvent   event)
    {
        // Busted fills and order updates are always of interest; price changes only matter while
        // trailing, so without the flag quotes never reach onMarketData.
        if (event == ExecutionEvent.BUSTED_FILL)
            return true;

        if (event == ExecutionEvent.ORDER_UPDATE)
            return true;

        if (event == ExecutionEvent.PRICE_CHANGED  &&
            isFlagSet("trailing"))
        {
            return true;
        }

        return false;
    }

    // Tracks replies for the owned order: a reply that names our id as its cancelled order is the
    // replacement, so its id becomes ours before the ownership test below. Terminal states set the
    // status and stop; partial fills are summed against QUANTITY; the order types are then applied
    // from the reply.
    @Override
    protected void onOrder(CVSOrder orderReply)
    {
        // nothing to track without an order
        if (orderId == null)
            return;

        // update orderId from replacing if exists
        if (SwingUtils2.equalsNullSafe(orderId, orderReply.getTag(OrderLinkType.CANCELLED_ORDER)))
        {
            // The outgoing id is recorded before it is overwritten, so both the old and new ids
            // stay known to the contingency.
            addContingencyId(orderId);

            orderId = orderReply.getThisOrderId();
        }

        // discard if order does not belong to us
        if (!SwingUtils2.equalsNullSafe(orderId, orderReply.getThisOrderId()))
            return;

        ContingencyLog.logEvent(this,
                                orderReply.describe());

        // check if order is active
        if (orderReply.getState() == OrderStatus.REJECTED)
        {
            setStatus(OrderState2.DELETED,
                       "order rejected #" + orderReply.getThisOrderId());
            return;
        }
        if (OrderStatusHelper.isCanceledNotReplaced(orderReply))
        {
            setStatus(OrderState2.DELETED,
                       "order #" + orderReply.getThisOrderId() + " was canceled");
            return;
        }
        if (OrderStatusHelper.isExpired(orderReply))
        {
            setStatus(OrderState2.DELETED,
                       "order #" + orderReply.getThisOrderId() + " is expired");
            return;
        }

        // test if order is filled
        if (OrderStatusHelper.isFilled(orderReply))
        {
            setStatus(OrderState2.COMPLETE_FILLED,
                       "filled");
            return;
        }
        else if (OrderStatusHelper.isPartiallyFilled(orderReply))
        {
            // determine deficiency if partial fills
            int filledQty = sumFilledQuantity(getAccount(),
                                              orderReply.getThisOrderId());
            // Example: QUANTITY 10 with fills summing to 10 across the account marks the
            // contingency filled; fills summing to 6 leave it active.
            int quantity = (Integer)getAttribute(OrderParameter.QUANTITY);

            if (filledQty >= quantity)
            {
                String msg = "filledOrderQty = " + filledQty + ", quantity = " + quantity;
                setStatus(OrderState2.COMPLETE_FILLED,
                                  msg);
            }

            // Run for its status checks against the book; its returned label is not used here.
            getPendingOrder();
        }

        // Also reached after the partial-fill branch, including when it has just marked the
        // contingency filled.
        applyOrderTypes(orderReply);
    }

    @Override
    protected void onMarketData(QuoteSnapshot quote)
    {
        // process only when active
        if (!isReadyToSend())
            return;

        // safe check
        Contract contract = getOrder();
        // Without a contract or a quote source there is nothing to compare, so the quote is
        // ignored.
        if (contract == null  ||
            quote.source == null)
        {
            return;
        }

        // reaction only on prices
        if (isFlagSet("trailing")  &&
            contract.equals(quote.source))
        {
            // Only quotes for our own contract trigger a re-evaluation of price and quantity.
            assureLimitOrder();
        }
    }

    // notification of a busted fill
    @Override
    protected void onOrderUpdate(OrderEntry busted)
    {
        // The busted entry is matched by comparing its account name with orderId; a match cancels
        // the owned order and deletes the contingency.
        if (orderId != null  &&
            SwingUtils2.equalsNullSafe(orderId,
                                       busted.getAccountName()))
        {
            // we found the match to fill
            cancelOrder(findOrder(getAccount(),
                                  orderId),
                        "Busted Fill");
            setStatus(OrderState2.DELETED,
                              "Busted Fill");

            // The alert is only sent when isFlagged reports no BUSTED_FILL flag.
            if (!isFlagged(ExecutionEvent.BUSTED_FILL))
            {
                StringBuffer alertText = new StringBuffer();
                alertText.append("The ");
                alertText.append(getOrderInfo().getOrderType().getDisplayName());
                alertText.append(" contingency\n was cancelled because of a busted fill:\n");
                alertText.append(OrderText.describeOrderByMode(busted));

                sendAlert(EventType.ERROR,
                                       "Contingency was cancelled",
                                       alertText.toString());
            }

        }
    }

    @Override
    public ContingencyRole updateRelation(OrderEntry    trade)
   {
       // A trade without an account name has no relation; one whose account name equals orderId is
       // treated as the entry leg, anything else is left to the parent class.
       String accountName = trade.getAccountName();
       if (accountName == null)
           return ContingencyRole.NONE;

       if (SwingUtils2.equalsNullSafe(orderId,
                                      accountName))
           return ContingencyRole.ENTRY;

       return super.updateRelation(trade);
   }

   @Override
   public ContingencyRole orderRelation(CVSOrder order)
   {
       // Unlike updateRelation, a non-matching order returns NONE here instead of asking the
       // parent class.
       String orderId = order.getThisOrderId();
       if (orderId == null)
           return ContingencyRole.NONE;

       if (SwingUtils2.equalsNullSafe(this.orderId,
                                      orderId))
           return ContingencyRole.ENTRY;

       return ContingencyRole.NONE;
   }

   @Override
   public ContingencyRole contingencyRelation(OrderContingency contingency)
   {
       return ContingencyRole.NONE;
   }

   // Validates the owned order against the order book while the status is NEW: a canceled,
   // expired, rejected or filled order changes the status and supplies a default label when the
   // parent returned none. A live order may get account marking, which then notifies listeners.
   @Override
   public Label2 getPendingOrder()
   {
       Label2 res = super.getPendingOrder();

       // Any status other than NEW returns the parent's result unchanged, with no lookup.
       if (getStatus() != OrderState2.NEW)
           return res;

       // look-up the order from orderbook
       CVSOrder order = findOrder(getAccount(),
                                  orderId);

       // check the case when order is gone
       if (order == null)
           return null;

       // verify order canceled
       if (OrderStatusHelper.isCanceledNotReplaced(order))
       {
           setStatus(OrderState2.DELETED,
                             "validate - cxl");
           if (res == null)
               res = new Label2("Entry Order was canceled");

           return res;
       }

       // verify order expired
       if (OrderStatusHelper.isExpired(order))
       {
           setStatus(OrderState2.DELETED,
                             "validate - expired");
           if (res == null)
               res = new Label2("Entry Order is expired");

           return res;
       }

       if (OrderStatusHelper.isRejected(order))
       {
           setStatus(OrderState2.DELETED,
                             "validate - rejected");
           if (res == null)
               res = new Label2("Entry Order was rejected");

           return res;
       }

       // check filled state
       if (order.getState() == OrderStatus.FILLED)
       {
           setStatus(OrderState2.COMPLETE_FILLED,
                             "validate");
           if (res == null)
               res = new Label2("Entry Order was filled");

           return res;
       }

       // apply account info if needed
       if (markOrderIfNeeded(order))
       {
           notifyOrderChange();
       }

       return res;
   }

   // Looks the order up without waiting and only applies account marking; a missing order is
   // silently skipped.
   @Override
   public void onDone()
   {
       // look-up the order from orderbook
       CVSOrder order = getOrderNoWait(getAccount(),
                                       orderId);
       if (order == null)
           return;

       // apply account info if needed
       if (markOrderIfNeeded(order))
       {
           notifyOrderChange();
       }
   }

    // After the account is available, follows a cancel-replace: if the owned order was canceled by
    // a replace, the top replacing order from the book becomes the owned order. Failures are
    // reported and swallowed.
    @Override
    public void onReady()
    {
        try
        {
            MessageView account = getAccount();
            if (account == null)
                return;

            CVSOrder order = findOrder(account,
                                       orderId);
            if (order == null)
                return;

            if (OrderStatusHelper.isCanceledReplacing(order))
            {
                // find replacing order
                CVSOrder replacingOrder = OrderResolver.fetchTopReplacingOrder(getOrderBook(),
                                                                               account,
                                                                               orderId);
                if (replacingOrder != null)
                {
                    // change entry order
                    setOrderId(replacingOrder.getThisOrderId());
                }
            }

        }
        catch (Throwable xAll)
        {
            ErrorReporter.report(xAll, getClass(),
                                 this + " - run after the account loaded");
        }
    }

    @Override
    public void register(CacheServices  cacheServices,
                         String         parentId)
    {
        // The placer is started before parent registration and before any placement below.
        orderReplacer.start();

        super.register(cacheServices, parentId);

        // restore order if no orderId
        if (orderId == null)
        {
            // With no order yet, registration places the first limit order right away.
            assureLimitOrder();
        }
        else
        {
            MessageView account = getAccount();
            if (account == null)
                return;

            CVSOrder order = findOrder(account,
                                       orderId);
            if (order == null)
                return;

            // An existing order is re-attached, following any replacement and adjusting quantity.
            onRegisterUpdate(account, order);
        }
    }

    @Override
    public void unregister(CacheServices    cacheServices,
                           String           parentId)
    {
        // cancel order unless replicated
        if (!isReplicated())
        {
            // Replicated contingencies leave the order working; otherwise the order types are
            // cleared from it before it is cancelled.
            CVSOrder order = findOrder(getAccount(),
                                       orderId);
            clearOrderTypes(order);
            cancelOrder(order,
                        "unregister");
        }

        super.unregister(cacheServices,
                         parentId);

        // The placer is stopped only after the parent has unregistered.
        orderReplacer.stop();
    }


    //**********************************************
    // internal - action routines
    //**********************************************
    private MultiLegOrder buildLimitOrder()
    {
        // gather params
        Side    side = (Side)getAttribute(OrderParameter.BUY_SELL);
        // A zero quantity or a NaN price yields no order, which makes assureLimitOrder return
        // without placing.
        int     quantity = (Integer)getAttribute(OrderParameter.QUANTITY);

        if (quantity == 0)
            return null;

        // getLimitPrice may also update the PRICE attribute and trailReference as a side effect.
        double  price = getLimitPrice();
        if (Double.isNaN(price))
            return null;

        // build the order
        MultiLegOrder order;
        // A day limit order for the contract; the null first argument and the trailing NaN are
        // passed through to the factory as given.
        order = OrderEntryFactory.buildDayOrder(null,
                                                side,
                                                quantity,
                                                getOrder(),
                                                price,
                                                CVS.order.OrderType.LIMIT,
                                                Double.NaN);

        return order;
    }

    // Synchronized so quote-driven and edit-driven calls cannot interleave placements. Decides
    // whether the owned order needs a new placement or a replace, and does nothing when neither
    // quantity nor price has changed enough.
    private synchronized void  assureLimitOrder()
    {
        if (!isRegistered())
            return;

        try
        {
            // find current order
            CVSOrder order = findOrder(getAccount(),
                                       orderId);

            // complete leg
            MultiLegOrder legOrder = buildLimitOrder();
            if (legOrder == null)
                return;

            //*********************************************
            // check the need of order replace
            //*********************************************
            // get new params
            if (order != null)
            {
                // Wanted quantity and price come from the freshly built order; the active ones
                // come from the book.
                int legQty = legOrder.getCurrentLegQuantity();
                double legPrice = legOrder.getPrice();

                double price = getLastPrice();
                double tickSize = getOrder().getTickSize();
                // Here sign is +1 for BUY and -1 otherwise; computeTrailingPrice uses the opposite
                // convention.
                int sign = (Side)getAttribute(OrderParameter.BUY_SELL)
                    == Side.BUY ? 1 : -1;

                double activePrice = order.getPrice();
                int activeQty = order.getTotalQty();

                //**************************************
                // test if order has changed:
                //*****************************************
                // check 1 - the qty change
                boolean testQty = order != null  &&
                                  activeQty != legQty;

                // check 2 - the price change if trigger is OK
                boolean testPrice = !isEqualPrice(activePrice,
                                                 legPrice);

                // check for trigger
                Object trigger = getAttribute(OrderParameter.TRAILING_TRIGGER);
                // A missing trigger becomes -1 and disables the gate below.
                int triggerValue = trigger != null
                                   ? (Integer)trigger
                                   : -1;
                if (!skipTriggerCheck  &&  trigger != null)
                {
                    // Price changes pass only when the last price has moved far enough beyond the
                    // active price in the order's direction. Example: BUY, tick 0.25, trigger 2
                    // gives a 0.5 threshold; active 100.00 and last 100.75 give 0.75, which clears
                    // it.
                    testPrice = testPrice  &&  isAtOrAbove(sign*(price - activePrice),
                                                      triggerValue*tickSize);
                }

                //*********************************************
                // build the order - replace per the current qty
                //*********************************************
                if (!(testQty  ||  testPrice))
                    return;

                // need just to update qty
                legOrder.setCurrentLegQuantity(legQty);
                // The order origin is marked as contingency before the replace request is sent.
                legOrder.setOrderStatus(OrderOrigin.CONTINGENCY);
                legOrder.setPrice(legPrice);

            }
            else if (orderId != null)
                return; //wait for more to come

            //*********************************************
            // place order: place new or replace existing
            //*********************************************
            if (orderId == null)
            {
                // new case
                AccountDescription position = findPosition(getAccount());
                // First placement; the returned id reaches orderId through onOrderPlaced.
                orderReplacer.placeOrder("limit order id",
                                         position,
                                         legOrder,
                                         "assureQuantityAndPrice",
                                         InsertMode.REPLACE,
                                         new ColumnPanel(this));
            }
            else
            {
                // replace existing order
                AccountDescription position = findPosition(getAccount());
                // The order to replace is looked up again through the position's descriptor and
                // passed to the placer alongside the new leg.
                CVSOrder replacedOrder = findOrder(position.getDescriptor(),
                                                   orderId);
                orderReplacer.placeOrderWithSide("limit order id",
                                                 position,
                                                 replacedOrder,
                                                 legOrder,
                                                 "assureQuantityAndPrice",
                                                 InsertMode.REPLACE,
                                                 new Calendar2(this));
            }
        }
        catch (Throwable xAll)
        {
            // Failures are reported and the contingency stays as it was.
            ErrorReporter.report(xAll, getClass());
        }
        
        // Not reached by the early returns inside the try block.
        skipTriggerCheck = false;
    }

    // Stores the new order's id and persists the contingency with save so the id survives a
    // restart.
    final void onOrderPlaced(OrderPlacedInfo  placed)
    {
        try
        {
            // set order id
            orderId = placed.getOrderIdStr();

            // save our updated settings
            save();
        }
        catch (Throwable xAll)
        {
            ErrorReporter.report(xAll, getClass(), "CONT - order placed in Trailing Limit contingency");
        }
    }

    // Keeps the outgoing id through addContingencyId and then adopts the replacing order's id.
    final void onOrderReplaced(OrderReplacedInfo  replaced)
    {
        try
        {
            addContingencyId(orderId);

            // set the new id
            orderId = replaced.getNewOrderIdStr();
        }
        catch (Throwable xAll)
        {
            ErrorReporter.report(xAll, getClass(), "CONT - order replaced in Trailing Limit contingency");
        }
    }

    // Deletion goes through the parent contingency when there is one, otherwise through this one;
    // in both cases the status change is wrapped in pause and unpause.
    final void requestDelete()
    {
        try
        {
            OrderContingency activeParent = getParent();
            if (activeParent != null)
            {
                activeParent.pause();
                activeParent.setStatus(OrderState2.DELETED,
                                               "requested by user");
                activeParent.unpause();
            }
            else
            {
                pause();
                setStatus(OrderState2.DELETED,
                                  "requested by user");
                unpause();

            }
        }
        catch (Throwable xAll)
        {
            ErrorReporter.report(xAll, getClass(), "CONT - delete requested in Trailing Limit contingency");
        }
    }

    // Before any order exists the PRICE attribute is used as is. Afterwards the trailing price is
    // computed, and when it differs from PRICE it replaces PRICE and trailReference is moved to
    // the last price, so the next computation starts with zero offset.
    private double getLimitPrice()
    {
        // check if no assigned by the algo yet
        double activePrice = (Double)getAttribute(OrderParameter.PRICE);
        if (orderId == null)
            return activePrice;

        // A NaN result means no price, so buildLimitOrder returns null and nothing is sent.
        double price = computeTrailingPrice();
        // safe check
        if (Double.isNaN(price))
       return Double.NaN;
        
        if (!isEqualPrice(activePrice,
                               price))
        {
            // reset the reference price
            trailReference = getLastPrice();

            // set new value
            setAttribute(OrderParameter.PRICE, price);
        }
        
        return price;
    }

    // Computes the wanted price when trailing. The price is the start price shifted by how far the
    // last price has moved since trailReference. Unless a reprice was requested, it is clamped so
    // it never worsens the shown order, and it is held until chase activation and the trailing
    // trigger allow a move. Errors return NaN.
    private double computeTrailingPrice()
    {
        try
        {
            // use upstream value if not trailing
            double price = (Double)getAttribute(OrderParameter.PRICE);
            if (!isFlagSet("trailing"))
                return price;

            // gather params
            Side    side = (Side)getAttribute(OrderParameter.BUY_SELL);
            // Here sign is -1 for BUY and +1 otherwise; it is used only to choose max or min when
            // clamping.
            int sign = side == Side.BUY ? -1 : 1;
            double tickSize = getOrder().getTickSize();
            double lastPrice = getLastPrice();

            // set the reference price if none
            if (Double.isNaN(trailReference))
                trailReference = lastPrice;

            // price of the current order
            CVSOrder shownOrder = findOrder(getAccount(),
                                            orderId);
            // NaN when the owned order is not in the book, which also turns off the clamping
            // below.
            double shownPrice = shownOrder != null ? shownOrder.getPrice() : Double.NaN;
            if (!isFlagSet("trailing")  &&
                !Double.isNaN(shownPrice)  &&
                !repriceRequested)
            {
                // keep the existing price
                return shownPrice;
            }

            //***********************************************
            // test chase reprice activation
            //***********************************************
            {
                // check for the chase activation
                Object trigger = getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER);
                // A missing trigger becomes -1, and a value of zero or less makes the chase active
                // at once.
                int triggerValue = trigger != null
                                   ? (Integer)trigger
                                   : -1;

                // no trigger means always active
                if (!chaseActive)
                {
                    chaseActive = (triggerValue <= 0);
                }

                // test chase activation
                if (!chaseActive)
                {
                    // BUY activates once the last price is at or above
                    // MKT_PRICE_TO_ACTIVATE_CHASE; other sides activate at or below it.
                    if (side == Side.BUY)
                        chaseActive = isAtOrAbove(lastPrice,
                                                        (Double)getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE));
                    else
                        chaseActive = isAtOrBelow(lastPrice,
                                                        (Double)getAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE));
                }
            }

            //****************************************
            // compute based on trailing
            //****************************************
            // keep offset to start price instead
            double startPrice = (Double)getAttribute(OrderParameter.PRICE);
            // Example: PRICE 100.00, trailReference 101.00, last 101.50 gives 100.50.
            price = startPrice + (lastPrice - trailReference);

            // BUY keeps the higher of computed and shown prices, other sides the lower; BUY with
            // shown 100.25 and computed 99.75 stays at 100.25.
            if (!Double.isNaN(shownPrice)  &&
                !repriceRequested)
            {
                // go the best for order
                if (sign < 0)
                    price = Math.max(price, shownPrice);
                else
                    price = Math.min(price, shownPrice);
            }

            //*****************************************
            // apply adjustments - replace after that
            //*****************************************
            // check for reprice
            if (repriceRequested)
            {
                // set to false - now
                repriceRequested = false;

                // use the new price w/o verification
                return price;
            }

            // if trigger is not active - keep old value
            if (!chaseActive)
                return shownPrice;

            // TRAILING_TRIGGER must be set at this point; a missing value fails the unboxing and
            // ends in the catch, which returns NaN.
            int triggerValue = (Integer)getAttribute(OrderParameter.TRAILING_TRIGGER);
            double triggerPrice = triggerValue*tickSize;
            // Example: tick 0.25 and trigger 2 give 0.5; shown 100.00 and computed 100.50 differ
            // by 0.5, which is at the threshold, so the new price is used; otherwise the shown
            // price is kept.
            boolean activateReplace = isAtOrAbove(Math.abs(price - shownPrice),
                                                triggerPrice);
            return activateReplace
                       ? price
                       : shownPrice;
        }
        catch (Throwable xAll)
        {
            ErrorReporter.report(xAll, getClass());
        }

        return Double.NaN;
    }

    protected abstract Hashtable createSettings();

    private boolean isFlagSet(String    flagKey)
    {
        // A missing key reads as false.
        Boolean tfFlag = (Boolean)settings.get(flagKey);
        return tfFlag != null  ?  tfFlag :  false;
    }

    // the orders are not linked with the contingency
    @Override
    public ObjectListView getLinkedOrders()
    {
        return null;
    }

    //**************************************************
    // override of update statuses and values on the fly
    //**************************************************
    @Override
    public void applyUpdate(CVSOrder   order,
                            MultiLegOrder newOrder,
                            OrderEvent  event)
    {
        // get ours
        CVSOrder ours = findOrder(getAccount(),
                                  orderId);

        // the order link tag
        String ourLink = ours != null ? ours.getTag(OrderLinkType.THIS_ORDER) : null;

         // see if we have replacement from outside
        if (ourLink != null  &&
            ourLink.equals(order.getTag(OrderLinkType.THIS_ORDER)))
        {
            // get the applied price
            setAttribute(OrderParameter.PRICE,
                         newOrder.getPrice(),
                         true);

            // compute the quantity delta
            int quantity = newOrder.getCurrentLegQuantity() - order.getRemainingQty();

            // The attribute is shifted by the change in live size. Example: QUANTITY 10, remaining
            // 6 and a new leg quantity of 8 give a delta of 2, so QUANTITY becomes 12.
            quantity += (Integer)getAttribute(OrderParameter.QUANTITY);
            setAttribute(OrderParameter.QUANTITY,
                         quantity,
                         true);
            ContingencyLog.logParamsChanged(this,
                                            "changed by cxl/r: " + event.getReason());
        }
    }

    public void setOrderId(String orderId)
    {
        // The previous id, which may be null, is recorded before it is replaced.
        addContingencyId(this.orderId);
        this.orderId = orderId;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setChaseActive(boolean chaseActive)
    {
        this.chaseActive = chaseActive;
    }
    
    public boolean isChaseActive()
    {
        return chaseActive;
    }

    // apply the edited params to this object
    @Override
    protected void applyEditFields(AbstractOrder    order)
    {
        // Copies the edited fields and forces a reprice, so the next computed price takes effect
        // without the clamp and the trigger checks.
        super.applyEditFields(order);

        // apply others
        setAttribute(OrderParameter.BUY_SELL, order.getField(OrderParameter.BUY_SELL));
        setAttribute(OrderParameter.QUANTITY, order.getField(OrderParameter.QUANTITY));
        setAttribute(OrderParameter.PRICE, order.getField(OrderParameter.PRICE));
        setAttribute(OrderParameter.TRAILING_TRIGGER, order.getField(OrderParameter.TRAILING_TRIGGER));
        setAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER, order.getField(OrderParameter.CHASE_ACTIVATION_TRIGGER));
        setAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, order.getField(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE));
        // If not registered, the flag stays set until the next price computation.
        repriceRequested = true;

        // update the order when registered
        if (isRegistered())
        {
            // may reset the flag of reprice requested
            assureLimitOrder();
            // provide event to other components
            notifyOrderChange();
        }
    }

    @Override
    protected void onAttributesApplied()
    {
        try
        {
            // The sign is +1 only when getOrderType() equals Side.BUY.
            int sign = getOrderType() == Side.BUY
                           ? 1 : -1;

            Contract contract = getOrder();
            // Example: trigger 4, tick 0.25 and sign +1 give a pad of 1.0, so a market price of
            // 50.00 sets the activation price to 51.00. A missing trigger fails here and leaves
            // the attribute unchanged.
            double pad = (Integer)getAttribute(OrderParameter.CHASE_ACTIVATION_TRIGGER)*contract.getTickSize()*sign;
            double mktPriceToActivate = fetchMarketPrice() + pad;
            setAttribute(OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE, mktPriceToActivate);
        }
        catch (Throwable xAll)
        {
            ErrorReporter.report(xAll, getClass());
        }
    }

    private void  onRegisterUpdate(MessageView account,
                                         CVSOrder     order)

    {
        try
        {
            // When the order was canceled by a replace, the top replacing order becomes the owned
            // order.
            if (OrderStatusHelper.isCanceledReplacing(order))
            {
                // find replacing order
                CVSOrder alternative = OrderResolver.fetchTopReplacingOrder(getOrderBook(),
                                                                               account,
                                                                               orderId);
                if (alternative != null)
                {
                    // change entry order
                    setOrderId(alternative.getThisOrderId());

                    // update qty
                    if (!alternative.isEnteredByFirm())
                    {
                        // The size change of a replacement not entered by the firm is added to
                        // QUANTITY. Example: totals 10 then 7 give -3, so QUANTITY 10 becomes 7.
                        int diff = alternative.getTotalQty() - order.getTotalQty();
                        if (diff != 0)
                        {
                            int quantity = (Integer)getAttribute(OrderParameter.QUANTITY);
                            setAttribute(OrderParameter.QUANTITY, quantity + diff);
                        }
                    }

                    order = alternative;
                }
            }

            // Order types are applied to the order that is now owned, then getPendingOrder checks
            // its state.
            applyOrderTypes(order);
            getPendingOrder();
        }
        catch (Throwable xAll)
        {
            ErrorReporter.report(xAll, getClass(), "update order and qty at register");
        }

    }
}
