/*
 * Builds MultiLegOrder objects from three sources: a position entry (buildOrder), an existing
 * order state (the fromState overloads, all funnelling into buildFromState), or a rollover of a
 * position into a strategy contract (buildRollover). Each builder fills side, quantity, contract,
 * account id, price, type and time in force. It then asks isSpreadConvertible whether the account
 * and contract need a spread order; if so, convertToSpread rebuilds the order and copies its
 * attributes. Open/close per leg is not carried by that copy, so buildOrder and buildFromState
 * reapply it through applyFillOrder or applyOpenClosePerLeg. Exceptions in conversion, leg copying
 * and rollover are reported through ErrorReporter rather than thrown.
 */
package CVS.orderentry;

import CVS.quotes.ServiceLocator;
import CVS.quotes.StrategyManager;
import CVS.quotes.ResolvedExpression;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.orderentry2.AccountDescription;
import app.order.text.OrderStatusHelper;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.OrderFeature;
import CVS.order.ExecutionMode;
import CVS.order.TimeInForce;
import CVS.order.FeedSource;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractDetails;
import CVS.contract.Strategy;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

public class OrderFactory
{
    /**
     * Returns a new order built upon the given entry.
     * <p>
     * position: 1 offset, 2 reverse, 3 swap profit, 4 entry from position, anything else a limit order.
     */
    public static MultiLegOrder buildOrder(OrderEntry entry, byte position)
    {
        // A null entry or zero quantity yields null, unlike buildFromState, which returns an empty
        // order for a null state.
        if (entry == null || entry.getOrderQuantity() == 0) return null;
        MultiLegOrder order = new MultiLegOrder();
        OrderEntrySettings settings = OrderEntrySettings.getInstance();

        // Starts as one leg; a different layout only appears if convertToSpread replaces the order
        // further down.
        order.setLegCount(1);
        Side side = entry.getSide();
        int quantity = entry.getOrderQuantity();
        // The starting price is the average price, or entry.getQuantity() when the average is NaN.
        // It survives only for a non-MKT type with a null contract, since pricing below replaces
        // it otherwise.
        double price = !Double.isNaN(entry.getAveragePrice()) ? entry.getAveragePrice() : entry.getQuantity();
        
        OrderType type = OrderType.LIMIT;

        if (position == 2)
        {
            // if the order is a reverse, setting the reverse order type and the reverse side

            type = OrderEntrySettings.parseOrderType((String) settings.getValue("Reverse"));
            // Cleared here, but when the configured Reverse type is not MKT the price is fetched
            // again from OrderEntryAPI below.
            price = Double.NaN;
            side = OrderEntryUtilities.getOppositeSide(side);
            // Doubling closes the position and opens an equal one on the other side; for example,
            // a buy-side entry of 5 becomes a sell of 10.
            quantity = 2 * quantity;
        }
        else if (position == 1)
        {
            // if the order is an offset, setting the offset order type and the reverse side

            type = OrderEntrySettings.parseOrderType((String) settings.getValue("Offset"));
            price = Double.NaN;
            side = OrderEntryUtilities.getOppositeSide(side);
        }
        else if (position == 3)
        {
            // swap profit order
            type = OrderType.MKT;
            price = Double.NaN;
            // Quantity is replaced by getQuantityForSymbol applied to entry.getPrice(), not taken
            // from the entry's size.
            quantity = OrderEntrySettings.getInstance().getQuantityForSymbol(entry.getPrice());
            
        }
        else if(position == 4)
        {
            // Starts as MKT; for a FilledOrder entry, the type and price are overwritten from the
            // fill further down.
            type = OrderType.MKT;
            price = Double.NaN;
        }
        order.setSide(side);
        order.setQuantity(quantity);

        // The contract may be null here; the pricing step below checks for that before resolving
        // it.
        Contract contract = ContractUtil.resolveContract(entry);
        
        if (contract instanceof ContractDetails)
        {
            // resolve contract details to a listed contract
            contract = ServiceLocator.getInstance().getContractService().getContractResolver().resolve(contract);
        }

        order.setContract(contract);
        order.setSideIndex(0);

        order.setAccountId(accountIdOf(entry.getAccount()));
        
        // setting the proper type of price. If it's MKT, there is no need for the price anymore.
        if (type == OrderType.MKT) price = Double.NaN;
        else if (contract != null)
        {
            // price of the flattened contract
            contract = ContractFactory.getInstance().resolveFully(contract);
            // Any non-MKT type takes its price from OrderEntryAPI for the fully resolved contract,
            // discarding the entry-derived price. The fully resolved contract is used only for
            // pricing and is not set on the order.
            price = OrderEntryAPI.getInstance().getPrice(contract, false);
        }
        order.setPrice(price);
        order.setOrderType(type);

        // With settings present, only a Default Order Lifetime of exactly GTC gives GTC, and every
        // other value gives DAY. A null setting value throws NullPointerException at the equals
        // call.
        if (settings != null)
        {
            // setting the TIF according to the user's settings
            if (((String) settings.getValue("Default Order Lifetime")).equals("GTC"))
            {
                order.setTimeInForce(TimeInForce.GTC);
            }
            else
            {
                order.setTimeInForce(TimeInForce.DAY);
            }
        }
        else
        {
            order.setTimeInForce(TimeInForce.DAY);
        }

        // When the entry contract's getAccount() is FeedSource.QOR, every leg's open/close is
        // cleared to null; otherwise a CLOSE settlement on the entry marks the whole order CLOSE.
        if (entry.getContract()!= null && entry.getContract().getAccount() == FeedSource.QOR)
        {
            for (int i = 0; i < order.getLegCount(); i++)
            {
                order.setLegOpenClose(i, (OpenClose)null);
            }
        }
        else if(entry.getSettlement() == OpenClose.CLOSE)
        {
            order.setOpenClose(OpenClose.CLOSE);
        }
        if (entry instanceof FilledOrder)
        {
            FilledOrder fo = (FilledOrder)entry;
            // Give-up is copied only when the fill has both a firm id and an account.
            if (fo.getGiveupFirmId() != null && fo.getGiveupAccount() != null)
            {
                order.addFeature(OrderFeature.GIVE_UP);
                order.setGiveUpFirmId(fo.getGiveupFirmId());
                order.setGiveUpAccount(fo.getGiveupAccount());
            }
        }
        // For a FilledOrder entry, the fill's routing type replaces MKT. The price becomes
        // entry.getQuantity() for limit-like types and NaN otherwise, and trigger, expiry and
        // routing policy come from the fill.
        if (position == 4)
        {
            if (entry instanceof FilledOrder)
            {

                FilledOrder fo = (FilledOrder)entry;
                order.setTrigger(fo.getTrigger());
                order.setTriggerCondition(fo.getTriggerCondition());

                OrderType orderType = fo.getRouting();
                order.setOrderType(orderType);
                double orderPrice = OrderEntryUtilities.isLimitType(orderType)? entry.getQuantity() : Double.NaN;
                order.setPrice(orderPrice);

                order.setExpireTime(fo.getTimestamp2());

                order.setRoutingPolicy(fo.getRoutingInfo());

            }
        }

        // Conversion comes after every field is set because convertToSpread copies them onto a new
        // order. Per-leg open/close is not among the copied fields, hence the reapply for fills.
        if (isSpreadConvertible(order))
        {
            order = convertToSpread(order);
            if (position == 4 && entry instanceof FilledOrder)
            {
                // reapply the open/close actions per leg from the filled order
                applyFillOrder((FilledOrder)entry, order);
            }
        }


        // Set after conversion, so it applies to whichever order is returned. Manual accounts
        // force manual execution; otherwise, for a fill that is not detached on a client-linked
        // account, the clearing account becomes the comment.
        if (OrderEntryUtilities.isManualAccount(entry.getAccount()))
        {
            order.setExecutionMode(ExecutionMode.MANUAL_ORDER);
        }
        else if(position == 4 && entry instanceof FilledOrder)
        {
            FilledOrder fo = (FilledOrder)entry;
            AccountDescription account = fo.getAccount();
            if (fo.getClearingAccount() != null && !fo.isDetached() )
            {
                if (account != null && account.isClientLink())
                {
                    order.setComment(fo.getClearingAccount());
                }
            }
        }

        return order;
    }

    public static MultiLegOrder fromState(CVSOrder state)
    {
        return fromState(state, Double.NaN);
    }
    
    public static MultiLegOrder fromState(CVSOrder state, double price)
    {
        // A NaN price keeps the state's own price.
        return fromState(state, price, null);
    }
    public static MultiLegOrder fromState(CVSOrder state, double price, OrderType fromType)
    {
        // Position 0 matches none of buildFromState's special cases, so these overloads never trim
        // quantity or convert to a spread. A null fromType keeps the state's order kind.
        return buildFromState(state, price, fromType, (byte)0);
    }

    /**
     * Build a new order from a state order.
     * For positions 3, 4 and 5 the order may be converted to a spread order.
     * @param state
     * @return
     */
    public static MultiLegOrder buildFromState(CVSOrder state, double price, OrderType fromType, byte position)
    {
        MultiLegOrder order = new MultiLegOrder();
        // A null state yields an empty order rather than null.
        if (state == null)
        {
            return order;
        }
        ContractFactory factory = ContractFactory.getInstance();

        // copy the legs
        order.setLegCount(state.getLegCount());

        // Legs are copied index by index, and each leg contract is resolved only when the factory
        // reports it can be.
        for (int i = 0; i < state.getLegCount(); i++)
        {
            order.setLegSide(i, state.getBuySell(i));
            order.setLegRatio(i, state.getLegRatio(i));
            order.setLegPrice(i, state.getOpenClose(i));

            Contract contract = state.getLegContract(i);
            
            if (factory.canResolve(contract))
            {
                contract = ServiceLocator.getInstance().getContractService().getContractResolver().resolve(contract);
            }
            
            order.setLegContract(i, contract);
            order.setLegQuantity(i, state.getLegQuantity(i));
        }
        // conditional refs
        order.setPlacement(state.getTag(OrderLinkType.CLIENT_ORDER));

        // order info
        order.setSideIndex(state.getSideIndex());
        order.setAccountId(accountIdOf(state.getAccountRef()));
        // An explicit price wins over the state's price, but it can still be cleared for non-limit
        // kinds or replaced for EVEN below.
        order.setPrice(!Double.isNaN(price) ? price : state.getPrice());

        order.setReference(state.getContraFirm());
        order.setOrderOrigin(state.getServerType());
        order.setComment(state.getComment());
        order.setCategory(state.getPlatform());


        // dflt type in case we are not given any
        order.setOrderType(fromType != null ? fromType : state.getOrderKind());
        
        order.setExpireTime(state.getExpireTime());

        // trigger settings
        order.setTrigger(state.getTrigger());
        order.setTriggerCondition(state.getTriggerCondition());
        // The test uses the state's order kind, not fromType, so a non-limit state clears the
        // price even when a limit fromType or an explicit price was given.
        if (!OrderEntryUtilities.isLimitType(state.getOrderKind()))
        {
            // the state's order type carries no price
            order.setPrice(Double.NaN);
        }

        order.setRoutingPolicy(state.getOrderSource());

        // move over features if any
        for (OrderFeature feature : (Iterable<OrderFeature>) state.getFeatures())
        {
            order.addFeature(feature);

            // These quantity, peg and discretion fields are copied inside the loop, so they are
            // set only when the state has at least one feature, and the same assignment repeats
            // per feature.
            order.setDisplayQuantity(state.getDisplayQuantity());
            order.setMinimumQuantity(state.getMinQuantity());
            order.setNotional(state.getPercentage());
            order.setValidUntil(state.getTimedTime());
            order.setPegType(state.getPegType());
            order.setPegOffset(state.getPegOffset());
            order.setDiscretionAmount(state.getDiscretionAmount());
            order.setDiscretionMode(state.getDiscretionMode());
            order.setParticipationRate(state.getParticipationRate());
            order.setVolumeLimit(state.getVolumeLimit());
        }

        //copy over the sfa flag
        order.setSfaFlag(state.getSfaFlag());
        order.setSettlement(state.getSettlement());
        order.setClearing(state.getClearing());

        order.setExecutionInstruction(state.getExecutionInstruction());

        order.setCustomerType(state.getCustomerType());
        order.setGiveUpFirmId(state.getGiveUpFirmId());
        order.setGiveUpAccount(state.getGiveUpAccount());

        //set the order feature value
        AccountDescription ad = state.getAccountRef();

        // Manual accounts, and staged orders on accounts that park orders, get PARKED with manual
        // execution. Client-linked accounts instead get the care id as comment for care orders at
        // positions 4 and 5, or a PARKED feature when the state is parked.
        if (ad != null)
        {
            if (OrderEntryUtilities.isManualAccount(ad) || (state.isStaged() && ad.parksOrders()))
            {
                // manual accounts and staged orders are parked
                order.setFeature(OrderFeature.PARKED);
                order.setExecutionMode(ExecutionMode.MANUAL_ORDER);
            }
            else if (ad.isClientLink())
            {
                // account linked to a client account
                if (OrderStatusHelper.isCareOrder(state))
                {
                    if (position == 4 || position == 5)
                    {
                        order.setComment(state.getTag(OrderLinkType.CARE_ID));
                    }
                }
                else if (state.getState() == OrderStatus.PARKED)
                {
                    order.addFeature(OrderFeature.PARKED);
                }
            }
        }

        // EVEN becomes a limit order at the explicit price or 0; for example, fromState on an EVEN
        // state gives LIMIT at 0.
        if (order.getOrderType() == OrderType.EVEN)
        {
            order.setOrderType(OrderType.LIMIT);
            order.setPrice(!Double.isNaN(price) ? price : 0); // default price of 0
        }
        
        // Position 4 trims the quantity to the remaining amount for partially filled states, and
        // position 5 does so for working states that are filled or partially filled. Other
        // positions keep the leg quantities as copied.
        boolean isPartiallyFilled = (state.getState() == OrderStatus.PARTIALLY_FILLED);
        if (position == 4)
        {
            if (isPartiallyFilled)
            {
                order.setQuantity(state.getRemainingQuantity());
            }
        }
        else if (position == 5)
        {
            if (OrderStatusHelper.isWorking(state))
            {
                if (OrderStatusHelper.isFilledOrPartiallyFilled(state))
                {
                    order.setQuantity(state.getRemainingQuantity());
                }
            }
        }
        // Only positions 3, 4 and 5 may convert. Afterwards the per-leg open/close is reapplied
        // from the state, because convertToSpread does not carry it.
        if (position == 4 || position == 5 || position == 3)
        {
            if (isSpreadConvertible(order))
            {
                order = convertToSpread(order);
                applyOpenClosePerLeg(order, state);
                // the execution mode is not copied by convertToSpread either
                if (order != null && ad != null && (OrderEntryUtilities.isManualAccount(ad) || (state.isStaged() && ad.parksOrders())))
                {
                    order.setExecutionMode(ExecutionMode.MANUAL_ORDER);
                }
            }
        }

        return order;
    }
    
    /**
     * The id under which OrderEntryAPI.getAccount finds the account again; null for no account.
     */
    private static String accountIdOf(AccountDescription account)
    {
        return account != null ? account.getId() : null;
    }

    private static boolean isSpreadConvertible(MultiLegOrder order)
    {
        // Without an OrderEntryAPI instance no order converts; otherwise
        // OrderEntryFactory.shouldForceSpread decides from the order's account and contract.
        boolean retval = false;
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null)
        {
            retval = OrderEntryFactory.shouldForceSpread(api.getAccount(order.getAccountId()), order.getContract());
        }
        return retval;
    }
    private static MultiLegOrder convertToSpread(MultiLegOrder order)
    {
        // The new order comes from OrderEntryFactory.buildOrder using the account, side, quantity,
        // contract, price, type and stop price. The quantity is narrowed to int, dropping any
        // fraction.
        MultiLegOrder spreadOrder = null;
        try
        {
            AccountDescription ad = OrderEntryAPI.getInstance().getAccount(order.getAccountId());
            Contract strategy = order.getContract();
            spreadOrder = OrderEntryFactory.buildOrder(ad, order.getSide(), (int) order.getQuantity(), strategy, order.getPrice(), order.getOrderType(), order.getStopPrice(), true);
            // Time in force and the fields below are copied explicitly; per-leg open/close and
            // execution mode are not, so callers reapply them.
            spreadOrder.setTimeInForce(order.getTimeInForce());
            
            // copy all properties
            spreadOrder.setReference(order.getReference());
            spreadOrder.setOrigin(order.getOrigin());
            spreadOrder.setComment(order.getComment());
            spreadOrder.setCategory(order.getCategory());
            spreadOrder.setExpireTime(order.getExpireTime());
            spreadOrder.setTrigger(order.getTrigger());
            spreadOrder.setTriggerCondition(order.getTriggerCondition());
            spreadOrder.setRoutingPolicy(order.getRoutingPolicy());

            // move over features if any
            for (OrderFeature feature : (Iterable<OrderFeature>) order.getFeatures())
            {
                spreadOrder.addFeature(feature);

                // As in buildFromState, these fields are copied only when the source order has at
                // least one feature.
                spreadOrder.setDisplayQuantity(order.getDisplayQuantity());
                spreadOrder.setMinimumQuantity(order.getMinimumQuantity());
                spreadOrder.setNotional(order.getNotional());
                spreadOrder.setValidUntil(order.getValidUntil());
                spreadOrder.setPegType(order.getPegType());
                spreadOrder.setPegOffset(order.getPegOffset());
                spreadOrder.setDiscretionAmount(order.getDiscretionAmount());
                spreadOrder.setDiscretionMode(order.getDiscretionMode());
                spreadOrder.setParticipationRate(order.getParticipationRate());
                spreadOrder.setVolumeLimit(order.getVolumeLimit());
            }

            //additional attributes
            spreadOrder.setSfaFlag(order.getSfaFlag());
            spreadOrder.setSettlement(order.getSettlement());
            spreadOrder.setClearing(order.getClearing());
            spreadOrder.setExecutionInstruction(order.getExecutionInstruction());
            
            spreadOrder.setCustomerType(order.getCustomerType());

            //copy the give up attributes
            spreadOrder.setGiveUpFirmId(order.getGiveUpFirmId());
            spreadOrder.setGiveUpAccount(order.getGiveUpAccount());
        }
        catch (Throwable t)
        {
            // Reported, not thrown. The result is null if buildOrder itself failed, or the partly
            // copied order if a later setter failed.
            ErrorReporter.report(t, OrderFactory.class, "OE - convert strategy to spread entry: " + order);
        }

        return spreadOrder;
    }
    public static void applyFillOrder(FilledOrder filled, MultiLegOrder order)
    {
        // looks up the order behind the fill and copies its open/close actions per leg
        if (order == null) return;

        // Fills without an account or an order id leave the order unchanged. Otherwise the order
        // behind the fill is looked up by account id, that account's trading mode and order id,
        // and its open/close per leg is copied. Any exception is reported.
        try
        {
            AccountDescription fillAccount = filled.getAccount();
            if (fillAccount == null) return;

            String orderId = filled.getOrderId();
            if (orderId != null)
            {
                TradingMode tmode = fillAccount.getAccountId().getTradingMode();

                CVSOrder openCloseHook = OrderEntryAPI.getInstance().getOrderEntry(fillAccount.getAccountId(), tmode, orderId);

                applyOpenClosePerLeg(order, openCloseHook);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, OrderFactory.class, "exception when extracting order from fill");
        }
    }
    private static void applyOpenClosePerLeg(MultiLegOrder order, CVSOrder hook)
    {
        if (order == null) return;
        if (hook == null) return;

        try
        {
            // The hook's array is indexed by the target order's legs, so a shorter array throws.
            // Legs set before the failure keep their new values, and the exception is reported.
            OpenClose[] openClose = hook.getOpenCloseArray();
            for (int i = 0; i < order.getLegCount(); i++)
            {
                order.setLegOpenClose(i, openClose[i]);
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, OrderFactory.class, "exception when setting Open/Close per leg");
        }
    }

    public static MultiLegOrder buildRollover(OrderEntry order, Contract contract)
    {
        // Returns null for a null or zero-quantity order, a null contract, a contract that does
        // not fully resolve to a Strategy, or any exception, which is also reported.
        if (order == null || order.getOrderQuantity() == 0)
        {
            return null;
        }
        MultiLegOrder multilegOrder;
        try
        {
            multilegOrder = new MultiLegOrder();
            OrderEntrySettings.getInstance();
            multilegOrder.setLegCount(1);

            Side side = order.getSide();
            int quantity = order.getOrderQuantity();

            // Starts as a MKT order on the side opposite the position; the strategy formula below
            // may switch it back.
            OrderType type = OrderType.MKT;
            side = OrderEntryUtilities.getOppositeSide(side);

            ContractFactory factory = ContractFactory.getInstance();
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            StrategyManager quoteCache = serviceLocator.getQuoteService().getOptions().getCache();
            if (contract == null)
            {
                return null;
            }
            contract = factory.resolveFully(contract);
            if (!(contract instanceof Strategy))
            {
                return null;
            }
            Strategy strategy = (Strategy)contract;
            ResolvedExpression item = quoteCache.getPrimaryFormula(strategy);

            // A negative first coefficient in the primary formula keeps the position's own side.
            // Otherwise the own side is kept only when there are exactly two resolved legs and
            // compareContracts ranks leg 0 after leg 1; in every other case the side stays
            // opposite.
            if (item.getCoef(0) < 0)
            {
                side = order.getSide();
            }
            else
            {
                ObjectList orderLegs = item.resolveArgs(strategy);

                if (orderLegs != null && orderLegs.size() == 2)
                {

                    Contract leg0  = (Contract)orderLegs.get(0);
                    Contract leg1  = (Contract)orderLegs.get(1);

                    if (ContractUtil.compareContracts(leg0,leg1) > 0)
                    {
                        side = order.getSide();
                    }

                }

            }

            multilegOrder.setContract(contract);

            multilegOrder.setSide(side);
            multilegOrder.setQuantity(quantity);

            multilegOrder.setSideIndex(0);

            multilegOrder.setAccountId(accountIdOf(order.getAccount()));
            
            if (OrderEntryUtilities.isManualAccount(order.getAccount()))
            {
                multilegOrder.setExecutionMode(ExecutionMode.MANUAL_ORDER);
            }
            
            // Rollovers are always NaN-priced MKT orders with DAY time in force, regardless of the
            // lifetime setting that buildOrder reads.
            multilegOrder.setPrice(Double.NaN);
            multilegOrder.setOrderType(type);
            multilegOrder.setTimeInForce(TimeInForce.DAY);

            // Same QOR open/close clearing and give-up copy as in buildOrder.
            if (order.getContract()!= null && order.getContract().getAccount() == FeedSource.QOR)
            {
                for (int i = 0; i < multilegOrder.getLegCount(); i++)
                {
                    multilegOrder.setLegOpenClose(i, (OpenClose)null);
                }
            }

            if (order instanceof FilledOrder)
            {
                FilledOrder fo = (FilledOrder)order;
                if (fo.getGiveupFirmId() != null && fo.getGiveupAccount() != null)
                {
                    multilegOrder.addFeature(OrderFeature.GIVE_UP);
                    multilegOrder.setGiveUpFirmId(fo.getGiveupFirmId());
                    multilegOrder.setGiveUpAccount(fo.getGiveupAccount());
                }
            }

            if (isSpreadConvertible(multilegOrder))
            {
                // The order is replaced by the converted one, which is null if the spread build
                // threw.
                multilegOrder = convertToSpread(multilegOrder);
            }

        }
        catch (Throwable t)
        {
            // Any failure discards the partly built order, so the caller gets null after the error
            // is reported.
            multilegOrder = null;
            ErrorReporter.report(t, OrderFactory.class, "from position to rollover");
        }

        return multilegOrder;
    }
}
