/*
 * Keeps one orders-and-positions panel's rows in step with accounts, orders and quotes: position
 * rows from each account's net position snapshot, order rows from the order list, and care fill
 * rows for fills whose clearing account names a stored care order. Event methods mark work on the
 * OperationsManager, whose thread calls back the insert, update, drop, represent and reload
 * methods with a TableState batch of tree changes. A row is accepted by filter.matchesFilter and
 * shown by filter.accepts. Shown rows are enabled, indexed by contract and populated into the
 * tree. Totals and worst cases read the stored rows under the store's lock.
 */
package CVS.q.u.v.opm;

import CVS.util.ErrorReporter;
import CVS.util.DebugLogger;
import CVS.util.TimerRegistry;
import CVS.LifecycleObject;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import app.order.text.OrderStatusHelper;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.ComponentsV2.ColumnSlot;
import CVS.opm.estimations.EstimationsManager;
import CVS.opm.mmtooltip.MarkToMarketManager;
import CVS.positions.monitor.RowComparator;
import CVS.r.order.MessageView;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.deviations.table.CareOrderRow;
import CVS.deviations.table.CareRow;
import CVS.deviations.table.OrderEventListener;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.OrderTableModel;
import CVS.deviations.table.OrdersGroup;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.PositionRow;
import CVS.deviations.table.PositionTree;
import CVS.deviations.table.TableListener;
import CVS.deviations.table.TableState;
import CVS.deviations.table.TreeLayout;
import CVS.deviations.table.TreeNode2;
import CVS.deviation.DeviationResult;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.columns.OrderColumn;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.NetPosition;
import CVS.positions.monitor.OpmContentPane;
import CVS.volatility.TickOffset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Model behind one OPM panel. It holds the position, order and care fill rows. Public
 * add/update/remove methods only post events to the event queue; the insert*, update*, represent*
 * and rebuild methods do the work on the queue thread.
 */
public class OpmModel extends LifecycleObject
        implements OrderPositionManager, OrderEventListener, TableListener {

    /**
     * The table model. Its grouping model supplies both the TreeLayout (getSummaries) and the
     * PositionTree (getChangeTracker), so every tree edit here goes through this one object.
     */
    private OrderTableModel view;

    /**
     * Built with this model. The mark* and queue* calls post to it, and its thread calls back the
     * package methods that take a TableState. beginUpdate and setEnabled(false) suspend it.
     */
    private OperationsManager eventQueue;

    /**
     * Holds the position, order and care fill records, their enabled flags and the contract index
     * (getStore). Loops over its records take getLock first.
     */
    private PositionStore rowStore;

    /**
     * Taken from the pane in the constructor. It supplies grouping fields, sort columns, margin
     * switches and the display currency, and becomes each row's editor.
     */
    OrdersAndPositionsMonitorSettings settings;

    /**
     * Tracks accounts and pending orders and holds the P/L and buy/sell totals.
     * isAllPositionsShown decides whether hidden rows stay in the contract index.
     */
    private ProfitLossTracker subscriptionManager;

    /**
     * Supplies the accounts (fetchOrders), all orders (fetchAllOrders), the latest copy of an
     * order (lookupPosition) and the current account. It is paused between beginUpdate and
     * endUpdate.
     */
    private TradeTableModel dataSource;

    /**
     * One comparator shared by the root and every node below it. applySort reloads its columns
     * from the settings and hands it down the tree again.
     */
    private RowComparator sortSpec;

    /**
     * The owning pane. It supplies the settings and gets its summary values refreshed on the Swing
     * thread after repaintView.
     */
    private OpmContentPane panel;

    /**
     * Holds the What-If data: the current account, its net positions and a SymbolSet of visible
     * contracts, rebuilt by loadWhatIfData.
     */
    private WorkItemNotifier instrumentRegistry;

    /**
     * Contracts of the position rows put in the contract index by addPositionRow. discardRows
     * empties it.
     */
    private HashSet instruments = new HashSet();

    /**
     * Decides acceptance of an order or item (matchesFilter) and visibility of a row (accepts).
     * reload calls refreshFilters before anything else.
     */
    private OrderFilterPanel filter;

    /**
     * Looked up by requestInitialMarginsFor for each new or changed row when a margin column is
     * switched on.
     */
    private InitialMarginCache marginRequester;

    /**
     * Result cache shared by every position and care fill row. discardRows clears it.
     */
    private ResultCache rowResources;

    /**
     * Receives every incoming item through registerPosition, even one the filter then rejects, and
     * each built position row through registerOrder. unregisterAll runs on discard.
     */
    private TotalQtyEvaluator rowCalculator;

    /**
     * Gets fills and order keys before any filtering. It is disabled while rows are discarded and
     * while the monitor sleeps (clear), and enabled again by reload, setEnabled(true) or
     * computeFilledPrices.
     */
    private FilledPriceComputer activityTracker;

    /**
     * Estimations for visible position rows and order rows. Care fill rows are not registered with
     * it.
     */
    private EstimationsManager estimator;

    /**
     * Mark-to-market registrations for visible position rows and for every care fill row built.
     */
    private MarkToMarketManager mmEngine;

    // Set when a reload was requested while updates were suspended.
    private boolean refreshPending;

    /**
     * Repeating timer task. markIfEnabled is called after order rows change so the buys/sells
     * notional is summed again.
     */
    private BuysSellsToggleTask orderBuysSellsTask;

    // The notional of the working buy and sell orders, from the last updateOrderBuysSells.
    private double orderedBuys;

    private double orderedSells;

    // The columns selected for computation (addColumn / removeColumn), applied on the operations
    // thread.
    private final ArrayList selectedColumns = new ArrayList();

    /**
     * Stored and returned for callers only. Sorting itself reads the sort columns from the
     * settings in applySort.
     */
    private String sortKey;


    // The account applied by applyAccount (a single-account OPM opened from the risk monitor); it
    // replaces the override account while set.
    private volatile MessageView appliedAccount;

    /**
     * Volatile because the setter posts a reload while queue-thread code and getDescription read
     * it.
     */
    private volatile boolean riskMode;

    /**
     * Starts in profit/loss mode and is only stored and returned here.
     */
    private DisplayMode displayMode = DisplayMode.PROFIT_LOSS;

    @Override
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Used in debug log lines and in getDescription. It stays null until setName.
     */
    private String name;

    /**
     * The sort spec is attached to the root before any rows exist. The trade filters read the
     * tracker's position registry, so the tracker is built first. The buys/sells task first runs
     * after 1000 ms and then every 1000 ms. The queue and tracker start in start().
     */
    public OpmModel(OpmContentPane panel) {
        this.panel = panel;
        settings = panel.getSettings();
        sortSpec = new RowComparator();
        view = new OrderTableModel();
        getChangeTracker().getRoot().setComparator(sortSpec);
        rowStore = new PositionStore();
        rowResources = new ResultCache();
        rowCalculator = new TotalQtyEvaluator();
        // The queue, tracker, data source and filter are each given this model when they are
        // built.
        eventQueue = new OperationsManager(this);
        subscriptionManager = new ProfitLossTracker(this);
        dataSource = new TradeTableModel(this);
        filter = new OrderFilterPanel(this);
        estimator = new EstimationsManager(settings);
        mmEngine = new MarkToMarketManager(settings);
        instrumentRegistry = new WorkItemNotifier();
        marginRequester = new InitialMarginCache();
        orderBuysSellsTask = new BuysSellsToggleTask(this);
        // Attached to the "OrderBuysSells" timer group. release cancels it with cancelSafely.
        TimerRegistry.getInstance().getGroup("OrderBuysSells").attachRepeating(orderBuysSellsTask, 1000L, 1000L);
        // Built last. release and several event paths check it for null before use.
        activityTracker = new FilledPriceComputer(this);
    }

    @Override
    public void release() {
        // A second release returns at once, so each owned object is released only one time.
        if (isReleased()) {
            return;
        }
        rowCalculator.release();
        instrumentRegistry.release();
        marginRequester.release();
        if (activityTracker != null) {
            activityTracker.release();
        }
        estimator.release();
        mmEngine.release();
        // The timer task is cancelled so it no longer runs updateOrderBuysSells on a released
        // model.
        orderBuysSellsTask.cancelSafely();
        rowResources.release();
        subscriptionManager.cancelSafely();
        // The queue is stopped before the data source is disposed and the store reset, so no
        // queued event runs against emptied rows.
        eventQueue.stop();
        dataSource.dispose();
        rowStore.reset();
        super.release();
    }

    /**
     * The account and net positions of the last load or position change, with the contracts shown,
     * for the What-If frame.
     */
    public WorkItemNotifier getWhatIfData() {
        return instrumentRegistry;
    }

    /**
     * Clears the flag so only refresh calls made inside this bracket count. The queue is then
     * suspended and the data source paused until endUpdate.
     */
    public synchronized void beginUpdate() {
        refreshPending = false;
        eventQueue.suspend();
        dataSource.pause();
    }

    /**
     * The queue is resumed before refresh, so the reset mark that refresh posts is handled. For
     * example, if two orders changed while paused, consumePendingChange returns true and one
     * reload is posted. The flag is then cleared for the next bracket.
     */
    public synchronized void endUpdate() {
        eventQueue.resume();
        if (dataSource.consumePendingChange() || refreshPending) {
            refresh();
            refreshPending = false;
        }
    }

    @Override
    public PositionTree getChangeTracker() {
        // The tree that rows are populated into and detached from (attachTo); its root carries the
        // shared comparator.
        return getSummaries().getModel();
    }

    @Override
    public TreeLayout getSummaries() {
        return view.getGroupingModel();
    }

    public OrderTableModel getView() {
        return view;
    }

    @Override
    public OrderTableModel getUpdates() {
        // Returns the same table model as getView.
        return view;
    }

    @Override
    public PositionStore getPositionBook() {
        return rowStore;
    }

    @Override
    public OperationsManager getOrders() {
        return eventQueue;
    }

    /**
     * Package access for rows and helpers that need the shared result cache.
     */
    ResultCache getResults() {
        return rowResources;
    }

    @Override
    public TradeTableModel getQuotes() {
        return dataSource;
    }

    @Override
    public OrderFilterPanel getTrades() {
        return filter;
    }

    @Override
    public ProfitLossTracker getPositions() {
        return subscriptionManager;
    }

    @Override
    public OrdersAndPositionsMonitorSettings getExecutions() {
        // Returns the pane settings, the same object as dataSource().
        return settings;
    }

    OrdersAndPositionsMonitorSettings dataSource() {
        return settings;
    }

    @Override
    public void addColumn(OrderColumn column) {
        // Queued, so the column set changes on the operations thread, where selectedColumns is
        // read.
        eventQueue.queueAdd(column);
    }

    @Override
    public void removeColumn(OrderColumn column) {
        eventQueue.queueRemove(column);
    }

    ArrayList getSelectedColumns() {
        return selectedColumns;
    }

    void addOrder(OrderEntry item) {
        // Posts an updated mark for the item. The queue thread later builds its row through
        // insertOrder.
        eventQueue.markOrderUpdated(item);
    }

    void removeOrder(OrderEntry item) {
        // Posts a cancelled mark for the item. The row is only touched when the queue thread
        // handles it.
        eventQueue.markOrderCancelled(item);
    }

    void dropOrder(OrderEntry item, TableState batch) {
        // When a position row exists, batch must not be null, because markDirty is called on it.
        // The row leaves the contract index, the estimator and the mark-to-market manager, and
        // attachTo takes it out of the tree within the batch.
        assert OperationsManager.isOperationsThread();
        PositionItem row = rowStore.removeOrderRecord(item);
        if (row != null) {
            rowStore.getStore().unregisterNetItem(row);
            estimator.unregisterPosition(row);
            mmEngine.unregister(row);
            batch.markDirty();
            getChangeTracker().attachTo(row, batch);
        }
        // A fill linked to a care order also has a care fill row, removed here separately.
        removeIfCareFill(item, batch);
        // The What-If data is rebuilt, since the account's net positions may now be different
        // objects.
        loadWhatIfData(dataSource.fetchOrders());
    }

    void insertOrder(OrderEntry item, TableState batch) {
        // Net position of the item's account and contract. It may be null, in which case no
        // account is tracked for the row.
        NetPosition account = getAccountData(item);
        // With notify set, a visible row is populated into the tree within this batch. The care
        // fill row follows, so it can see the position row's state.
        addPositionRow(item, account, batch, true);
        addIfCareFill(item, account, batch, true);
        loadWhatIfData(dataSource.fetchOrders());
    }

    /**
     * The net position of the item's account and contract, in the current trading mode.
     */
    private NetPosition getAccountData(OrderEntry item) {
        // The mode comes from the order entry controller, so the net position matches what order
        // entry currently trades.
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        return OrderEntryAPI.getInstance().getPositionFor(item.getContract(), mode, item.getPrice());
    }

    /**
     * Builds a position row for an item. A duplicate item is dropped with a debug log. The fill
     * goes to the activity tracker and the item goes to the row calculator even when the filter
     * then rejects it.
     */
    private void addPositionRow(OrderEntry item, NetPosition account, TableState batch, boolean notify) {
        assert OperationsManager.isOperationsThread();
        // An item that already has a row is dropped, so a repeated event never builds a second
        // row.
        if (rowStore.containsOrder(item)) {
            log(item + " was dropped by opm because it is already in the position book");
            return;
        }
        // The fill reaches the filled price tracker before filtering, so filled prices cover
        // rejected items too.
        if (item instanceof FilledOrder && activityTracker != null) {
            activityTracker.addFill((FilledOrder) item);
        }
        if (account != null) {
            // Only a non-null net position is tracked for P/L.
            subscriptionManager.trackPosition(account);
        }
        // The item is registered before the filter check, so total quantities also count items
        // that get no row.
        rowCalculator.registerPosition(item);
        if (!acceptsPosition(item)) {
            return;
        }
        // The row shares the result cache and calculator, and reports its events back to this
        // model as listener.
        PositionItem row = new PositionItem(account, item, rowResources, rowCalculator, this);
        rowCalculator.registerOrder(row);
        row.setEditor(settings);
        Contract instrument = row.getInstrument();
        // Settings are applied before fields, so field values are formatted with the current
        // settings.
        row.applyToItem(UpdateType.SETTINGS);
        row.applyToItem(UpdateType.FIELDS);
        // The record is stored even when hidden, so a later fill or tick can make it visible
        // without rebuilding it.
        rowStore.addOrderRecord(row);
        boolean visible = isPositionRowVisible(row);
        rowStore.setEntryEnabled(row, visible);
        // Margins are looked up for hidden rows too, so they are ready when the row appears.
        requestInitialMarginsFor(row);
        if (visible) {
            rowStore.getStore().registerNetItem(row);
            // During reload, notify is false and the batch null; rebuildTables builds the whole
            // tree afterwards instead.
            if (notify) {
                getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
            }
            // Recalculation only runs for a nonzero total. For example, a position of 100 and a
            // day quantity of -100 give 0, and nothing is recalculated.
            if (row.getTotalQuantity() != 0) {
                subscriptionManager.requestRefresh();
            }
            // Only visible rows get estimations, a first deviation refresh and mark-to-market, and
            // add their contract to the instrument set.
            estimator.registerPosition(row);
            row.refreshDeviations();
            mmEngine.register(row);
            instruments.add(instrument);
        } else if (subscriptionManager.isAllPositionsShown()) {
            rowStore.getStore().registerNetItem(row);
            if (row.getTotalQuantity() != 0) {
                subscriptionManager.requestRefresh();
            }
            instruments.add(instrument);
        }
        // Skipped during reload, where no batch exists.
        if (batch != null) {
            batch.markDirty();
        }
    }

    void removeEstimate(CVSOrder order) {
        // Posts a mark for the order on the queue. The row itself is changed only on the queue
        // thread.
        eventQueue.markPositionOpened(order);
    }

    void insertEstimate(CVSOrder order, TableState batch) {
        // Notify is true, so a visible row is populated into the tree within the batch.
        addOrderRow(order, batch, true);
    }

    void addOrderRow(CVSOrder order, TableState batch, boolean notify) {
        assert OperationsManager.isOperationsThread();
        // A null order gets no row; reload passes null entries through here.
        if (order == null) {
            return;
        }
        // An order that already has a row is ignored, so repeated events never build a second row.
        if (rowStore.containsPosition(order)) {
            return;
        }
        if (activityTracker != null) {
            // The order key reaches the filled price tracker before any filter or state check.
            activityTracker.trackOrderKey(order);
        }
        // The data source's latest copy replaces the passed one when present, so the row starts
        // with current fields.
        CVSOrder latest = dataSource.lookupPosition(order);
        if (latest != null) {
            order = latest;
        }
        if (!acceptsOrder(order)) {
            return;
        }
        // Unplaced deleted orders never get a row.
        if (order.getState() == OrderStatus.UNPLACED_DELETED) {
            return;
        }
        // A filled order keeps a row only when it is a care order. Other filled orders are dropped
        // here, and updateEstimate removes their rows.
        if (order.getState() == OrderStatus.FILLED) {
            if (!isCareOrder(order)) {
                return;
            }
        }
        // Every order that reaches this point counts as pending in the tracker, visible or not.
        // discardRows and updateEstimate remove it again.
        subscriptionManager.addPendingPosition(order);
        // The care-order test comes first. For example, an accepted order with a CARE_ID tag
        // becomes a CareRow, and only an unaccepted tagged order becomes a CareOrderRow.
        OrderItem row = isCareOrder(order) ? new CareRow(order, this)
                : isCareChild(order) ? new CareOrderRow(order, this) : new OrderItem(order, this);
        // Stored before the visibility check, so care children and care fills can look this row
        // up.
        rowStore.addPositionRecord(row);
        row.setEditor(settings);
        row.applyToItem(UpdateType.SETTINGS);
        row.applyToItem(UpdateType.FIELDS);
        requestInitialMarginsFor(row);
        if (isOrderRowVisible(row)) {
            rowStore.setEntryEnabled(row, true);
            rowStore.getStore().registerNetItem(row);
            if (notify) {
                getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
                // The buys/sells task is marked only on live events. reload marks it once at the
                // end.
                orderBuysSellsTask.markIfEnabled();
            }
            estimator.registerOrder(row);
        } else if (subscriptionManager.isAllPositionsShown()) {
            rowStore.getStore().registerNetItem(row);
        }
    }

    void updateEstimate(CVSOrder order, TableState batch) {
        assert OperationsManager.isOperationsThread();
        CVSOrder latest = dataSource.lookupPosition(order);
        // An order the data source no longer knows is left as it is.
        if (latest == null) {
            return;
        }
        OrderStatus status = latest.getState();
        // A non-care order that filled leaves the order rows: it stops being pending, is detached
        // from the tree and leaves the contract index.
        if (status == OrderStatus.FILLED && !isCareOrder(latest)) {
            subscriptionManager.removePendingPosition(latest);
            OrderItem row = rowStore.removePositionRecord(latest);
            if (row != null) {
                getChangeTracker().attachTo(row, batch);
                rowStore.getStore().unregisterNetItem(row);
            }
            orderBuysSellsTask.markIfEnabled();
        } else if (status == OrderStatus.UNPLACED_DELETED) {
            subscriptionManager.removePendingPosition(latest);
            OrderItem row = rowStore.removePositionRecord(latest);
            if (row != null) {
                getChangeTracker().attachTo(row, batch);
                rowStore.getStore().unregisterNetItem(row);
            }
        } else {
            OrderItem row = rowStore.getPositionRecord(latest);
            if (row == null) {
                // No row exists for a live order, so a mark is posted for it and the queue handles
                // it later.
                eventQueue.markPositionClosed(latest);
                return;
            }
            CVSOrder shown = row.getOrder();
            // The data source may hold a newer object than the one shown, in which case the row is
            // switched to it.
            CVSOrder current = dataSource.lookupPosition(shown);
            if (current == null) {
                current = shown;
            }
            // Visibility before the change, read from the store's enabled flag.
            boolean wasVisible = rowStore.containsEntry(row);
            if (shown != current) {
                // The pending entry is moved to the new object, so the tracker never counts both
                // copies.
                subscriptionManager.removePendingPosition(shown);
                subscriptionManager.addPendingPosition(current);
                row.setOrder(current);
                row.applyToItem(UpdateType.FIELDS);
                requestInitialMarginsFor(row);
                TreeNode2 parent = row.getParent();
                // An OrdersGroup parent sums its children, so it is recomputed when a child's
                // order is replaced.
                if (parent != null && parent instanceof OrdersGroup) {
                    parent.applyToItem(UpdateType.FIELDS);
                }
            } else {
                row.applyToItem(UpdateType.FIELDS);
            }
            boolean rowVisible = isOrderRowVisible(row);
            boolean accepted = acceptsOrder(current);
            // 1 only when the row is both visible and accepted. Example: wasVisible true, accepted
            // true, visible false gives the hide branch; all three true gives the repaint branch.
            int showRow = rowVisible && accepted ? 1 : 0;
            if (wasVisible && !accepted) {
                // A shown order that the filter now rejects loses its record entirely, not just
                // its enabled flag.
                OrderItem removed = rowStore.removePositionRecord(current);
                if (removed != null) {
                    rowStore.getStore().unregisterNetItem(removed);
                    getChangeTracker().attachTo(removed, batch);
                }
            } else if (wasVisible && !rowVisible) {
                // A hidden row keeps its record. It stays in the contract index only while all
                // positions are shown.
                rowStore.setEntryEnabled(row, false);
                if (!subscriptionManager.isAllPositionsShown()) {
                    rowStore.getStore().unregisterNetItem(row);
                }
                getChangeTracker().attachTo(row, batch);
            } else if (!wasVisible && showRow != 0) {
                // The row was hidden and now qualifies, so it is enabled, indexed if needed and
                // populated into the tree.
                rowStore.setEntryEnabled(row, true);
                if (!subscriptionManager.isAllPositionsShown()) {
                    rowStore.getStore().registerNetItem(row);
                }
                getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
            } else {
                // The rest are repainted in place: the row is marked dirty in the batch, and the
                // repaint is limited to its table row.
                row.setDirty(batch);
                if (batch != null) {
                    batch.addLimit(row.getRow());
                }
            }
            orderBuysSellsTask.markIfEnabled();
        }
    }

    void addFill(FilledOrder fill) {
        // The tracker gets the fill at once, on the calling thread. The row change waits for the
        // queue.
        activityTracker.addFill(fill);
        eventQueue.markAccountUpdated(fill);
    }

    void updateFill(FilledOrder fill, TableState batch) {
        assert OperationsManager.isOperationsThread();
        try {
            // The calculator is updated first, so the row's fields read the new totals.
            rowCalculator.updatePosition(fill);
            PositionItem row = rowStore.getOrderRecord(fill);
            if (row != null) {
                boolean wasVisible = rowStore.containsEntry(row);
                row.applyToItem(UpdateType.FIELDS);
                // Walks up through every PositionGroup ancestor, so group sums include the new
                // fill, and stops at the first parent of another kind.
                for (TreeNode2 parent = row.getParent(); parent instanceof PositionGroup; parent = parent.getParent()) {
                    parent.applyToItem(UpdateType.FIELDS);
                }
                boolean rowVisible = isPositionRowVisible(row);
                // Acceptance is judged on the fill itself, not on the stored row.
                boolean accepted = acceptsPosition(fill);
                int showRow = rowVisible && accepted ? 1 : 0;
                if (wasVisible && !accepted) {
                    PositionItem removed = rowStore.removeOrderRecord(fill);
                    if (removed != null) {
                        rowStore.getStore().unregisterNetItem(removed);
                        estimator.unregisterPosition(removed);
                        mmEngine.unregister(removed);
                        getChangeTracker().attachTo(removed, batch);
                        // Reached only with a stored row, so a non-null batch is required here.
                        batch.markDirty();
                    }
                } else if (wasVisible && !rowVisible) {
                    rowStore.setEntryEnabled(row, false);
                    if (!subscriptionManager.isAllPositionsShown()) {
                        rowStore.getStore().unregisterNetItem(row);
                    }
                    getChangeTracker().attachTo(row, batch);
                } else if (!wasVisible && showRow != 0) {
                    rowStore.setEntryEnabled(row, true);
                    if (!subscriptionManager.isAllPositionsShown()) {
                        rowStore.getStore().registerNetItem(row);
                    }
                    getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
                } else {
                    row.setDirty(batch);
                    if (batch != null) {
                        batch.addLimit(row.getRow());
                    }
                }
            } else {
                // A fill for an item without a row posts an updated mark, so insertOrder builds
                // its row on a later tick.
                addOrder(fill);
            }
            // The care fill row, if any, is updated even when the position row was missing.
            updateIfCareFill(fill, batch);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "exception updating item for fill: " + fill);
        }
    }

    /**
     * Loads the data again on the next tick of the operations thread. The flag makes a request
     * made inside a beginUpdate/endUpdate bracket post a further reload when endUpdate runs.
     */
    @Override
    public void refresh() {
        refreshPending = true;
        eventQueue.markResetPending();
    }

    /**
     * Loads the data again, as refresh does: the pane calls it when it is built and after filter
     * and account changes; the first call starts the queue and the tracker.
     */
    @Override
    public void reset() {
        // Delegates to start, which starts the queue and tracker only the first time but posts a
        // reload on every call.
        start();
    }

    /**
     * Empties all rows on the next tick of the operations thread, without loading new data.
     */
    public void requestDiscard() {
        eventQueue.markRefreshPending();
    }

    public void requestRebuild() {
        // Posts a reload-pending mark, handled on the next tick of the operations thread.
        eventQueue.markReloadPending();
    }

    void applyGrouping() {
        // Contract grouping fields always come from the settings. At most one order-id field is
        // added on top.
        getChangeTracker().setContractFields(settings.getGroupByFields());
        // Boolean.TRUE.equals treats a missing setting as off. The first switched-on setting wins:
        // with both group id and list id on, only group id is used.
        if (Boolean.TRUE.equals(settings.getBooleanSetting("Group by Order Group ID"))) {
            getChangeTracker().setExtraFields(new OrderColumn[]{OrderColumn.ORDER_GROUP_ID});
        } else if (Boolean.TRUE.equals(settings.getBooleanSetting("Group by Order List ID"))) {
            getChangeTracker().setExtraFields(new OrderColumn[]{OrderColumn.ORDER_LIST_ID});
        } else if (Boolean.TRUE.equals(settings.getBooleanSetting("Group by Order Contigency ID"))) {
            getChangeTracker().setExtraFields(new OrderColumn[]{OrderColumn.ORDER_CONTIGENCY_ID});
        } else
            getChangeTracker().setExtraFields(new OrderColumn[0]);
    }

    /**
     * True in risk mode: the account shown is the one the risk monitor applies (or the override
     * account), not the order entry's current account, whose changes are then not followed.
     */
    boolean isReady() {
        // Returns the risk mode flag, set by setRiskMode.
        return riskMode;
    }

    /**
     * Full rebuild, run on the queue thread. The order matters. Position rows are built first,
     * with no batch and no tree notifications. The instrument set is then filled from the visible
     * position rows, and order rows are built after that. Care fill rows come last, because their
     * acceptance and visibility depend on the care order rows. The tree is then built once, by
     * rebuildTables.
     */
    void reload() {
        assert OperationsManager.isOperationsThread();
        // Filters are refreshed first, even when the method then returns without an account.
        filter.refreshFilters();
        // Without an account nothing is discarded, so the old rows stay shown.
        if (dataSource == null || !dataSource.hasAccount()) {
            return;
        }
        // All old rows and registrations go before any new row is built.
        discardRows();
        ObjectListView accounts = dataSource.fetchOrders();
        ObjectList accountsWithCareFills = new ObjectList();
        if (accounts != null) {
            for (int index = 0; index < accounts.size(); index++) {
                NetPosition account = (NetPosition) accounts.get(index);
                if (account != null) {
                    // Every non-null account is tracked, even one whose snapshot is empty.
                    subscriptionManager.trackPosition(account);
                    ObjectListView snapshot = account.getPositionSnapshot();
                    boolean hasCareFill = false;
                    for (int itemIndex = 0; snapshot != null && itemIndex < snapshot.size(); itemIndex++) {
                        OrderEntry item = (OrderEntry) snapshot.get(itemIndex);
                        if (item != null) {
                            // No batch and notify false: rows are only stored and registered, and
                            // the tree is built once at the end.
                            addPositionRow(item, account, null, false);
                            // Remembers whether the account has any care fill, so the care pass
                            // below visits only those accounts.
                            hasCareFill = hasCareFill || isCareFill(item);
                        }
                    }
                    if (hasCareFill) {
                        accountsWithCareFills.add(account);
                    }
                }
            }

        }
        // The What-If data is built from the same account list, after the position rows exist.
        loadWhatIfData(accounts);
        ObjectListView orders = dataSource.fetchAllOrders();
        if (orders != null) {
            for (int index = 0; index < orders.size(); index++) {
                CVSOrder order = (CVSOrder) orders.get(index);
                if (order != null) {
                    // Order rows are built after all position rows, and care children are judged
                    // by whichever care order rows are stored at that moment.
                    addOrderRow(order, null, false);
                }
            }

        }
        // Care fill rows are added once the order rows exist.
        for (int index = 0; index < accountsWithCareFills.size(); index++) {
            NetPosition account = (NetPosition) accountsWithCareFills.get(index);
            ObjectListView snapshot = account.getPositionSnapshot();
            for (int itemIndex = 0; snapshot != null && itemIndex < snapshot.size(); itemIndex++) {
                // Entries that are not fills, including null, are skipped inside addIfCareFill.
                addIfCareFill((OrderEntry) snapshot.get(itemIndex), account, null, false);
            }
        }

        // The temporary list is released once the care pass is done.
        accountsWithCareFills.release();
        rebuildTables();
        // One P/L refresh and one buys/sells pass cover the whole load.
        subscriptionManager.requestRefresh();
        orderBuysSellsTask.markIfEnabled();
        if (activityTracker != null) {
            // Re-enables the filled price tracker that discardRows turned off.
            activityTracker.setEnabled(true);
        }
    }

    /**
     * Fills the What-If data with the account's net positions and the contracts of the visible
     * position rows, and tells its listeners: on each load, and when a position comes or goes, as
     * the account's net positions may then be new objects.
     */
    private void loadWhatIfData(ObjectListView accounts) {
        // Locks are taken in a fixed order, store lock then symbol set, so readers of the set see
        // it cleared and refilled as one step.
        synchronized (rowStore.getLock()) {
            SymbolSet instrumentSet = instrumentRegistry.getSymbols();
            synchronized (instrumentSet) {
                instrumentSet.clear();
                ArrayList list = rowStore.getRecords(false);
                for (int index = 0; index < list.size(); index++) {
                    PositionItem row = (PositionItem) list.get(index);
                    if (isPositionRowVisible(row)) {
                        // Only visible position rows add their contract; hidden and filtered rows
                        // do not.
                        instrumentSet.add(row.getInstrument());
                    }
                }
            }
        }
        // The source is set after the lock is released, and listeners are notified through
        // scheduleNotify.
        instrumentRegistry.setSource(dataSource.currentAccount(), accounts);
        instrumentRegistry.scheduleNotify();
    }

    /**
     * Empties the rows and the registrations behind them.
     */
    private void discardRows() {
        // Each stored order row's order is removed from the tracker's pending set under the store
        // lock.
        synchronized (rowStore.getLock()) {
            ArrayList orderRows = rowStore.getOrderRecords(false);
            for (int i = 0; i < orderRows.size(); i++) {
                subscriptionManager.removePendingPosition(((OrderItem) orderRows.get(i)).getOrder());
            }
        }
        // All tracker, calculator, estimator, mark-to-market and cache registrations are dropped
        // before the store is reset.
        subscriptionManager.untrackAll();
        rowCalculator.unregisterAll();
        estimator.unregisterAll();
        mmEngine.unregisterAll();
        rowResources.clearResults();
        rowStore.reset();
        if (activityTracker != null) {
            // The tracker is disabled and cleared, so fills arriving before the next reload are
            // not computed.
            activityTracker.setEnabled(false);
            activityTracker.clear();
        }
        instruments.clear();
    }

    /**
     * Empties all rows without loading new data, then rebuilds an empty tree. Errors are reported.
     * The activity tracker stays inactive until the next reload.
     */
    void discardData() {
        assert OperationsManager.isOperationsThread();
        try {
            // No data is loaded afterwards; rebuildTables then builds the tree from the now empty
            // store.
            discardRows();
            rebuildTables();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - discard data");
        }
    }

    /**
     * A monitor put to sleep in the background (SleepController) keeps its rows and follows the
     * events; only the filled price computation stops until computeFilledPrices wakes it.
     */
    @Override
    public void clear() {
        activityTracker.setEnabled(false);
    }

    /**
     * Rebuilds the tree from the stored rows. Grouping is applied first so populate places rows
     * under the right groups. Parents are cleared before each row is restored. Positions go in
     * first, then orders, then care fills, and the result is sorted last.
     */
    void rebuildTables() {
        // Grouping is applied first, so populate places rows under the current groups.
        applyGrouping();
        TreeNode2 root = getChangeTracker().getRoot();
        root.removeAllChildren();
        HashSet expanded = getSummaries().getExpandedKeys();
        // A fresh batch is used, and its changes are not forwarded. The final relayout in
        // applySort shows the new tree.
        TableState state = new TableState();
        synchronized (rowStore.getLock()) {
            for (PositionItem row : (ArrayList<PositionItem>) rowStore.getRecords(true)) {
                // The parent is cleared first, because the old tree's groups were removed and the
                // row must be placed anew.
                row.setParent(null);
                getChangeTracker().populate(state, row, expanded);
            }

            for (OrderItem row : (ArrayList<OrderItem>) rowStore.getOrderRecords(true)) {
                row.setParent(null);
                getChangeTracker().populate(state, row, expanded);
            }

            for (PositionRow row : (ArrayList<PositionRow>) rowStore.getPositionRecords(true)) {
                row.setParent(null);
                getChangeTracker().populate(state, row, expanded);
            }
        }
        // Fields are computed over the whole tree once all rows are placed, so group sums include
        // every child.
        root.applyToTree(UpdateType.FIELDS);
        applySort();
    }

    /**
     * New quotes for these instruments: handled on the operations thread after its next tick. A
     * changed last tick updates the deviations; the view is then resorted, refreshed or laid out
     * again as the batch asks.
     */
    void addOrders(ObjectList tickedInstruments) {
        // The instruments are copied, so the task works on its own list, which it releases after
        // use.
        ObjectList copy = new ObjectList(tickedInstruments.size());
        copy.addAll(tickedInstruments.getView());
        eventQueue.submitTask(new RunnableTask() {
            protected void execute() {
                TableState batch = new TableState();
                handleInstrumentsTicked(copy, batch);
                copy.release();
                // Each entry the tick recorded in the batch's filter model is applied through the
                // queue.
                for (Object entry : batch.getFilterModel()) {
                    eventQueue.applyEntry((OperationEntry) entry);  // the groups above the ticked rows, as execute() applies them
                }
                if (!batch.getFilterModel().isEmpty()) {
                    // Runs only when some row ticked, so an empty tick skips the deviation pass.
                    updateDeviations();
                }
                // isActive is set by handleInstrumentsTicked when the sort depends on ticking
                // columns, and the rows are then resorted.
                if (batch.isActive()) {
                    updateLayout();
                }
                // A selected batch needs a full relayout. Otherwise only the limited rows are
                // flushed.
                if (batch.isSelected()) {
                    getSummaries().relayout();
                } else if (batch.hasLimits()) {
                    getSummaries().flush();
                }
            }
        });
    }

    void repaintView() {
        getSummaries().repaint();
        // the P/L and buys/sells totals were computed again: the pane's summary bar shows them
        SwingUtils.invokeLater(panel::updateSummaryValues);
    }

    void refreshView() {
        // Repaints without updating the pane's summary bar.
        getSummaries().repaint();
    }

    void handleInstrumentsTicked(ObjectList tickedInstruments, TableState batch) {
        boolean changed = false;
        // The whole pass runs under the store lock, so rows cannot be added or removed while the
        // index is walked.
        synchronized (rowStore.getLock()) {
            PositionBook index = rowStore.getStore();
            for (int i = 0; i < tickedInstruments.size(); i++) {
                // Only rows indexed under a ticked contract are visited. Hidden rows are there
                // only when all positions are shown.
                ObjectList rows = index.getContractGroup((Contract) tickedInstruments.get(i));
                if (rows != null) {
                    for (int j = 0; j < rows.size(); j++) {
                        TreeNode2 row = (TreeNode2) rows.get(j);
                        if (row != null) {
                            boolean wasVisible = index.isActive(row);
                            try {
                                // A failing row is ignored, so one bad row does not stop the rest
                                // of the tick.
                                row.applyToItem(UpdateType.LAST_TICK);
                            } catch (Throwable ignored) {
                            }
                            // Every visited row is recorded for the last-tick update, whatever its
                            // visibility.
                            batch.getFilterModel().addLastTick(row);
                            boolean visible = false;
                            // Position and order rows use the care-aware visibility checks. Any
                            // other node type uses the filter directly.
                            if (row instanceof PositionItem)
                                visible = isPositionRowVisible((PositionItem) row);
                            else if (row instanceof OrderItem)
                                visible = isOrderRowVisible((OrderItem) row);
                            else
                                visible = filter.accepts(row);
                            // A row that hides on the new price is disabled and detached, and
                            // leaves the index unless all positions are shown.
                            if (wasVisible && !visible) {
                                index.setActive(row, false);
                                if (!subscriptionManager.isAllPositionsShown())
                                    index.unregisterNetItem(row);
                                getChangeTracker().attachTo(row, batch);
                            } else if (!wasVisible && visible) {
                                index.setActive(row, true);
                                if (!subscriptionManager.isAllPositionsShown())
                                    index.registerNetItem(row);
                                getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
                                changed = true;
                            } else {
                                changed = true;
                                // An unchanged row is only repainted, and the repaint is limited
                                // to its table row.
                                if (batch != null)
                                    batch.addLimit(row.getRow());
                            }
                        }
                    }

                }
            }

            // A resort is asked for only when a sort column moves with ticks and the table is not
            // being edited. Example: sorted by LAST_TICK, a tick on a shown row sets the batch
            // active and selected, and addOrders then sorts and relays out.
            if (sortSpec.containsColumn(OrderColumn.OPTIONS_PROFIT_LOSS, OrderColumn.STOCKS_PROFIT_LOSS, OrderColumn.FUTURES_PROFIT_LOSS, OrderColumn.TODAY_PROFIT_LOSS, OrderColumn.LAST_TICK)) {
                if (view.getTable() == null || !view.getTable().isEditing()) {
                    if (changed) {
                        if (batch != null) {
                            batch.setActive(true);
                            batch.setSelected(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The rows are sorted again on the next tick of the operations thread.
     */
    public void requestResort() {
        eventQueue.markStalePending();
    }

    void updateLayout() {
        // Sorting and layout are the same step here.
        applySort();
    }

    @Override
    public void applySort() {
        // Up to three sort columns and directions, taken from the first, second and third column
        // slots in the settings.
        sortSpec.setSortOrderByName(settings.getSortColumn(ColumnSlot.FIRST), settings.getSortDirection(ColumnSlot.FIRST), settings.getSortColumn(ColumnSlot.SECOND), settings.getSortDirection(ColumnSlot.SECOND), settings.getSortColumn(ColumnSlot.THIRD), settings.getSortDirection(ColumnSlot.THIRD));
        // The comparator is set again on every node, so groups created since the last sort use it
        // too.
        setComparator(getChangeTracker().getRoot(), sortSpec);
        getSummaries().relayout();
    }

    /**
     * Depth-first over every child, so each node in the tree ends up with the same comparator.
     */
    private static void setComparator(TreeNode2 node, RowComparator comparator) {
        node.setComparator(comparator);
        for (int i = 0; i < node.getChildCount(); i++) {
            setComparator(node.getChild(i), comparator);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    void log(String message) {
        // Debug log lines are tagged with this model's name.
        DebugLogger.debug("[....OPM " + getName() + "]:" + message);
    }

    /**
     * A disabled OPM drops the events it gets; enabling it again loads the data anew.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The tracker is toggled first. Enabling then resumes the queue before the reload is
        // posted, so the reload runs.
        activityTracker.setEnabled(enabled);
        if (enabled) {
            eventQueue.resume();
            refresh();
        } else {
            eventQueue.suspend();
        }
    }

    /**
     * These row callbacks run on the caller's thread. Each only posts a mark for the row's order
     * on the queue, and a failure is reported, not thrown.
     */
    @Override
    public void onOpen(PositionItem row) {
        try {
            eventQueue.markOrderFilled(row.getOrder());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event deviations updated for: " + row);
        }
    }

    @Override
    public void onUpdate(PositionItem row) {
        try {
            eventQueue.markOrderRejected(row.getOrder());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event mm price updated for: " + row);
        }
    }

    @Override
    public void onCancel(PositionItem row) {
        try {
            eventQueue.markOrderExpired(row.getOrder());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event total qty updated for: " + row);
        }
    }

    @Override
    public void onClose(PositionItem row) {
        try {
            eventQueue.markOrderPartial(row.getOrder());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event estimations updated for: " + row);
        }
    }

    @Override
    public void onChange(OrderItem row) {
        try {
            // Order rows report their changes through this callback, which posts a mark for the
            // row's order.
            eventQueue.markPositionUpdated(row.getOrder());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event estimations updated for: " + row);
        }
    }

    void representEstimate(CVSOrder order, TableState batch) {
        try {
            assert OperationsManager.isOperationsThread();
            // Only a stored order row is affected. Its estimated price is recorded in the batch,
            // and the repaint is limited to that row.
            OrderItem row = rowStore.getPositionRecord(order);
            if (row != null) {
                batch.getFilterModel().addEstimatedPrice(row);
                batch.addLimit(row.getRow());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent estimations for: " + order);
        }
    }

    void representEstimation(OrderEntry item, TableState batch) {
        try {
            assert OperationsManager.isOperationsThread();
            // The same step as representEstimate, for a position row looked up by its item.
            PositionItem row = rowStore.getOrderRecord(item);
            if (row != null) {
                batch.getFilterModel().addEstimatedPrice(row);
                batch.addLimit(row.getRow());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent estimations for: " + item);
        }
    }

    void representMmPrice(OrderEntry item, TableState batch) {
        try {
            assert OperationsManager.isOperationsThread();
            // The new mark-to-market price is recorded in the batch, and the repaint is limited to
            // the row.
            PositionItem row = rowStore.getOrderRecord(item);
            if (row != null) {
                batch.getFilterModel().addMmPrice(row);
                batch.addLimit(row.getRow());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent MM price for: " + item);
        }
    }

    void representTotalQty(OrderEntry item, TableState batch) {
        try {
            assert OperationsManager.isOperationsThread();
            PositionItem row = rowStore.getOrderRecord(item);
            if (row != null) {
                boolean wasVisible = rowStore.containsEntry(row);
                // A total quantity change can move the row across the visibility filter, so
                // visibility is read before and after.
                row.applyToItem(UpdateType.TOTAL_QTY);
                boolean visible = isPositionRowVisible(row);
                if (wasVisible && !visible) {
                    rowStore.setEntryEnabled(row, false);
                    if (!subscriptionManager.isAllPositionsShown()) {
                        rowStore.getStore().unregisterNetItem(row);
                    }
                    getChangeTracker().attachTo(row, batch);
                } else if (!wasVisible && visible) {
                    rowStore.setEntryEnabled(row, true);
                    if (!subscriptionManager.isAllPositionsShown()) {
                        rowStore.getStore().registerNetItem(row);
                    }
                    getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
                }
                // When TOTAL_QTY is a sort column, a resort mark is posted so the new quantity
                // takes its place.
                if (sortSpec.containsColumn(OrderColumn.TOTAL_QTY)) {
                    requestResort();
                }
                // The row is repainted whatever its visibility change.
                batch.addLimit(row.getRow());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent total qty for: " + item);
        }
    }

    void representDeviations(OrderEntry item, TableState batch) {
        try {
            assert OperationsManager.isOperationsThread();
            PositionItem row = rowStore.getOrderRecord(item);
            if (row != null) {
                // Deviations are recomputed and recorded in the batch. The batch is marked dirty
                // only when the row has any.
                row.applyToItem(UpdateType.DEVIATIONS);
                batch.getFilterModel().addDeviations(row);
                batch.addLimit(row.getRow());
                if (row.hasDeviations()) {
                    batch.markDirty();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent deviations for: " + item);
        }
    }

    void updateDeviations() {
        try {
            synchronized (rowStore.getLock()) {
                // Every stored position row is refreshed, whatever its visibility, under the store
                // lock.
                for (PositionItem row : (ArrayList<PositionItem>) rowStore.getRecords(false)) {
                    row.refreshDeviations();
                }
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - update deviations");
        }
    }

    /**
     * Items were added or removed: the P/L totals are computed again.
     */
    void updateAggregates() {
        // Posts a refresh request to the P/L tracker.
        subscriptionManager.requestRefresh();
    }

    public void requestInitialMarginsFor(TreeNode2 row) {
        try {
            // Returns early unless at least one of initial margin, maintenance margin or margin
            // impact is shown.
            if (!settings.isSettingEnabled("Show Initial Margin")) {
                if (!settings.isSettingEnabled("Show Maintenance Margin")) {
                    if (!settings.isSettingEnabled("Show Margin Impact")) {
                        return;
                    }
                }
            }
            Money margin = marginRequester.getInitialMargin(row);
            // The margin is applied only to order rows. For other rows the lookup still runs.
            if (margin != null && row instanceof OrderItem) {
                ((OrderItem) row).applyPriceFormat(margin);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - requestInitialMarginsFor");
        }
    }

    /**
     * Sums the notional of working orders by side; every side other than BUY counts as sell.
     */
    final void updateOrderBuysSells() {
        double orderedBuy = 0.0D;
        double orderedSell = 0.0D;
        try {
            PositionStore store = getPositionBook();
            synchronized (store.getLock()) {
                // All order records when hidden rows count in totals, else the enabled ones.
                // Example: a working buy of 10 at 5 and a working sell of 4 at 20 give buys 50 and
                // sells 80.
                ArrayList orderRows = store.getOrderRecords(subscriptionManager.isAllPositionsShown() ? false : true);
                for (int i = 0; i < orderRows.size(); i++) {
                    CVSOrder order = ((OrderItem) orderRows.get(i)).getOrder();
                    // Only working orders count; filled or cancelled orders add nothing.
                    if (order != null && OrderStatusHelper.isWorking(order)) {
                        double amount = order.getQuantity() * order.getPrice();
                        if (order.getSide() == Side.BUY)
                            orderedBuy += amount;
                        else
                            orderedSell += amount;
                    }
                }

                // Both totals are written together under the lock. After a failure they keep their
                // previous values.
                orderedBuys = orderedBuy;
                orderedSells = orderedSell;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPMDataModel - updateOrderBuysSells");
        }
    }

    @Override
    public void onEventColumnsUpdated(Iterable columns) {
        try {
            // The view gets the new columns first, then the calculator and the filled price
            // tracker.
            view.setColumns(columns);
            rowCalculator.onColumnsUpdated(columns);
            activityTracker.onEventColumnsUpdated(columns);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPMDataModel - update the columns set");
        }
    }

    private boolean acceptsPosition(OrderEntry item) {
        // Acceptance of a position item is judged on the item itself by matchesFilter.
        return filter.matchesFilter(item);
    }

    /**
     * The result is false when no care order row with that id is stored. In that case a care fill
     * gets no row.
     */
    private boolean acceptsCareOrder(String careId) {
        boolean accepted = false;
        CareRow careOrder = rowStore.getSymbolRecord(careId);
        if (careOrder != null && careOrder.getOrder() != null)
            accepted = filter.matchesFilter(careOrder.getOrder());
        return accepted;
    }

    /**
     * A care child is judged by its care order when that row is stored, and otherwise by its own
     * fields.
     */
    private boolean acceptsOrder(CVSOrder order) {
        if (isCareChild(order)) {
            CareRow careOrder = rowStore.getSymbolRecord(order.getTag(OrderLinkType.CARE_ID));
            // The CARE_ID tag names the care order row to look up.
            if (careOrder != null && careOrder.getOrder() != null)
                return filter.matchesFilter(careOrder.getOrder());
        }
        return filter.matchesFilter(order);
    }

    private static boolean isCareOrder(CVSOrder order) {
        // An order counts as a care order when isAccepted is true.
        return order.isAccepted();
    }

    private static boolean isCareChild(CVSOrder order) {
        // Any order carrying a CARE_ID tag counts as a care child.
        return order.getTag(OrderLinkType.CARE_ID) != null;
    }

    private boolean isPositionRowVisible(PositionItem row) {
        if (row instanceof PositionRow) {
            PositionRow careFillRow = (PositionRow) row;
            // A care fill row's display name is used to find its care order row, and that row's
            // visibility decides. Without one, the row is judged on its own.
            CareRow careOrderRow = rowStore.getSymbolRecord(careFillRow.getDisplayName());
            if (careOrderRow != null)
                return filter.accepts(careOrderRow);
        }
        return filter.accepts(row);
    }

    private boolean isOrderRowVisible(OrderItem row) {
        if (row instanceof CareOrderRow) {
            CareOrderRow childRow = (CareOrderRow) row;
            // A care child row shows when its care order row shows. Without a stored care order
            // row, it is judged on its own.
            CareRow careOrderRow = rowStore.getSymbolRecord(childRow.getCareId());
            if (careOrderRow != null)
                return filter.accepts(careOrderRow);
        }
        return filter.accepts(row);
    }

    /**
     * A care fill row is indexed only while visible, whatever the keep-filtered setting. It has no
     * estimation subscription. Failures are reported, not thrown.
     */
    private void addIfCareFill(OrderEntry item, NetPosition account, TableState batch, boolean notify) {
        try {
            if (item instanceof FilledOrder) {
                FilledOrder fill = (FilledOrder) item;
                // Only fills with a clearing account, and without a stored care fill row, go
                // further, so a repeated fill is not added twice.
                if (fill.getClearingAccount() != null && rowStore.getRecord(fill) == null)
                    if (acceptsCareOrder(fill.getClearingAccount())) {
                        PositionRow row = new PositionRow(account, fill, rowResources, rowCalculator, this);
                        row.setEditor(settings);
                        row.applyToItem(UpdateType.SETTINGS);
                        row.applyToItem(UpdateType.FIELDS);
                        rowStore.addRecord(row);
                        boolean visible = isPositionRowVisible(row);
                        // Stored whether visible or not; only the visible one enters the contract
                        // index.
                        rowStore.setEntryEnabled(row, visible);
                        if (visible)
                            rowStore.getStore().registerNetItem(row);
                        requestInitialMarginsFor(row);
                        // With notify false the row is only stored, and rebuildTables places it
                        // later.
                        if (notify)
                            getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
                        // Mark-to-market is registered whether the row is visible or not.
                        mmEngine.register(row);
                    }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - add if care fill: " + item);
        }
    }

    private void removeIfCareFill(OrderEntry item, TableState batch) {
        try {
            if (item instanceof FilledOrder) {
                FilledOrder fill = (FilledOrder) item;
                if (fill.getClearingAccount() != null) {
                    // Only a stored care fill row is affected. The batch may be null here and is
                    // then not marked dirty.
                    PositionRow row = rowStore.removeRecord(fill);
                    if (row != null) {
                        rowStore.getStore().unregisterNetItem(row);
                        mmEngine.unregister(row);
                        if (batch != null)
                            batch.markDirty();
                        getChangeTracker().attachTo(row, batch);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - remove if care fill: " + item);
        }
    }

    private void updateIfCareFill(FilledOrder fill, TableState batch) {
        try {
            if (fill.getClearingAccount() != null) {
                PositionRow row = rowStore.getRecord(fill);
                if (row != null) {
                    // The same decision as updateFill, but acceptance follows the care order, and
                    // the index is changed whatever the keep-filtered setting.
                    boolean wasVisible = rowStore.containsEntry(row);
                    row.applyToItem(UpdateType.FIELDS);
                    // Every PositionGroup ancestor is recomputed, so group sums include the
                    // changed fill.
                    for (TreeNode2 parent = row.getParent(); parent instanceof PositionGroup; parent = parent.getParent())
                        parent.applyToItem(UpdateType.FIELDS);

                    boolean rowVisible = isPositionRowVisible(row);
                    boolean accepted = acceptsCareOrder(fill.getClearingAccount());
                    int showRow = rowVisible && accepted ? 1 : 0;
                    if (wasVisible && !accepted) {
                        // A fill whose care order is no longer accepted loses its record and
                        // mark-to-market registration.
                        PositionRow removed = rowStore.removeRecord(fill);
                        if (removed != null) {
                            rowStore.getStore().unregisterNetItem(removed);
                            mmEngine.unregister(removed);
                            getChangeTracker().attachTo(removed, batch);
                        }
                    } else if (wasVisible && !rowVisible) {
                        rowStore.setEntryEnabled(row, false);
                        rowStore.getStore().unregisterNetItem(row);
                        getChangeTracker().attachTo(row, batch);
                    } else if (!wasVisible && showRow != 0) {
                        rowStore.setEntryEnabled(row, true);
                        rowStore.getStore().registerNetItem(row);
                        getChangeTracker().populate(batch, row, getSummaries().getExpandedKeys());
                    } else {
                        row.setDirty(batch);
                        if (batch != null)
                            batch.addLimit(row.getRow());
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - update if care fill: " + fill);
        }
    }

    private boolean isCareFill(OrderEntry item) {
        // A care fill is a fill with a non-null clearing account. Any other item, including null,
        // is not one.
        if (item instanceof FilledOrder) {
            FilledOrder fill = (FilledOrder) item;
            if (fill.getClearingAccount() != null)
                return true;
        }
        return false;
    }

    public void onSettingsChanged() {
        // Any settings change posts a full reload through refresh.
        refresh();
    }

    /**
     * Places a full list of orders: each one is added or updated as an estimate.
     */
    void placeOrders(ObjectList snapshot, TableState state) {
        for (int i = 0; i < snapshot.size(); i++) {
            Object o = snapshot.get(i);
            // OrderEntry is tested first. Entries of neither type are skipped.
            if (o instanceof OrderEntry) {
                insertOrder((OrderEntry) o, state);
            } else if (o instanceof CVSOrder) {
                insertEstimate((CVSOrder) o, state);
            }
        }
        // Marked selected, so the whole view is laid out again after the batch.
        state.setSelected(true);
    }

    @Override
    public void computeFilledPrices() {
        // Enabling first wakes a tracker put to sleep by clear before it computes.
        activityTracker.setEnabled(true);
        activityTracker.computeFilledPrices();
    }

    @Override
    public void expandColumn(OrderColumn column) {
        // The root expands or collapses the column, and a resort mark is then posted so the new
        // layout is sorted.
        getChangeTracker().getRoot().expandColumn(column);
        requestResort();
    }

    @Override
    public void collapseColumn(OrderColumn column) {
        getChangeTracker().getRoot().collapseColumn(column);
        requestResort();
    }

    /**
     * Starts the queue and the P/L tracker, and loads the data on the first tick.
     */
    @Override
    public void start() {
        // The queue and tracker are started once per started state. The reload is posted on every
        // call.
        if (!started) {
            started = true;
            eventQueue.start();
            subscriptionManager.start();
        }
        refresh();
    }

    /** Whether the queue and the tracker run (start). */
    private boolean started;

    @Override
    public void stop() {
        // Clearing the flag lets a later start run the queue and tracker again.
        started = false;
        eventQueue.stop();
        subscriptionManager.cancelSafely();
        dataSource.dispose();
    }

    @Override
    public CurrencyCode getDisplaySettings() {
        // The pane's "dc" setting names the display currency; USD when it is unset or unknown.
        String code = settings.getString("dc");
        CurrencyCode currency = code != null ? CurrencyCode.findByCode(code) : null;
        return currency != null ? currency : CurrencyCode.USD;
    }

    @Override
    public double getProfitLoss(TickOffset prices) {
        double total = 0;
        synchronized (rowStore.getLock()) {
            // Sums each stored position's converted deviation at the given offsets.
            ArrayList items = rowStore.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                total += ((PositionItem) items.get(i)).getConvertedDeviation(prices);
            }
        }
        return total;
    }

    /**
     * Ticks are those of the one contract all positions share, as in PositionGroup;
     * Integer.MAX_VALUE (no tick value) without positions or when they span several contracts.
     */
    @Override
    public double getTicks(TickOffset prices) {
        PositionItem item = getCommonContractPosition();
        return item == null ? Integer.MAX_VALUE : item.getPrecisionFor(prices);
    }

    /**
     * The price at these offsets of the one contract all positions share; NaN without positions
     * or when they span several contracts.
     */
    @Override
    public double getPrice(TickOffset prices) {
        PositionItem item = getCommonContractPosition();
        return item == null ? Double.NaN : item.getAmountFor(prices);
    }

    private PositionItem getCommonContractPosition() {
        PositionItem last = null;
        synchronized (rowStore.getLock()) {
            ArrayList items = rowStore.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                PositionItem item = (PositionItem) items.get(i);
                // Returns null as soon as a later row has a null or different contract. Example:
                // two rows on one contract give the last row; adding a row on another contract
                // gives null. A single row is returned even when its contract is null.
                if (last != null && (item.getContract() == null || !item.getContract().equals(last.getContract()))) {
                    return null;
                }
                last = item;
            }
        }
        return last;
    }

    /**
     * The net quantity (long less short) of the positions that have a result at these prices.
     */
    @Override
    public int getQuantity(TickOffset prices) {
        int quantity = 0;
        synchronized (rowStore.getLock()) {
            ArrayList items = rowStore.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                PositionItem item = (PositionItem) items.get(i);
                // Positions without a price at these offsets are skipped. Example: buy 5 and sell
                // 3, both priced, give 2.
                if (Double.isNaN(item.getPriceFor(prices))) {
                    continue;
                }
                quantity += item.getSide() == Side.BUY ? item.getQuantity() : -item.getQuantity();
            }
        }
        return quantity;
    }

    @Override
    public double getDelta(TickOffset prices) {
        double total = 0;
        synchronized (rowStore.getLock()) {
            ArrayList items = rowStore.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                // Sums each stored position's spread at the given offsets.
                total += ((PositionItem) items.get(i)).getSpreadFor(prices);
            }
        }
        return total;
    }

    @Override
    public double getTotalProfitLoss() {
        // The sum of the tracker's plain, flagged and margin totals.
        return subscriptionManager.getPlainTotal() + subscriptionManager.getFlaggedTotal() + subscriptionManager.getMarginTotal();
    }

    @Override
    public double getTotalTicks() {
        return getTicks(TickOffset.ZERO);
    }

    @Override
    public int getTotalQuantity() {
        // Rounded to the nearest whole quantity. Example: buys 10.6 less sells 3.2 is 7.4, which
        // gives 7.
        return (int) Math.round(subscriptionManager.getBuyTotal() - subscriptionManager.getSellTotal());
    }

    /**
     * The quantity-weighted average price of the positions, NaN without positions.
     */
    @Override
    public double getTotalPrice() {
        double amount = 0;
        int quantity = 0;
        synchronized (rowStore.getLock()) {
            ArrayList items = rowStore.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                PositionItem item = (PositionItem) items.get(i);
                // Example: 2 at 100 and 3 at 110 give 530 over 5, which is 106.
                amount += item.getAveragePrice() * item.getQuantity();
                quantity += item.getQuantity();
            }
        }
        return quantity == 0 ? Double.NaN : amount / quantity;
    }

    @Override
    public double getTotalDelta() {
        return getDelta(TickOffset.ZERO);
    }

    @Override
    public double getWorstCaseProfitLoss() {
        return getWorstCase(false);
    }

    @Override
    public double getWorstCaseDelta() {
        return getWorstCase(true);
    }

    /**
     * As the risk monitor's worst loss (AggregatedDeviations): each contract's positions summed at
     * each level, the lowest level taken, summed over the contracts; NaN while a position has no
     * deviations yet.
     */
    private double getWorstCase(boolean delta) {
        HashMap<Contract, double[]> levels = new HashMap<>();
        synchronized (rowStore.getLock()) {
            ArrayList items = rowStore.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                PositionItem item = (PositionItem) items.get(i);
                if (item.getDerivation() == null) {
                    return Double.NaN;
                }
                TickOffset[] offsets = TickOffset.valuesForRange(item.getDerivation().getSize());
                // One array per contract, sized by the first position seen for that contract.
                // Example: two positions on A at levels [-5, 3] and [-2, -4] sum to [-7, -1],
                // lowest -7; B at [10, 2] gives 2; total -5.
                double[] sums = levels.computeIfAbsent(item.getContract(), c -> new double[offsets.length]);
                for (int j = 0; j < offsets.length; j++) {
                    sums[j] += delta ? item.getSpreadFor(offsets[j]) : item.getConvertedDeviation(offsets[j]);
                }
            }
        }
        double total = 0;
        // With no stored positions the map is empty and the result is 0.
        for (double[] sums : levels.values()) {
            total += java.util.Arrays.stream(sums).min().getAsDouble();
        }
        return total;
    }

    /** The lowest ticks over the levels of the one contract all positions share, else Integer.MAX_VALUE. */
    @Override
    public int getWorstCaseTicks() {
        PositionItem item = getCommonContractPosition();
        // Without a common contract position or its deviations, the loop has no levels and
        // Integer.MAX_VALUE is returned.
        DeviationResult result = item == null ? null : item.getDerivation();
        int worst = Integer.MAX_VALUE;
        for (TickOffset o : result == null ? new TickOffset[0] : TickOffset.valuesForRange(result.getSize())) {
            worst = Math.min(worst, item.getPrecisionFor(o));
        }
        return worst;
    }

    /** The lowest price over the levels of the one contract all positions share, else NaN. */
    @Override
    public double getWorstCasePrice() {
        PositionItem item = getCommonContractPosition();
        DeviationResult result = item == null ? null : item.getDerivation();
        double worst = Double.NaN;
        for (TickOffset o : result == null ? new TickOffset[0] : TickOffset.valuesForRange(result.getSize())) {
            // The first level's price seeds the minimum, so NaN is returned only when no level
            // exists.
            worst = Double.isNaN(worst) ? item.getAmountFor(o) : Math.min(worst, item.getAmountFor(o));
        }
        return worst;
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }

    @Override
    public void setSortKey(String key) {
        // Stored only; applySort does not read it.
        sortKey = key;
    }

    /**
     * Shows the given account (a single-account OPM opened from the risk monitor) in place of the
     * override account, and loads the data again.
     */
    @Override
    public void applyAccount(MessageView account) {
        appliedAccount = account;
        refresh();
    }

    MessageView getAppliedAccount() {
        return appliedAccount;
    }

    /**
     * Risk mode: the OPM is linked to the account risk monitor. Leaving it drops an applied
     * account, and either way the data is loaded again.
     */
    @Override
    public void setRiskMode(boolean riskMode) {
        this.riskMode = riskMode;
        if (!riskMode) {
            appliedAccount = null;
        }
        refresh();
    }

    /**
     * For the log: the name, the account shown and the mode, e.g. "OPM Orders 1 [account 1234, risk mode]".
     */
    @Override
    public String getDescription() {
        StringBuilder b = new StringBuilder("OPM ");
        b.append(getName());
        b.append(" [account ").append(dataSource.currentAccount());
        // An applied account is named after the current account, by its title.
        if (appliedAccount != null) {
            b.append(", applied ").append(appliedAccount.getTitle());
        }
        b.append(riskMode ? ", risk mode]" : "]");
        return b.toString();
    }

    @Override
    public TradeTableModel getAccountSelector() {
        // Returns the same data source as getQuotes.
        return dataSource;
    }

    public EstimationsManager getBidAskEstimator() {
        // The estimator that position and order rows are registered with.
        return estimator;
    }

    public MarkToMarketManager getMmEngine() {
        // The mark-to-market manager that visible position rows and care fill rows are registered
        // with.
        return mmEngine;
    }
}
