/*
 * Runs a spread as a set of IcebergOrder levels, where level i takes its settings from the
 * attributes indexed i+1 (ACCOUNT, CONTRACT, QUANTITY and so on). Registration pushes those
 * attributes into the levels, registers each one and then derives this order's status from theirs.
 * Orders, entries, updates and enable or replication changes are passed on to the first
 * NUMBER_OF_LEVELS levels. On each quote, onMarketData checks the activation rule against
 * ACTIVATION_TRIGGER, re-arms the levels when it holds, and reprices every level from its own
 * quote plus an offset in ticks. The levels array, the activated flag and the last multi-leg quote
 * are shared by these paths, and most loops assume that slots 0 to NUMBER_OF_LEVELS-1 already
 * exist.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.LegSlot;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.TradingSession;
import CVS.quotes.QuoteModel;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.order.ConnectionState;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.orderentry2.CacheServices;
import CVS.order.algo.AbstractOrder;
import CVS.r.order.MessageView;

/**
 * Spread legger contingency made of several iceberg levels.
 *
 */
class SpreadLeggerOrder extends SimpleContingency implements EvaluationContext {

    /**
     * Created with this order as its evaluation context in initialize and released in release.
     */
    private PriceEvaluator priceEval;

    /**
     * Slot i holds the level configured by the attributes with index i+1; pushSettingsToLevels
     * fills empty slots, so methods that skip a null check rely on it having run.
     */
    private IcebergOrder[] levels;

    /**
     * Set the first time the activation rule holds; after that the levels are re-armed only when
     * every level is pending a fill or done. getOrderExtension reports it as enabled.
     */
    private boolean activated;

    /**
     * Last multi-leg quote seen; applyPendingQuote hands child i to level i, so the children must
     * line up with the levels.
     */
    private QuoteWithChildren updatedPrices;

    /**
     * Only the top-level contract is stored here; the per-level settings arrive later as indexed
     * attributes, for example through applyEditFields.
     */
    public SpreadLeggerOrder(Contract contract) {
        super(OrderType.SPREAD_LEGGER);
        setAttribute(OrderParameter.CONTRACT, contract);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Fixed capacity of twelve; a NUMBER_OF_LEVELS above the array length makes the level
        // loops throw ArrayIndexOutOfBoundsException.
        levels = new IcebergOrder[12];
        priceEval = new PriceEvaluator(this);
        activated = false;
    }

    @Override
    public void release() {
        // Returns early once released, so the evaluator and the superclass are released only once.
        if (isReleased2()) {
            return;
        }
        // Clears every slot in the array, not only the counted levels, dropping the references to
        // the child orders.
        for (int i = 0; i < levels.length;i++) {
            levels[i] = null;
        }
        priceEval.release();
        super.release();
    }

    @Override
    public ContingencyRole updateRelation(OrderEntry source) {
        //Analyze components of the spread legger.
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        ContingencyRole result;
        // The first level that claims the entry decides the role and later levels are not asked;
        // every counted level must be non-null here.
        for (int i = 0; i < size; i++) {
            result = levels[i].updateRelation(source);
            if (result != ContingencyRole.NONE) {
                return result;
            }
        }
        return ContingencyRole.NONE;
    }

    @Override
    public ContingencyRole orderRelation(CVSOrder source) {
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        ContingencyRole result;
        for (int i = 0; i < size; i++) {
            IcebergOrder o = levels[i];
            if (o != null) {
                result = o.orderRelation(source);
                if (result != ContingencyRole.NONE) {
                    return result;
                }
            }
        }
        return ContingencyRole.NONE;
    }

    @Override
    public ContingencyRole contingencyRelation(OrderContingency source) {
        // A spread legger never takes a role toward another contingency.
        return ContingencyRole.NONE;
    }

    @Override
    public ObjectListView getUnfilledOrders(ContingencyRole role) {
        ObjectList result = new ObjectList();
        try {
            int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
            // A failure on any level, such as a missing one, is reported, and the orders gathered
            // so far are still returned.
            for (int i = 0; i < size; i++) {
                result.addAll(levels[i].getUnfilledOrders(role));
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return result.getView();
    }

    @Override
    public ObjectListView collectOrders(ContingencyRole role) {
        ObjectList result = new ObjectList();
        try {
            try {
                int size = ((Integer) getAttribute(OrderParameter.
                        NUMBER_OF_LEVELS)).intValue();
                // As in getUnfilledOrders, an error is reported and the partial list is returned.
                for (int i = 0; i < size; i++) {
                    result.addAll(levels[i].collectOrders(role));
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
        return result.getView();
    }

    @Override
    public ObjectListView getLinkedOrders() {
        ObjectList result = new ObjectList();
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        // Empty slots are skipped here, so this can run before the levels are created.
        for (int i = 0; i < size; i++) {
            IcebergOrder o = levels[i];
            if (o != null) {
                result.addAll(o.getLinkedOrders());
            }
        }
        return result.getView();
    }

    @Override
    public boolean matches(ExecutionEvent ev) {
        // Only busted fills, price changes and order updates reach this contingency; every other
        // event gives false.
        if ((ev != ExecutionEvent.BUSTED_FILL) && (ev !=
                                                   ExecutionEvent.PRICE_CHANGED) && (ev !=
                ExecutionEvent.ORDER_UPDATE)) {
            return false;
        }
        return true;
    }

    /**
     * Derives this order's status from its levels: any deleted level deletes every level and this
     * order, and otherwise all levels complete makes everything COMPLETED. Deletion is checked
     * first, so with 3 levels where one is deleted and two are filled, the result is DELETED.
     * Mixed states change nothing.
     */
    private void validateLevels() {
        boolean deleteOrder = false;
        int levelSize = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        IcebergOrder iceberg;
        boolean filled;
        int countFilled = 0;
        for (int i = 0; i < levelSize; i++) {
            iceberg = levels[i];
            // Each level is revalidated before its status is read, so the counts reflect its
            // current state.
            iceberg.validateOrder();
            if (iceberg.getStatus() == OrderState2.DELETED) {
                deleteOrder = true;
            }
            if (iceberg.getStatus() == OrderState2.COMPLETE_FILLED ||
                    iceberg.getStatus() == OrderState2.COMPLETED) {
                countFilled++;
            }
        }
        // With zero levels 0 == 0 holds, so the order is marked COMPLETED.
        filled = countFilled == levelSize;
        if (deleteOrder) {
            for (int i = 0; i < levelSize; i++) {
                levels[i].setStatus(OrderState2.DELETED, "validate");
            }
            setStatus(OrderState2.DELETED, "validate");
        } else if (filled) {
            for (int i = 0; i < levelSize; i++) {
                levels[i].setStatus(OrderState2.COMPLETED, "validate");
            }
            setStatus(OrderState2.COMPLETED, "validate");
        }
    }

    @Override
    protected void onOrder(CVSOrder o) {
        // Every level sees the order before the combined status is recomputed, so a fill or
        // deletion on one level can close the whole spread.
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        for (int i = 0; i < size; i++) {
            levels[i].handleOrder(o);
        }
        validateLevels();
    }

    @Override
    protected void onOrderUpdate(OrderEntry oe) {
        // Unlike onOrder, this does not revalidate the combined status.
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        for (int i = 0; i < size; i++) {
            levels[i].handleEntry(oe);
        }
    }

    @Override
    protected void onMarketData(QuoteSnapshot snapshot) {
        // A single level is judged from the snapshot itself; more than one needs a
        // QuoteWithChildren. For any other snapshot only the repricing at the end runs.
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        if (size == 1) {
            double marketPrice = computePrice(snapshot);
            double price = ((Double) getAttribute(OrderParameter.
                    ACTIVATION_TRIGGER)).
                            doubleValue();
            int diff = ((Integer) getAttribute(OrderParameter.
                    ACTIVATION_TICKS_FROM_MARKET)).intValue();
            boolean fill = false;
            // Integer.MAX_VALUE means a plain comparison by side: a BUY activates when
            // compare(market, trigger) is not positive and anything else when it is not negative.
            if (diff == Integer.MAX_VALUE) { //compare price
                boolean less = (getOrderType() == Side.BUY)
                        ? compare(marketPrice, price) <= 0
                        : compare(marketPrice, price) >= 0;
                fill = less;
            } else if (diff == 0) {
                fill = true;
            } else {
                // Other values count only by their sign, whatever the side: negative needs
                // compare(market, trigger) not positive, and positive needs it not negative.
                if (diff < 0) { //less
                    boolean less = (compare(marketPrice, price) <= 0);
                    fill = less;
                } else { //higher
                    boolean higher = (compare(marketPrice, price) >= 0);
                    fill = higher;
                }
            }
            int countFilled = 0;
            IcebergOrder iceberg = levels[0];
            boolean filled = (iceberg.getStatus() == OrderState2.COMPLETED) ||
                             (iceberg.getStatus() ==
                              OrderState2.COMPLETE_FILLED);
            // A level counts as filled when a fill is pending or it has completed; re-arming after
            // the first activation needs every level in this state.
            if (iceberg.isFillPending() || filled) {
                countFilled++;
            }
            // If the quote does not meet the level's minimum quantity, activation is blocked even
            // when the price condition holds.
            if (!iceberg.isMinimumQuantityMet(snapshot)) {
                fill = false;
            }
            if (fill) {
                // The first activation fires on any quote that qualifies; later ones wait until
                // every level is filled or pending, so a spread that is partly worked is not
                // restarted.
                if ((countFilled == size) || (!activated)) {
                    activated = true;
                    // Marking the initial quantity as pending makes getOrderExtension flag this
                    // level and lets tryPlaceNextLevel count it.
                    iceberg.setInitialQuantityPending(true);
                    iceberg.resetAndAssure();
                    // With register true and refresh false, this takes the order out of the
                    // registry and back in and saves, without pushing settings to the levels.
                    refreshState(false, true);
                    save();
                }
            }
        } else if (size > 1) {
            // For a multi-level order, a quote without per-leg children skips the activation check
            // entirely.
            if (snapshot instanceof QuoteWithChildren) {
                // Stored before the check so that applyPendingQuote can hand each child to its
                // level at the end.
                this.updatedPrices = (QuoteWithChildren) snapshot;
                double marketPrice = computePrice(snapshot);
                double price = ((Double) getAttribute(OrderParameter.
                        ACTIVATION_TRIGGER)).
                                doubleValue();
                int diff = ((Integer) getAttribute(OrderParameter.
                        ACTIVATION_TICKS_FROM_MARKET)).intValue();
                boolean fill = false;
                if (diff == Integer.MAX_VALUE) { //compare price
                    boolean less = (getOrderType() == Side.BUY)
                            ? compare(marketPrice, price) <= 0
                            : compare(marketPrice, price) >= 0;
                    fill = less;
                } else if (diff == 0) {
                    fill = true;
                } else {
                    if (diff < 0) { //less
                        boolean less = (compare(marketPrice, price) <= 0);
                        fill = less;
                    } else { //higher
                        boolean higher = (compare(marketPrice, price) >= 0);
                        fill = higher;
                    }
                }
                int countFilled = 0;
                QuoteSnapshot[] children = this.updatedPrices.children;
                for (int i = 0; i < size; i++) {
                    IcebergOrder iceberg = levels[i];
                    boolean filled = (iceberg.getStatus() ==
                                      OrderState2.COMPLETED) ||
                                     (iceberg.getStatus() ==
                                      OrderState2.COMPLETE_FILLED);
                    if (iceberg.isFillPending() || filled) {
                        countFilled++;
                    }
                    // children[i] is paired with levels[i], so the snapshot needs at least
                    // NUMBER_OF_LEVELS children.
                    if (!iceberg.isMinimumQuantityMet(children[i])) {
                        fill = false;
                    }
                }
                if (fill) {
                    if ((countFilled == size) || (!activated)) {
                        activated = true;
                        // Every level is re-armed in the same pass, which keeps the legs in step.
                        for (int i = 0; i < size; i++) {
                            IcebergOrder iceberg = levels[i];
                            iceberg.setInitialQuantityPending(true);
                            iceberg.resetAndAssure();
                        }
                        refreshState(false, true);
                        save();
                    }
                }
            }
        }
        // Runs on every quote, whether or not activation fired.
        applyPendingQuote(snapshot);
    }

    /**
     * With register true, the order is unregistered first, then registered again and saved last.
     * Refreshing the levels, when asked for, happens in between.
     */
    private void refreshState(boolean refresh, boolean register) {
        if (register) {
            // The book's registry of contingencies is its event sink (as ContingenciesManager's
            // unregisterContingency removes one from it); it is added back below.
            getOrderBook().getEventSink().fireContingencyRemoved(this,getOrderContext());
        }
        if (refresh) {
            refreshLevels();
        }
        if (register) {
            getOrderBook().getEventSink().fireContingencyAdded(this,getOrderContext());
            save();
        }
    }

    private void applyPendingQuote(QuoteSnapshot snapshot) {
        // Each level is first repriced from its own quote source, and then the stored multi-leg
        // quote, if there is one, is handed out by index.
        updateLevelPrices();
        if (this.updatedPrices != null) {
            QuoteSnapshot[] prices = this.updatedPrices.children;
            int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                    intValue();
            for (int i = 0; i < size; i++) {
                QuoteSnapshot q = prices[i];
                levels[i].setMarketData(q);
            }
        }
    }

    @Override
    public void applyUpdate(CVSOrder cvsOrder, MultiLegOrder order, OrderEvent evt) {
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        for (int i = 0; i < size; i++) {
            // Each counted level gets the same update and decides for itself whether it applies.
            levels[i].applyUpdate(cvsOrder, order, evt);
        }
    }

    @Override
    protected void applyEditFields(AbstractOrder other) {
        super.applyEditFields(other);
        setAttribute(OrderParameter.BUY_SELL,
                     other.getField(OrderParameter.BUY_SELL));
        setAttribute(OrderParameter.ACTIVATION_TRIGGER,
                     other.getField(OrderParameter.ACTIVATION_TRIGGER));
        setAttribute(OrderParameter.ACTIVATION_TICKS_FROM_MARKET,
                     other.
                     getField(OrderParameter.ACTIVATION_TICKS_FROM_MARKET));
        setAttribute(OrderParameter.ICEBERG_FLAG,
                     other.getField(OrderParameter.ICEBERG_FLAG));
        setAttribute(OrderParameter.SPECIAL_INSTRUCTIONS,
                     other.getField(OrderParameter.SPECIAL_INSTRUCTIONS));
        Integer loopCount = (Integer) other.getField(OrderParameter.
                NUMBER_OF_LEVELS);
        // The level count comes from the other order, and a null value there throws
        // NullPointerException on unboxing.
        int size = loopCount.intValue();
        OrderParameter p = null;
        for (int i = 0; i < size; i++) {
            // Per-level fields are addressed as withIndex(base, n) with n starting at 1, which
            // matches levels[n-1].
            p = OrderParameter.withIndex(OrderParameter.BUY_SELL, i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.CONTRACT, i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.ACCOUNT, i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.QUANTITY, i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY,
                                         i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY,
                                         i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.OFFSET, i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.ORDER_TYPE, i + 1);
            setAttribute(p, other.getField(p));
            p = OrderParameter.withIndex(OrderParameter.BID_ASK_LAST, i + 1);
            setAttribute(p, other.getField(p));
        }
        // Only a registered order pushes the new settings into its live levels and announces the
        // change; an unregistered one picks them up in register.
        if (isRegistered()) {
            pushSettingsToLevels();
            refreshLevels();
            notifyOrderChange();
        }
    }

    @Override
    public int getQuantityKind() {
        return ((Integer) getAttribute(OrderParameter.TOTAL_QUANTITY)).intValue();
    }

    @Override
    public String getTypeName() {
        // String.valueOf turns a missing contract into "null" instead of throwing.
        return String.valueOf(getAttribute(OrderParameter.CONTRACT));
    }

    @Override
    public OrderState getOrderExtension() {
        OrderState state = new OrderState();
        // Enabled mirrors activated, and level i marks BUY_SELL with index i+1 when its initial
        // quantity is pending, so level 0 marks index 1.
        state.setEnabled(isActivated());
        Integer levelSize = ((Integer) getAttribute(OrderParameter.
                                                    NUMBER_OF_LEVELS));
        for (int i = 0; i < levelSize.intValue(); i++) {
            if (levels[i].isInitialQuantityPending()) {
                state
                        .mark(OrderParameter.withIndex(OrderParameter.BUY_SELL, i + 1));
            }
        }
        return state;
    }

    private void refreshLevels() {
        // After the settings are pushed, each level is validated again.
        pushSettingsToLevels();
        int levelCount = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS))
                .intValue();
        for (int i = 0; i < levelCount; i++) {
            IcebergOrder iceberg = levels[i];
            iceberg.validateOrder();
        }
    }

    @Override
    public MessageView getAccount() {
        // Accounts are held per level, and getAccounts lists them.
        return null;
    }

    @Override
    public boolean shouldBeOnline(ObjectListView settings, final TradingMode mode) {
        try {
            OrderEntryAPI beagle = OrderEntryAPI.getInstance();
            Account book = beagle.getAccountForMode(mode);
            if (book == null) {
                return false;
            }

            ObjectList accounts = new ObjectList();
            int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS))
                    .intValue();
            for (int i = 0; i < size; i++) {
                accounts.add((MessageView) getAttribute(OrderParameter
                                                               .withIndex(OrderParameter.ACCOUNT,
                        i + 1)));
            }
            AccountDescription ad;
            String t1;
            String t2;
            OrderEntryAPI entryInterface = OrderEntryAPI.getInstance();
            // Each element of settings is cast to AccountSettings; another type throws, and the
            // catch below reports it and returns false.
            for (AccountSettings sets : (Iterable<AccountSettings>) settings) {

                TradingSession bookStatus = entryInterface != null ? entryInterface
                        .getBookState(
                                sets) : null;
                ConnectionState status = bookStatus != null ? bookStatus
                        .getState() : ConnectionState.DISCONNECTED;
                if (status == ConnectionState.CONNECTED ||
                        status == ConnectionState.CONNECTING) {
                    // Walks backwards so that removeRange(i, 1) does not shift entries still to be
                    // visited; a null account is never removed and so keeps the order offline.
                    for (int i = accounts.size() - 1; i >= 0; i--) {
                        MessageView acct = (MessageView) accounts.get(i);
                        if (acct != null) {
                            ad = book.getAccountsManager().getAccountByKey(acct);
                            if (ad != null && book.containsAccount(ad)) {
                                if (SwingUtils2.equalsNullSafe(acct.getAccount(),
                                        sets.getMode())) {
                                    // compare titles case-insensitively
                                    t1 = acct.getTitle();
                                    t1 = t1 != null ? t1.toUpperCase() : null;
                                    t2 = sets
                                            .findProperty(AccountSettings.firmKey);
                                    t2 = t2 != null ? t2.toUpperCase() : null;
                                    if (SwingUtils2.equalsNullSafe(t1, t2)) {
                                        accounts.removeRange(i, 1);
                                    }
                                }
                            }

                        }
                    }
                }
            }
            if (accounts.size() == 0) { //All accounts are OK
                return true;
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "shouldBeOnline");
        }
        return false;
    }

    @Override
    public QuoteModel getSource(int index) {
        Contract contract = (Contract) getAttribute(OrderParameter.
                withIndex(OrderParameter.CONTRACT, index + 1));
        CacheServices t = getOrderBook();
        if (t == null) {
            return null;
        }
        return t.getQuote(contract);
    }

    @Override
    public String getFieldName(int field) {
        return (String) getAttribute(OrderParameter.withIndex(OrderParameter.
                BID_ASK_LAST,
                field + 1));
    }

    @Override
    public void register(CacheServices cacheServices, String orderContext) {
        // The order matters: settings are pushed first, which creates any missing level, and only
        // then are the levels registered. After that, a joint placement is tried and the combined
        // status is checked.
        super.register(cacheServices, orderContext);
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        pushSettingsToLevels();
        updateNextStepFlags();
        for (int i = 0; i < size; i++) {
            levels[i].register(cacheServices, orderContext);
            // Each level is made ready right after its own registration, before the next level is
            // handled.
            levels[i].onReady();
        }
        tryPlaceNextLevel();
        validateLevels();
    }

    @Override
    public void unregister(CacheServices cacheServices, String orderContext) {
        // Every counted level must exist; an empty slot throws here.
        super.unregister(cacheServices, orderContext);
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        for (int i = 0; i < size; i++) {
            levels[i].unregister(cacheServices, orderContext);
        }
    }

    @Override
    public void onReady() {
        try {
            int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                    intValue();
            for (int i = 0; i < size; i++) {
                // Any error, such as a missing level, is reported with this order's text, and the
                // status check is skipped.
                levels[i].onReady();
            }
            validateLevels();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), this +
                                 " - runAfterAccountLoaded");
        }
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isActivated() {
        return this.activated;
    }

    /**
     * The current attributes are pushed first so callers see up-to-date levels; the method returns
     * the live array itself.
     */
    public IcebergOrder[] getLevels() {
        pushSettingsToLevels();
        return this.levels;
    }

    public void setLevels(IcebergOrder[] levels) {
        // The array is stored as given and must have at least NUMBER_OF_LEVELS slots.
        this.levels = levels;
    }

    /**
     * An empty slot gets a new level with autorefill on and no pending initial quantity, linked to
     * this parent and its group, and then the indexed attributes are copied in. With the iceberg
     * flag, the total is QUANTITY_n and both the initial and increment quantities are
     * INCREMENT_QUANTITY_n; without it, all three are QUANTITY_n. For example, QUANTITY_1=10 and
     * INCREMENT_QUANTITY_1=2 give 10/2/2 with the flag and 10/10/10 without.
     */
    private void pushSettingsToLevels() {
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        boolean iceberg = ((Boolean) getAttribute(OrderParameter.ICEBERG_FLAG))
                .booleanValue();
        String instructions = (String) getAttribute(OrderParameter.
                SPECIAL_INSTRUCTIONS);
        for (int i = 0; i < size; i++) {
            if (levels[i] == null) {
                levels[i] = new IcebergOrder(null);
                levels[i].setAutoRefill(true);
                levels[i].setInitialQuantityPending(false);
                levels[i].setContingencyGroup(getContingencyGroup());
                levels[i].setParent(this);
            }
            int idx = i + 1;
            IcebergOrder order = levels[i];
            // The level's order info must be the algo IcebergOrder, otherwise this cast throws
            // ClassCastException.
            CVS.order.algo.IcebergOrder iceOrder = (CVS.order.algo.IcebergOrder) order
                    .getOrderInfo();
            OrderParameter prm = OrderParameter
                    .withIndex(OrderParameter.ACCOUNT, idx);
            iceOrder.setField(OrderParameter.ACCOUNT, getAttribute(prm));
            prm = OrderParameter.withIndex(OrderParameter.CONTRACT, idx);
            iceOrder.setField(OrderParameter.CONTRACT, getAttribute(prm));
            prm = OrderParameter.withIndex(OrderParameter.ORDER_TYPE, idx);
            iceOrder.setField(OrderParameter.ORDER_TYPE, getAttribute(prm));
            prm = OrderParameter.withIndex(OrderParameter.BUY_SELL, idx);
            iceOrder.setField(OrderParameter.BUY_SELL, getAttribute(prm));
            prm = OrderParameter.withIndex(OrderParameter.MINIMUM_QUANTITY, idx);
            iceOrder.setField(OrderParameter.MINIMUM_QUANTITY,getAttribute(prm));
            iceOrder.setField(OrderParameter.SPECIAL_INSTRUCTIONS, instructions);
            if (iceberg) {
                prm = OrderParameter.withIndex(OrderParameter.QUANTITY, idx);
                iceOrder.setField(OrderParameter.TOTAL_QUANTITY, getAttribute(prm));
                prm = OrderParameter.withIndex(OrderParameter.INCREMENT_QUANTITY, idx);
                iceOrder.setField(OrderParameter.INITIAL_QUANTITY, getAttribute(prm));
                iceOrder.setField(OrderParameter.INCREMENT_QUANTITY, getAttribute(prm));
            } else {
                prm = OrderParameter.withIndex(OrderParameter.QUANTITY, idx);
                iceOrder.setField(OrderParameter.TOTAL_QUANTITY, getAttribute(prm));
                iceOrder.setField(OrderParameter.INITIAL_QUANTITY,getAttribute(prm));
                iceOrder.setField(OrderParameter.INCREMENT_QUANTITY,getAttribute(prm));
            }
        }
        // Prices are set after side and contract are copied, because updateLevelPrices reads both
        // from the level's order.
        updateLevelPrices();
        for (int i = 0; i < size; i++) {
            levels[i].validateOrder();
        }
    }

    /**
     * When the spread side is BUY or SELL, a SELL level reads "bd" and a BUY level reads "ak". If
     * the level has no valid price yet, a value that is not a number falls back to "ls", then
     * "st", then "ps". The offset is then applied in ticks, added for BUY and subtracted
     * otherwise: offset 2 with tick size 0.25 moves a BUY price up 0.5.
     */
    private void updateLevelPrices() {
        final int levelCount = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS))
                .intValue();

        for (int i = 0; i < levelCount; i++) {
            final int idx = i + 1;
            IcebergOrder order = levels[i];
            CVS.order.algo.IcebergOrder iceOrder = (CVS.order.algo.IcebergOrder) order.getOrderInfo();

            Side entryBuySell = getOrderType();
            Side buySell = iceOrder.getBuySell();

            final QuoteModel quote = getSource(i);

            double price = Double.NaN;
            if (quote != null) {
                if (entryBuySell == Side.SELL) {
                    if (buySell == Side.SELL) {
                        price = quote.getValueFor("bd");
                    } else {
                        price = quote.getValueFor("ak");
                    }
                } else if (entryBuySell == Side.BUY) {
                    if (buySell == Side.BUY) {
                        price = quote.getValueFor("ak");
                    } else {
                        price = quote.getValueFor("bd");
                    }
                }

                // Fall back to other quote fields only when the order has no valid price.
                if (!quote.isNumber(iceOrder
                        .getPrice())) {
                    if (!quote.isNumber(price)) {
                        price = quote.getValueFor("ls");
                    }

                    if (!quote.isNumber(price)) {
                        price = quote.getValueFor("st");
                    }

                    if (!quote.isNumber(price)) {
                        price = quote.getValueFor("ps");
                    }
                }

                // apply offset as well (if any)
                final Contract contract = iceOrder.getContract();

                // OFFSET with index idx must be set, since unboxing a null value throws.
                final int offsetTicks = ((Integer) getAttribute(OrderParameter.
                        withIndex(OrderParameter.OFFSET, idx)));

                // A NaN price stays NaN after the offset, so the check below leaves the previous
                // price in place.
                if (buySell == Side.BUY) {
                    price += offsetTicks * contract.getTickSize();
                } else {
                    price -= offsetTicks * contract.getTickSize();
                }
            }

            // set the price without validating the order
            if (!Double.isNaN(price)) {
                iceOrder.setPrice(price);
            }
        }
    }

    @Override
    public boolean isOwnedBy(AccountDescription account) {
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        MessageView acct;
        for (int i = 0; i < size; i++) {
            acct = (MessageView) getAttribute(OrderParameter.withIndex(
                    OrderParameter.ACCOUNT, i + 1));
            if (account instanceof AccountGroup2) {
                if (((AccountGroup2) account).containsDescriptor(acct)) {
                    return true;
                }
            }
            if (SwingUtils2.equalsNullSafe(acct, account.getDescriptor())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ObjectListView getAccounts() {
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        ObjectList accounts = new ObjectList(size);
        MessageView acct;
        for (int i = 0; i < size; i++) {
            acct = (MessageView) getAttribute(OrderParameter.withIndex(
                    OrderParameter.ACCOUNT, i + 1));
            accounts.add(acct);
        }
        return accounts.getView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).
                intValue();
        for (int i = 0; i < size; i++) {
            levels[i].setEnabled(enabled);
        }
    }

    @Override
    public boolean isForContract(Contract contract) {
        final int size = ((Integer) getAttribute(OrderParameter.
                                                 NUMBER_OF_LEVELS)).intValue();

        for (int i = 0; i < size; i++) {
            try {
                if (!contract.equals((Contract) getAttribute(OrderParameter.
                        withIndex(OrderParameter.CONTRACT, i + 1)))) {
                    continue;
                }
                return true;
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass());
            }
        }
        return super.isForContract(contract);
    }

    @Override
    public ObjectListView getContracts() {
        // The top-level contract comes first and then each level's, so n levels give n+1 entries,
        // which can repeat; the capacity 1 is only the starting size.
        ObjectList result = new ObjectList(1);
        result.add(getOrderInfo().getContract());
        int size = ((Integer) getAttribute(OrderParameter.NUMBER_OF_LEVELS)).intValue();
        for (int i = 0; i < size; i++) {
            try {
                result.add((Contract) getAttribute(OrderParameter.
                        withIndex(OrderParameter.CONTRACT, i + 1)));
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass());
            }
        }
        return result.getView();
    }

    /**
     * For a FormulaInstrument, each leg's weight is the child quote's price chosen by
     * BID_ASK_LAST_n, and the formula is evaluated. Any other contract reads the snapshot
     * directly, using BID_ASK_LAST_1, and a missing contract gives NaN.
     */
    private double computePrice(QuoteSnapshot newQuote) {
        Contract c = getOrder();
        if (c == null) {
            return Double.NaN;
        }
        if (c instanceof FormulaInstrument) {
            // A formula contract needs a QuoteWithChildren with at least as many children as the
            // formula has legs.
            QuoteSnapshot[] prices = ((QuoteWithChildren) newQuote).
                    children;
            FormulaInstrument formula = (FormulaInstrument) c;
            ObjectListView legs = formula.loadPriceRecord();
            LegSlot leg;
            double value;
            for (int i = 0; i < legs.size(); i++) {
                leg = (LegSlot) legs.get(i);
                String fieldName = (String) getAttribute(OrderParameter.
                        withIndex(OrderParameter.BID_ASK_LAST, i + 1));
                value = Double.NaN;
                // "bd", "ak" and "ls" select bidPrice, askPrice and lastPrice; any other key
                // leaves NaN as the leg weight.
                if (fieldName.equals("bd")) {
                    value = prices[i].bidPrice;
                } else if (fieldName.equals("ak")) {
                    value = prices[i].askPrice;
                } else if (fieldName.equals("ls")) {
                    value = prices[i].lastPrice;
                }
                leg.setWeight(value);
            }
            value = formula.evaluate(legs);
            formula.unlockLegs(legs);
            return value;
        }
        // Always index 0, so the single-contract case reads BID_ASK_LAST_1.
        Integer num = Integer.valueOf(0);
        double value = Double.NaN;
        String fieldName = (String) getAttribute(OrderParameter.withIndex(
                OrderParameter.BID_ASK_LAST, num.intValue() + 1));
        if (fieldName.equals("bd")) {
            value = newQuote.bidPrice;
        } else if (fieldName.equals("ak")) {
            value = newQuote.askPrice;
        } else if (fieldName.equals("ls")) {
            value = newQuote.lastPrice;
        }
        return value;

    }

    @Override
    public void setReplicated(final boolean value) {
        // The flag goes to every counted level, and an error there is reported and stops the
        // remaining levels.
        try {
            final int size = ((Integer) getAttribute(OrderParameter.
                    NUMBER_OF_LEVELS)).
                    intValue();
            for (int i = 0; i < size; i++) {
                SimpleContingency order = levels[i];
                order.setReplicated(value);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                                 "set skipCancelAtUnregister flag");
        }
    }

    /**
     * Turns autorefill back on for each existing level with a pending initial quantity; other
     * levels keep their flag.
     */
    private void updateNextStepFlags() {
        try {
            final int size = ((Integer) getAttribute(OrderParameter.
                    NUMBER_OF_LEVELS)).
                    intValue();
            for (int i = 0; i < size; i++) {
                IcebergOrder order = levels[i];
                if (order != null && order.isInitialQuantityPending()) {
                order.setAutoRefill(true);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "update nextStepOnCommandFlag");
        }
    }

    /**
     * Resets every level together only when each has a pending initial quantity and is
     * fill-pending or completed. For example, with 2 levels and only one of them ready, nothing is
     * reset.
     */
    private void tryPlaceNextLevel() {
        try {
            final int size = ((Integer) getAttribute(OrderParameter.
                    NUMBER_OF_LEVELS)).
                    intValue();
            int count = 0;
            int lastToExecute = 0;
            for (int i = 0; i < size; i++) {
                IcebergOrder order = levels[i];
                if (order.isInitialQuantityPending() &&
                        (order.isFillPending() ||
                         order.getStatus() == OrderState2.COMPLETED ||
                         order.getStatus() == OrderState2.COMPLETE_FILLED)) {
                    count++;
                }
            }
            boolean readyToExecute = count == size;
            if (readyToExecute) {
                for (int j = 0; j < size; j++) {
                    levels[j].resetAndAssure();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                                 "try placing the next level of the iceberg components");
        }
    }

    @Override
    public void onDone() {
        try {
            final int size = ((Integer) getAttribute(OrderParameter.
                                                     NUMBER_OF_LEVELS)).
                             intValue();
            IcebergOrder order = null;
            for (int i = 0; i < size; i++) {
                order = levels[i];
                order.onDone();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                                 "Spread Legger - markAllOrders");
        }
    }

}
