/*
 * Works a total quantity as a sequence of visible slice orders at one limit price, the first of
 * the initial quantity and later ones of the increment quantity. contingencyOrderId names the
 * single working slice order. Order updates follow it through cancel/replace and delete the
 * iceberg on reject, cancel or expiry. A full fill adds its amount to filledQuantity once per
 * order key, then asks the IcebergAssurer for the next slice. createSlices and getLinkedOrders
 * turn the unplaced remainder into unplaced display orders, and register, onReady and
 * updateAfterRegister recount fills that happened while unregistered.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.order.entry3.OrderResolver;
import CVS.order.algo.AbstractOrder;
import CVS.contingency2.ContingencyOrderPlacer;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import java.util.Objects;
import lombok.SneakyThrows;

public class IcebergOrder extends SimpleContingency {
    // id of the currently working slice order
    volatile String contingencyOrderId;
    /**
     * Sum of the fills of slice orders that filled completely, each added once because its key is
     * recorded in childQuantities.
     */
    private int filledQuantity;
    /**
     * Fill of the working slice while only partly filled; zeroed once the slice fills, so
     * nextSliceQuantity never counts the same quantity twice.
     */
    private int pendingQuantity;
    /**
     * Allocations of quantity and price for the remainder not yet placed, rebuilt by createSlices.
     */
    private ObjectList slices;
    /**
     * Unplaced display orders that getLinkedOrders keeps aligned by index with slices.
     */
    private ObjectList orders;
    private Object lock;
    /**
     * Shared with IcebergAssurer, so placing a slice and handling an update for the working slice
     * never run at the same time.
     */
    Object orderUpdateLock;
    /**
     * Starts true; while no slice order exists it lets the assurer place unforced, and it makes
     * createSlices deduct the slice about to be placed.
     */
    boolean initialQuantityPending;
    /**
     * Maps an order key to the fill already added for it; a present key blocks recounting, and
     * updateRelation also looks up entry descriptions here.
     */
    private NullSafeHashtable childQuantities;
    private IcebergAssurer assurer;
    /**
     * When set, a completed slice does not place the next one at once; fillPending stays true
     * until resetAndAssure runs.
     */
    private boolean autoRefill;
    private boolean fillPending;
    private ContingencyOrderPlacer contingencyManager;

    public IcebergOrder(final Contract account) {
        super(CVS.contingency.OrderType.ICEBERG);
        setAttribute(OrderParameter.CONTRACT, account);
    }

    /**
     * A second release returns at once.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        this.contingencyManager.release();
        this.childQuantities.clear();
        this.slices.release();
        this.orders.release();
    }

    @Override
    protected void initialize() {
        super.initialize();
        this.assurer = new IcebergAssurer(this);
        this.childQuantities = new NullSafeHashtable();
        this.slices = new ObjectList();
        this.orders = new ObjectList();
        this.lock = new Object();
        this.orderUpdateLock = new Object();
        this.filledQuantity = 0;
        this.pendingQuantity = 0;
        this.contingencyManager = new ContingencyOrderPlacer(this);
        this.initialQuantityPending = true;
    }

    @Override
    public Side getOrderType() {
        return (Side) getAttribute(OrderParameter.BUY_SELL);
    }

    /**
     * Builds the side, the formatted total, the increment in parentheses only when it differs from
     * the total, the contract name and " @" with the price; for example, a total of 1000 with
     * increment 100 shows both quantities, and with increment 1000 only the total. A non-Integer
     * quantity, even null, is shown by string concatenation.
     */
    @Override
    public String getTypeName() {
        final var buffer = new StringBuffer();
        buffer.append(OrderTextFormatter.describeSide(getOrderType()));
        buffer.append(' ');

        var num = getAttribute(OrderParameter.TOTAL_QUANTITY);
        var num2 = "" + num;
        if (num instanceof Integer) {
            var qty = (Integer) num;
            num2 = OrderEntryUtilities.formatQty(getOrder(), qty);
        }
        buffer.append(num2);
        if (!Objects.equals(getAttribute(OrderParameter.TOTAL_QUANTITY), getAttribute(OrderParameter.INCREMENT_QUANTITY))) {
            buffer.append('(');
            num = getAttribute(OrderParameter.INCREMENT_QUANTITY);
            num2 = "" + num;
            if (num instanceof Integer) {
                var qty = (Integer) num;
                num2 = OrderEntryUtilities.formatQty(getOrder(), qty);
            }
            buffer.append(num2);
            buffer.append(')');
        }
        buffer.append(' ');

        final var contract = getOrder();
        if (contract != null) {
            buffer.append(contract.getName());
        }

        final var price = describePrice();
        buffer.append(" @");
        buffer.append(price);
        return buffer.toString();
    }

    @Override
    public int getQuantityKind() {
        return ((Integer) getAttribute(OrderParameter.TOTAL_QUANTITY)).intValue();
    }

    /**
     * An entry belongs to this iceberg when its account name equals the working slice id or its
     * description is a key in childQuantities; a null account name never relates, and other cases
     * go to the superclass.
     */
    @Override
    public ContingencyRole updateRelation(final OrderEntry q) {
        final var acct = q.getAccountName();

        if (acct == null) {
            return ContingencyRole.NONE;
        }

        if (this.contingencyOrderId != null && this.contingencyOrderId.equals(acct)) {
            return ContingencyRole.ENTRY;
        }

        final var comments = q.getDescription();

        if (this.childQuantities.get(comments) != null) {
            return ContingencyRole.ENTRY;
        }

        return super.updateRelation(q);
    }

    @Override
    public ContingencyRole orderRelation(final CVSOrder q) {
        var cancelledOrderId = q.getTag(OrderLinkType.THIS_ORDER);
        if ((this.contingencyOrderId != null) && (cancelledOrderId != null) &&
            SwingUtils2.equalsNullSafe(this.contingencyOrderId, cancelledOrderId)) {
            return ContingencyRole.ENTRY;
        }
        return super.orderRelation(q);
    }

    /**
     * An iceberg never links to other contingencies.
     */
    @Override
    public ContingencyRole contingencyRelation(final OrderContingency other) {
        return ContingencyRole.NONE;
    }

    /**
     * Unregistered, it returns the list as it stands; registered but no longer NEW, it returns
     * null; otherwise it brings the orders in line with slices first.
     */
    @Override
    public ObjectListView getLinkedOrders() {
        synchronized (this.lock) {
            if (!isRegistered()) {
                return this.orders.getView();
            }

            if (getStatus() != OrderState2.NEW) {
                return null;
            }

            // bring the number of slice orders in line with the number of slices
            final var count = this.slices.size() - this.orders.size();
            // Example: 5 slices and 2 orders give count 3, so three orders are appended; 3 slices
            // and 5 orders give count -2, so orders 3 and 4 are marked deleted but kept in the
            // list.
            for (var i = 0; i < count; i ++) {
                final var q = newUnplacedOrder();
                q.setAccount(getAccount());
                this.orders.add(q);
            }
            for (var i = 0; i < -count; i ++) {
                final var q = (CVSOrder) this.orders.get(this.slices.size() + i);
                if (q != null) {
                    q.setState(OrderStatus.UNPLACED_DELETED);
                }
            }

            for (var i = 0; i < this.slices.size(); i ++) {
                // Only the indexes appended above are new; with 5 slices and count 3 these are 2,
                // 3 and 4, and with a negative count the threshold exceeds every index, so all
                // orders are updated in place.
                final var isNewOrder = (i >= (this.slices.size() - count));
                final var slice = (Allocation) this.slices.get(i);
                final var qty = slice.getCount();
                final var price = slice.getAmount();

                final var q = (CVSOrder) this.orders.get(i);

                final var orderType = (OrderType) getAttribute(OrderParameter.ORDER_TYPE);
                final var instructions = (String) getAttribute(OrderParameter.SPECIAL_INSTRUCTIONS);
                if (isNewOrder) {
                    final var leg = OrderEntryFactory.buildDayOrder(null, getOrderType(), qty, getOrder(), price,
                            orderType, Double.NaN);
                    // If no day order can be built, the new order is left as created and is not
                    // set UNPLACED.
                    if (leg == null) {
                        continue;
                    }
                    if (instructions != null) {
                        leg.setSpecialInstructions(instructions);
                    }
                    // Keeps an existing source time, else uses the creation date, and only without
                    // that takes a time from the leg.
                    var t = q.getSourceTime();
                    if (t == null) {
                        t = getCreationDate();
                        if (t == null) {
                            t = new Timestamp2(leg.getCurrentLegSecurity());
                        }
                    }
                    q.copyFromLeg(leg);
                    q.setSourceTime(t);
                    q.setTargetTime(t);
                    initOrder(q, q);
                } else {
                    q.setBuySell(getOrderType());
                    q.setExchange(orderType);
                    q.setTotalQty(qty);
                    q.setPrice(price);
                    if (instructions != null) {
                        q.setSpecialInstructions(instructions);
                    }
                }
                q.setState(OrderStatus.UNPLACED);
            }
        }
        return this.orders.getView();
    }

    /**
     * Only busted fills, price changes and order updates are handled.
     */
    @Override
    public boolean matches(final ExecutionEvent x) {
        return (x == ExecutionEvent.BUSTED_FILL) || (x == ExecutionEvent.PRICE_CHANGED) ||
               (x == ExecutionEvent.ORDER_UPDATE);
    }

    /**
     * Runs under orderUpdateLock so it never overlaps slice placement; failures are reported, not
     * propagated.
     */
    @Override
    protected void onOrder(final CVSOrder q) {
        synchronized (this.orderUpdateLock) {
            try {
                onOrderUpdate(q);
            } catch (Throwable x) {
                ErrorReporter.report(x, getClass(), "CONT - Iceberg - order update event");
            }
        }
    }

    private void onOrderUpdate(final CVSOrder q) {
        if (this.contingencyOrderId == null) {
            return;
        }
        // follow the slice order through a cancel/replace
        final var cancelledOrderId = q.getTag(OrderLinkType.CANCELLED_ORDER);
        // On a replacement, the old id is recorded with addContingencyId and the replacing order
        // becomes the working slice.
        if (SwingUtils2.equalsNullSafe(this.contingencyOrderId, cancelledOrderId)) {
            addContingencyId(this.contingencyOrderId);
            this.contingencyOrderId = q.getThisOrderId();
        }

        // Updates for any order other than the working slice are ignored.
        if (!SwingUtils2.equalsNullSafe(this.contingencyOrderId, q.getThisOrderId())) {
            return;
        }

        ContingencyLog.logEvent(this, q.describe());

        // Rejection, cancellation without replacement and expiry each end the iceberg.
        if (q.getState() == OrderStatus.REJECTED) {
            setStatus(OrderState2.DELETED, "Order rejected #" + q.getThisOrderId() + "." + describeQuantities());
            return;
        }

        if (OrderStatusHelper.isCanceledNotReplaced(q)) {
            setStatus(OrderState2.DELETED, "order #" + q.getThisOrderId() + " was canceled");
            return;
        }

        if (OrderStatusHelper.isExpired(q)) {
            setStatus(OrderState2.DELETED, "order #" + q.getThisOrderId() + " is expired");
            return;
        }

        // Applied before the fill check, so updates without fills get it too.
        applyOrderTypes(q);

        if (!OrderStatusHelper.isFilledOrPartiallyFilled(q)) {
            return;
        }

        // Total filled across the working id, labelled current plus replaced in the log below.
        final var fQty = sumFilledQuantity(getAccount(), this.contingencyOrderId);

        final var orderFilled = OrderStatusHelper.isFilled(q);
        if (orderFilled) {
            final String k = q.getKey();
            // The key check keeps a repeated fill event from being added twice; for example,
            // filled 400 plus a slice fill of 200 gives 600 once.
            if (this.childQuantities.get(k) == null) {
                this.childQuantities.put(k, fQty);
                this.filledQuantity += fQty;
                this.pendingQuantity = 0;
                fillPending = true;

                // Without autoRefill the next slice is forced at once.
                if (!autoRefill) {
                    resetAndAssure();
                }
            }
        } else {
            // A partial fill is held as pending so nextSliceQuantity does not order it again.
            this.pendingQuantity = fQty;
        }

        final var msg = new StringBuffer();
        msg.append("orderChangedEvent ");
        msg.append("fQty[Current + Replaced]=");
        msg.append(fQty);
        msg.append(" ");
        msg.append(q);

        log("OE:Iceberg#" + getContingencyId(), msg.toString());
    }

    /**
     * Called by the assurer under orderUpdateLock; with no placer nothing is placed. On success,
     * the returned order becomes the working slice. With no order returned, a replacement
     * throwable is thrown through SneakyThrows, and a dismissal deletes the iceberg between pause
     * and unpause.
     */
    @SneakyThrows
    final void assureQuantityAndPrice(final MultiLegOrder entry) {
        addContingencyId(this.contingencyOrderId);

        final var manager = this.contingencyManager;
        if (manager != null) {
            final var contingencyId = manager.placeOrderAndGet("iceberg",
                    findPosition(getAccount()), entry, "assureQuantityAndPrice");
            if (contingencyId.getContingency() != null) {
                this.contingencyOrderId = contingencyId.getContingency().getOrderIdStr();
            } else {
                if (contingencyId.getReplacement() != null) {
                    throw contingencyId.getReplacement();
                }
                if (contingencyId.isDismissed()) {
                    pause();
                    setStatus(OrderState2.DELETED, "requested by the user");
                    unpause();
                }
            }
        }
    }

    /**
     * An entry whose account name matches the working slice is treated as a busted fill: the slice
     * is cancelled and the iceberg deleted. Unless isFlagged reports BUSTED_FILL, an error alert
     * describing the entry is also sent.
     */
    @Override
    protected void onOrderUpdate(final OrderEntry q) {
        if ((this.contingencyOrderId != null) &&
            SwingUtils2.equalsNullSafe(this.contingencyOrderId, q.getAccountName())) {
            final var order = findOrder(getAccount(), this.contingencyOrderId);
            cancelOrder(order, "Busted Fill in Iceberg");
            setStatus(OrderState2.DELETED, "busted fill." + describeQuantities());

            if (!isFlagged(ExecutionEvent.BUSTED_FILL)) {
                final var buffer = new StringBuffer();
                buffer.append("The ");
                buffer.append(getContingencyId());
                buffer.append(" contingency\n was cancelled because of a busted fill:\n");
                buffer.append(OrderText.describeOrderByMode(q));
                sendAlert(EventType.ERROR, "Contingency was cancelled", buffer.toString());
            }
        }
    }

    @Override
    protected void onMarketData(final QuoteSnapshot q) {
        this.assurer.onExecution(q);
    }

    /**
     * Also checks completion: with total 1000, filled 1000 clears slices and marks
     * COMPLETE_FILLED, while filled 1200 clears them and deletes. Otherwise a message from
     * validateOrder takes precedence over the superclass one.
     */
    @Override
    public Label2 getPendingOrder() {
        var rejectedOrderMessage = super.getPendingOrder();

        if (getStatus() != OrderState2.NEW) {
            return rejectedOrderMessage;
        }

        final var total = ((Integer) getAttribute(OrderParameter.TOTAL_QUANTITY)).intValue();
        if (this.filledQuantity == total) {
            this.slices.clear();
            setStatus(OrderState2.COMPLETE_FILLED, "Completed." + describeQuantities());
            return rejectedOrderMessage;
        }

        if (this.filledQuantity > total) {
            this.slices.clear();
            setStatus(OrderState2.DELETED, "Validate.Total qty=" + total + ".Iceberg got to=" + this.filledQuantity +
                                            "." + describeQuantities());
            return rejectedOrderMessage;
        }

        final var validationMessage = validateOrder();
        if (validationMessage != null) {
            return validationMessage;
        }
        return rejectedOrderMessage;
    }

    @Override
    public void onDone() {
        // Nothing is done when the working slice cannot be obtained without waiting.
        final var order = getOrderNoWait(getAccount(), this.contingencyOrderId);
        if (order == null) {
            return;
        }
        if (markOrderIfNeeded(order)) {
            notifyOrderChange();
        }
    }

    /**
     * Returns null unless the working slice is found cancelled without replacement, expired or
     * rejected. In those cases it clears slices, deletes the iceberg and returns a matching label,
     * with cancel checked before expiry and expiry before rejection.
     */
    Label2 validateOrder() {
        Label2 rejectedRet = null;
        if (getStatus() != OrderState2.NEW) {
            return rejectedRet;
        }

        if (this.contingencyOrderId == null) {
            return rejectedRet;
        }

        final var q = findOrder(getAccount(), this.contingencyOrderId);
        if (q != null) {
            var cancelled = OrderStatusHelper.isCanceledNotReplaced(q);
            var expired = OrderStatusHelper.isExpired(q);
            var rejected = OrderStatusHelper.isRejected(q);

            if (cancelled || expired || rejected) {
                this.slices.clear();
                if (cancelled) {
                    setStatus(OrderState2.DELETED, "validate - cxl." + describeQuantities());
                } else if (expired) {
                    setStatus(OrderState2.DELETED, "validate - expired." + describeQuantities());
                } else if (rejected) {
                    setStatus(OrderState2.DELETED, "validate - rejected." + describeQuantities());
                }
                if (rejectedRet == null) {
                    if (cancelled) {
                        rejectedRet = new Label2("Order was cancelled");
                    } else if (expired) {
                        rejectedRet = new Label2("Order is expired");
                    } else if (rejected) {
                        rejectedRet = new Label2("Order was rejected");
                    }
                }
                return rejectedRet;
            }
            // A live working slice is only marked, with listeners notified when that changed it.
            if (markOrderIfNeeded(q)) {
                notifyOrderChange();
            }
        }
        return rejectedRet;
    }

    /**
     * The placer starts before the superclass registration, and updateAfterRegister runs last, so
     * fills made while unregistered are counted before any new slice is placed.
     */
    @Override
    public void register(final CacheServices workspace, final String id) {
        this.contingencyManager.start();
        super.register(workspace, id);
        updateAfterRegister();
    }

    @Override
    public void unregister(final CacheServices ws, final String msg) {
        // Unless replicated, the working slice is cancelled before unregistering; the placer stops
        // only after the superclass finishes.
        if (!isReplicated()) {
            final var q = findOrder(getAccount(), this.contingencyOrderId);
            clearOrderTypes(q);
            cancelOrder(q, "unregister iceberg");
        }
        super.unregister(ws, msg);
        this.contingencyManager.stop();
    }

    /**
     * Unforced, so a slice is placed only if a forced request is outstanding or no slice order
     * exists yet; slices are rebuilt unless the assurer returns early.
     */
    public void requestAssurance() {
        this.assurer.assureNow(false);
    }

    final void createSlices() {
        this.slices.clear();

        // Example: total 1000, nothing filled, initial 300, increment 200 and initial pending give
        // 700 remaining after the deduction, split into slices 200, 200, 200 and 100.
        var remaining = ((Integer) getAttribute(OrderParameter.TOTAL_QUANTITY)).intValue() - this.filledQuantity;

        var first = true;

        // While autoRefill holds back a refill after a fill, no slice is about to be placed, so
        // nothing is deducted.
        if (this.autoRefill && this.fillPending) {
            first = false;
        }

        // the slice about to be placed is not part of the remaining slices
        if (this.initialQuantityPending && first) {
            var initialQty = 0;
            // The initial quantity applies only before any fill; after that, the slice about to be
            // placed is one increment.
            if (this.filledQuantity == 0) {
                initialQty = ((Integer) getAttribute(OrderParameter.INITIAL_QUANTITY)).intValue();
            } else {
                initialQty = ((Integer) getAttribute(OrderParameter.INCREMENT_QUANTITY)).intValue();
            }
            remaining -= initialQty;
        }

        final var price = getAveragePrice();
        while (remaining > 0) {
            final var qty = Math.min(remaining, ((Integer) getAttribute(OrderParameter.INCREMENT_QUANTITY)).intValue());
            this.slices.add(new Allocation(qty, price));
            remaining -= qty;
        }
    }

    /**
     * Before any slice order exists it returns the initial quantity. After that it returns the
     * remainder not filled or pending, capped at the increment. Example: total 1000, filled 600,
     * pending 50, increment 200 gives 350, capped to 200; filled 900 with pending 100 gives 0, and
     * the assurer then completes the iceberg.
     */
    final int nextSliceQuantity() {
        final var initialQty = ((Integer) getAttribute(OrderParameter.INITIAL_QUANTITY)).intValue();
        if (this.contingencyOrderId == null) {
            return initialQty;
        }
        final var incrementQty = ((Integer) getAttribute(OrderParameter.INCREMENT_QUANTITY)).intValue();
        final var total = ((Integer) getAttribute(OrderParameter.TOTAL_QUANTITY)).intValue();

        var qty = total - this.filledQuantity - this.pendingQuantity;
        if (qty <= 0) {
            return 0;
        }
        qty = Math.min(incrementQty, qty);
        return qty;

    }

    private String describePrice() {
        final var price = ((Double) getAttribute(OrderParameter.PRICE)).doubleValue();

        // Without a contract the price is shown as NaN.
        if (getOrder() != null) {
            return PriceCodec.formatValue(getOrder().getPriceSymbol(), price);
        }

        return String.valueOf(Double.NaN);
    }

    /**
     * Non-string values are always accepted. A string is refused when any related entry has it as
     * order id and the working slice id as account name.
     */
    @Override
    public boolean accepts(final String tag, final Object value) {
        if (!(value instanceof String)) {
            return true;
        }

        final var contingencyId = (String) value;
        for (var q : (Iterable<OrderEntry>) collectAllOrders()) {
            if ((updateRelation(q) == ContingencyRole.ENTRY) &&
                ((q.getOrderId().equals(contingencyId)) && (q.getAccountName().equals(this.contingencyOrderId)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every slice uses the single price attribute.
     */
    @Override
    public double getAveragePrice() {
        return ((Double) getAttribute(OrderParameter.PRICE)).doubleValue();
    }

    /**
     * Acts only for an UNPLACED order tagged with this contingency id: it adopts the edited price,
     * rebuilds the slices, notifies and logs the reason.
     */
    @Override
    public void applyUpdate(final CVSOrder order, final MultiLegOrder to, final OrderEvent x) {
        final var contingencyId = order.getTag(OrderLinkType.CONTINGENCY);

        if (order.getState() != OrderStatus.UNPLACED) {
            return;
        }

        if ((contingencyId == null) || !contingencyId.equals(getContingencyId())) {
            return;
        }

        setAttribute(OrderParameter.PRICE, Double.valueOf(to.getPrice()), true);
        createSlices();
        notifyOrderChange();
        ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + x.getReason());
    }

    /**
     * Appended to status messages to record the quantities in force.
     */
    final String describeQuantities() {
        final var initialQty = ((Integer) getAttribute(OrderParameter.INITIAL_QUANTITY)).intValue();
        final var incrementQty = ((Integer) getAttribute(OrderParameter.INCREMENT_QUANTITY)).intValue();
        final var total = ((Integer) getAttribute(OrderParameter.TOTAL_QUANTITY)).intValue();
        return "TotQty=" + total + ", InitQty=" + initialQty + ", IncrQty=" + incrementQty;
    }

    /**
     * The id is passed to addContingencyId before it becomes the working slice.
     */
    public void setContingencyOrderId(final String contingencyOrderId) {
        addContingencyId(contingencyOrderId);
        this.contingencyOrderId = contingencyOrderId;
    }

    public String getContingencyOrderId() {
        return this.contingencyOrderId;
    }

    /**
     * Copies every iceberg field from the edit; when registered, an unforced assure rebuilds
     * slices from the new values before listeners are notified.
     */
    @Override
    protected void applyEditFields(final AbstractOrder edit) {
        super.applyEditFields(edit);
        setAttribute(OrderParameter.INITIAL_QUANTITY, edit.getField(OrderParameter.INITIAL_QUANTITY));
        setAttribute(OrderParameter.INCREMENT_QUANTITY, edit.getField(OrderParameter.INCREMENT_QUANTITY));
        setAttribute(OrderParameter.TOTAL_QUANTITY, edit.getField(OrderParameter.TOTAL_QUANTITY));
        setAttribute(OrderParameter.MINIMUM_QUANTITY, edit.getField(OrderParameter.MINIMUM_QUANTITY));
        setAttribute(OrderParameter.PRICE, edit.getField(OrderParameter.PRICE));
        setAttribute(OrderParameter.BUY_SELL, edit.getField(OrderParameter.BUY_SELL));
        setAttribute(OrderParameter.ORDER_TYPE, edit.getField(OrderParameter.ORDER_TYPE));
        setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS, edit.getField(OrderParameter.SPECIAL_INSTRUCTIONS));

        if (isRegistered()) {
            this.assurer.assureNow(false);
            notifyOrderChange();
        }
    }

    public int getFilledQuantity() {
        return this.filledQuantity;
    }

    public void setFilledQuantity(final int filledQ) {
        this.filledQuantity = filledQ;
    }

    public void setInitialQuantityPending(final boolean initialQuantityPending) {
        this.initialQuantityPending = initialQuantityPending;
    }

    public boolean isInitialQuantityPending() {
        return this.initialQuantityPending;
    }

    public boolean isAssuring() {
        return this.assurer.isAssuring();
    }

    public void setAssuring(final boolean assuring) {
        this.assurer.setAssuring(assuring);
    }

    NullSafeHashtable cloneQuantities() {
        return (NullSafeHashtable) this.childQuantities.clone();
    }

    /**
     * Null keys are ignored and an existing entry is never overwritten; a stored key counts as
     * already added in the fill checks.
     */
    public void addQuantityIfAbsent(final String key, final int qty) {
        if ((key != null) && (this.childQuantities.get(key) == null)) {
            this.childQuantities.put(key, qty);
        }
    }

    /**
     * A buy compares the ask size and any other side the bid size; for example, a minimum of 500
     * with an ask size of 400 fails. A minimum of zero or less always passes, and a missing quote
     * always fails.
     */
    public boolean isMinimumQuantityMet(final QuoteSnapshot q) {
        final var minimumQty = ((Integer) getAttribute(OrderParameter.MINIMUM_QUANTITY)).intValue();
        if (minimumQty <= 0) {
            return true;
        }
        if (q == null) {
            return false;
        }

        long totalQty = 0;

        if (getOrderType() == Side.BUY) {
            totalQty = q.askSize;
        } else {
            totalQty = q.bidSize;
        }

        return totalQty >= minimumQty;
    }

    public void setAutoRefill(final boolean x) {
        this.autoRefill = x;
    }

    /**
     * Clears fillPending, forces the next placement, then calls getPendingOrder for its completion
     * and validation side effects.
     */
    public void resetAndAssure() {
        this.fillPending = false;
        this.assurer.assureNow(true);
        getPendingOrder();
    }

    public boolean isFillPending() {
        return this.fillPending;
    }

    /**
     * After the account loads, a cancel-replaced working slice is followed to its top replacing
     * order. The same fill accounting as for order updates is then applied to it.
     */
    @Override
    public void onReady() {
        try {
            var orderId = this.contingencyOrderId;
            if (orderId == null) {
                return;
            }

            final var account = getAccount();
            if (account == null) {
                return;
            }

            var q = findOrder(account, orderId);
            if (q == null) {
                return;
            }

            final var contingencyOrderIdByCanceledReplacing = OrderStatusHelper.isCanceledReplacing(q);
            if (contingencyOrderIdByCanceledReplacing) {
                var order = OrderResolver.fetchTopReplacingOrder(getOrderBook(), account, orderId);
                if (order != null) {
                    addContingencyId(orderId);
                    this.contingencyOrderId = order.getThisOrderId();
                    orderId = this.contingencyOrderId;
                    q = order;
                }
            }

            applyOrderTypes(q);

            if (!OrderStatusHelper.isFilledOrPartiallyFilled(q)) {
                return;
            }

            final var fQty = sumFilledQuantity(getAccount(), orderId);

            final var orderFilled = OrderStatusHelper.isFilled(q);
            if (orderFilled) {
                final String k = q.getKey();
                if (this.childQuantities.get(k) == null) {
                    this.childQuantities.put(k, fQty);
                    this.filledQuantity += fQty;
                    this.pendingQuantity = 0;
                    this.fillPending = true;

                    if (!this.autoRefill) {
                        resetAndAssure();
                    }
                }
            } else {
                this.pendingQuantity = fQty;
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - Iceberg - run after the account loaded");
        }
    }

    /**
     * Counts a fill of the working slice made while unregistered, as onOrderUpdate does.
     */
    private void updateAfterRegister() {
        try {
            final var account = getAccount();
            final var q = findOrder(account, this.contingencyOrderId);
            applyOrderTypes(q);

            var assureSlices = false;

            var orderFilled = false;
            if ((q != null) && (OrderStatusHelper.isFilledOrPartiallyFilled(q))) {
                orderFilled = OrderStatusHelper.isFilled(q);
                final var fQty = sumFilledQuantity(account, this.contingencyOrderId);
                if (orderFilled) {
                    final String k = q.getKey();
                    if (this.childQuantities.get(k) == null) {
                        this.childQuantities.put(k, fQty);
                        this.filledQuantity += fQty;
                        this.pendingQuantity = 0;
                        this.fillPending = true;

                        if (!this.autoRefill) {
                            resetAndAssure();
                            assureSlices = true;
                        }
                    }
                } else {
                    this.pendingQuantity = fQty;
                }
            }

            // If resetAndAssure already ran, no second assure is made; otherwise it is forced only
            // for a fully filled slice without autoRefill.
            if (!assureSlices) {
                this.assurer.assureNow(this.autoRefill ? false : orderFilled);
            }

            // Set last, so it ends true whenever the working slice is fully filled, even after
            // resetAndAssure cleared it.
            this.fillPending = orderFilled;
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "CONT - Iceberg - update contingency after register");
        }
    }

}
