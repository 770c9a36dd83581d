/*
 * Decides whether contingent-order features are switched on, and whether a selection already has a
 * contingency or can take a new one. The selection can be an order, order record, net position,
 * contingency or list. The feature checks combine an active account, order-entry settings and a
 * feature gate. The selection checks look up contingencies through the OrderEntryAPI singleton in
 * the controller's current trading mode. canCreateContingency branches on the runtime type of the
 * selection, recursing over list items, a record's orders and its contingencies, and uses
 * isEligibleForGroup for the contract rules.
 */
package CVS.contingency;

import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CfdContract;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.r.order.MessageView;
import CVS.order.FeedSource;
import CVS.order.OrderStatus;
import CVS.order.TradingMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderbook.OrderScope;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.util.Iterator;

public class ContingencyController {
    /**
     * Private constructor keeps the class static-only; every member is reached through the class.
     */
    private ContingencyController() {}

    /**
     * Template support needs everything isContingencyEnabled needs plus the separate templates
     * setting, checked in the same cheap-first order.
     */
    public static boolean isContingencyTemplateEnabled() {
        if(!FeatureGate.hasActiveAccount())
            return false;

        OrderEntrySettings settings = OrderEntrySettings.getInstance();
        // Settings values come back as objects and are unboxed through a Boolean cast, so each
        // setting is expected to hold a Boolean.
        if(!(Boolean)settings.getValue("Enable contingent orders"))
            return false;
        if(!(Boolean)settings.getValue("Enable contingent orders templates"))
            return false;

        return FeatureGate.isDevOrEclipseFeatureOn();
    }

    /**
     * Order of checks is active account, then the "Enable contingent orders" setting, then the
     * feature gate; canCreateContingency uses this as its first gate after the null type check.
     */
    public static boolean isContingencyEnabled() {
        if(!FeatureGate.hasActiveAccount())
            return false;

        if(!(Boolean)OrderEntrySettings.getInstance().getValue("Enable contingent orders"))
            return false;

        return FeatureGate.isDevOrEclipseFeatureOn();
    }

    /**
     * Returns true if the entry has a contingency associated; always false for OCO.
     */
    public static boolean hasExistingContingency(OrderType type, Object entry) {
        if(entry == null)
            return false;

        //quick abort
        if(type == OrderType.OCO)
            return false;

        final boolean hasContingency = true;
        // Every lookup below is made in the trading mode active at the time of the call.
        final TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        final OrderEntryAPI api = OrderEntryAPI.getInstance();

        if(entry instanceof OrderEntry) {
            // Nested inside the OrderEntry branch, so only positions that are also OrderEntry
            // reach it; a position counts when at least one contingent order is attached to it.
            if(entry instanceof NetPosition) {
                ObjectListView orders = api.getOrdersForPosition((NetPosition)entry, mode);
                // A null order list and an empty one both give false.
                return orders != null ? orders.size() > 0 && hasContingency : false;
            }

            return api.getOrderForRecord((OrderEntry)entry, mode) != null && hasContingency;
        }
        else if(entry instanceof CVSOrder) {
            OrderContingency contingency = api.getOrderForEntry((CVSOrder)entry, mode);
            // A CVSOrder whose contingency is itself OCO is reported as having none, matching the
            // OCO rule above.
            if(contingency != null && contingency.getOrderInfo().getOrderType() == OrderType.OCO)
                return false;

            return contingency != null && hasContingency;
        }
        else if(entry instanceof OrderRecord) {
            OrderRecord record = (OrderRecord)entry;
            // ORDERS-scoped records count only when their name maps to a contingency group,
            // CONTINGENCIES-scoped records always count, and any other scope falls through to
            // false.
            if(record.getScope() == OrderScope.ORDERS)
                return api.getContingencyGroupName(record.getName(), mode) != null && hasContingency;
            else if(record.getScope() == OrderScope.CONTINGENCIES)
                return hasContingency;
        }
        else if(entry instanceof OrderContingency)
            return entry != null && hasContingency;
        // Reached by unrecognised entry types and by OrderRecords with any other scope.
        return false;
    }

    /**
     * Returns true if the entry has a contingency associated; for a list, all its orders must share the same one.
     */
    public static boolean hasContingency(OrderType type, Object entry) {
        // The type argument is not consulted here; only the entry decides the result.
        if(entry == null)
            return false;

        final OrderEntryAPI api = OrderEntryAPI.getInstance();
        final TradingMode mode = OrderEntryController.getInstance().getTradingMode();

        // Every CVSOrder in the list is compared by reference with the first contingency found,
        // and non-CVSOrder items are skipped; e.g. orders A and B both mapping to C give true,
        // while A to C and B to null give false.
        if(entry instanceof ObjectListView) {
            ObjectListView orders = (ObjectListView)entry;
            OrderContingency first = null;
            for(Object item : orders) {
                if(item instanceof CVSOrder) {
                    OrderContingency contingency = api.getOrderForEntry((CVSOrder)item, mode);
                    if(first == null) {
                        first = contingency;
                    }

                    if(contingency != first) {
                        return false;
                    }
                }
            }

            // A list with no CVSOrders, or whose orders map to no contingency, gives false.
            return first != null;
        }
        else if(entry instanceof OrderEntry) {
            if(entry instanceof NetPosition) {
                ObjectListView orders = api.getOrdersForPosition((NetPosition) entry, mode);
                return orders != null ? orders.size() > 0 : false;
            }
            return api.getOrderForRecord((OrderEntry)entry, mode) != null;
        }
        else if(entry instanceof CVSOrder) {
            return api.getOrderForEntry((CVSOrder)entry, mode) != null;
        }
        else if(entry instanceof OrderRecord) {
            OrderRecord record = (OrderRecord)entry;
            if(record.getScope() == OrderScope.ORDERS)
                return api.getContingencyGroupName(record.getName(), mode) != null;
            else if(record.getScope() == OrderScope.CONTINGENCIES)
                return true;
        }
        else if(entry instanceof OrderContingency)
            return entry != null;
        return false;
    }
    /**
     * Returns true if a new contingency can be associated with the selected item
     */
    public static boolean canCreateContingency(OrderType type, Object entry) {
        // Any Throwable thrown during the checks is reported and turned into false, so callers
        // only ever receive a boolean.
        try {
            if(type == null)
                return false;

            if(!isContingencyEnabled())
                return false;

            // For product type 18 only the iceberg variants, timed entry, TWAP and VWAP types are
            // allowed; every other type is refused here.
            if(ProductConfig.getProductType() == 18 &&
                (type != OrderType.ICEBERG && 
				type != OrderType.VARIABLE_ICEBERG && 
				type != OrderType.RANDOM_ICEBERG &&
					type != OrderType.TIMED_ENTRY && 
				type != OrderType.TIME_WEIGHTED_AVERAGE_PRICE &&
				type != OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE)) {
                return false;
            }

            final Provisioning p = Provisioning.getInstance();

            // The spread legger type needs a provisioning feature, and scaled types need the
            // scaled-orders gate.
            if(type == OrderType.SPREAD_LEGGER && !p.hasFeature(3458764513820542976L))
                return false;
			
			if(OrderType.isScaled(type) && !FeatureGate.isScaledOrdersEnabled())
				return false;
			
            final TradingMode mode = OrderEntryController.getInstance().getTradingMode();

            // OCO needs a selection of exactly two CVSOrders; an ObjectList is first replaced by
            // its view so both list forms are accepted.
            if(type == OrderType.OCO) {
                if(entry instanceof ObjectList) {
                    entry = ((ObjectList)entry).getView();
                }

                if(!(entry instanceof ObjectListView)) {
                    return false;
                }

                ObjectListView list = (ObjectListView)entry;
                if(list.size() != 2)
                    return false;

                // Each order's contingency is found by its CONTINGENCY tag id when present, else
                // by entry lookup. An order is refused if it already belongs to an OCO, judged by
                // the parent's type when there is a parent. An unplaced order is accepted only
                // when its existing contingency is timed entry, timed exit or synthetic.
                for(int i = 0; i < list.size(); i++) {
                    Object o = list.get(i);

                    if(!(o instanceof CVSOrder))
                        return false;

                    try {
                        CVSOrder item = (CVSOrder)o;
                        String contingencyId = item.getTag(OrderLinkType.CONTINGENCY);

                        OrderContingency contingency = null;
                        final OrderEntryAPI api = OrderEntryAPI.getInstance();
                        if(contingencyId != null) {
                            contingency = api.getOrderById(contingencyId, mode);
                        }
                        else {
                            contingency = api.getOrderForEntry(item, mode);
                        }

                        if(contingency != null) {
                            OrderType contingencyType = contingency.getOrderInfo().getOrderType();
                            if(contingency.getParent() != null) {
                                contingencyType = contingency.getParent().getOrderInfo().getOrderType();
                            }

                            if(OrderType.isOco(contingencyType))
                                return false;

                            if(OrderStatusHelper.isUnplaced(item)
                                    && contingencyType != OrderType.TIMED_ENTRY
                                    && contingencyType != OrderType.TIMED_EXIT
                                    && !OrderType.isSynthetic(contingencyType)) {
                                return false;
                            }
                        }
                    }
                    catch(Throwable t) {
                        ErrorReporter.report(t, ContingencyController.class, "CVSContingencyController.canCreateContingency() for OCO");
                        return false;
                    }
                }

                CVSOrder first = (CVSOrder)list.first();
                CVSOrder last = (CVSOrder)list.last();

                // diffAccount is true when both orders share an account (null-safe equality) and
                // diffQty when their remaining quantities are equal; e.g. 5 and 5 remaining on one
                // trading account gives true, 5 and 3 gives false. Only the first order's account
                // is checked for trading, and a missing account counts as trading.
                boolean diffAccount = SwingUtils2.equalsNullSafe(first.getAccount(), last.getAccount());
                boolean diffQty = first.getRemainingQty() == last.getRemainingQty();
                AccountDescription account = first.getAccountRef();
                boolean canTrade = account != null ? account.isTrading() : true;

                return diffAccount && diffQty && canTrade;
            }

            // Entry types need no selection at all, so they pass even when entry is null.
            if(OrderType.isEntry(type)) {
                return true;
            }

            // Exit types need a selection; types that are neither entry nor exit reach the final
            // false.
            if(OrderType.isExit(type)) {
                if(entry == null) {
                    return false;
                }
                else if(entry instanceof CVSOrder) {
                    // A single order must be on a trading account, be placed, not pending,
                    // working, have a contract and not be pending cancel.
                    CVSOrder order = (CVSOrder)entry;
                    AccountDescription account = order.getAccountRef();
                    if(account != null && (!account.isTrading())) {
                        return false;
                    }

                    if(OrderStatusHelper.isUnplaced(order)) {
                        return false;
                    }

                    if(OrderStatusHelper.isPending(order)) {
                        return false;
                    }

                    if(order.getAccount().getAccount() == FeedSource.CQG &&
                            order.getExchange() == CVS.order.OrderType.STWL) {
                            return false;
                    }

                    if(order.getContract() == null || !OrderStatusHelper.isWorking(order) || order.getState() == OrderStatus.PENDING_CANCEL)
                        return false;

                    // Eligibility uses the order's contract, so CFD and formula-instrument rules
                    // apply.
                    if(!isEligibleForGroup(type, order.getContract())) {
                        return false;
                    }

                    final OrderEntryAPI api = OrderEntryAPI.getInstance();

                    // OCO-family exit types accept only orders whose exchange value is LIMIT, MKT,
                    // STL, STWL or STOP.
                    if(OrderType.isOco(type) &&
                    		order.getExchange() != CVS.order.OrderType.LIMIT &&
                    		order.getExchange() != CVS.order.OrderType.MKT &&
                    		order.getExchange() != CVS.order.OrderType.STL &&
                    		order.getExchange() != CVS.order.OrderType.STWL &&
                    		order.getExchange() != CVS.order.OrderType.STOP) {
                    	return false;
                    }

                    // The order is allowed when it has no contingency or only an entry-type one,
                    // and refused when that contingency already has a linked contingency. For
                    // example, an entry contingency with nothing linked gives true, and once one
                    // is linked it gives false.
                    OrderContingency contingency = api.getOrderForEntry(order, mode);
                    boolean canCreateContingency = contingency == null;

                    if(contingency != null && OrderType.isEntry(contingency.getOrderInfo().getOrderType())) {
                        canCreateContingency = true;
                    }

                    if(api.getLinkedContingency(contingency, mode) != null) {
                        canCreateContingency = false;
                    }

                    return canCreateContingency;
                }
                else if(entry instanceof OrderRecord) {
                    // A record is eligible as soon as one of its symbol's orders (ORDERS scope) or
                    // one of its group's contingency orders (CONTINGENCIES scope) passes this same
                    // check recursively. The items are cast, so those lists must hold CVSOrder and
                    // OrderContingency respectively.
                    OrderRecord record = (OrderRecord)entry;
                    if(record.getScope() == OrderScope.ORDERS) {
                        Iterator orders = OrderEntryAPI.getInstance().getOrdersBySymbol(record.getName(),
                                OrderEntryController.getInstance().getTradingMode()).iterator();
                        while(orders.hasNext())
                            if(canCreateContingency(type, (CVSOrder)orders.next()))
                                return true;
                    }
                    if(record.getScope() == OrderScope.CONTINGENCIES) {
                        Iterator orders = OrderEntryAPI.getInstance().getContingencyOrders(record.getName(),
                                OrderEntryController.getInstance().getTradingMode()).iterator();
                        while(orders.hasNext())
                            if(canCreateContingency(type, (OrderContingency)orders.next()))
                                return true;
                    }

                    return false;
                }
                else if(entry instanceof OrderContingency) {
                    // A contingency can take another only if it is of entry type and has no linked
                    // contingency yet.
                    OrderContingency contingency = (OrderContingency)entry;
                    OrderContingency recordContingency = OrderEntryAPI.getInstance().getLinkedContingency(contingency, mode);
                    boolean canCreateContingency = entry != null
                            && OrderType.isEntry(contingency.getOrderInfo().getOrderType())
                                && recordContingency == null;

                    return canCreateContingency;
                }
                else if(entry instanceof OrderEntry || entry instanceof OrderEntryItem) {
                    final OrderEntry openOrder;
                    final int balance;
                    // An item supplies its own quantity while a plain entry uses its order
                    // quantity; a balance below 1, a missing price or a failed parse rejects the
                    // entry.
                    if(entry instanceof OrderEntryItem) {
                        OrderEntryItem item = (OrderEntryItem)entry;
                        openOrder = item.getOrder();
                        balance = item.getQuantity();
                    }
                    else {
                        openOrder = (OrderEntry)entry;
                        balance = openOrder.getOrderQuantity();
                    }

                    if(balance < 1 || openOrder.getPrice() == null || openOrder.hasParseFailed())
                        return false;

                    final AccountDescription account;
                    // For a net position, its own account must be trading when present.
                    if(openOrder instanceof NetPosition) {
                        NetPosition position = (NetPosition)openOrder;
                        account = position.getAccount();
                        if(account != null && !account.isTrading())
                            return false;

                        boolean hasTradingOrder = true;
                        // For an AccountGroup2 with no provider, or a provider accepted by
                        // isQorOrQstFix, at least one of the position's orders must be on a
                        // trading account.
                        if(account instanceof AccountGroup2) {
                            FeedSource source = account.getProvider();
                            if(source == null || OrderEntryUtilities.isQorOrQstFix(source)) {
                                // The position's orders are copied into a temporary ObjectList,
                                // which is released once the scan finds a trading order.
                                ObjectList items = new ObjectList();
                                items.addAll(position.getOrders());

                                hasTradingOrder = false;
                                for(int i = 0; i < items.size(); i++) {
                                    OrderEntryItem item = (OrderEntryItem)items.get(i);
                                    if(item == null || item.getOrder() == null)
                                        continue;
                                    AccountDescription orderAccount = item.getOrder().getAccount();
                                    if(orderAccount != null && orderAccount.isTrading()) {
                                        hasTradingOrder = true;
                                        break;
                                    }
                                }

                                if(!hasTradingOrder)
                                    return false;

                                items.release();
                            }
                        }

                        // A position that already has contingent orders cannot take another.
                        ObjectListView orders = OrderEntryAPI.getInstance().getOrdersForPosition(position, mode);
                        if(orders != null && orders.size() > 0)
                            return false;
                    }
                    else {
                        account = openOrder.getAccount();
                        if(account != null && !account.isTrading())
                            return false;

                        OrderEntryAPI api = OrderEntryAPI.getInstance();
                        // A non-position entry is refused when the net position it is part of
                        // already has contingencies attached.
                        ObjectListView positions = api.getOrdersForPosition(api.getPositionFor(openOrder.getContract(), mode, openOrder.getPrice()), mode);
                        if(positions != null && positions.size() > 0)
                            return false;
                    }

                    // Here the price field holds a Contract, so the same group eligibility rules
                    // apply as for a placed order.
                    if(!isEligibleForGroup(type, openOrder.getPrice())) {
                        return false;
                    }

                    final OrderEntryAPI api = OrderEntryAPI.getInstance();
                    // Same contingency rule as for placed orders: none or an entry-type one, with
                    // nothing linked to it.
                    OrderContingency contingency = api.getOrderForRecord(openOrder, mode);
                    boolean canCreateContingency = contingency == null;

                    if(contingency != null && OrderType.isEntry(contingency.getOrderInfo().getOrderType())) {
                        canCreateContingency = true;
                    }

                    if(api.getLinkedContingency(contingency, mode) != null) {
                        canCreateContingency = false;
                    }

                    return canCreateContingency;
                }
                else if(entry instanceof ObjectListView) {
                    //all items must be eligible entries (no positions) sharing the same price and contract
                    boolean isPartOfPosition = true;
                    // The account variable holds each entry's contract, so items are matched on
                    // both price and contract against the first eligible entry.
                    ObjectListView list = (ObjectListView)entry;
                    Contract price = null;
                    MessageView account = null;
                    // isPartOfPosition stays true only while each item is a non-position
                    // OrderEntry that passes the check and matches the first price and contract;
                    // e.g. two eligible entries on one price and contract keep it true, and
                    // different prices clear it.
                    for(int i = 0; i < list.size(); i++) {
                        Object item = list.get(i);
                        if(item instanceof OrderEntry && !(item instanceof NetPosition)) {
                            if(canCreateContingency(type, item)) {
                                OrderEntry order = (OrderEntry)item;
                                if(price == null) {
                                    price = order.getPrice();
                                }

                                if(account == null) {
                                    account = order.getContract();
                                }

                                if(SwingUtils2.equalsNullSafe(price, order.getPrice())
                                        && SwingUtils2.equalsNullSafe(account, order.getContract())) {
                                } 
                                else {
                                    isPartOfPosition = false;
                                    break;
                                }

                                continue;
                            }
                        }

                        isPartOfPosition = false;
                        break;
                    }

                    // The first eligible item decides the result: for an OrderEntry it is the
                    // verdict from the loop above, and for any other type it is true.
                    for(int i = 0; i < list.size(); i++) {
                        Object item = list.get(i);
                        if(canCreateContingency(type, item)) {
                            if(item instanceof OrderEntry)
                                return isPartOfPosition;
                            else
                                return true;
                        }
                    }

                    return isPartOfPosition;
                }
            }

            return false;
        }
        catch(Throwable t) {
            ErrorReporter.report(t, ContingencyController.class, "CVSContingencyController.canCreateContingency()");
            return false;
        }
    }

    /**
     * CFD contracts are refused while the CFD restriction is on. Formula instruments pass only for
     * SPREAD_LEGGER, and under that restriction only when none of their ordered legs is a CFD. Any
     * other contract, including null, is eligible.
     */
    public static boolean isEligibleForGroup(OrderType type, Contract price) {
        if(price instanceof CfdContract && FeatureGate.isCfdRestricted()) {
            return false;
        }
        if(price instanceof FormulaInstrument) {
            FormulaInstrument fi = (FormulaInstrument)price;
            ObjectListView list = fi.getOrderedLegs();
            if(FeatureGate.isCfdRestricted()) {
                for(Contract c : (Iterable<Contract>)list) {
                    if(c instanceof CfdContract) {
                        return false;
                    }
                }
            }
            return type == OrderType.SPREAD_LEGGER;
        }
        return true;
    }
}
