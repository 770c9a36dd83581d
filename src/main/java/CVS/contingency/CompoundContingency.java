/*
 * Combines at least two component contingencies into one, forwarding contract, account,
 * attachment, registration, event and attribute calls to the components; several of these reach
 * only components whose ENABLE_COMPONENT flag is set. Enable flags live in componentEnabled, keyed
 * by component order type, and read as enabled until set false. Order, entry and quote updates go
 * to matching enabled components. Then validateStatus spreads a DELETED, COMPLETE_FILLED or
 * COMPLETED status found among enabled components to all of them and to this contingency. Relation
 * and contract queries try this contingency first, then the first enabled component giving a
 * result.
 */
package CVS.contingency;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.EventType;
import CVS.order.Side;
import CVS.orderentry.OrderEvent;
import CVS.order.algo.AbstractOrder;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

import java.util.Hashtable;

/**
 * Generic compound position (contingency), made of several component contingencies.
 */
abstract class CompoundContingency extends ContingencyOrder {

    /**
     * behavior options
     */
    private Hashtable options;
    /**
     * list of all components
     */
    private ObjectList<ContingencyOrder> components;

    /**
     * Per-component enable flags keyed by the component's order type; an absent key reads as
     * enabled in getAttribute, and only setAttribute with ENABLE_COMPONENT writes it.
     */
    private NullSafeHashtable componentEnabled; // Action handler to Boolean

    /**
     * empty compound position constructor
     */
    public CompoundContingency(OrderType actionHandler) {
        super(actionHandler);
    }

    /**
     * position constructor onto an existing CVSOrder.
     */
    public CompoundContingency(OrderType actionHandler, CVSOrder order) {
        this(actionHandler);
        // Attaches the order to this contingency and then to every component through the
        // attachOrder override.
        attachOrder(order);
    }

    /**
     * position constructor onto an existing orderEntry, attached with its order quantity.
     */
    public CompoundContingency(OrderType actionHandler, OrderEntry orderEntry) {
        this(actionHandler);
        // Attaches with the entry's full order quantity, which each component also receives
        // unchanged.
        attachPosition(orderEntry, orderEntry.getOrderQuantity());
    }

    /**
     * positions constructor onto an existing list of positions.
     */
    public CompoundContingency(OrderType actionHandler, ObjectListView positions) {
        this(actionHandler);
        attachPositions(positions);
    }

    /**
     * positions constructor onto an existing simple contingency.
     */
    public CompoundContingency(OrderType actionHandler, SimpleContingency contingency) {
        this(actionHandler);
        attachContingency(contingency);
    }

    /**
     * releases resources
     */
    @Override
    public void release() {
        // A second call returns at once; otherwise every component, enabled or not, is released
        // before options and the list are cleared and this contingency is released.
        if (isReleased2()) {
            return;
        }
        //releases all components
        for (OrderContingency oc : components) {
            oc.release();
        }
        options.clear();
        components.clear();
        super.release();
    }

    /**
     * Supplies the component list; initialize adopts the returned list itself as components, so it
     * must hold at least two entries or initialize throws.
     */
    protected abstract ObjectList getPositionParameter();

    @Override
    protected void initialize() {
        super.initialize();
        options = createOptions();
        componentEnabled = new NullSafeHashtable();
        components = getPositionParameter();
        // A list of one component, or an empty one, is rejected with a RuntimeException.
        if (components.size() < 2) {
            throw new RuntimeException("A compound contingency must have at least two components");
        }
        for (ContingencyOrder orderContingency : components) {
            // Each component gets this as parent and is flagged for BUSTED_FILL before any event
            // reaches it.
            orderContingency.setParent(this);
            orderContingency.markFlag(ExecutionEvent.BUSTED_FILL);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bindContract(Contract c) {
        super.bindContract(c);
        // Binding goes to every component, enabled or not, unlike setContract, which skips
        // disabled ones.
        for (ContingencyOrder orderContingency : components) {
            orderContingency.bindContract(c);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachOrder(CVSOrder order) {
        super.attachOrder(order);
        for (ContingencyOrder orderContingency : components) {
            orderContingency.attachOrder(order);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachPosition(OrderEntry orderEntry, int quantity) {
        super.attachPosition(orderEntry, quantity);
        for (ContingencyOrder orderContingency : components) {
            orderContingency.attachPosition(orderEntry, quantity);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachPositions(ObjectListView positions) {
        super.attachPositions(positions);
        for (ContingencyOrder orderContingency : components) {
            orderContingency.attachPositions(positions);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachContingency(SimpleContingency contingency) {
        super.attachContingency(contingency);
        for (ContingencyOrder orderContingency : components) {
            orderContingency.attachContingency(contingency);
        }
    }

    /**
     * sets the account of this position and passes it to all components
     */
    @Override
    public void setAccount(MessageView account) {
        super.setAccount(account);
        // The account goes to all components regardless of their enable flag.
        for (OrderContingency orderContingency : components) {
            orderContingency.setAccount(account);
        }
    }

    /**
     * returns true if an enabled component matches the given event
     */
    @Override
    public boolean matches(ExecutionEvent event) {
        // Disabled components never count: with A disabled but matching and B enabled but not
        // matching, the result is false.
        for (ContingencyOrder orderContingency : components) {
            if (isEnabled(orderContingency) && orderContingency.matches(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * responds to an order update.
     * @param entry an up-to-date order entry
     */
    @Override
    protected void onOrderUpdate(OrderEntry entry) {
        boolean ocan = false;
        for (ContingencyOrder orderContingency : components) {
            // Only enabled components that match BUSTED_FILL receive the entry; status is read
            // after the update, so a component already DELETED also sets the flag.
            if (isEnabled(orderContingency) && orderContingency.matches(ExecutionEvent.BUSTED_FILL)) {
                orderContingency.onOrderUpdate(entry);
                if (orderContingency.getStatus() == OrderState2.DELETED) {
                    ocan = true;
                }
            }
        }
        // The alert goes out only when a component ended DELETED and no enabled component still
        // matches BUSTED_FILL; the status check below then spreads DELETED to the rest.
        if (ocan && !matches(ExecutionEvent.BUSTED_FILL)) {
            StringBuffer b = new StringBuffer();
            b.append("The ");
            b.append(getOrderInfo().getOrderType().getDescription());
            b.append(" contingency\n");
            b.append(" was cancelled because of a busted fill:\n");
            b.append(OrderText.describeOrderByMode(entry));
            sendAlert(EventType.ERROR, "Contingency was cancelled", b.toString());
        }
        // Status validation runs on every entry update, whether or not an alert was sent.
        fireUnplacedOrdersUpdated();
    }

    /**
     * responds to a quote update
     */
    @Override
    protected void onMarketData(QuoteSnapshot quote) {
        for (int i = 0; i < components.size(); i++) {
            ContingencyOrder orderContingency = components.get(i);
            // Quotes reach only enabled components that match PRICE_CHANGED.
            if (isEnabled(orderContingency) && orderContingency.matches(ExecutionEvent.PRICE_CHANGED)) {
                orderContingency.setMarketData(quote);
            }
        }
        fireUnplacedOrdersUpdated();
    }

    /**
     * passes an order update to the enabled components
     */
    @Override
    protected void onOrder(CVSOrder order) {
        try {
            // Pending orders are ignored entirely, so no status validation runs for them.
            if ((order != null) && OrderStatusHelper.isPending(order)) {
                return;
            }

            // check if this is a cancel order
            String thisOrderId = getOrderId();
            if (thisOrderId != null) {
                // When the incoming order names our current order id as the order it cancelled,
                // this contingency adopts that order and its id.
                if (SwingUtils2.equalsNullSafe(thisOrderId, order.getTag(OrderLinkType.CANCELLED_ORDER))) {
                    setOrderAndId(order.getThisOrderId(), order);
                }
            }
            boolean update = false;
            for (ContingencyOrder orderContingency : components) {
                if (isEnabled(orderContingency) && orderContingency.matches(ExecutionEvent.ORDER_UPDATE)) {
                    // The exit adjustment is read before and after each component handles the
                    // order; any change, for example 2 to 3, triggers one recomputation after the
                    // loop.
                    int currentExitAdjustment = orderContingency.getExitQuantityAdjustment();

                    orderContingency.onOrder(order);
                    if (currentExitAdjustment != orderContingency.getExitQuantityAdjustment()) {
                        update = true;
                    }
                }
            }
            if (update) {
                updateExitAdjustments(getOrderBook(), getAccount());
            }
            fireUnplacedOrdersUpdated();
        } catch (Throwable t) {
            // Any failure is reported with the order and not rethrown.
            ErrorReporter.report(t, getClass(), "CONT - compound - update order: " + order);
        }
    }

    @Override
    public ContingencyRole updateRelation(OrderEntry entry) {
        // This contingency's own relation takes precedence; otherwise the first enabled component
        // giving a role other than NONE decides.
        ContingencyRole superResult = super.updateRelation(entry);
        if (superResult != ContingencyRole.NONE) {
            return superResult;
        }
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            ContingencyRole r = orderContingency.updateRelation(entry);
            if (r != ContingencyRole.NONE) {
                return r;
            }
        }
        return ContingencyRole.NONE;
    }

    @Override
    public ContingencyRole orderRelation(CVSOrder order) {
        // Same precedence as updateRelation: own relation first, then enabled components in list
        // order.
        ContingencyRole superRelation = super.orderRelation(order);
        if (superRelation != ContingencyRole.NONE) {
            return superRelation;
        }
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            ContingencyRole r = orderContingency.orderRelation(order);
            if (r != ContingencyRole.NONE) {
                return r;
            }
        }
        return ContingencyRole.NONE;
    }

    /**
     * {@inheritDoc}
     * While this contingency is new, returns the first pending order of the
     * enabled components if there is one, otherwise its own.
     */
    @Override
    public Label2 getPendingOrder() {
        Label2 back = super.getPendingOrder();
        // Outside NEW the inherited pending order is returned without consulting components.
        if (getStatus() != OrderState2.NEW) {
            return back;
        }
        // Check if there are pending order in components.
        Label2 checkStatus = validateStatus(true);
        // validateStatus(true) yields the first non-null pending order of an enabled component
        // and, as a side effect, may spread DELETED, COMPLETE_FILLED or COMPLETED.
        if (checkStatus == null) {
            return back;
        }
        return checkStatus;
    }

    /**
     * passes done to all enabled components
     */
    @Override
    public void onDone() {
        for (ContingencyOrder orderContingency : components) {
            // Null or disabled entries are skipped, and the inherited onDone is not called.
            if (orderContingency == null || !isEnabled(orderContingency)) {
                continue;
            }
            orderContingency.onDone();
        }
    }

    /**
     * {@inheritDoc}
     * Does a startup update
     */
    @Override
    public void onReady() {
        // Does nothing until registered; filled quantities are refreshed before each enabled
        // component is told its position changed, and failures are reported instead of thrown.
        if (!isRegistered()) {
            return;
        }
        try {
            updateFilledQuantities();
            for (ContingencyOrder orderContingency : components) {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                orderContingency.onPositionChanged();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), this + " - run after account loaded");
        }
    }

    /**
     * registers all components
     */
    @Override
    public void register(CacheServices s, String messageId3) {
        // Enabled components not yet registered are registered first, so a repeated call skips
        // them.
        for (ContingencyOrder orderContingency2 : components) {
            if (!isEnabled(orderContingency2)) {
                continue;
            }
            if (orderContingency2.isRegistered()) continue;
            orderContingency2.register(s, messageId3);
        }
        // A second pass, after all components are registered, notifies the enabled components that
        // allow order updates.
        for (ContingencyOrder orderContingency2 : components) {
            if (!isEnabled(orderContingency2))
                continue;
            if (orderContingency2.allowsOrderUpdate()) {
                orderContingency2.onPositionChanged();
            }
        }
        // This contingency registers only after its components.
        super.register(s, messageId3);
        OrderState2 st = getStatus();
        // A status already past NEW after registration is replayed through onStatusChanged. The
        // message id is the one recorded in statusLog for that status when statusLog exists, else
        // the given one.
        if ((st != OrderState2.NEW) && isRegistered()) {
            try {
                log("OE:" + toString(), "end_register found status=" + st);
                String messageId4 = messageId3;
                if (statusLog != null) {
                    messageId4 = (String) statusLog.get(st);
                }
                onStatusChanged(messageId4);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "ACompoundExitContingency.register() - found status=" + st);
            }
        }
    }

    /**
     * unregisters all registered components
     */
    @Override
    public void unregister(CacheServices s, String reason) {
        // Only enabled components that are registered get unregistered, and this contingency
        // follows them.
        for (ContingencyOrder orderContingency2 : components) {
            if (!isEnabled(orderContingency2)) {
                continue;
            }
            if (!orderContingency2.isRegistered())
                continue;
            orderContingency2.unregister(s, reason);
        }
        super.unregister(s, reason);
    }

    /**
     * sets the contract and passes it to the enabled components
     */
    @Override
    public void setContract(Contract c) {
        super.setContract(c);
        // Unlike bindContract, disabled components do not receive the contract.
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            orderContingency.setContract(c);
        }
    }

    @Override
    public Contract getContract() {
        // With no contract of its own, falls back to the first non-null getOrder result among
        // enabled components; null if none has one.
        Contract back = super.getContract();
        if (back != null)
            return back;
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            back = orderContingency.getOrder();
            if (back != null)
                return back;
        }
        return back;
    }

    /**
     * Validates the status of the components.
     */
    private void fireUnplacedOrdersUpdated() {
        validateStatus(false);
    }

    /**
     * Synchronized on this instance. With getPending it first picks the first non-null pending
     * order of an enabled component, then sets statuses by priority: DELETED, COMPLETE_FILLED,
     * COMPLETED.
     */
    private synchronized Label2 validateStatus(boolean getPending) {
        Label2 pending = null;
        boolean foundDeleted = false;
        boolean foundCompleteDeleted = false;
        Boolean foundCompleted = null;
        if (getPending) {
            for (ContingencyOrder orderContingency : components) {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                Label2 o = orderContingency.getPendingOrder();
                if (pending == null) {
                    pending = o;
                }
            }
        }
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            if (orderContingency.getStatus() == OrderState2.DELETED) {
                foundDeleted = true;
            }
            if (orderContingency.getStatus() == OrderState2.COMPLETE_FILLED) {
                foundCompleteDeleted = true;
            }
            // COMPLETED wins only if no enabled component is NEW: a NEW one sets FALSE, and a
            // later COMPLETED cannot reset it because it writes only over null. So COMPLETED then
            // NEW, or NEW then COMPLETED, both end FALSE.
            if (orderContingency.getStatus() == OrderState2.COMPLETED) {
                if (foundCompleted == null) {
                    foundCompleted = Boolean.TRUE;
                }
            }
            if (orderContingency.getStatus() == OrderState2.NEW) {
                foundCompleted = Boolean.FALSE;
            }
        }
        // Example: enabled statuses COMPLETE_FILLED and DELETED make every enabled component and
        // this contingency DELETED, since DELETED is checked first.
        if (foundDeleted) {
            for (ContingencyOrder orderContingency : components) {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                orderContingency.setStatus(OrderState2.DELETED, "validate");
            }
            setStatus(OrderState2.DELETED, "validate");
            return pending;
        } else if (foundCompleteDeleted) {
            for (ContingencyOrder orderContingency : components) {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                orderContingency.setStatus(OrderState2.COMPLETE_FILLED, "validate");
            }
            setStatus(OrderState2.COMPLETE_FILLED, "validate");
            return pending;
        } else if (foundCompleted != null && foundCompleted.booleanValue()) {
            for (ContingencyOrder orderContingency : components) {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                orderContingency.setStatus(OrderState2.COMPLETED, "validate");
            }
            setStatus(OrderState2.COMPLETED, "validate");
            return pending;
        }
        // When none of the three cases applies, no status changes, and the pending order is still
        // returned.
        return pending;
    }

    /**
     * get behavior options
     */
    protected Hashtable createOptions() {
        // Default options with allowToDisableAComponent set; subclasses may override this, and
        // release clears the table.
        Hashtable back = new Hashtable();
        back.put("allowToDisableAComponent", Boolean.TRUE);
        return back;
    }

    @Override
    public SimpleContingency getOrderChain() {
        SimpleContingency back;
        // Returns the first non-null chain among enabled components, or null when there is none.
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            back = orderContingency.getOrderChain();
            if (back != null) {
                return back;
            }
        }
        return null;
    }

    @Override
    public ObjectListView getLinkedOrders() {
        // Linked orders are only reported while NEW; afterwards the result is null, not an empty
        // view.
        if (getStatus() != OrderState2.NEW) {
            return null;
        }
        // Concatenates the enabled components' linked orders, in component order, into a fresh
        // list.
        ObjectList back = new ObjectList(components.size());
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            back.addAll(orderContingency.getLinkedOrders());
        }
        return back.getView();
    }

    @Override
    public MultiLegOrder createExitOrder(PositionState positionState, int exitRule) {
        // The compound itself never builds an exit order.
        return null;
    }

    /**
     * @return a view of the enabled components
     */
    ObjectListView getEnabledPositions() {
        // Builds a new list on each call, so enable changes made later do not alter a view already
        // returned.
        ObjectList back = new ObjectList();
        for (int i = 0; i < components.size(); i++) {
            ContingencyOrder orderContingency = components.get(i);
            if (isEnabled(orderContingency)) {
                back.add(orderContingency);
            }
        }
        return back.getView();
    }

    /**
     * propagates the update to the enabled components.
     */
    @Override
    public void applyUpdate(CVSOrder order, MultiLegOrder source, OrderEvent orderEvent) {
        //apply the update to all children
        for (int i = 0; i < components.size(); i++) {
            ContingencyOrder orderContingency = components.get(i);
            if (isEnabled(orderContingency)) {
                orderContingency.applyUpdate(order, source, orderEvent);
            }
        }
        // After the children update, their order infos are re-attached to this contingency's own
        // order info.
        fireAssureQuantityAndPrice();
    }

    @Override
    public int getFilledQuantityTotal() {
        // Sums over enabled components only; fills of 3 and 5 plus a disabled 4 give 8.
        int back = 0;
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            back += orderContingency.getFilledQuantityTotal();
        }
        return back;
    }


    @Override
    protected void onPositionChanged() {
        for (ContingencyOrder orderContingency : components) {
            if (!isEnabled(orderContingency)) {
                continue;
            }
            orderContingency.onPositionChanged();
        }
    }

    /**
     * {@inheritDoc}
     * Stores the enable flag of components, other parameters go to the matching component.
     *
     */
    @Override
    public void setAttribute(OrderType formId, OrderParameter param, Object attribute, boolean init) {
        // The inherited setAttribute always runs first; ENABLE_COMPONENT is stored here and not
        // forwarded.
        super.setAttribute(formId, param, attribute, init);
        if (param == OrderParameter.ENABLE_COMPONENT) {
            componentEnabled.put(formId, (Boolean) attribute);
            return;
        }
        // forward the @param to the appropriate handler.
        for (ContingencyOrder orderContingency : components) {
            // Other parameters go to the first component whose order type is the same object as
            // formId; with no match nothing more happens.
            if (formId == orderContingency.getOrderInfo().getOrderType()) {
                orderContingency.setAttribute(formId, param, attribute, init);
                break;
            }
        }
    }

    /**
     * {@inheritDoc}
     * Intercepts enable / disable component parameter.
     */
    @Override
    public Object getAttribute(OrderType formId, OrderParameter param) {
        if (param == OrderParameter.ENABLE_COMPONENT) {
            // An unset flag reads as true, so every component counts as enabled until it is
            // explicitly set false.
            Boolean back = (Boolean) componentEnabled.get(formId);
            if (back == null) {
                back = true;
            }
            return back;
        }
        // forward the @param to the appropriate handler.
        for (ContingencyOrder orderContingency : components) {
            if (formId == orderContingency.getOrderInfo().getOrderType()) {
                // A matching component answers for its own parameters; only unmatched types fall
                // back to the inherited lookup.
                return orderContingency.getAttribute(formId, param);
            }
        }
        return super.getAttribute(formId, param);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getExitFilledQuantity(int ruleIndex) {
        int back = 0;
        for (ContingencyOrder orderContingency : components) {
            // A failing component is skipped and adds nothing to the sum for that rule.
            try {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                back += orderContingency.getExitFilledQuantity(ruleIndex);
            } catch (Throwable t) {
            }
        }
        return back;
    }

    /**
     * {@inheritDoc}
     * Format components' buysell+qty+contract.
     */
    @Override
    public String getTypeName() {
        // Builds side, quantity, contract name and " @" with exit descriptions. Side and quantity
        // come from the first enabled component, and "N/A" is returned when none is enabled.
        StringBuffer sb = new StringBuffer();

        // find the first enabled component and print its bs/qty/contract
        ContingencyOrder firstPosition = null;

        for (ContingencyOrder orderContingency : components) {
            if (isEnabled(orderContingency)) {
                firstPosition = orderContingency;
                break;
            }

        }

        if (firstPosition == null)
            return "N/A";

        Side buySell = null;
        try {
            // A failure computing the side is printed, and the side is left out of the text.
            buySell = firstPosition.computeBuySell();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (buySell != null) {
            sb.append(OrderTextFormatter.describeSide(buySell)).append(" ");
        }

        // find the total number of available items (quantityNumber)
        int totalQuantity = 0;
        // Adds the available amounts in all three position states for each exit: exit 0 with 3
        // placed and exit 1 with 2 placed plus 1 unplaced active give 6. A total of zero leaves
        // the quantity out.
        for (int out = 0; out < firstPosition.getExitCount(); out++) {
            totalQuantity += firstPosition.computeExitAvailable(PositionState.PLACED, out);
            totalQuantity += firstPosition.computeExitAvailable(PositionState.UNPLACED_ACTIVE, out);
            totalQuantity += firstPosition.computeExitAvailable(PositionState.UNPLACED_INACTIVE, out);
        }

        if (totalQuantity > 0) {
            sb.append(OrderEntryUtilities.formatQty(getOrder(), totalQuantity)).append(" ");
        }

        Contract contract = getOrder();
        if (contract != null) {
            sb.append(contract.getName());
        }
        StringBuffer exitsName = new StringBuffer();
        // Exit descriptions of all enabled components are joined with ", " and appended only when
        // not blank.
        for (int i = 0; i < components.size(); i++) {
            ContingencyOrder orderContingency = components.get(i);
            if (isEnabled(orderContingency)) {
                if (exitsName.length() > 0) {
                    exitsName.append(", ");
                }
                for (int out = 0; out < orderContingency.getExitCount(); out++) {
                    if (out != 0) {
                        exitsName.append(", ");
                    }
                    exitsName.append(orderContingency.getExitDescription(out));
                }
            }
        }
        if (exitsName.toString().trim().length() > 0) {
            sb.append(" @").append(exitsName);
        }
        return sb.toString();
    }

    /**
     * Matches by identity of order type across all components, enabled or not; null when none
     * matches.
     */
    public ContingencyOrder getComponent(OrderType actionHandler) {
        for (int i = 0; i < components.size(); i++) {
            ContingencyOrder ret = components.get(i);
            if (ret.getOrderInfo().getOrderType() == actionHandler) {
                return ret;
            }
        }
        return null;
    }

    private boolean isEnabled(ContingencyOrder contingencyOrder) {
        // Unboxes the ENABLE_COMPONENT attribute; going through getAttribute means an unset flag
        // counts as enabled.
        return (Boolean) getAttribute(contingencyOrder.getOrderInfo().getOrderType(), OrderParameter.ENABLE_COMPONENT);
    }

    /**
     * {@inheritDoc}
     * Added component setting
     */
    @Override
    protected void applyEditFields(AbstractOrder edit2) {
        super.applyEditFields(edit2);
        AbstractOrder own = super.getOrderInfo();
        // The own order info takes the edit's fields only while the state is NO_ENTRY and both
        // share the same order type.
        if (getState() == OrderScope.NO_ENTRY && edit2 != null && own != null) {
            if (edit2 != null && own != null && edit2.getOrderType() == own.getOrderType()) {
                own.copyFrom(edit2);
            }
        }
        // Every component, enabled or not, applies the edit, has its order info attached under its
        // type, and takes its enable flag from the edit's ENABLE_COMPONENT field.
        for (ContingencyOrder orderContingency : components) {
            orderContingency.applyEdit(edit2);
            own.attach(orderContingency.getOrderInfo().getOrderType(), orderContingency.getOrderInfo());
            setAttribute(orderContingency.getOrderInfo().getOrderType(), OrderParameter.ENABLE_COMPONENT, edit2.getField(orderContingency.getOrderInfo().getOrderType(),
                    OrderParameter.ENABLE_COMPONENT), false);
        }
    }

    /**
     * Attaches the order info of every component to this one.
     */
    private void fireAssureQuantityAndPrice() {
        // Attaches all components, including disabled ones, keyed by their order type.
        AbstractOrder own = super.getOrderInfo();
        for (ContingencyOrder orderContingency : components) {
            own.attach(orderContingency.getOrderInfo().getOrderType(), orderContingency.getOrderInfo());
        }
    }


    @Override
    public void setEnabled(boolean value) {
        // Applies the value to this contingency and to every component; the per-component
        // ENABLE_COMPONENT flags are left untouched.
        super.setEnabled(value);
        for (ContingencyOrder orderContingency : components) {
            orderContingency.setEnabled(value);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int computeQuantity(boolean forceMinimal, Side newOrderSign, int newOrderQuantity, boolean addExits) {
        // First step : Find out smallest component
        int min = Integer.MAX_VALUE;
        // The first pass finds the component with the smallest getMaxQuantity. It keeps the
        // earliest on ties since the comparison is strict, and disabled components are included.
        ContingencyOrder minAvailable = components.first();
        for (ContingencyOrder orderContingency : components) {
            int a = orderContingency.getMaxQuantity();
            if (a < min) {
                min = a;
                minAvailable = orderContingency;
            }
        }
        // Find out second smallest component
        min = Integer.MAX_VALUE;
        // The second pass finds the smallest among the rest. The default last() survives only if
        // every other component reports Integer.MAX_VALUE, and it may then be minAvailable itself,
        // which the check below guards.
        ContingencyOrder minNotFirstAvailable = components.last();
        for (ContingencyOrder orderContingency : components) {
            if (orderContingency == minAvailable) {
                continue;
            }
            int a = orderContingency.getMaxQuantity();
            if (a < min) {
                min = a;
                minNotFirstAvailable = orderContingency;
            }
        }
        // Apply smallest
        minAvailable.lockStatus();
        // The smallest component is asked for the full requested quantity: maxima 5, 3 and 8 with
        // a request of 10 pick the 3 component first and the 5 component second.
        int retValue = minAvailable.computeQuantity(forceMinimal, newOrderSign, newOrderQuantity, false);
        int remaining = newOrderQuantity - retValue;
        if (forceMinimal) {
            // Apply the remaining quantity to the second smallest
            if (minAvailable != minNotFirstAvailable) {
                minNotFirstAvailable.lockStatus();
                // With forceMinimal the remainder goes to the second smallest: if the first yields
                // 3 of 10, the second is asked for 7 and the two results add.
                retValue += minNotFirstAvailable.computeQuantity(forceMinimal, newOrderSign, remaining, false);
            }
        }
        // unlock smallest
        minAvailable.unlockStatus();
        minNotFirstAvailable.unlockStatus();
        // if addExits we have to come and remove all exits.
        if (addExits) {
            for (ContingencyOrder orderContingency : components) {
                orderContingency.setStatus(OrderState2.DELETED, forceMinimal ? "Reverse" : "Flatten");
            }
            setStatus(OrderState2.DELETED, forceMinimal ? "Reverse" : "Flatten");
        }
        return retValue;
    }

    /**
     * Passes the applied attributes on to all components.
     */
    @Override
    protected void onAttributesApplied() {
        super.onAttributesApplied();
        // All components, enabled or not, receive the notification before order infos are
        // re-attached.
        for (ContingencyOrder orderContingency : components) {
            orderContingency.onAttributesApplied();
        }
        fireAssureQuantityAndPrice();

    }

    @Override
    public void captureCreationInfo() {
        super.captureCreationInfo();
        for (ContingencyOrder orderContingency : components) {
            orderContingency.captureCreationInfo();
        }
    }

    @Override
    protected void updateExitAdjustments(CacheServices s, MessageView account) {
        try {
            // The minimum is seeded from the first component, enabled or not, then lowered by
            // enabled ones; adjustments of 2 and 4 set a retry count of 2 on exit 0.
            int minimal = components.first().getExitQuantityAdjustment();
            for (ContingencyOrder orderContingency : components) {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                minimal = Math.min(minimal, orderContingency.getExitQuantityAdjustment());
            }
            getExit(0).setRetryCount(minimal);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - compound - update exit quantity adjustment");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateFilledQuantities() {
        try {
            // One try wraps the whole loop, so a failing component stops the updates to those
            // after it; the error is reported.
            for (ContingencyOrder orderContingency : components) {
                if (!isEnabled(orderContingency)) {
                    continue;
                }
                orderContingency.updateFilledQuantities();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CONT - compound - update exit filled quantities");
        }
    }

}
