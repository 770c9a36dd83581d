package CVS.contingency;

import CVS.order.ActionType;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.r.order.Security;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.ServiceLocator;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderFactory;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OrderHolder;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.entry3.OrderResolver;
import CVS.q.u.orderresults.OrderReplacedInfo;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils2;
import lombok.SneakyThrows;

/**
 * Subclasses must supply createExitOrder, and can change getExitCount, getExitWeight and the hooks
 * onPositionChanged, onPriceUpdate and resetState, which do nothing here.
 */
abstract class ContingencyOrder extends OrderContingency {
    /**
     * Chooses the branch taken by computeReferencePrice, computeBuySell, getEntryQuantityRaw,
     * getEntryFilledQuantity and updateRelation. It stays null until bindContract or an attach
     * method runs; those methods then take their final branch.
     */
    private OrderScope state;
    /**
     * Holds the entry order and its ID in ORDER scope. setAccount also passes the account to it,
     * so it must exist before any attach call.
     */
    private OrderLookup orderChain;
    /**
     * Used in POSITION and NET_POSITION scope. Its tag carries the entry's order ID value, which
     * updateRelation compares with incoming positions. onOrder also replaces it when a source
     * contingency fills out.
     */
    private TrackedPosition entryPosition;
    /**
     * Also serves as the reference price in POSITIONS_SET scope, since attachPositions stores the
     * same object in referencePrice.
     */
    private AggregatePosition positionSet; // contingency based on multiple positions such as a spread
    /**
     * Only the ID is kept; getOrderChain looks the source contingency up by this ID on every call,
     * and contingencyRelation compares other contingencies against it.
     */
    String contingencyId2; // source contingency
    /**
     * Last known entry side, quantity and price. getReferencePrice replaces it and may keep its
     * old quantity, and onOrder sets it to null to force a fresh value after the entry is
     * replaced.
     */
    private PriceLevel referencePrice;
    /**
     * Indexed from 0 to getExitCount() - 1. initialize allocates it, and release synchronizes on
     * it while releasing each slot.
     */
    private ObjectList exits; // ExitOrders per exit index
    /**
     * Remaining quantity of the entry order at attach time, shifted by remaining-quantity deltas
     * when the entry is cancel/replaced. getEntryQuantityRaw uses it only while it is positive.
     */
    private int entryQuantity;
    /**
     * Lock for getLinkedOrders, so two callers never rebuild the shared primary and secondary exit
     * orders at the same time.
     */
    private Object priceLock;
    /**
     * Starts with the primary and secondary order of every slot; addExitOrder and removeExitOrder
     * then add and remove current exit orders as they are registered, updated or unregistered.
     */
    private ObjectList exitOrders; // CVSOrder objects of all exits
    /**
     * Entry fills that existed before attaching; sumFilledQuantity subtracts it whenever the entry
     * order's ID is summed.
     */
    private volatile int filledQuantityAtAttach; // filled qty of the entry at attach time
    /**
     * Once restoreQuantities sets it, computeFilledAtAttach keeps the restored value instead of
     * recounting.
     */
    private volatile boolean quantitiesRestored;
    /**
     * Passed to the order book in register and removed in unregister; initialize creates it with
     * this contingency.
     */
    private ContingencyListener orderListener;
    /**
     * Set by attachTrade. In POSITION or NET_POSITION scope it makes updateRelation match a
     * NetPosition through the contract instead of the order tag.
     */
    private boolean overridden;  // true if this contingency was overridden with a trade

    // Construct an orphan order.
    public ContingencyOrder(OrderType orderType) {
        // The base constructor receives the type; no entry is attached, so state stays null until
        // bindContract or an attach method is called.
        super(orderType);
        // While this stays 0, an ORDER-scope contingency reports an entry quantity of 0, because
        // getEntryQuantityRaw takes the ORDER branch only for a positive value.
        entryQuantity = 0;
    }

    // Attach an existing order.
    public ContingencyOrder(OrderType orderType, CVSOrder order) {
        // Runs the orphan constructor first so the base type is set before the order is linked.
        this(orderType);
        attachOrder(order);
    }

    // Attach a position.
    public ContingencyOrder(OrderType orderType, OrderEntry position) {
        this(orderType);
        // The position's order quantity becomes the entry quantity passed to attachPosition.
        attachPosition(position, position.getOrderQuantity());
    }

    // Attach a position set.
    public ContingencyOrder(OrderType orderType, ObjectListView positions) {
        this(orderType);
        attachPositions(positions);
    }

    // Attach an existing contingency.
    public ContingencyOrder(OrderType orderType, SimpleContingency contingency) {
        this(orderType);
        attachContingency(contingency);
    }

    @Override
    public void release() {
        // A second call returns at once, so exit slots are never released twice.
        if (isReleased2())  // avoid double release
            return;
        // Each exit slot is released before the list itself, and the base release runs last.
        synchronized(exits) {
            for (Object exitRaw : exits) {
                ExitOrders exit = (ExitOrders)exitRaw;
                exit.release();
            }
            exits.release();
        }
        super.release();
    }

    @Override
    protected void initialize() {
        // The base initialization runs before the exit structures are built.
        super.initialize();

        // Allocate exit order structures.
        exits = new ObjectList(getExitCount());
        exitOrders = new ObjectList(getExitCount());
        // Each slot adds two order objects to exitOrders; with the default single exit, exits
        // holds 1 slot and exitOrders 2 orders.
        for (int i = 0; i < getExitCount(); i ++) {
            ExitOrders exit = new ExitOrders();
            exits.add(exit);
            exitOrders.add(exit.getPrimaryExit());
            exitOrders.add(exit.getSecondaryExit());
        }
        // getLinkedOrders synchronizes on this object, so it must exist before that method is
        // first called.
        priceLock = new Object();
        orderListener = new ContingencyListener(this);
        orderChain = new OrderLookup();
        // initialize
        filledQuantityAtAttach = 0;
        // Attach methods run after this point; attachOrder then overwrites filledQuantityAtAttach
        // through computeFilledAtAttach.
        quantitiesRestored = false;
    }

    // Specify the contract to which this contingency applies.
    public void bindContract(Contract contract) {
        // In NO_ENTRY scope the side and quantity come from the BUY_SELL and QUANTITY fields of
        // the order info instead of an attached entry.
        setAttribute(OrderParameter.CONTRACT, contract);
        setState(OrderScope.NO_ENTRY);
    }

    // Link this contingency to an active order.
    public void attachOrder(CVSOrder order) {
        // The order is stored under its own THIS_ORDER tag; that ID is what onOrder,
        // updateRelation and sumFilledQuantity later compare against.
        orderChain.setOrderAndId(order.getTag(OrderLinkType.THIS_ORDER), order);
        setAccount(order.getAccount());
        setAttribute(OrderParameter.CONTRACT, OrderStatusHelper.getContract(order));
        setState(OrderScope.ORDER);
        // Records fills the entry already had so only later fills count toward it. This is skipped
        // once restoreQuantities has run.
        computeFilledAtAttach(order);
        // Only the remaining quantity becomes the entry quantity; for example, an order of 10 with
        // 4 filled gives 6.
        entryQuantity = order.getRemainingQty();
        // computingReferencePrice
        double price = order.getPrice();
        // The price falls back from the order price to the last quote and then to a fetched market
        // price. If all three are NaN, the reference price holds NaN until computeReferencePrice
        // retries.
        if (Double.isNaN(price)) {
            price = getLastPrice();
        }
        if (Double.isNaN(price)) {
            price = fetchMarketPrice();
        }
        referencePrice = new PriceLevel(order.getBuySell(), order.getRemainingQty(), price);
    }

    public void attachPosition(OrderEntry position, int entryQuantity) {
        // The entryQuantity parameter hides the field of the same name, so the field keeps its
        // value and only the tracked position gets the passed quantity.
        entryPosition = new TrackedPosition(position.getSide(), entryQuantity, position.getQuantity());
        setAccount(position.getContract());
        String orderId = position.getOrderIdValue();
        // This tag is what updateRelation matches against later positions in POSITION and
        // NET_POSITION scope.
        entryPosition.setTag(orderId);
        setAttribute(OrderParameter.CONTRACT, position.getPrice());
        // A NetPosition gives NET_POSITION scope, where computeExitAvailableQuantity does not
        // subtract exit fills.
        setState(position instanceof NetPosition ? OrderScope.NET_POSITION : OrderScope.POSITION);
        referencePrice = new PriceLevel(position.getSide(), entryQuantity, position.getQuantity());
    }

    // Link this contingency to an existing position set (such as spread order).
    public void attachPositions(ObjectListView positions) {
        // Each entry is wrapped in a TrackedPosition; positions must hold at least one element,
        // because the account and contract are read from the first one.
        positionSet = new AggregatePosition();
        ObjectList positionList = new ObjectList();
        for (Object ai : positions) {
            OrderEntry position = (OrderEntry) ai;
            positionList.add(new TrackedPosition(position));
        }
        positionSet.addPosition(positionList.getView());
        setAccount(((OrderEntry) positions.first()).getContract());
        setAttribute(OrderParameter.CONTRACT, ((OrderEntry) positions.first()).getPrice());
        setState(OrderScope.POSITIONS_SET);
        // The aggregate is itself the reference price, so getReferencePrice and
        // computeReferencePrice return it directly in this scope.
        referencePrice = positionSet;
    }

    public void attachTrade(OrderEntryItem trade) {
        // The trade's order becomes the entry position, using the trade quantity instead of the
        // order quantity.
        attachPosition(trade.getOrder(), trade.getQuantity());
        // Marked after attaching, so updateRelation switches to contract matching for net
        // positions.
        setOverridden(true);
    }

    public boolean isOverridden() {
        return overridden;
    }

    public void setOverridden(boolean overridden) {
        this.overridden = overridden;
    }

    // Link this contingency to an existing contingency.
    public void attachContingency(SimpleContingency contingency) {
        // The source contingency's ID, account, contract, side, quantity and average price are
        // read once here; later values come through getOrderChain.
        contingencyId2 = contingency.getContingencyId();
        setAccount(contingency.getAccount());
        setAttribute(OrderParameter.CONTRACT, contingency.getContract());
        setState(OrderScope.CONTINGENCY);
        referencePrice = new PriceLevel(contingency.getSide(), contingency.getQuantity(), contingency.getAveragePrice());
    }

    @Override
    public ContingencyRole updateRelation(OrderEntry position) {
        // A position from another account is never related, whatever the scope.
        if (!SwingUtils2.equalsNullSafe(position.getAccount(), getAccount()))
            return ContingencyRole.NONE;
        // The entry check depends on scope; when it finds no entry match, control falls through to
        // the exit ID checks below.
        OrderScope state = getState();
        if (state == OrderScope.CONTINGENCY) {
            // In CONTINGENCY scope the source contingency decides, and any role it returns, entry
            // or exit, is passed on unchanged.
            OrderContingency contingency = getOrderChain();
            if (contingency != null) {
                ContingencyRole result = contingency.updateRelation(position);
                if (result != ContingencyRole.NONE)
                    return result;
            }
        } else if (state == OrderScope.ORDER) {
            if (SwingUtils2.equalsNullSafe(orderChain.getOrderId(), position.getOrderId())) {
                return ContingencyRole.ENTRY;
            }
        } else if (state == OrderScope.POSITION || state == OrderScope.NET_POSITION) {
            // An overridden contingency matches net positions by contract. A contract mismatch
            // returns NONE at once, without checking the exits.
            if (isOverridden() && position instanceof NetPosition) {
                // find out if this net position belongs to this contingency
                Contract contract = getContract();
                if (contract != null &&
                        contract.equals(position.getPrice())) {
                    return ContingencyRole.ENTRY;
                }
                return ContingencyRole.NONE;
            } else if (SwingUtils2.equalsNullSafe(position.getOrderIdValue(), entryPosition.getTag())) {
                // Positions are matched through their order ID value against the tag set when the
                // position was attached.
                return ContingencyRole.ENTRY;
            }
        } else if (state == OrderScope.POSITIONS_SET) {
            // Any single tracked leg of the set matching the position's order ID value makes it an
            // entry.
            for (TrackedPosition trackedPosition : (Iterable<TrackedPosition>) positionSet.toPosition()) {
                if (SwingUtils2.equalsNullSafe(position.getOrderIdValue(), trackedPosition.getTag())) {
                    return ContingencyRole.ENTRY;
                }
            }
        }
        // continue with exit order ID
        String id = position.getOrderId();
        // A blank or missing order ID cannot match any exit, so it is treated as unrelated.
        if (id == null || id.trim().length() == 0)
            return ContingencyRole.NONE;
        // Each slot is checked first by its current exit ID and then by every earlier ID in its
        // order chain, so fills of replaced exit orders still count as exit fills.
        for (int i = 0; i < getExitCount(); i ++) {
            ExitOrders exit = (ExitOrders)exits.get(i);
            if (SwingUtils2.equalsNullSafe(exit.getCurrentExitId(), id)) {
                return ContingencyRole.EXIT;
            }
            ObjectListView exitChain = exit.getOrders();
            if (exitChain != null && exitChain.size() > 0) {
                for (int j = 0; j < exitChain.size(); j ++) {
                    if (SwingUtils2.equalsNullSafe((String)exitChain.get(j), id))
                        return ContingencyRole.EXIT;
                }
            }
        }
        return ContingencyRole.NONE;
    }

    @Override
    public ContingencyRole orderRelation(CVSOrder order) {
        // check to find out if this is the current exit order
        for (int i = 0; i < getExitCount(); i ++) {
            // The unplaced primary and secondary objects are matched by identity, before any ID
            // checks, because they may have no order ID yet.
            ExitOrders exit = (ExitOrders)exits.get(i);
            if (order == exit.getPrimaryExit() ||
                    order == exit.getSecondaryExit()) {
                return ContingencyRole.EXIT;
            }
        }
        // an unplaced exit order may get assigned the exit ID already
        if (OrderStatusHelper.isUnplaced(order)) {
            // An unplaced order tagged with this contingency's ID is one of its exits even before
            // it has its own ID.
            String id = order.getTag(OrderLinkType.CONTINGENCY);
            if (id != null && id.equals(getContingencyId()))
                return ContingencyRole.EXIT;
        }

        // Orders without a THIS_ORDER tag are unrelated; the entry ID is checked before the exit
        // IDs.
        String exitId = order.getTag(OrderLinkType.THIS_ORDER);
        if (exitId == null || exitId.trim().length() == 0)
            return ContingencyRole.NONE;
        if (SwingUtils2.equalsNullSafe(getOrderId(), exitId))
            return ContingencyRole.ENTRY;

        // Unlike updateRelation, only current exit IDs are checked here, not earlier replaced IDs.
        for (int i = 0; i < getExitCount(); i ++) {
            if (SwingUtils2.equalsNullSafe(((ExitOrders)exits.get(i)).getCurrentExitId(), exitId))
                return ContingencyRole.EXIT;
        }
        return ContingencyRole.NONE;
    }

    @Override
    public ContingencyRole contingencyRelation(OrderContingency contingency) {
        try {
            // This contingency is an exit of another contingency only when that one is of an entry
            // type and its ID is the stored source ID.
            if (OrderType.isEntry(contingency.getOrderInfo().getOrderType())) {
                // find out the entry contingency
                if (contingency.getContingencyId().equals(contingencyId2))
                    return ContingencyRole.EXIT;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return ContingencyRole.NONE;
    }

    /**
     * When computeReferencePrice returns null, the stored reference is returned unchanged.
     */
    private PriceLevel getReferencePrice(boolean filledOut) {
        PriceLevel newPrice = computeReferencePrice(filledOut);
        if (newPrice != null) {
            // Under "Leave the quantity as it is" the new level keeps the old quantity; for
            // example, a stored 5 and a computed 8 yield 5. With no stored reference the computed
            // quantity is used.
            boolean keepQuantity = ((String)OrderEntrySettings.getInstance().
                    getValue("contingent orders - synchronize")).equals("Leave the quantity as it is");
            if (keepQuantity && referencePrice != null) {
                newPrice.setQuantity(referencePrice.getQuantity());
            }
            referencePrice = newPrice;
        }
        return referencePrice;
    }

    // filledOut false: full entry quantity
    // filledOut true: filled entry quantity
    @SneakyThrows
    private PriceLevel computeReferencePrice(boolean filledOut) {
        // Holds the price being resolved; each scope branch sets it through its own fallback
        // chain.
        double marketPrice;
        // Captured before any change, so the ORDER and CONTINGENCY branches can fall back to the
        // previous reference price.
        double lastPriceLevel = referencePrice != null ? referencePrice.getPrice() : Double.NaN;
        // With no entry, the entry side is the opposite of the configured exit side, and the price
        // comes from the last quote or the market.
        if (getState() == OrderScope.NO_ENTRY) {
            marketPrice = getLastPrice();
            if (Double.isNaN(marketPrice))
                marketPrice = fetchMarketPrice();
            Side buySell = (Side)getOrderInfo().getField(OrderParameter.BUY_SELL);
            int quantity = ((Integer)getOrderInfo().getField(OrderParameter.QUANTITY)).intValue();
            return new PriceLevel(OrderEntryUtilities.getOppositeSide(buySell), quantity, marketPrice);
        } else if (getState() == OrderScope.ORDER) {
            // In ORDER scope the entry order must still be found; if not, a checked exception is
            // thrown through SneakyThrows.
            CVSOrder order = getOrderForEntry();
            if (order != null) {
                // The price falls back from the order price, to the average fill price when the
                // order has fills, to the previous reference, to the last quote, and then to the
                // market. NaN after all of these throws.
                marketPrice = order.getPrice();
                // without an order price use the average fill price of the order
                if (Double.isNaN(marketPrice) &&
                        OrderStatusHelper.isFilledOrPartiallyFilled(order))
                    marketPrice = averageFillPrice(orderChain.getOrderId());
                if (Double.isNaN(marketPrice) && referencePrice != null)
                    marketPrice = lastPriceLevel;
                if (Double.isNaN(marketPrice)) {
                    marketPrice = getLastPrice();
                }
                if (Double.isNaN(marketPrice)) {
                    marketPrice = fetchMarketPrice();
                }
                if (Double.isNaN(marketPrice)) {
                    throw new Exception("marketPrice=NaN, contract=" + getContract() + ", contingencyId=" + getContingencyId());
                }
                // Only a non-NaN price reaches the tick rounding.
                marketPrice = roundToTick(marketPrice);
                // The sum already excludes fills that existed before attaching, because this class
                // overrides sumFilledQuantity.
                int filledQuantity = sumFilledQuantity(getAccount(), orderChain.getOrderId());
                int totalQuantity = filledQuantity + order.getRemainingQty();
                // For example, 3 filled and 7 remaining give 10 when filledOut is false and 3 when
                // it is true.
                int quantity = filledOut ? filledQuantity : totalQuantity;
                return new TrackedPosition(order.getBuySell(), quantity, marketPrice);
            } else {
                throw new Exception("order not found: orderId=" + getOrderId() + ", contingencyId=" + getContingencyId());
            }
        } else if (getState() == OrderScope.NET_POSITION || getState() == OrderScope.POSITION) {
            // Position scopes return the stored position without recomputing its price.
            return getEntryPosition();
        } else if (getState() == OrderScope.POSITIONS_SET) {
            return getPositionSet();
        } else if (getState() == OrderScope.CONTINGENCY) {
            SimpleContingency contingency = getOrderChain();
            if (contingency != null) {
                // The price falls back from the source's average price to the previous reference,
                // the last quote and the market, in that order, and NaN throws.
                marketPrice = contingency.getAveragePrice();
                if (Double.isNaN(marketPrice) && referencePrice != null)
                    marketPrice = lastPriceLevel;
                if (Double.isNaN(marketPrice)) {
                    marketPrice = getLastPrice();
                }
                if (Double.isNaN(marketPrice)) {
                    marketPrice = fetchMarketPrice();
                }
                if (Double.isNaN(marketPrice)) {
                    throw new Exception("marketPrice=NaN, contract=" + getContract() + ", contingencyId=" + getContingencyId());
                }
                marketPrice = roundToTick(marketPrice);
                return new TrackedPosition(contingency.getSide(), contingency.getQuantity(), marketPrice);
            } else {
                throw new Exception("contingency not found: sourceContingencyId=" + getContingencyId2() + ", contingencyId=" + getContingencyId());
            }
        } else {
            // A null state gives null, so getReferencePrice keeps whatever reference it already
            // has.
            return null;
        }
    }

    /**
     * Always asks for the full entry quantity. A null result, possible when no scope is set and no
     * reference was stored, throws through SneakyThrows.
     */
    @SneakyThrows
    protected PriceLevel getReferencePriceAndSign() {
        PriceLevel result = getReferencePrice(false);
        if (result == null)
            throw new Exception("getReferencePriceAndSign: entry=null");
        return result;
    }

    // force the unplaced orders to be recomputed
    private void fireUnplacedOrdersUpdated() {
        try {
            // The parent, when there is one, owns the linked unplaced orders, so it is notified
            // instead of this object. A parent that is not a ContingencyOrder fails the cast, and
            // the error is reported.
            ContingencyOrder parent = (ContingencyOrder)getParent();
            if (parent != null) {
                ObjectListView links = parent.getLinkedOrders();
                // No notification is sent when there are no linked orders, which includes the null
                // that getLinkedOrders returns once the status is no longer NEW.
                if (links != null && links.size() > 0) {
                    parent.notifyOrderChange();
                }
            } else {
                ObjectListView links = getLinkedOrders();
                if (links != null && links.size() > 0) {
                    notifyOrderChange();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - fire unplaced orders updated");
        }
    }

    private void fireAssureQuantityAndPrice() {
        try {
            // The hook runs on the parent when present, otherwise on this object; any exception is
            // reported and not rethrown.
            ContingencyOrder parent = (ContingencyOrder)getParent();
            if (parent != null) {
                parent.onPositionChanged();
            } else {
                onPositionChanged();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - fire assure quantity and price");
        }
    }

    /**
     * Subclass hook for re-syncing exits after entry or exit quantities change; called from
     * onOrder, onReady and fireAssureQuantityAndPrice.
     */
    protected void onPositionChanged() {
        // nothing
    }

    /** Records a current exit order among the exit orders of this contingency, once. */
    protected void addExitOrder(CVSOrder order) {
        // The indexOf check keeps an order from being added twice when register and onOrder both
        // see it.
        if (order != null && exitOrders.indexOf(order) < 0)
            exitOrders.add(order);
    }

    protected void removeExitOrder(CVSOrder order) {
        // Removal is by identity, so only the exact order object that was added is removed.
        if (order != null)
            exitOrders.removeIdentity(order);
    }

    /** Hook for subclasses that keep extra exit state to clear it; none by default. */
    protected void resetState() {
    }

    protected boolean allowsOrderUpdate() {
        return true;
    }

    @Override
    public boolean matches(ExecutionEvent event) {
        // Only busted fills, price changes and order updates are accepted; every other event is
        // rejected.
        if (event == ExecutionEvent.BUSTED_FILL || event == ExecutionEvent.PRICE_CHANGED || event == ExecutionEvent.ORDER_UPDATE)
            return true;
        else
            return false;
    }

    @Override
    protected void onOrder(CVSOrder order) {
        // Pending orders are skipped, so only acknowledged order states change the contingency.
        if (order != null && OrderStatusHelper.isPending(order))
            return;
        ThreadAffinityGuard.getInstance().awaitRelease("exit_order_update");
        // Read once per event. It can be forced to the update setting further down when the exit
        // fill count changed.
        String preference = (String)OrderEntrySettings.getInstance().getValue("contingent orders - synchronize");
        boolean qtyAdjusted = false;
        // entry update if the entry id matches
        String id = getOrderId();
        if (id != null) {
            // the entry order was replaced by cancel/replace
            if (SwingUtils2.equalsNullSafe(id, order.getTag(OrderLinkType.CANCELLED_ORDER))) {
                // When the entry was cancel/replaced, the delete setting removes the contingency
                // if the total quantity changed or the old entry order is unknown.
                if (preference.equals("Delete the contingency")) {
                    CVSOrder entry = orderChain.getOrder();
                    if (entry == null || entry.getTotalQty() != order.getTotalQty()) {
                        setStatus(OrderState2.DELETED, "synchronize - delete contingency - cxlr owner qty changed");
                    }
                } else if (preference.equals("Update quantity with CXL/R")) {
                    // entry replaced -> ignore pending to avoid premature update
                    if (OrderStatusHelper.isPending(order))
                        return;
                    // The update setting ignores a replacement that is still pending and then
                    // moves entryQuantity by the remaining-quantity change.
                    CVSOrder entry = orderChain.getOrder();
                    if (entry != null && entry.getTotalQty() != order.getTotalQty()) {
                        // For example, old remaining 10 and new remaining 6 lower entryQuantity by
                        // 4.
                        int delta = order.getRemainingQty() - entry.getRemainingQty();
                        entryQuantity += delta;
                    }
                }

                // replace entry IDs
                id = order.getThisOrderId();
                // From here on, the replacing order is the entry, so the checks below match it by
                // its own ID.
                orderChain.setOrderAndId(id, order);
                try {
                    if (preference.equals("Update quantity with CXL/R") ||
                            preference.equals("Leave the quantity as it is")) {
                        // Clearing the reference means getReferencePrice has no old quantity to
                        // keep, so the recomputed quantity is taken even under "Leave the quantity
                        // as it is".
                        referencePrice = null;
                        getReferencePrice(false);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e, getClass());
                }
            }
            // A rejected, canceled-but-not-replaced or expired entry deletes the contingency, and
            // the event is not processed further.
            if (SwingUtils2.equalsNullSafe(id, order.getThisOrderId())) {
                ContingencyLog.logEvent(this, order.describe());
                if (order.getState() == OrderStatus.REJECTED) {
                    setStatus(OrderState2.DELETED, "order rejected#" + order.getThisOrderId());
                    return;
                }
                if (OrderStatusHelper.isCanceledNotReplaced(order)) {
                    setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
                    return;
                }
                if (OrderStatusHelper.isExpired(order)) {
                    setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
                    return;
                }
                // In ORDER scope the subclass re-syncs first; completion then compares the total
                // quantity with the overall exit filled quantity.
                if (getState() == OrderScope.ORDER) {
                    onPositionChanged();
                    qtyAdjusted = true;
                    boolean filledOut = getTotalQuantity() - getFilledQuantity() <= 0;
                    // Only a contingency still in NEW moves to COMPLETE_FILLED here.
                    if (filledOut && getStatus() == OrderState2.NEW) {
                        setStatus(OrderState2.COMPLETE_FILLED, "orderUpdateEvent");
                        return;
                    }
                }
            }
        }
        // exit update if an exit id matches
        for (int i = 0; i < getExitCount(); i ++) {
            // For each slot, a replacement of its current exit moves the slot to the new ID before
            // the ID checks below.
            ExitOrders exit = (ExitOrders)exits.get(i);
            String exitId = exit.getCurrentExitId();
            if (exitId != null) {
                // get the current exit id for the cancel replace orders
                if (SwingUtils2.equalsNullSafe(exitId, order.getTag(OrderLinkType.CANCELLED_ORDER))) {
                    String oldId = exitId;
                    exitId = order.getThisOrderId();
                    exit.replaceExitId(oldId, exitId);
                    // Replacements entered by the firm, and those whose client order ID marks a
                    // manual client-side contingency, do not change the exit's adjustment.
                    if (!order.isEnteredByFirm() &&
                            ActionType.fromClientOrderId(order.getTag(OrderLinkType.CLIENT_ORDER), order.isEnteredByFirm()) !=
                                    ActionType.MANUAL_CLIENT_SIDE_CONTINGENCY) {
                        // keep the remaining quantity correct even in case of multiple C/Rs
                        CVSOrder oldOrder = findOrder(getAccount(), oldId);
                        // The change in total quantity is added to the slot's retry count; for
                        // example, an exit of 10 replaced by 12 adds 2, which raises
                        // getTotalQuantity by 2.
                        if (oldOrder != null && oldOrder.getTotalQty() != order.getTotalQty()) {
                            int delta = order.getTotalQty() - oldOrder.getTotalQty();
                            exit.setRetryCount(exit.getRetryCount() + delta);
                        }
                    }
                }
                if (SwingUtils2.equalsNullSafe(exitId, order.getThisOrderId())) {
                    ContingencyLog.logEvent(this, order.describe());
                    if (order.getState() == OrderStatus.REJECTED) {
                        setStatus(OrderState2.DELETED, "order rejected#" + order.getThisOrderId());
                        return;
                    }
                    // A cancel of an exit marked dirty by deleteExitOrder does not delete the
                    // contingency.
                    if (OrderStatusHelper.isCanceledNotReplaced(order) && !exit.isDirty()) {
                        setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");
                        return;
                    }
                    if (OrderStatusHelper.isExpired(order)) {
                        setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");
                        return;
                    }
                    // The current exit order is recorded in exitOrders, and a replacement made
                    // outside this contingency is logged.
                    addExitOrder(order);
                    logExternalReplace(order, "orderUpdateEvent");
                }
            }
        }

        Contract contract = getContract();
        // An entry fill is a fill or partial fill of the order that orderRelation identifies as
        // the entry.
        boolean entryFillEvent = orderRelation(order) == ContingencyRole.ENTRY &&
                OrderStatusHelper.isFilledOrPartiallyFilled(order);
        SimpleContingency contingency = getOrderChain();
        if (contingency != null) {
            // With a source contingency, its own view of the order decides whether this is an
            // entry fill.
            if (contingency.orderRelation(order) == ContingencyRole.ENTRY) {
                entryFillEvent = OrderStatusHelper.isFilledOrPartiallyFilled(order);
            }
            // Refreshes the source contingency's status before its completion is checked.
            contingency.getPendingOrder();

            // The source counts as filled out when it is COMPLETED or COMPLETE_FILLED.
            boolean contingencyFilledOut =
                    (contingency.getStatus() == OrderState2.COMPLETED || contingency.getStatus() == OrderState2.COMPLETE_FILLED);

            // transition contingency -> position
            if (entryFillEvent && contingencyFilledOut) {
                // Once the source is filled out, its side, quantity and average price become a
                // tracked position, and the scope moves to POSITION.
                entryPosition = new TrackedPosition(contingency.getSide(), contingency.getQuantity(), contingency.getAveragePrice());
                setState(OrderScope.POSITION);
            }
        }

        // findExitIndex checks only current exit IDs, so an exit hit means the order is a live
        // exit.
        int exitIndex = findExitIndex(order);
        boolean exitHit = (exitIndex >= 0);
        // Set when the exit's filled quantity changed; it then forces the update setting and a
        // re-sync of quantity and price.
        boolean refreshExits = false;
        boolean exitFillEvent = false;
        CVSOrder exitOrder = null;

        if (exitHit) {
            if (exitOrder == null)
                exitOrder = getExitOrder(exitIndex);
            ExitOrders exit = getExit(exitIndex);
            // The sequence field holds the filled quantity summed over every ID the exit has had.
            int previousSequence = exit.getSequence();
            int sequence = computeExitFilled(exitIndex);
            if (previousSequence != sequence)
                refreshExits = true;
            exit.setSequence(sequence);
            // Exits filled up to the total quantity complete the contingency at once, whatever the
            // entry state.
            boolean complete = getTotalQuantity() - getFilledQuantity() <= 0;
            if (complete) {
                setStatus(OrderState2.COMPLETE_FILLED, "orderUpdateEvent");
                return;
            }
        }

        // This block runs only for the current entry order while it is not finished, and compares
        // each exit's remaining quantity with what the entry now allows.
        if (id != null && id.equals(order.getTag(OrderLinkType.THIS_ORDER)) &&
                !OrderStatusHelper.isFinished(order)) {
            boolean adjustEntry = false;
            for (int i = 0; i < getExitCount(); i ++) {
                boolean matchesOrder = false;
                // Only exits that already have an order ID and trade the same contract as the
                // entry are compared.
                if (i >= 0 && getExitOrderIdAt(i) != null) {
                    matchesOrder = (contract != null && contract.equals(order.getContract()));
                }
                if (matchesOrder) {
                    int exitAvailable = 0;
                    PriceLevel referencePriceLevel = null;
                    try {
                        // Any failure while resolving the reference price is printed, and the
                        // quantity is then taken from the source contingency when one exists.
                        referencePriceLevel = getReferencePrice(false);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    if (referencePriceLevel != null) {
                        // For example, a reference quantity of 10 with 2 already filled on this
                        // exit allows 8.
                        exitAvailable = computeExitAvailableQuantity(i, referencePriceLevel.getQuantity());
                    } else {
                        SimpleContingency source = getOrderChain();
                        if (source != null) {
                            exitAvailable = computeExitAvailableQuantity(i, source.getQuantity());
                        }
                    }
                    if (i >= 0 && exitAvailable > 0) {
                        exitOrder = getExitOrder(i);
                    }
                    // The exit order may be found but not filled; its remaining quantity is
                    // compared with the available quantity.
                    if (exitAvailable > 0 && exitOrder != null) {
                        int exitRemaining;
                        try {
                            // A failure reading the remaining quantity is reported and ends the
                            // event without any notification.
                            exitRemaining = exitOrder.getRemainingQty();
                        } catch (Throwable t) {
                            ErrorReporter.report(t, getClass());
                            return;
                        }
                        if (exitRemaining <= 0) {
                            // An exit with nothing left is either filled, which ends the scan as
                            // an exit fill, or otherwise cancels every exit and deletes the
                            // contingency.
                            if (OrderStatusHelper.isFilled(getExitOrder(i))) {
                                exitFillEvent = true;
                                break;
                            }
                            // nothing left to exit: delete the exits and the contingency
                            for (int j = 0; j < getExitCount(); j ++) {
                                cancelOrder(getExitOrder(j), "entryQuantity=0");
                            }
                            setStatus(OrderState2.DELETED, "orderUpdateEvent");
                            return;
                        }
                        // A change in the exit's filled count always leads to a quantity update,
                        // whatever the configured setting.
                        if (refreshExits) {
                            preference = "Update quantity with CXL/R";
                        }
                        // For example, an exit with 6 remaining where 8 is available triggers the
                        // setting. "Leave the quantity as it is" does nothing, the update setting
                        // flags a re-sync, and the delete setting cancels all exits and deletes.
                        if (exitRemaining != exitAvailable) {
                            if (preference.equals("Update quantity with CXL/R")) {
                                adjustEntry = true;
                            }
                            if (preference.equals("Delete the contingency")) {
                                for (int j = 0; j < getExitCount(); j ++) {
                                    cancelOrder(getExitOrder(j), "entry qty changed -> delete contingency");
                                }
                                setStatus(OrderState2.DELETED, "synchronize - delete contingency");
                                return;
                            }
                        }
                    }
                }
            }
            // The re-sync runs at most once per event, even when several exits differ.
            if (adjustEntry) {
                onPositionChanged();
                qtyAdjusted = true;
            }
        }
        // Only the first matching case notifies. An exit fill also refreshes the overall filled
        // counts, and a quantity-only adjustment refreshes just the unplaced orders.
        if (exitFillEvent) {
            updateOverallFilled();
            fireAssureQuantityAndPrice();
            fireUnplacedOrdersUpdated();
        } else if (entryFillEvent) {
            fireAssureQuantityAndPrice();
            fireUnplacedOrdersUpdated();
        } else if (refreshExits) {
            fireAssureQuantityAndPrice();
            fireUnplacedOrdersUpdated();
        } else if (qtyAdjusted) {
            fireUnplacedOrdersUpdated();
        }
    }

    @Override
    protected void onOrderUpdate(OrderEntry position) {
        // Any position related to the entry or to an exit counts as a busted fill that ends the
        // contingency.
        if (updateRelation(position) == ContingencyRole.NONE)
            return;
        // Every current exit order is canceled before the contingency is deleted.
        for(int i = 0; i < getExitCount(); i ++) {
            ExitOrders exit = (ExitOrders)exits.get(i);
            cancelOrder(findOrder(getAccount(), exit.getCurrentExitId()), "bustedFillEvent=" + position);
        }
        setStatus(OrderState2.DELETED, "busted fill");
        // The alert is not sent when the BUSTED_FILL flag is set.
        if (!isFlagged(ExecutionEvent.BUSTED_FILL)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("The ");
            buffer.append(getOrderInfo().getOrderType().getDescription());
            buffer.append(" contingency\n was cancelled because of a busted fill:\n");
            buffer.append(OrderText.describeOrderByMode(position));
            sendAlert(EventType.ERROR, "Contingency was cancelled", buffer.toString());
        }
    }

    /**
     * Returns the first slot whose current exit ID equals the order's own ID, or -1 when none
     * does.
     */
    private int findExitIndex(CVSOrder order) {
        for (int i = 0; i < getExitCount(); i ++) {
            ExitOrders exit = getExit(i);
            String id = exit.getCurrentExitId();
            if (id != null && id.equals(order.getThisOrderId())) {
                return i;
            }
        }
        return -1;
    }

    PriceLevel getCurrentReferencePrice() {
        return referencePrice;
    }

    void setReferencePrice(PriceLevel entry) {
        this.referencePrice = entry;
    }

    TrackedPosition getEntryPosition() {
        return entryPosition;
    }

    void setEntryPosition(TrackedPosition entryPosition) {
        this.entryPosition = entryPosition;
    }

    AggregatePosition getPositionSet() {
        return positionSet;
    }

    void setPositionSet(AggregatePosition positionSet) {
        this.positionSet = positionSet;
    }

    /**
     * Returns null instead of failing when orderChain was never created.
     */
    protected CVSOrder getOrderForEntry() {
        return orderChain != null ? orderChain.getOrder() : null;
    }

    String getOrderId() {
        return orderChain.getOrderId();
    }

    void setOrderId(String orderId) {
        orderChain.setOrderId(orderId);
    }

    protected void setOrderAndId(String orderId, CVSOrder order) {
        orderChain.setOrderAndId(orderId, order);
    }

    /**
     * The source is looked up on every call, so a removed source shows up as null, and any
     * exception during lookup also gives null.
     */
    @Override
    public SimpleContingency getOrderChain() {
        try {
            return (SimpleContingency)findContingency(contingencyId2);
        } catch(Throwable t) {
            return null;
        }
    }

    /**
     * Resolves the slot's current exit ID through findOrder on every call instead of caching the
     * order.
     */
    protected CVSOrder getExitOrder(int index) {
        ExitOrders exit = getExit(index);
        return findOrder(getAccount(), exit.getCurrentExitId());
    }

    // get an exit order ID
    protected String getExitOrderIdAt(int index) {
        // A negative index gives null instead of reading the slot list.
        if (index < 0)
            return null;
        return getExit(index).getCurrentExitId();
    }

    // set an exit order ID based on an index
    protected void setExitOrderId(int index, String id) {
        // A null ID is ignored; otherwise the change triggers a refresh of dependent orders.
        if (id == null) return;
        getExit(index).setCurrentExitId(id);
        notifyOrderChange();
    }

    // previous id may be null
    protected void replaceExitOrderId(int index, String origId, String id) {
        // A null new ID is ignored, and a null previous ID behaves like setting a fresh exit ID.
        if (id == null) return;
        else if (origId == null) setExitOrderId(index, id);
        else {
            getExit(index).replaceExitId(origId, id);
            notifyOrderChange();
        }
    }

    /**
     * Exits trade against the entry, so every attached scope returns the entry's opposite side,
     * while NO_ENTRY returns the configured side as it is. A missing entry throws through
     * SneakyThrows.
     */
    @SneakyThrows
    protected Side computeBuySell() {
        if (getState() == OrderScope.NO_ENTRY) {
            return (Side)getOrderInfo().getField(OrderParameter.BUY_SELL);
        } else if (getState() == OrderScope.ORDER) {
            CVSOrder order = getOrderForEntry();
            if (order != null) {
                return OrderEntryUtilities.getOppositeSide(order.getBuySell());
            }
            throw new Exception("order not found: orderId=" + getOrderId() + ", contingencyId=" + getContingencyId());
        } else if (getState() == OrderScope.NET_POSITION || getState() == OrderScope.POSITION) {
            TrackedPosition position = getEntryPosition();
            if (position != null) {
                return OrderEntryUtilities.getOppositeSide(position.getSide());
            }
            throw new Exception("position not found: contingencyId=" + getContingencyId());
        } else if (getState() == OrderScope.POSITIONS_SET) {
            AggregatePosition positions = getPositionSet();
            if (positions != null) {
                return OrderEntryUtilities.getOppositeSide(positions.getSide());
            }
            throw new Exception("position not found: contingencyId=" + getContingencyId());
        } else if (getState() == OrderScope.CONTINGENCY) {
            SimpleContingency contingency = getOrderChain();
            if (contingency != null) {
                return OrderEntryUtilities.getOppositeSide(contingency.getSide());
            }
            throw new Exception("contingency not found: sourceContingencyId=" + getContingencyId2() + ", contingencyId=" + getContingencyId());
        } else {
            // With no scope set, the contingency is deleted and null is returned; callers such as
            // getTypeName then leave the side out.
            System.err.println("OE:Contingency: " + getOrderInfo().getOrderType().getDescription() + " computeBuySell = null");
            setStatus(OrderState2.DELETED, "source=" + state + ", orderID=" + orderChain.getOrderId() + ", computeBuySell=null");
            return null;
        }
    }

    /**
     * For a net position the base is returned unchanged; otherwise this exit's filled quantity is
     * subtracted, so a base of 10 with 3 filled gives 7.
     */
    protected int computeExitAvailableQuantity(int index, int baseQuantity) {
        if (getState() == OrderScope.NET_POSITION)
            return baseQuantity;
        else {
            return baseQuantity - getExitFilledQuantity(index);
        }
    }

    // weight in percent of the quantity allocated to this exit index
    protected int getExitWeight(int index) {
        // By default the single exit at index 0 takes the whole quantity.
        if (index == 0)
            return 100;
        else
            return 0;
    }

    // return the exit index that holds the highest weight;
    // it absorbs any remainder from rounding
    private int findLargestExitIndex() {
        // Ties keep the lower index, and when every weight is 0 the result is index 0.
        int max = 0;
        int index = 0;
        for (int i = 0; i < ContingencyOrder.this.getExitCount(); i++) {
            if (max < ContingencyOrder.this.getExitWeight(i)) {
                max = getExitWeight(i);
                index = i;
            }
        }
        return index;
    }

    // quantity allocated based on the weight for this index
    private int computeExitShare(int entryQuantity, int index) {
        // Rounds this slot's percentage share. The largest-weight slot also takes the rounding
        // difference: with 7 and two 50% slots, both round to 4, so slot 0 gets 4 + (7 - 8) = 3
        // and slot 1 gets 4, totalling 7.
        int quantityUsed = Math.round(entryQuantity * getExitWeight(index) / 100.0f);
        // cater for rounding behaviour on the largest index
        if (index == findLargestExitIndex()) {
            int allExitQuantity = 0;
            for (int i = 0; i < getExitCount(); i++) {
                allExitQuantity += Math.round(entryQuantity * getExitWeight(i) / 100.0f);
            }
            return quantityUsed + (entryQuantity - allExitQuantity); //excess/remaining quantity
        }
        return quantityUsed;
    }

    // quantity allocated based on the adjusted share for this index
    private int computeExitShareFromPrice(int entryQuantity, int index) {
        // Same as computeExitShare, but uses the percentage from getExitQuantityShare, which
        // accounts for exit adjustments.
        int quantityUsed = Math.round(entryQuantity * getExitQuantityShare(index) / 100.0f);
        // cater for rounding behaviour on the largest index
        if (index == findLargestExitIndex()) {
            int allExitQuantity = 0;
            for (int i = 0; i < getExitCount(); i++) {
                allExitQuantity += Math.round(entryQuantity * getExitQuantityShare(i) / 100.0f);
            }
            return quantityUsed + (entryQuantity - allExitQuantity); //excess/remaining quantity
        }
        return quantityUsed;
    }

    // share of this exit in percent, corrected by the exit quantity adjustments
    protected int getExitQuantityShare(int index) {
        int exitSharePercentage = getExitWeight(index);
        // Without any exit adjustment, the plain weight is used; the absolute sum is checked so
        // that +2 on one exit and -2 on another still count.
        if (getExitQuantityAbsolute() != 0) {
            int totalQuantity = getTotalQuantity();
            // A total of 0 gives a share of 0, so the division below never divides by zero.
            if (totalQuantity == 0) {
                exitSharePercentage = 0;
            } else {
                ExitOrders exit = getExit(index);
                if (exit != null) {
                    int adjustedQuantity = exit.getRetryCount();
                    // For two 50% exits, an entry of 10 and +2 on exit 0, the total is 12. Exit 0
                    // gets round(100 * (5 + 2) / 12) = 58 and exit 1 gets round(100 * 5 / 12) =
                    // 42.
                    exitSharePercentage = Math.round((float)(100 * (Math.round(
                            (float)(totalQuantity - getExitQuantityAdjustment()) * exitSharePercentage / 100.0f) +
                            adjustedQuantity)) / totalQuantity);
                }
            }
        }
        return exitSharePercentage;
    }

    /**
     * Splits what one exit still needs into a placed part, an active unplaced part, an inactive
     * unplaced part, or 0, depending on state. getTypeName adds the three together for its
     * quantity.
     */
    protected int computeExitAvailable(PositionState state, int index) {
        int exitFilled = getExitFilledQuantity(index);
        ContingencyOrder parent = (ContingencyOrder)getParent();
        // Entry fills set the placed allocation, while the total quantity sets the overall share.
        int positionQuantity = getEntryFilledQuantity();
        int totalQuantity = getTotalQuantity();
        // a reversing entry doubles the position
        OrderEntryType orderEntryType = getPositionParameter();
        if (orderEntryType != null && OrderEntryType.isReverse(orderEntryType)) {
            // A reversing entry counts its filled quantity twice, matching the doubled total in
            // getTotalQuantity.
            positionQuantity += positionQuantity;
        }
        int exitAlloc = computeExitShare(positionQuantity, index);
        int exitShare = computeExitShareFromPrice(totalQuantity, index);
        // Under a parent, the exit is also charged with its share of fills the parent holds beyond
        // this contingency's own. It is then raised to at least the parent's fills on other exits
        // minus the quantity outside this exit's share.
        if (parent != null) {
            int parentFilled = parent.getFilledQuantityTotal();
            int parentRemaining = parentFilled - getFilledQuantityTotal();
            int parentRemainder = parentFilled - exitFilled;
            exitFilled = computeExitShareFromPrice(parentRemaining, index) + exitFilled;
            int lowerBound = parentRemainder - (totalQuantity - exitShare);
            if (exitFilled < lowerBound)
                exitFilled = lowerBound;
        }
        // For a single exit with 4 entry fills, total 10 and 1 exit fill, the allocation is 4, so
        // 3 is placed and 10 - 3 - 1 = 6 stays for the inactive state.
        int quantityUsed = exitAlloc - exitFilled;
        ExitOrders exit = getExit(index);
        if (exit != null) {
            // The slot's retry count adjusts the placed part before it is clamped at 0.
            quantityUsed += exit.getRetryCount();
        }
        quantityUsed = Math.max(0, quantityUsed);
        int exitQuantity = exitShare - quantityUsed - exitFilled;
        // The active unplaced state always gets 0 here, and a negative result is clamped to 0.
        int available = Math.max(0, state == PositionState.PLACED ? quantityUsed :
                state == PositionState.UNPLACED_ACTIVE ? 0 : exitQuantity);
        // Once the entry order is filled, everything left goes to the placed state, so in the
        // example above PLACED gets 3 + 6 = 9 and the other states 0.
        if (getState() == OrderScope.ORDER && isFilled(getOrderForEntry())) {
            available = Math.max(0, state == PositionState.PLACED ? quantityUsed + exitQuantity : 0);
        }
        return available;
    }

    /**
     * Returns the order entry type only when the order info is an OrderHolder, and null otherwise,
     * so the reversal check is skipped.
     */
    private OrderEntryType getPositionParameter() {
        AbstractOrder order = getOrderInfo();
        if (order != null && order instanceof OrderHolder) {
            return ((OrderHolder)order).getOrder();
        }
        return null;
    }

    // overall filled quantity of the exits, taken from the parent if present
    private int getFilledQuantity() {
        // Errors are reported and give 0; the parent's total is used when there is a parent.
        int quantity = 0;
        try {
            ContingencyOrder parent = (ContingencyOrder)getParent();
            if (parent != null)
                quantity = parent.getFilledQuantityTotal();
            else
                quantity = getFilledQuantityTotal();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - compute the overall filled quantity");
        }
        return quantity;
    }

    // adjust the quantity of this order to fill out the total quantity
    protected void adjustOrderQuantity(CVSOrder source, MultiLegOrder order) {
        // Nothing changes for a missing source or template, or when the source is already filled.
        if (source != null && order != null && !OrderStatusHelper.isFilled(source)) {
            int overallQuantity = getTotalQuantity();
            int overallFilledQuantity = getFilledQuantityTotal();
            int quantityEquivalence = getFilledQuantity();
            int equivalentShare = 0;
            // Only fills the parent holds beyond this contingency's own count reduce the target,
            // never raise it.
            if (quantityEquivalence > overallFilledQuantity) {
                equivalentShare = quantityEquivalence - overallFilledQuantity;
            }
            // For example, a total of 10, no parent and a template leg of 6 with 2 filled on the
            // current exit order give a leg of 8.
            if (order.getCurrentLegQuantity() != (overallQuantity - equivalentShare)) {
                order.setCurrentLegQuantity(order.getCurrentLegQuantity() + source.getFilledQty());
            }
        }
    }

    @Override
    public void onReady() {
        // Nothing happens before registration, because filled quantities and exit orders depend on
        // the order book.
        if (!isRegistered())
            return; // not registered yet
        try {
            // pick up the filled quantities of the current orders
            updateFilledQuantities();
            // Logs any exit that was replaced outside this contingency, then lets the subclass
            // re-sync quantities.
            for (int i = 0; i < getExitCount(); i ++) {
                String id = ((ExitOrders)exits.get(i)).getCurrentExitId();
                logExternalReplace(findOrder(getAccount(), id), "runAfterAccountLoaded");
            }
            onPositionChanged();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - run after account loaded");
        }
    }

    // check the entry, the exits and the source contingency for state changes
    @Override
    public Label2 getPendingOrder() {
        // An unregistered contingency reports nothing and changes no state.
        if (!isRegistered()) {
            return null;
        }

        CVSOrder order = getOrderForEntry();

        // The base result comes first and is kept; the labels below are only used when it is null.
        Label2 label = super.getPendingOrder();

        // Only a contingency in NEW is checked further.
        if (getStatus() != OrderState2.NEW)
            return label;
        boolean parseFailure = false;
        // Each exit is checked for a fill that covers the total, a cancel not requested here, or
        // an expiry. Only the first label is kept, though later checks may still change the
        // status.
        for (int i = 0; i < getExitCount(); i ++) {
            CVSOrder exitOrder = getExitOrder(i);
            if (exitOrder != null) {
                // A filled exit completes the contingency only when the overall exit fills also
                // reach the total quantity.
                if (OrderStatusHelper.isFilled(exitOrder) &&
                        getTotalQuantity() <= getFilledQuantity()) {
                    setStatus(OrderState2.COMPLETE_FILLED, "exit is filled");
                    if (label == null)
                        label = new Label2("Exit Order was filled");
                } else if (OrderStatusHelper.isCanceledNotReplaced(exitOrder)) {
                    // A cancel of a dirty exit was requested by deleteExitOrder, so it does not
                    // end the contingency.
                    if (!getExit(i).isDirty()) {
                        setStatus(OrderState2.COMPLETED, "exit is canceled");
                        if (label == null)
                            label = new Label2("Exit Order was canceled");
                    }
                } else if (OrderStatusHelper.isExpired(exitOrder)) {
                    setStatus(OrderState2.COMPLETED, "exit is expired");
                    if (label == null)
                        label = new Label2("Exit Order is expired");
                }

                // A parse failure on any exit's fills triggers one refresh after the loop, not one
                // per exit.
                if (hasParseFailedOrder(exitOrder)) {
                    parseFailure = true;
                }
            }
        }

        if (parseFailure)
            notifyOrderChange();

        // With a source contingency, its status is refreshed first. A deletion on either side
        // deletes both, and the entry order checks below are skipped.
        SimpleContingency contingency = getOrderChain();
        if (contingency != null) {
            contingency.getPendingOrder();
            boolean sourceDeleted = contingency.getStatus() == OrderState2.DELETED;
            boolean contingencyDeleted = getStatus() == OrderState2.DELETED;
            if (sourceDeleted || contingencyDeleted) {
                contingency.setStatus(OrderState2.DELETED, sourceDeleted ?
                        "validate - contingency deleted" :
                        "validate - exit deleted");
                setStatus(OrderState2.DELETED, sourceDeleted ?
                        "validate - source deleted" :
                        "validate - contingency deleted");
            }
            if (sourceDeleted && label == null) {
                label = new Label2("Entry Contingency was canceled");
            }
            return label;
        }
        // The entry order's cancel or expiry deletes the contingency. An exit cancel not requested
        // here also deletes it, replacing a COMPLETED status set above.
        if (order != null) {
            if (OrderStatusHelper.isCanceledNotReplaced(order)) {
                setStatus(OrderState2.DELETED, "source cxl");
                if (label == null)
                    label = new Label2("Entry Order was canceled");
            } else if (OrderStatusHelper.isExpired(order)) {
                setStatus(OrderState2.DELETED, "source expired");
                if (label == null)
                    label = new Label2("Entry Order was expired");
            }
            // exit part
            for (int i = 0; i < getExitCount(); i ++) {
                CVSOrder exitOrder = getExitOrder(i);
                if (exitOrder != null && OrderStatusHelper.isCanceledNotReplaced(exitOrder) && !getExit(i).isDirty()) {
                    setStatus(OrderState2.DELETED, "exit cxl");
                    if (label == null)
                        label = new Label2("Exit Order was canceled");
                }
            }
            return label;
        }
        return label;
    }

    @Override
    public void onDone() {
        // Only a registered contingency can resolve its exit orders through the book.
        if (!isRegistered()) {
            return;
        }

        try {
            // Any exit whose fills failed to parse triggers a single change notification.
            boolean markAll = false;
            for (int i = 0; i < getExitCount(); i ++) {
                ExitOrders exit = getExit(i);
                if (exit != null) {
                    CVSOrder exitOrder = findOrder(getAccount(), exit.getCurrentExitId());
                    if (exitOrder != null && hasParseFailedOrder(exitOrder)) {
                        markAll = true;
                    }
                }
            }
            if (markAll) {
                notifyOrderChange();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "AExitContingency - markAllOrders");
        }
    }

    @Override
    public void register(CacheServices orderBook, String id) {
        super.register(orderBook, id);
        // With a null book, only the base registration runs and no listener is added.
        if (orderBook == null) {
            return;
        }
        // The entry may be moved to its replacing order first, so the filled-at-attach count is
        // taken from the current entry.
        validateSourceOrder();
        computeFilledAtAttach(getOrderForEntry());
        updateFilledQuantities();
        // The listener is added only after the filled quantities are current, and then each
        // existing exit order is recorded and checked for outside replacement.
        orderBook.addListener(orderListener);
        for (int i = 0; i < getExitCount(); i ++) {
            String id2 = ((ExitOrders)exits.get(i)).getCurrentExitId();
            CVSOrder exitOrder = findOrder(getAccount(), id2);
            addExitOrder(exitOrder);
            logExternalReplace(exitOrder, "register");
        }
        // Runs the status checks once, so exits that were canceled, expired or filled while
        // unregistered take effect now.
        getPendingOrder();
    }

    @Override
    public void unregister(CacheServices orderBook, String exchangeDetails) {
        // The listener is removed first, then each current exit order is dropped, and the base
        // unregistration runs last.
        if (orderBook != null)
            orderBook.removeListener(orderListener);
        for (int i = 0; i < getExitCount(); i ++) {
            String id2 = ((ExitOrders)exits.get(i)).getCurrentExitId();
            removeExitOrder(findOrder(getAccount(), id2));
        }
        super.unregister(orderBook, exchangeDetails);
    }

    /**
     * Runs only with an entry order and the update setting. It points the entry at the newest
     * order in the replacement chain and moves entryQuantity by the remaining-quantity change, as
     * onOrder does.
     */
    private void validateSourceOrder() {
        try {
            CVSOrder source = getOrderForEntry();
            if (source == null) {
                return;
            }
            String preference = (String)OrderEntrySettings.getInstance().getValue("contingent orders - synchronize");
            if (!preference.equals("Update quantity with CXL/R")) {
                return;
            }
            // check whether the source order was replaced in the meantime
            CVSOrder order = OrderResolver.fetchTopReplacingOrder(getOrderBook(), getAccount(), source.getThisOrderId());
            if (order != null && order != source) {
                String id = order.getThisOrderId();
                orderChain.setOrderAndId(id, order);
                if (source.getTotalQty() != order.getTotalQty()) {
                    int delta = order.getRemainingQty() - source.getRemainingQty();
                    entryQuantity += delta;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - validate the source order");
        }
    }

    /**
     * A null result means no exit for that state and slot; getLinkedOrders then marks the matching
     * order UNPLACED_DELETED.
     */
    protected abstract MultiLegOrder createExitOrder(PositionState state, int index);

    @Override
    public ObjectListView getLinkedOrders() {
        // The whole rebuild holds priceLock because it writes into the shared primary and
        // secondary exit orders.
        synchronized(priceLock) {
            // Unregistered gives an empty view, while a status other than NEW gives null;
            // fireUnplacedOrdersUpdated handles both.
            if (!isRegistered()) {
                // return an empty list when not registered
                return new ObjectList(0).getView();
            }
            if (getStatus() != OrderState2.NEW)
                return null;
            // This local list hides the field of the same name and only collects the orders
            // returned.
            ObjectList exits = new ObjectList();
            for (int i = 0; i < getExitCount(); i ++) {
                ExitOrders exit = getExit(i);
                CVSOrder exit1 = exit.getPrimaryExit();
                CVSOrder exit2 = exit.getSecondaryExit();
                // The active template fills the primary exit order, and the inactive template
                // fills the secondary one.
                MultiLegOrder order1 = createExitOrder(PositionState.UNPLACED_ACTIVE, i);
                if (order1 != null) {
                    // The time falls back from the exit order's source time to the contingency's
                    // creation date and then to a timestamp built from the leg's security.
                    Timestamp2 orderTime = exit1.getSourceTime();
                    if (orderTime == null) {
                        orderTime = getCreationDate();
                        if (orderTime == null) {
                            orderTime = new Timestamp2(order1.getCurrentLegSecurity());
                        }
                    }
                    // adjustOrderQuantity reads the exit order's current fills before copyFromLeg
                    // overwrites it with the template.
                    adjustOrderQuantity(exit1, prepareExitOrder(order1));
                    exit1.copyFromLeg(order1);
                    exit1.setState(OrderStatus.UNPLACED);
                    exit1.setSourceTime(orderTime);
                    exit1.setTargetTime(orderTime);
                    initOrder(exit1, exit1);
                    exits.add(exit1);
                } else {
                    exit1.setState(OrderStatus.UNPLACED_DELETED);
                }
                // Same steps as above, but for the inactive template and the secondary exit order.
                MultiLegOrder order2 = createExitOrder(PositionState.UNPLACED_INACTIVE, i);
                if (order2 != null) {
                    Timestamp2 orderTime = exit2.getSourceTime();
                    if (orderTime == null) {
                        orderTime = getCreationDate();
                        if (orderTime == null) {
                            orderTime = new Timestamp2(order2.getCurrentLegSecurity());
                        }
                    }
                    adjustOrderQuantity(exit2, prepareExitOrder(order2));
                    exit2.copyFromLeg(order2);
                    exit2.setState(OrderStatus.UNPLACED);
                    exit2.setSourceTime(orderTime);
                    exit2.setTargetTime(orderTime);
                    initOrder(exit2, exit2);
                    exits.add(exit2);
                } else {
                    exit2.setState(OrderStatus.UNPLACED_DELETED);
                }
            }
            return exits.getView();
        }
    }

    // an exit template is sent on behalf of this contingency
    private MultiLegOrder prepareExitOrder(MultiLegOrder order) {
        // Every template is marked as coming from a contingency before it is sized and copied.
        order.setOrderOrigin(OrderOrigin.CONTINGENCY);
        return order;
    }

    // whether a fill of the given order could not be parsed, so its quantities cannot be trusted
    private boolean hasParseFailedOrder(CVSOrder order) {
        // Without a net position for the contract there are no fills to check, so false is
        // returned.
        NetPosition pos = getOrderForContract(getContract());
        if (pos == null)
            return false;
        String orderId = order.getThisOrderId();
        ObjectListView fills = pos.getPositionSnapshot();
        // The scan holds the snapshot list's lock, and it compares each fill's getAccountName
        // value with the order's ID.
        synchronized (fills.getList()) {
            for (int i = 0; i < fills.size(); i ++) {
                OrderEntry fill = (OrderEntry)fills.get(i);
                if (SwingUtils2.equalsNullSafe(fill.getAccountName(), orderId) && fill.hasParseFailed())
                    return true;
            }
        }
        return false;
    }

    /**
     * Used as the symbol override on every exit order through initOrder.
     */
    protected String getContingencyDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getOrderInfo().getOrderType().getDescription());
        return buffer.toString();
    }

    @Override
    public void initOrder(CVSOrder order, CVSOrder source) {
        super.initOrder(order, source);
        order.setPrice(order.getPrice());
        // Each exit order shows the contingency's description as its symbol and carries the order
        // type in its tertiary routing field.
        order.setSymbolOverride(getContingencyDescription());
        order.setRoutingTertiary(getOrderInfo().getOrderType());
    }

    /**
     * Subclass hook, called only when a quote for this contract brings a different last price.
     */
    protected void onPriceUpdate(double lastPrice) {
        // nothing
    }

    /**
     * NaN until the first accepted quote; only prices that differ from it reach onPriceUpdate.
     */
    double lastPrice = Double.NaN;

    /**
     * Shared by every call to isFilled, whatever order is passed.
     */
    private boolean filledCached;

    @Override
    protected void onMarketData(QuoteSnapshot snapshot) {
        // Quotes are ignored while not ready to send, which includes while flattening, and also
        // when the contract is unknown or different.
        if (!isReadyToSend())
            return;
        Contract contract = getContract();
        if (contract == null || snapshot.source == null)
            return;
        if (!contract.equals(snapshot.source))
            return;
        if (isEqualPrice(lastPrice, snapshot.lastPrice))
            return;
        lastPrice = snapshot.lastPrice;
        onPriceUpdate(snapshot.lastPrice);
    }

    protected OrderScope getState() {
        return state;
    }

    void setState(OrderScope state) {
        this.state = state;
    }

    protected String getExitDescription(int index) {
        ExitOrders exit = (ExitOrders)exits.get(index);
        return exit.describe(this);
    }

    @Override
    public String getTypeName() {
        // side + quantity + contract + exit descriptions
        StringBuffer buffer = new StringBuffer();
        try {
            // Builds side, quantity, contract name and exit descriptions, with each part left out
            // when empty. Any error gives "N/A".
            Side side = computeBuySell();
            if (side != null) {
                buffer.append(OrderTextFormatter.describeSide(side));
                buffer.append(" ");
            }
            int quantity = 0;
            // The quantity adds the placed, active and inactive amounts of every exit, as computed
            // by computeExitAvailable.
            for (int i = 0; i < getExitCount(); i++) {
                quantity = quantity + computeExitAvailable(PositionState.PLACED, i)
                        + computeExitAvailable(PositionState.UNPLACED_ACTIVE, i)
                        + computeExitAvailable(PositionState.UNPLACED_INACTIVE, i);
            }
            if (quantity > 0) {
                buffer.append(OrderEntryUtilities.formatQty(getContract(), quantity));
                buffer.append(" ");
            }
            Contract contract = getContract();
            if (contract != null) {
                // The contract name is resolved through the perpetual mapper to its chain option.
                buffer.append(ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().resolveToChainOption(contract).getName());
            } else {
                buffer.append("N/A");
            }
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < getExitCount(); i++) {
                if (i > 0) {
                    text.append(", ");
                }
                text.append(getExitDescription(i));
            }
            // The " @" part is added only when at least one exit description is not blank.
            if (text.toString().trim().length() > 0) {
                buffer.append(" @");
                buffer.append(text);
            }
            return buffer.toString();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "get details");
            return "N/A";
        }
    }

    // filled quantity of all exits
    public int getFilledQuantityTotal() {
        // Sums the stored sequence of every slot; each sequence is that exit's filled quantity
        // from computeExitFilled.
        int result = 0;
        for (Object exit1 : exits) {
            ExitOrders exit = (ExitOrders) exit1;
            result += exit.getSequence();
        }
        return result;
    }

    // filled quantity of this exit
    public int getExitFilledQuantity(int index) {
        // A missing slot counts as 0 filled.
        ExitOrders exit = getExit(index);
        if (exit == null)
            return 0;
        return exit.getSequence();
    }

    // the value depends on the type of entry that was attached
    public int getEntryFilledQuantity() {
        // NO_ENTRY reports the configured quantity, and ORDER counts only fills made after
        // attaching. A missing position or set gives 0.
        if (getState() == OrderScope.NO_ENTRY) {
            return ((Integer)getOrderInfo().getField(OrderParameter.QUANTITY)).intValue();
        } else if (getState() == OrderScope.ORDER) {
            return sumFilledQuantity(getAccount(), orderChain.getOrderId());
        } else if (getState() == OrderScope.NET_POSITION || getState() == OrderScope.POSITION) {
            TrackedPosition position = getEntryPosition();
            return position == null ? 0 : position.getQuantity();
        } else if (getState() == OrderScope.POSITIONS_SET) {
            AggregatePosition positionSet = getPositionSet();
            return positionSet == null ? 0 : positionSet.getQuantity();
        } else if (getState() == OrderScope.CONTINGENCY) {
            return getOrderChain().getQuantity();
        } else {
            return 0;
        }
    }

    // the entry quantity plus the adjustments of all exits;
    // doubled for a reversing contingency
    public int getTotalQuantity() {
        // For example, an entry of 10, reversed, with +2 in adjustments gives 10 doubled by the
        // shift plus 2, which is 22.
        int quantity;
        int retry;
        try {
            quantity = getEntryQuantityRaw();
            retry = getExitQuantityAdjustment();
            if (isReverse()) {
                quantity = quantity << 1;
            }
        } catch (Throwable t) {
            // Any failure, including the exceptions from getEntryQuantityRaw for a missing entry,
            // gives a total of 0.
            t.printStackTrace();
            return 0;
        }
        return quantity + retry;
    }

    /**
     * Signed sum of every slot's retry count, so +2 on one exit and -2 on another cancel out.
     */
    int getExitQuantityAdjustment() {
        int retry = 0;
        try {
            for (int i = 0; i < getExitCount(); i ++) {
                ExitOrders exit = getExit(i);
                retry += exit.getRetryCount();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - compute exit quantity adjustment");
        }
        return retry;
    }

    /**
     * Sum of absolute retry counts; getExitQuantityShare uses it to tell whether any exit was
     * resized.
     */
    int getExitQuantityAbsolute() {
        int retry = 0;
        try {
            for (int i = 0; i < getExitCount(); i ++) {
                retry += Math.abs(getExit(i).getRetryCount());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - compute exit quantity adjustment in absolute value");
        }
        return retry;
    }

    // the value depends on the type of entry that was attached
    @SneakyThrows
    private int getEntryQuantityRaw() {
        // Unlike getEntryFilledQuantity, a missing position, set or source throws here through
        // SneakyThrows.
        if (getState() == OrderScope.NO_ENTRY) {
            return ((Integer)getOrderInfo().getField(OrderParameter.QUANTITY)).intValue();
        } else if (getState() == OrderScope.ORDER && entryQuantity > 0) {
            // ORDER scope with entryQuantity 0 or less falls through to the final branch and
            // returns 0.
            return entryQuantity;
        } else if (getState() == OrderScope.NET_POSITION || getState() == OrderScope.POSITION) {
            TrackedPosition position = getEntryPosition();
            if (position != null)
                return position.getQuantity();
            else
                throw new Exception("position not found: contingencyId=" + getContingencyId());
        } else if (getState() == OrderScope.POSITIONS_SET) {
            AggregatePosition positionSet = getPositionSet();
            if (positionSet != null) {
                return positionSet.getQuantity();
            } else {
                throw new Exception("position not found: contingencyId=" + getContingencyId());
            }
        } else if (getState() == OrderScope.CONTINGENCY) {
            SimpleContingency contingency = getOrderChain();
            if (contingency != null) {
                return contingency.getQuantity();
            } else {
                throw new Exception("contingency not found: sourceContingencyId=" + getContingencyId2() + ", contingencyId=" + getContingencyId());
            }
        } else {
            return 0;
        }
    }

    // once true, the result is cached
    protected boolean isFilled(CVSOrder order) {
        // Only true is kept. False is recomputed on each call, and once true, later calls return
        // true without checking the order passed.
        if (filledCached)
            return filledCached;
        filledCached = isFilledOrder(order);
        return filledCached;
    }

    /**
     * Only the FILLED state counts; partial fills and errors give false.
     */
    protected boolean isFilledOrder(CVSOrder order) {
        if (order == null)
            return false;
        try {
            if (order.getState() == OrderStatus.FILLED) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
            return false;
        }
    }

    /**
     * Nothing happens when the slot has no current exit ID.
     */
    protected void deleteExitOrder(int index, String sourceOfDeletion) {
        ExitOrders exit = getExit(index);
        String orderId = exit.getCurrentExitId();
        if(orderId != null) {
            // Marked dirty before the cancel, so the resulting cancel event does not delete or
            // complete the contingency in onOrder or getPendingOrder.
            exit.markDirty();
            cancelById(getAccount(), orderId, "deleteExitOrder -> " + sourceOfDeletion);
            logExitDeleted(getAccount(), orderId,
                    "deleteExitOrder -> " + sourceOfDeletion);
            notifyOrderChange();
        }
    }

    @Override
    public void setAccount(MessageView account) {
        super.setAccount(account);
        // Keeps the entry lookup on the same account as the contingency; orderChain must already
        // exist.
        orderChain.setAccount(account);
    }

    // side of the exit orders
    @Override
    public Side getOrderType() {
        // Reports the exit side; any failure is printed and gives null.
        try {
            return computeBuySell();
        } catch(Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * initialize sizes the exit lists from this value, so it must not grow after initialization.
     */
    public int getExitCount() {
        return 1;
    }

    protected CVSOrder getFirstExitOrder(int index) {
        return getExit(index).getPrimaryExit();
    }

    protected CVSOrder getSecondExitOrder(int index) {
        return getExit(index).getSecondaryExit();
    }

    /**
     * The index must be within the slots created in initialize.
     */
    ExitOrders getExit(int index) {
        return (ExitOrders)exits.get(index);
    }

    void setContingencyId2(String contingencyId2) {
        this.contingencyId2 = contingencyId2;
    }

    String getContingencyId2() {
        return contingencyId2;
    }

    void setEntryQuantity(int qty) {
        entryQuantity = qty;
    }

    int getEntryQuantityValue() {
        return entryQuantity;
    }

    public boolean isReverse() {
        // A missing REVERSE_FLAG attribute counts as not reversing.
        Boolean value = (Boolean)getAttribute(OrderParameter.REVERSE_FLAG);
        return value != null ? value.booleanValue() : false;
    }

    @Override
    public OrderState getOrderExtension() {
        // The price is set only when a reference price exists; the quantity is the full total
        // including adjustments.
        OrderState status = new OrderState();
        status.setInstrument(getSide());
        status.setOrder(getContract());
        status.setQuantity(getTotalQuantity());
        if (referencePrice != null) {
            status.setPrice(referencePrice.getPrice());
        }
        return status;
    }

    @Override
    public int getQuantityKind() {
        return getTotalQuantity();
    }

    /**
     * Side lookups return the computed side, so callers see the exit side instead of a stored
     * attribute.
     */
    @Override
    public Object getAttribute(OrderType orderType, OrderParameter parameter) {
        // use computed value for buy/sell
        if (parameter == OrderParameter.BUY_SELL)
            return getSide();
        else
            return super.getAttribute(orderType, parameter);
    }

    // returns true if any exit order is placed
    public boolean hasExitOrder() {
        // True as soon as any slot has a current exit ID, placed or not.
        for (int i = 0; i < getExitCount(); i ++) {
            String id = getExitOrderIdAt(i);
            if (id != null)
                return true;
        }
        return false;
    }

    // returns the minimum order ticks across all exit orders
    public int getMaxQuantity() {
        // Takes the smallest tick count over every exit order found; with no exit order found,
        // Integer.MAX_VALUE is returned.
        int tick = Integer.MAX_VALUE;
        OrderEntryAPI oea = OrderEntryAPI.getInstance();
        for (int i = 0; i < getExitCount(); i ++) {
            CVSOrder order = getExitOrder(i);
            if (order != null) {
                tick = Math.min(tick, oea.calculateOrderTicks(order, true));
            }
        }
        return tick;
    }

    /**
     * Set by computeQuantity; while true, isReadyToSend is false, so onMarketData ignores quotes.
     */
    private boolean flattening = false;

    @Override
    protected boolean isReadyToSend() {
        // nothing is sent while this contingency is flattening
        return super.isReadyToSend() && !flattening;
    }

    @Override
    public int computeQuantity(boolean reverse, Side buySell, int quantity, boolean deleteContingency) {
        // Flattening starts before any replacement, so quotes stop reaching onPriceUpdate during
        // it.
        flattening = true;
        int executedQuantity = 0;
        // A quantity of 0 or less replaces nothing, but the contingency can still be deleted
        // below.
        if (quantity > 0) {
            for (int i = 0; i < getExitCount(); i ++) {
                ExitOrders exit = getExit(i);
                if (exit != null) {
                    CVSOrder source = findOrder(getAccount(), exit.getCurrentExitId());
                    if (source == null)
                        continue;
                    // Exits on the requested side are turned into market orders. The first exit on
                    // the other side stops the loop.
                    if (source.getBuySell() == buySell) {
                        MultiLegOrder order = OrderFactory.fromState(
                                source,
                                Double.NaN,
                                CVS.order.OrderType.MKT);
                        // Each market order is capped by the requested quantity; the quantity is
                        // checked against each exit separately, not reduced as exits are used.
                        order.setCurrentLegQuantity(Math.min(order.getCurrentLegQuantity(), quantity));
                        order.setOrderOrigin(OrderOrigin.CONTINGENCY);
                        try {
                            // replace the exit order with a market order
                            OrderReplacedInfo info = cancelReplaceById(findPosition(getAccount()), source.getThisOrderId(), order, "runBeforeFlattenOrReverse");
                            // An exit counts as executed only when the replace returns an empty
                            // info object; a null or non-empty result, or a ContingencyException,
                            // skips it.
                            if (info == null || !info.isEmpty())
                                continue;
                        } catch (ContingencyException e){
                            continue;
                        }
                        // The exit is marked as submitted and its market quantity added to the
                        // returned total.
                        exit.setSubmitted(true);
                        executedQuantity+= order.getCurrentLegQuantity();
                    } else {
                        break;
                    }
                }
            }
        }
        // Deletion is optional, and the reason records whether this was a reversal or a flatten.
        if (deleteContingency)
            setStatus(OrderState2.DELETED, reverse ? "Reverse" : "Flatten");
        return executedQuantity;
    }

    int computeExitFilled(int index) {
        int filledQuantity = 0;
        try {
            MessageView account = getAccount();
            ExitOrders exit = getExit(index);
            // Adds up fills over every ID the exit has had, so replaced exit orders keep counting;
            // errors give what was summed so far.
            if(exit != null)
                for (String id : exit.getExitIds()) {
                    filledQuantity+= sumFilledQuantity(account, id);
                }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - exit - compute filled quantity");
        }
        return filledQuantity;
    }

    /**
     * For example, an entry that had 3 filled at attach and has 8 now counts 5. Other order IDs
     * are summed unchanged.
     */
    @Override
    int sumFilledQuantity(MessageView account, String orderId) {
        int result = super.sumFilledQuantity(account, orderId);
        // the quantity filled before the entry order was attached does not count
        String entryId = getOrderId();
        if (entryId != null && entryId.equals(orderId)){
            result -= getFilledQuantityAtAttach();
        }
        return result;
    }

    /**
     * Fills the entry had before attaching, as computed or restored.
     */
    int getFilledQuantityAtAttach() {
        return filledQuantityAtAttach;
    }

    void restoreQuantities(int entryReplaces, int entryCancels, int filledQuantity) {
        try {
            // Only the filled quantity is used; setting the flag stops computeFilledAtAttach from
            // replacing it.
            filledQuantityAtAttach = filledQuantity;
            quantitiesRestored = true;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - restore entry quantities");
        }
    }

    /**
     * Leaves a restored value untouched; with no order, the count becomes 0.
     */
    private void computeFilledAtAttach(CVSOrder order) {
        if (quantitiesRestored) {
            // calculation not required
            return;
        }

        int quantity = 0;
        if (order != null) { // attaching
            try {
                String orderId = order.getThisOrderId();
                Security account = order.getAccount();
                // For accounts not accepted by isExchangeSupported, fills are summed along the
                // CANCELLED_ORDER chain of replaced orders. The walk stops at the first order that
                // cannot be found.
                if (!isExchangeSupported(account)) {
                    // sum the filled quantities along the chain of replaced orders
                    CVSOrder replaced;
                    // Follows CANCELLED_ORDER links back through replaced orders; for example, A
                    // with 2 filled replaced by B with 1 filled gives 3 when attaching to B. The
                    // walk stops at the first order that cannot be found.
                    do {
                        replaced = findOrder(account, orderId);
                        if (replaced == null) {
                            break;
                        }
                        quantity += replaced.getFilledQty();
                    } while ((orderId = replaced.getTag(OrderLinkType.CANCELLED_ORDER)) != null);
                } else {
                    // For accounts that isExchangeSupported accepts, only the given order's own
                    // fills are counted.
                    quantity = order.getFilledQty();
                }
            } catch(Throwable t) {
                ErrorReporter.report(t, getClass(), "CONT - compute filled qty at attach");
            }
        }
        // A failure part way through the chain keeps the fills counted so far.
        filledQuantityAtAttach = quantity;
    }

    protected void updateFilledQuantities() {
        try {
            // Exit adjustments and IDs are updated first, so the filled sums below include orders
            // that replaced the old exits.
            updateExitAdjustments(getOrderBook(), getAccount());
            for (int i = 0; i < getExitCount(); i ++) {
                ExitOrders exit = (ExitOrders)exits.get(i);
                int previousSequence = exit.getSequence();
                int sequence = computeExitFilled(i);
                if (previousSequence != sequence) {
                    exit.setSequence(sequence);
                }
            }
            // When the exits' fills reach the total, the contingency moves to COMPLETE_FILLED.
            if (!isComplete())
                return;
            setStatus(OrderState2.COMPLETE_FILLED, "orderUpdateEvent");
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - update exit filled quantities");
        }
    }

    /**
     * The parent recounts all its exits when there is one; otherwise this contingency recounts its
     * own.
     */
    protected void updateOverallFilled() {
        try {
            ContingencyOrder parent = (ContingencyOrder)getParent();
            if (parent != null)
                parent.updateFilledQuantities();
            else
                updateFilledQuantities();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - update the overall filled quantities");
        }
    }

    /**
     * True when overall exit fills, parent first, reach the total quantity; 10 total with 10
     * filled is complete.
     */
    protected boolean isComplete() {
        return getTotalQuantity() - getFilledQuantity() <= 0;
    }

    // follow replaced exit orders and add their quantity changes to the exit adjustment
    protected void updateExitAdjustments(CacheServices orderBook, MessageView account) {
        // For each slot, the newest order in the current exit's replacement chain becomes the
        // current exit. Replacements not entered by the firm add their total-quantity change to
        // the retry count, as in onOrder.
        try {
            for (int i = 0; i < getExitCount(); i ++) {
                ExitOrders exit = (ExitOrders)exits.get(i);
                String id = exit.getCurrentExitId();
                CVSOrder order = OrderResolver.fetchTopReplacingOrder(orderBook, account, id);
                if (order != null) {
                    String id2 = order.getThisOrderId();
                    if (!id2.equals(id)) {// cxl/r
                        exit.replaceExitId(id, id2);
                        if (!order.isEnteredByFirm()) {
                            CVSOrder oldOrder = findOrder(account, id);
                            if (oldOrder != null && oldOrder.getTotalQty() != order.getTotalQty()) {
                                int delta = order.getTotalQty() - oldOrder.getTotalQty();
                                exit.setRetryCount(exit.getRetryCount() + delta);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - update exit quantity adjustment");
        }
    }

    // log an exit order deleted by the contingency
    private void logExitDeleted(MessageView account, String orderId, String origin) {
        // The builder is borrowed from a shared pool and returned once the entry is logged.
        StringBuilder description = StringBuilderPool.borrow();
        description.append("contingency exit order #");
        description.append(orderId);
        description.append(" of account ");
        description.append(account);
        description.append(" was deleted [");
        description.append(origin);
        description.append("]");
        ContingencyLog.logEvent(this, description.toString());
        StringBuilderPool.recycle(description);
    }

    // log an exit order that was replaced from outside
    private void logExternalReplace(CVSOrder exit, String origin) {
        // Only working exit orders that were not entered by the firm and have a replaced order
        // still in the book are logged.
        if (exit == null)
            return;
        try {
            if (exit.checkEnteredByFirm() || !OrderStatusHelper.isWorking(exit))
                return;

            CacheServices orderBook = getOrderBook();
            if (orderBook == null)
                return;
            String cancelledId = exit.getTag(OrderLinkType.CANCELLED_ORDER);
            // Without a CANCELLED_ORDER tag the order is no replacement, so nothing is logged.
            if (cancelledId == null)
                return;
            CVSOrder cancelledOrder = orderBook.findOrder(exit.getAccount(), cancelledId);
            if (cancelledOrder != null) {
                StringBuilder description = StringBuilderPool.borrow();
                String by = exit.getTag(OrderLinkType.ENTERED_BY);
                description.append("contingency order #");
                description.append(cancelledOrder.getThisOrderId());
                description.append(" was replaced by user ");
                description.append(by);
                description.append(" with order #");
                description.append(exit.getThisOrderId());
                description.append(" [");
                description.append(origin);
                description.append("]");
                ContingencyLog.logEvent(this, description.toString());
                StringBuilderPool.recycle(description);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - log external replace to exit order");
        }
    }
}
