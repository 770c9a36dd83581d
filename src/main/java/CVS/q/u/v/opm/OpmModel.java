package CVS.q.u.v.opm;

import CVS.app.ApplicationListener;
import CVS.app.Application;
import CVS.util.ErrorReporter;
import CVS.util.DebugLogger;
import CVS.util.TimerRegistry;
import CVS.LifecycleObject;
import CVS.collections.ListBuffer;
import CVS.collections.ReadList;
import CVS.instruments.AggregateSummary;
import CVS.instruments.DerivedInstrument;
import CVS.instruments.Instrument;
import CVS.instruments.Margin;
import CVS.market.accounts.Account;
import CVS.market.math.PriceMath;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.contract.AssetClass;
import CVS.trading.core.OrderLookup;
import CVS.trading.core.calc.DeviationAggregator;
import CVS.trading.core.calc.Deviations;
import CVS.trading.core.calc.MarketDataRegistry;
import CVS.trading.core.data.AccountData;
import CVS.trading.core.data.items.FillItem;
import CVS.r.order.Order;
import CVS.trading.core.data.items.OrderField;
import CVS.trading.core.data.items.PositionItem;
import CVS.trading.core.status.OrderStatusRules;
import CVS.trading.core.view.OpmPanel;
import CVS.trading.core.view.SortSpec;
import CVS.trading.core.view.columns.Column;
import CVS.trading.core.view.opm.stats.PositionStatistics;
import CVS.trading.core.view.opm.summary.PositionSummary;
import CVS.trading.core.view.rows.AggregateRow;
import CVS.trading.core.view.rows.CareChildOrderRow;
import CVS.trading.core.view.rows.CareFillRow;
import CVS.trading.core.view.rows.CareOrderRow;
import CVS.trading.core.view.rows.GroupRow;
import CVS.trading.core.view.rows.OpmView;
import CVS.trading.core.view.rows.OrderRow;
import CVS.trading.core.view.rows.PositionRow;
import CVS.trading.core.view.rows.RootRow;
import CVS.trading.core.view.rows.Row;
import CVS.trading.core.view.rows.RowEventListener;
import CVS.trading.core.view.rows.RowOwner;
import CVS.trading.core.view.rows.RowTreeModel;
import CVS.trading.core.view.rows.RowTreeTable;
import CVS.trading.core.view.rows.UpdateBatch;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.opm.estimations.EstimationsManager;
import CVS.opm.mmtooltip.MarkToMarketManager;
import CVS.positions.monitor.RowComparator;
import CVS.r.order.MessageView;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.deviations.table.OrderItem;
import CVS.deviations.table.OrderTableModel;
import CVS.deviations.table.PositionTree;
import CVS.deviations.table.TableState;
import CVS.deviations.table.TreeLayout;
import CVS.deviations.table.TreeNode2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.TradingMode;
import CVS.order.columns.OrderColumn;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.NetPosition;
import CVS.positions.monitor.OpmContentPane;
import CVS.volatility.TickOffset;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Model behind one OPM panel. It holds the position, order and care fill rows. Public
 * add/update/remove methods only post events to the event queue; the handle*, represent* and
 * rebuild methods do the work on the queue thread. The model adds itself to the application's OPM
 * model list in the constructor and removes itself in release.
 */
public class OpmModel extends LifecycleObject
        implements ApplicationListener, OpmDataModel, RowEventListener, RowOwner, OrderPositionManager {

    private OpmView view;

    private OpmEventQueue eventQueue;

    private RowStore rowStore;

    OrdersAndPositionsMonitorSettings settings;

    private SubscriptionManager subscriptionManager;

    private OpmDataSource dataSource;

    private SortSpec sortSpec;

    private OpmPanel panel;

    private PositionSummary summary;

    private PositionStatistics statistics;

    private InstrumentRegistry instrumentRegistry;

    private HashSet instruments;

    private DeviationAggregator aggregator;

    private double aggregateTotal;

    private OpmFilter filter;

    private MarginRequester marginRequester;

    private RowResources rowResources;

    private RowCalculator rowCalculator;

    private ActivityTracker activityTracker;

    // Set when a reload was requested while updates were suspended.
    private boolean refreshPending;

    private BuysSellsToggleTask orderBuysSellsTask;

    private DisplayMode displayMode = DisplayMode.PROFIT_LOSS;

    @Override
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    private String name;

    /**
     * The sort spec is attached to the root before any rows exist. The queue and subscription
     * manager are started before the manager is registered for market data. The buys/sells task
     * first runs after 1000 ms and then every 1000 ms.
     */
    public OpmModel(OpmPanel panel) {
        this.panel = panel;
        settings = panel.getSettings();
        sortSpec = new SortSpec();
        view = new OpmView();
        view.getTreeTable().getModel().getRoot().setSortSpec(sortSpec);
        rowStore = new RowStore();
        rowResources = new RowResources();
        aggregator = new DeviationAggregator();
        rowCalculator = new RowCalculator();
        eventQueue = new OpmEventQueue(this);
        subscriptionManager = new SubscriptionManager(this);
        dataSource = new OpmDataSource(this);
        filter = new OpmFilter(this);
        subscriptionManager.start();
        eventQueue.start();
        filter.getConfig().setRowLookup(rowStore.getRowLookup());
        MarketDataRegistry.getInstance().register(subscriptionManager);
        summary = new PositionSummary(settings);
        statistics = new PositionStatistics(settings);
        instrumentRegistry = new InstrumentRegistry();
        marginRequester = new MarginRequester();
        orderBuysSellsTask = new BuysSellsToggleTask(this);
        TimerRegistry.getInstance().getGroup("OrderBuysSells").schedule(orderBuysSellsTask, 1000L, 1000L);
        activityTracker = new ActivityTracker(this);
        Application.getInstance().getOpmModels().add(this);
    }

    /**
     * Safe to call more than once; later calls return at once. The activity tracker may be null
     * and is checked.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        if (operations != null) {
            // Built for an OPM pane: only the OrderPositionManager side exists.
            stop();
            filledPrices.release();
            estimator.release();
            mmEngine.release();
            whatIfData.release();
            totalQuantities.release();
            results.release();
            positionBook.reset();
            super.release();
            return;
        }
        Application.getInstance().getOpmModels().remove(this);
        rowCalculator.release();
        instrumentRegistry.release();
        statistics.release();
        summary.release();
        marginRequester.release();
        if (activityTracker != null) {
            activityTracker.release();
        }
        MarketDataRegistry.getInstance().unregister(subscriptionManager);
        orderBuysSellsTask.cancelSafely();
        rowResources.release();
        aggregator.release();
        subscriptionManager.dispose();
        eventQueue.stop();
        dataSource.dispose();
        super.release();
    }

    public PositionSummary getSummary() {
        return summary;
    }

    public PositionStatistics getStatistics() {
        return statistics;
    }

    public InstrumentRegistry getInstrumentRegistry() {
        return instrumentRegistry;
    }

    @Override
    public synchronized void beginUpdate() {
        refreshPending = false;
        subscriptionManager.suspend();
        eventQueue.suspend();
        dataSource.beginUpdate();
        summary.beginUpdate();
        statistics.beginUpdate();
    }

    @Override
    public synchronized void endUpdate() {
        // The queue is resumed before requestReload posts, so the reload is not left waiting in a
        // suspended queue. requestReload sets the flag again, which is why it is cleared
        // afterwards.
        subscriptionManager.resume();
        eventQueue.resume();
        if (dataSource.isReloadNeeded() || refreshPending) {
            requestReload();
            refreshPending = false;
        }
        summary.endUpdate();
        statistics.endUpdate();
    }

    @Override
    public RowTreeModel getTreeModel() {
        return view.getTreeTable().getModel();
    }

    @Override
    public RowTreeTable getTreeTable() {
        return view.getTreeTable();
    }

    @Override
    public OpmView getView() {
        return view;
    }

    @Override
    public RowStore getRowStore() {
        return rowStore;
    }

    @Override
    public OpmEventQueue getEventQueue() {
        return eventQueue;
    }

    public RowResources getRowResources() {
        return rowResources;
    }

    @Override
    public OpmDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public OpmFilter getFilter() {
        return filter;
    }

    @Override
    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    @Override
    public OrdersAndPositionsMonitorSettings getSettings() {
        return settings;
    }

    @Override
    public void onColumnAdded(Column column) {
        eventQueue.postColumnAdded(column);
    }

    @Override
    public void onColumnRemoved(Column column) {
        eventQueue.postColumnRemoved(column);
    }

    public void addPosition(PositionItem item) {
        eventQueue.postPositionAdded(item);
    }

    public void removePosition(PositionItem item) {
        eventQueue.postPositionRemoved(item);
    }

    /**
     * The care fill row for the item is removed even when no position row exists.
     */
    void handlePositionRemoved(PositionItem item, UpdateBatch batch) {
        assert OpmEventQueue.isQueueThread();
        PositionRow row = rowStore.takePositionRow(item);
        if (row != null) {
            rowStore.removeRow(row);
            batch.changes().rowRemoved(row);
            getTreeModel().removeRow(row, batch);
            summary.removeRow(row);
            statistics.removeRow(row);
        }
        removeIfCareFill(item, batch);
    }

    /**
     * One item can yield both a position row and a care fill row.
     */
    void handlePositionAdded(PositionItem item, UpdateBatch batch) {
        AccountData account = dataSource.getAccountData(item.getAccountId());
        addPositionRow(item, account, batch, true);
        addIfCareFill(item, account, batch, true);
    }

    /**
     * Builds a position row for an item. A duplicate item is dropped with a debug log. The fill
     * goes to the activity tracker and the item goes to the row calculator even when the filter
     * then rejects it. Summary and statistics receive every accepted row, visible or not.
     */
    private void addPositionRow(PositionItem item, AccountData account, UpdateBatch batch, boolean notify) {
        assert OpmEventQueue.isQueueThread();
        if (rowStore.containsPosition(item)) {
            log(item + " was dropped by opm because it is already in dataset " + item.getDataset());
            return;
        }
        if (item instanceof FillItem && activityTracker != null) {
            activityTracker.onFill((FillItem) item);
        }
        subscriptionManager.subscribeAccount(account);
        rowCalculator.registerItem(item);
        if (!acceptsPosition(item)) {
            return;
        }
        PositionRow row = new PositionRow(account, item, rowResources, rowCalculator, this);
        rowCalculator.registerRow(row);
        if (!settings.ignoresFilterBounds()) {
            row.applyFilterBounds(filter.getLowerBound(), filter.getUpperBound());
        }
        row.applySettings(settings);
        Instrument instrument = row.getInstrument();
        if (instrument instanceof DerivedInstrument) {
            instrument = ((DerivedInstrument) instrument).getUnderlying();
        }
        row.update(RowField.SETTINGS);
        row.update(RowField.FIELDS);
        rowStore.addRow(row);
        boolean visible = isPositionRowVisible(row);
        rowStore.setRowVisible(row, visible);
        // The reset check runs after the row is stored and its visibility set. Fields are
        // recomputed after a reset so the row does not show stale values.
        if (row.needsReset()) {
            row.resetCalculations();
            row.update(RowField.FIELDS);
        }
        requestInitialMarginsFor(row);
        if (visible) {
            rowStore.indexRow(row);
            if (notify) {
                getTreeModel().insertRow(batch, row);
            }
            // Recalculation only runs for a nonzero, non-NaN total. For example, a position of 100
            // and a day quantity of -100 give 0, and nothing is recalculated.
            double quantity = row.getPositionQuantity() + row.getDayQuantity();
            if (!Double.isNaN(quantity) && Double.compare(quantity, 0.0) != 0) {
                subscriptionManager.recalculate();
            }
            row.subscribeQuotes();
            row.subscribeCalculations();
            row.subscribeEstimations();
            instruments.add(instrument);
        } else if (subscriptionManager.keepsFilteredRows()) {
            rowStore.indexRow(row);
            double quantity = row.getPositionQuantity() + row.getDayQuantity();
            if (!Double.isNaN(quantity) && Double.compare(quantity, 0.0) != 0) {
                subscriptionManager.recalculate();
            }
            instruments.add(instrument);
        }
        summary.addRow(row);
        statistics.addRow(row);
    }

    public void addOrder(Order order) {
        eventQueue.postOrderAdded(order);
    }

    void handleOrderAdded(Order order, UpdateBatch batch) {
        addOrderRow(order, batch, true);
    }

    /**
     * Adds an order row unless the order is null or already present. The activity tracker sees the
     * order before it is replaced by its latest version and before filtering. Unplaced-deleted
     * orders never get a row, and filled orders get one only when they are care orders.
     */
    void addOrderRow(Order order, UpdateBatch batch, boolean notify) {
        assert OpmEventQueue.isQueueThread();
        if (order == null) {
            return;
        }
        if (rowStore.containsOrder(order)) {
            return;
        }
        if (activityTracker != null) {
            activityTracker.onOrder(order);
        }
        Order latest = dataSource.getLatest(order);
        if (latest != null) {
            order = latest;
        }
        if (!acceptsOrder(order)) {
            return;
        }
        if (order.getStatus() == OrderStatus.UNPLACED_DELETED) {
            return;
        }
        if (order.getStatus() == OrderStatus.FILLED) {
            if (!dataSource.isCareOrder(order)) {
                return;
            }
        }
        subscriptionManager.subscribeOrder(order);
        // Care order is tested before care child, so an order that is both gets a care order row.
        OrderRow row = dataSource.isCareOrder(order) ? new CareOrderRow(order, this)
                : dataSource.isCareChild(order) ? new CareChildOrderRow(order, this) : new OrderRow(order, this);
        rowStore.addRow(row);
        row.applySettings(settings);
        row.update(RowField.SETTINGS);
        row.update(RowField.FIELDS);
        requestInitialMarginsFor(row);
        if (isOrderRowVisible(row)) {
            rowStore.setRowVisible(row, true);
            rowStore.indexRow(row);
            // With notify false, as in reload, the tree insert and the buys/sells refresh are
            // skipped; reload does both at the end.
            if (notify) {
                getTreeModel().insertRow(batch, row);
                orderBuysSellsTask.markIfEnabled();
            }
            row.subscribeQuotes();
            row.subscribeCalculations();
            row.subscribeEstimations();
        } else if (subscriptionManager.keepsFilteredRows()) {
            rowStore.indexRow(row);
        }
        summary.addRow(row);
    }

    public void updateOrder(Order order) {
        eventQueue.postOrderUpdated(order);
    }

    /**
     * Applies an order change using the latest version of the order. With no latest version the
     * change is ignored. Filled non-care orders and unplaced-deleted orders lose their row. An
     * unknown order is posted again as an add, so it is handled by a later event rather than now.
     */
    void handleOrderUpdated(Order order, UpdateBatch batch) {
        assert OpmEventQueue.isQueueThread();
        Order latest = dataSource.getLatest(order);
        if (latest == null) {
            return;
        }
        OrderStatus status = latest.getStatus();
        if (status == OrderStatus.FILLED && !dataSource.isCareOrder(latest)) {
            subscriptionManager.unsubscribeOrder(latest);
            OrderRow row = rowStore.takeOrderRow(latest);
            if (row != null) {
                getTreeModel().removeRow(row, batch);
                rowStore.removeRow(row);
            }
            orderBuysSellsTask.markIfEnabled();
        } else if (status == OrderStatus.UNPLACED_DELETED) {
            subscriptionManager.unsubscribeOrder(latest);
            OrderRow row = rowStore.takeOrderRow(latest);
            if (row != null) {
                getTreeModel().removeRow(row, batch);
                rowStore.removeRow(row);
            }
        } else {
            OrderRow row = rowStore.getOrderRow(latest);
            if (row == null) {
                addOrder(latest);
                return;
            }
            Order shown = row.getOrder();
            Order current = dataSource.getLatest(shown);
            boolean wasVisible = rowStore.isRowVisible(row);
            // The row still shows an older order object. It is swapped for the latest version,
            // subscriptions are moved to it, and margins and a grouping parent are refreshed.
            if (shown != current) {
                subscriptionManager.unsubscribeOrder(shown);
                subscriptionManager.subscribeOrder(current);
                row.setOrder(current);
                row.update(RowField.FIELDS);
                requestInitialMarginsFor(row);
                Row parent = row.getParent();
                if (parent != null && parent instanceof GroupRow) {
                    ((GroupRow) parent).update(RowField.FIELDS);
                }
            } else {
                row.update(RowField.FIELDS);
            }
            boolean rowVisible = isOrderRowVisible(row);
            boolean accepted = acceptsOrder(current);
            // The transitions follow. A row the filter now rejects is removed from the store
            // outright. A row only hidden by visibility stays stored when filtered rows are kept.
            // A row is shown again only if it is both visible and accepted. Anything else is
            // refreshed in place.
            int showRow = rowVisible && accepted ? 1 : 0;
            if (wasVisible && !accepted) {
                OrderRow removed = rowStore.takeOrderRow(current);
                if (removed != null) {
                    rowStore.removeRow(removed);
                    getTreeModel().removeRow(removed, batch);
                }
            } else if (wasVisible && !rowVisible) {
                rowStore.setRowVisible(row, false);
                if (!subscriptionManager.keepsFilteredRows()) {
                    rowStore.removeRow(row);
                }
                getTreeModel().removeRow(row, batch);
            } else if (!wasVisible && showRow != 0) {
                rowStore.setRowVisible(row, true);
                if (!subscriptionManager.keepsFilteredRows()) {
                    rowStore.indexRow(row);
                }
                getTreeModel().insertRow(batch, row);
            } else {
                row.refresh(batch);
                if (batch != null) {
                    batch.markChanged(row.getTreePath());
                }
            }
            orderBuysSellsTask.markIfEnabled();
        }
    }

    public void updateFill(FillItem fill) {
        eventQueue.postFillUpdated(fill);
    }

    /**
     * Applies a fill change. The calculator sees the fill before the row updates, so the row reads
     * the new values. Aggregate ancestors are updated up the chain. A fill with no row is posted
     * again as a position add. The care fill row is updated even when there is no position row.
     * Any failure is reported rather than thrown.
     */
    void handleFillUpdated(FillItem fill, UpdateBatch batch) {
        assert OpmEventQueue.isQueueThread();
        try {
            rowCalculator.fillUpdated(fill);
            PositionRow row = rowStore.getPositionRow(fill);
            if (row != null) {
                boolean wasVisible = rowStore.isRowVisible(row);
                row.update(RowField.FIELDS);
                for (Row parent = row.getParent(); parent instanceof AggregateRow; parent = parent.getParent()) {
                    parent.update(RowField.FIELDS);
                }
                boolean rowVisible = isPositionRowVisible(row);
                boolean accepted = acceptsPosition(fill);
                int showRow = rowVisible && accepted ? 1 : 0;
                if (wasVisible && !accepted) {
                    PositionRow removed = rowStore.takePositionRow((PositionItem) fill);
                    if (removed != null) {
                        rowStore.removeRow(removed);
                        getTreeModel().removeRow(removed, batch);
                        summary.removeRow(removed);
                        statistics.removeRow(removed);
                    }
                } else if (wasVisible && !rowVisible) {
                    rowStore.setRowVisible(row, false);
                    if (!subscriptionManager.keepsFilteredRows()) {
                        rowStore.removeRow(row);
                    }
                    getTreeModel().removeRow(row, batch);
                } else if (!wasVisible && showRow != 0) {
                    rowStore.setRowVisible(row, true);
                    if (!subscriptionManager.keepsFilteredRows()) {
                        rowStore.indexRow(row);
                    }
                    getTreeModel().insertRow(batch, row);
                } else {
                    row.refresh(batch);
                    if (batch != null) {
                        batch.markChanged(row.getTreePath());
                    }
                }
            } else {
                addPosition((PositionItem) fill);
            }
            updateIfCareFill(fill, batch);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "exception updating item for fill: " + fill);
        }
    }

    /**
     * The flag makes a request made inside a beginUpdate/endUpdate bracket post a further reload
     * when endUpdate runs.
     */
    @Override
    public void requestReload() {
        refreshPending = true;
        eventQueue.postReload();
    }

    @Override
    public void requestDiscard() {
        refreshPending = true;
        eventQueue.postDiscard();
    }

    @Override
    public void requestRebuild() {
        eventQueue.postRebuild();
    }

    /**
     * The first enabled setting wins: group ID, then list ID, then contingency ID. With none
     * enabled, the grouping is empty. The setting keys must match the settings names exactly as
     * spelled.
     */
    void applyGrouping() {
        assert OpmEventQueue.isQueueThread();
        getTreeModel().applyColumnSettings(settings.getColumnSettings());
        if (settings.getBoolean("Group by Order Group ID")) {
            getTreeModel().setGrouping(new Column[]{Column.ORDER_GROUP_ID});
        } else if (settings.getBoolean("Group by Order List ID")) {
            getTreeModel().setGrouping(new Column[]{Column.ORDER_LIST_ID});
        } else if (settings.getBoolean("Group by Order Contigency ID")) {
            getTreeModel().setGrouping(new Column[]{Column.ORDER_CONTIGENCY_ID});
        } else
            getTreeModel().setGrouping(new Column[0]);
    }

    void resetPanel() {
        panel.reset();
    }

    /**
     * Full rebuild, run on the queue thread. The order matters. Position rows are built first,
     * with no batch and no tree notifications. The instrument set is then filled from the visible
     * position rows, and order rows are built after that. Care fill rows come last, because their
     * acceptance and visibility depend on the care order rows. The tree is then built once, by
     * rebuildTree.
     */
    void reload() {
        summary.suspend();
        panel.beginBulkUpdate();
        assert OpmEventQueue.isQueueThread();
        subscriptionManager.suspend();
        filter.refresh();
        if (dataSource == null || !dataSource.isReady()) {
            return;
        }
        summary.clear();
        statistics.clear();
        subscriptionManager.clear();
        rowCalculator.clear();
        rowStore.clear();
        if (activityTracker != null) {
            activityTracker.setActive(false);
            activityTracker.clear();
        }
        instruments = new HashSet();
        aggregateTotal = 0.0D;
        aggregator.reset();
        ReadList accounts = dataSource.getAccountDataList();
        ListBuffer accountsWithCareFills = new ListBuffer();
        if (accounts != null) {
            for (int index = 0; index < accounts.size(); index++) {
                AccountData account = (AccountData) accounts.get(index);
                if (account != null) {
                    ReadList positions = account.getPositions();
                    ListBuffer snapshot;
                    // The positions are copied under the list's own lock, so rows are built from a
                    // snapshot while the live list may keep changing.
                    synchronized (positions.getLock()) {
                        snapshot = new ListBuffer(positions.size());
                        snapshot.addAll(positions);
                    }

                    boolean hasCareFill = false;
                    for (int itemIndex = 0; itemIndex < snapshot.count(); itemIndex++) {
                        PositionItem item = (PositionItem) snapshot.getAt(itemIndex);
                        if (item != null) {
                            addPositionRow(item, account, null, false);
                            hasCareFill = hasCareFill || isCareFill(item);
                        }
                    }

                    snapshot.recycle();
                    if (hasCareFill) {
                        accountsWithCareFills.append(account);
                    }
                }
            }

        }
        instrumentRegistry.load(dataSource.getAccounts(), accounts);
        // The row store lock is taken before the instrument set's monitor. Taking the two in the
        // opposite order anywhere else could deadlock.
        synchronized (rowStore.getLock()) {
            InstrumentSet instrumentSet = instrumentRegistry.getInstruments();
            synchronized (instrumentSet) {
                instrumentSet.clear();
                ArrayList list = rowStore.getRowIndex().getPositionRows(false);
                for (int index = 0; index < list.size(); index++) {
                    PositionRow row = (PositionRow) list.get(index);
                    if (isPositionRowVisible(row)) {
                        instrumentSet.add(row.getInstrument());
                    }
                }
            }
        }
        instrumentRegistry.finishLoad();
        ReadList orders = dataSource.getOrders();
        if (orders != null) {
            for (int index = 0; index < orders.size(); index++) {
                Order order = (Order) orders.get(index);
                if (order != null) {
                    addOrderRow(order, null, false);
                }
            }

        }
        // Care fill rows are added once the order rows exist.
        for (int index = 0; index < accountsWithCareFills.count(); index++) {
            AccountData account = (AccountData) accountsWithCareFills.getAt(index);
            ReadList positions = account.getPositions();
            ListBuffer snapshot;
            synchronized (positions.getLock()) {
                snapshot = new ListBuffer(positions.size());
                snapshot.addAll(positions);
            }
            for (int itemIndex = 0; itemIndex < snapshot.count(); itemIndex++) {
                addIfCareFill((PositionItem) snapshot.getAt(itemIndex), account, null, false);
            }

            snapshot.recycle();
        }

        accountsWithCareFills.recycle();
        rebuildTree();
        subscriptionManager.resume();
        subscriptionManager.recalculate();
        panel.dataLoaded();
        panel.endBulkUpdate();
        orderBuysSellsTask.markIfEnabled();
        summary.rebuild();
        if (activityTracker != null) {
            activityTracker.setActive(true);
        }
    }

    /**
     * Empties all rows without loading new data, then rebuilds an empty tree. Errors are reported
     * so that endBulkUpdate always runs. The activity tracker stays inactive until the next
     * reload.
     */
    void discardData() {
        assert OpmEventQueue.isQueueThread();
        if (dataSource == null || !dataSource.isReady()) {
            return;
        }
        panel.beginBulkUpdate();
        try {
            summary.suspend();
            subscriptionManager.suspend();
            summary.clear();
            statistics.clear();
            subscriptionManager.clear();
            rowCalculator.clear();
            rowStore.clear();
            if (activityTracker != null) {
                activityTracker.setActive(false);
                activityTracker.clear();
            }
            if (instruments != null) {
                instruments.clear();
            }
            aggregateTotal = 0.0D;
            aggregator.reset();
            rebuildTree();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - discard data");
        }
        panel.endBulkUpdate();
    }

    /**
     * Rebuilds the tree from the stored rows. Grouping is applied first so restoreRow places rows
     * under the right groups. Parents are cleared before each row is restored. Positions go in
     * first, then orders, then care fills, and the result is sorted last.
     */
    void rebuildTree() {
        assert OpmEventQueue.isQueueThread();
        applyGrouping();
        RootRow root = (RootRow) getTreeModel().getRoot();
        root.removeAllChildren();
        HashSet expanded = getTreeTable().getExpandedRows();
        synchronized (rowStore.getLock()) {
            for (PositionRow row : (ArrayList<PositionRow>) rowStore.getPositionRows(true)) {
                row.resetCalculations();
                row.setParent((Row) null);
                getTreeModel().restoreRow(null, row, expanded);
            }

            for (OrderRow row : (ArrayList<OrderRow>) rowStore.getOrderRows(true)) {
                row.setParent((Row) null);
                getTreeModel().restoreRow(null, row, expanded);
            }

            for (CareFillRow row : (ArrayList<CareFillRow>) rowStore.getCareFillRows(true)) {
                row.resetCalculations();
                row.setParent((Row) null);
                getTreeModel().restoreRow(null, row, expanded);
            }
        }
        root.updateAll(RowField.FIELDS);
        applySort();
    }

    public void instrumentsTicked(ListBuffer tickedInstruments) {
        eventQueue.postInstrumentsTicked(tickedInstruments);
    }

    void repaintPanel() {
        panel.repaintTable();
    }

    /**
     * Refreshes the last tick on every indexed row for each ticked instrument and moves rows whose
     * visibility changed. An exception from one row's update is swallowed, so the remaining rows
     * are still processed and the change is still recorded.
     */
    void handleInstrumentsTicked(ListBuffer tickedInstruments, UpdateBatch batch) {
        assert OpmEventQueue.isQueueThread();
        boolean changed = false;
        synchronized (rowStore.getLock()) {
            RowIndex index = rowStore.getRowIndex();
            for (int i = 0; i < tickedInstruments.count(); i++) {
                ListBuffer rows = index.getRowsFor((Instrument) tickedInstruments.getAt(i));
                if (rows != null) {
                    for (int j = 0; j < rows.count(); j++) {
                        Row row = (Row) rows.getAt(j);
                        if (row != null) {
                            boolean wasVisible = index.isRowVisible(row);
                            try {
                                row.update(RowField.LAST_TICK);
                            } catch (Throwable ignored) {
                            }
                            batch.changes().lastTickChanged(row);
                            boolean visible = false;
                            if (row instanceof PositionRow)
                                visible = isPositionRowVisible((PositionRow) row);
                            else if (row instanceof OrderRow)
                                visible = isOrderRowVisible((OrderRow) row);
                            else
                                visible = filter.isVisible(row);
                            if (wasVisible && !visible) {
                                index.setRowVisible(row, false);
                                if (!subscriptionManager.keepsFilteredRows())
                                    index.removeRow(row);
                                getTreeModel().removeRow(row, batch);
                            } else if (!wasVisible && visible) {
                                index.setRowVisible(row, true);
                                if (!subscriptionManager.keepsFilteredRows())
                                    index.indexRow(row);
                                getTreeModel().insertRow(batch, row);
                                changed = true;
                            } else {
                                changed = true;
                                if (batch != null)
                                    batch.markChanged(row.getTreePath());
                            }
                        }
                    }

                }
            }

            // A resort is requested only when sorting by a P/L or last tick column, some row
            // stayed or became visible, and the table is not being edited. This keeps rows from
            // moving under an active editor.
            if (sortSpec.isSortedBy(Column.OPTIONS_PROFIT_LOSS, Column.STOCKS_PROFIT_LOSS, Column.FUTURES_PROFIT_LOSS, Column.TODAY_PROFIT_LOSS, Column.LAST_TICK)) {
                if (!view.getTable().isEditing()) {
                    if (changed) {
                        if (batch != null) {
                            batch.setResortNeeded(true);
                            batch.setRepaintNeeded(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void requestResort() {
        eventQueue.postResort();
    }

    /**
     * Reads three sort levels from the settings each time, then sorts from the root.
     */
    @Override
    public void applySort() {
        if (operations != null) {
            applyPaneSort();
            return;
        }
        assert OpmEventQueue.isQueueThread();
        sortSpec.setSortKeys(settings.getSortColumn(ColumnSlot.FIRST), settings.getSortDirection(ColumnSlot.FIRST) == SortOrder3.ASCENDING, settings.getSortColumn(ColumnSlot.SECOND), settings.getSortDirection(ColumnSlot.SECOND) == SortOrder3.ASCENDING, settings.getSortColumn(ColumnSlot.THIRD), settings.getSortDirection(ColumnSlot.THIRD) == SortOrder3.ASCENDING);
        getTreeModel().getRoot().sortChildren();
    }

    /**
     * All deviation getters read under the aggregator's monitor so that they wait for
     * updateAggregates to finish.
     */
    @Override
    public AggregateSummary getAggregateSummary() {
        AggregateSummary aggregateSummary;
        synchronized (aggregator) {
            aggregateSummary = aggregator.getSummary();
        }
        return aggregateSummary;
    }

    @Override
    public double getTotalDeviation(AssetClass assetClass) {
        double value;
        synchronized (aggregator) {
            value = aggregator.totalDeviation(assetClass);
        }
        return value;
    }

    @Override
    public double getAverageDeviation(AssetClass assetClass) {
        double value;
        synchronized (aggregator) {
            value = aggregator.averageDeviation(assetClass);
        }
        return value;
    }

    @Override
    public double getAggregateTotal() {
        double total;
        synchronized (aggregator) {
            total = this.aggregateTotal;
        }
        return total;
    }

    @Override
    public int getDeviationCount(AssetClass assetClass) {
        int count;
        synchronized (aggregator) {
            count = aggregator.deviationCount(assetClass);
        }
        return count;
    }

    @Override
    public double getMaxDeviation(AssetClass assetClass) {
        double value;
        synchronized (aggregator) {
            value = aggregator.maxDeviation(assetClass);
        }
        return value;
    }

    @Override
    public double getOverallTotalDeviation() {
        double value;
        synchronized (aggregator) {
            value = aggregator.overallTotalDeviation();
        }
        return value;
    }

    @Override
    public int getOverallDeviationCount() {
        int count;
        synchronized (aggregator) {
            count = aggregator.overallDeviationCount();
        }
        return count;
    }

    @Override
    public double getOverallMaxDeviation() {
        double value;
        synchronized (aggregator) {
            value = aggregator.overallMaxDeviation();
        }
        return value;
    }

    @Override
    public double getOverallAverageDeviation() {
        double value;
        synchronized (aggregator) {
            value = aggregator.overallAverageDeviation();
        }
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    void log(String message) {
        DebugLogger.debug("[....OPM " + getName() + "]:" + message);
    }

    public boolean isPanelActive() {
        return panel.isActive();
    }

    @Override
    public void setDataEnabled(boolean enabled) {
        dataSource.setEnabled(enabled);
    }

    /**
     * The item is posted rather than the row, and the handler looks the row up on the queue
     * thread, so a row removed in the meantime is skipped.
     */
    @Override
    public void onDeviationsUpdated(PositionRow row) {
        try {
            eventQueue.postDeviationsUpdated(row.getItem());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event deviations updated for: " + row);
        }
    }

    @Override
    public void onMmPriceUpdated(PositionRow row) {
        try {
            eventQueue.postMmPriceUpdated(row.getItem());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event mm price updated for: " + row);
        }
    }

    @Override
    public void onTotalQtyUpdated(PositionRow row) {
        try {
            eventQueue.postTotalQtyUpdated(row.getItem());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event total qty updated for: " + row);
        }
    }

    @Override
    public void onEstimationsUpdated(PositionRow row) {
        try {
            eventQueue.postEstimationsUpdated(row.getItem());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event estimations updated for: " + row);
        }
    }

    @Override
    public void onOrderEstimationsUpdated(OrderRow row) {
        try {
            eventQueue.postOrderEstimationsUpdated(row.getOrder());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - event estimations updated for: " + row);
        }
    }

    /**
     * The batch must be non-null. A missing row is skipped and failures are reported.
     */
    void representOrderEstimations(Order order, UpdateBatch batch) {
        try {
            assert OpmEventQueue.isQueueThread();
            OrderRow row = rowStore.getOrderRow(order);
            if (row != null) {
                row.update(RowField.ESTIMATED_PRICE);
                batch.changes().estimationsChanged(row);
                batch.markChanged(row.getTreePath());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent estimations for: " + order);
        }
    }

    void representEstimations(PositionItem item, UpdateBatch batch) {
        try {
            assert OpmEventQueue.isQueueThread();
            PositionRow row = rowStore.getPositionRow(item);
            if (row != null) {
                row.update(RowField.ESTIMATED_PRICE);
                batch.changes().estimationsChanged(row);
                batch.markChanged(row.getTreePath());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent estimations for: " + item);
        }
    }

    void representMmPrice(PositionItem item, UpdateBatch batch) {
        try {
            assert OpmEventQueue.isQueueThread();
            PositionRow row = rowStore.getPositionRow(item);
            if (row != null) {
                row.update(RowField.MM_PRICE);
                batch.changes().mmPriceChanged(row);
                batch.markChanged(row.getTreePath());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent MM price for: " + item);
        }
    }

    /**
     * Moves the row in or out of the tree when a total quantity change alters its visibility. A
     * resort is posted as a separate event when sorting by total quantity. The batch must be
     * non-null.
     */
    void representTotalQty(PositionItem item, UpdateBatch batch) {
        try {
            assert OpmEventQueue.isQueueThread();
            PositionRow row = rowStore.getPositionRow(item);
            if (row != null) {
                boolean wasVisible = rowStore.isRowVisible(row);
                row.update(RowField.TOTAL_QTY);
                boolean visible = isPositionRowVisible(row);
                if (wasVisible && !visible) {
                    rowStore.setRowVisible(row, false);
                    if (!subscriptionManager.keepsFilteredRows()) {
                        rowStore.removeRow(row);
                    }
                    getTreeModel().removeRow(row, batch);
                } else if (!wasVisible && visible) {
                    rowStore.setRowVisible(row, true);
                    if (!subscriptionManager.keepsFilteredRows()) {
                        rowStore.indexRow(row);
                    }
                    getTreeModel().insertRow(batch, row);
                }
                batch.changes().totalQtyChanged(row);
                if (sortSpec.isSortedBy(Column.TOTAL_QTY)) {
                    requestResort();
                }
                batch.markChanged(row.getTreePath());
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent total qty for: " + item);
        }
    }

    /**
     * The batch is flagged for deviations only when the row has deviations. The batch must be
     * non-null.
     */
    void representDeviations(PositionItem item, UpdateBatch batch) {
        try {
            assert OpmEventQueue.isQueueThread();
            PositionRow row = rowStore.getPositionRow(item);
            if (row != null) {
                row.update(RowField.DEVIATIONS);
                batch.changes().deviationsChanged(row);
                batch.markChanged(row.getTreePath());
                if (row.getDeviations() != null) {
                    batch.markDeviationsChanged();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - represent deviations for: " + item);
        }
    }

    void updateDeviations() {
        try {
            for (PositionRow row : (ArrayList<PositionRow>) rowStore.getRowIndex().getPositionRows(false)) {
                row.updateDeviations();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - update deviations");
        }
    }

    /**
     * Recomputes the aggregates under the aggregator's monitor, the same one every getter takes,
     * so readers never see a half-built total. Rows without deviations add nothing. For example,
     * rows worth 10 and 5 plus one without deviations give a total of 15. The panel is notified
     * after the lock is released.
     */
    void updateAggregates() {
        try {
            synchronized (aggregator) {
                aggregator.reset();
                aggregateTotal = 0.0D;
                for (PositionRow row : (ArrayList<PositionRow>) rowStore.getRowIndex().getPositionRows(false)) {
                    Deviations deviations = row.getDeviations();
                    if (deviations == null) {
                        continue;
                    }
                    aggregator.add(row.getContract().getAssetClass(), deviations);
                    aggregateTotal += row.getAggregateValue();
                }

                aggregator.complete();
            }
            panel.aggregatesUpdated();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - update aggregates data");
        }
    }

    /**
     * A margin is requested only when some margin column is shown. A null margin leaves the row's
     * current margin unchanged.
     */
    public void requestInitialMarginsFor(Row row) {
        try {
            if (!getSettings().showsInitialMargin()) {
                if (!getSettings().showsMaintenanceMargin()) {
                    if (!getSettings().showsMarginImpact()) {
                        return;
                    }
                }
            }
            Margin margin = marginRequester.requestInitialMargin(row);
            if (margin != null) {
                row.setMargin(margin);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - requestInitialMarginsFor");
        }
    }

    /**
     * Sums the notional of working orders by side; every side other than BUY counts as sell. The
     * panel is updated while the row store lock is held.
     */
    final void updateOrderBuysSells() {
        double orderedBuy = 0.0D;
        double orderedSell = 0.0D;
        try {
            RowStore store = getRowStore();
            synchronized (store.getLock()) {
                ArrayList orderRows = store.getOrderRows(subscriptionManager.keepsFilteredRows() ? false : true);
                for (int i = 0; i < orderRows.size(); i++) {
                    OrderRow row = (OrderRow) orderRows.get(i);
                    if (OrderStatusRules.isWorking(row.getStatus())) {
                        double amount = PriceMath.notional(row.getQuantity(), row.getPrice());
                        if (row.getSide() == Side.BUY)
                            orderedBuy += amount;
                        else
                            orderedSell += amount;
                    }
                }

                panel.setOrderBuysSells(orderedBuy, orderedSell);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPMDataModel - updateOrderBuysSells");
        }
    }

    @Override
    public void updateColumnSet(Iterable columns) {
        try {
            view.setColumns(columns);
            rowCalculator.setColumns(columns);
            activityTracker.setColumns(columns);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPMDataModel - update the columns set");
        }
    }

    private boolean acceptsPosition(PositionItem item) {
        return filter.accepts(item);
    }

    /**
     * The result is false when there is no account, no lookup instance, or no care order with that
     * id. In those cases a care fill gets no row.
     */
    private boolean acceptsCareOrder(Account account, String careId) {
        boolean accepted = false;
        if (account != null) {
            OrderLookup lookup = OrderLookup.getInstance();
            Order order = lookup == null ? null : lookup.findOrder(account, account.getId(), careId);
            if (order != null)
                accepted = filter.accepts(order);
        }
        return accepted;
    }

    /**
     * A care child is judged by its care order when the lookup finds it, and otherwise by its own
     * fields.
     */
    private boolean acceptsOrder(Order order) {
        if (dataSource.isCareChild(order)) {
            OrderLookup lookup = OrderLookup.getInstance();
            Order careOrder = lookup == null ? null : lookup.findOrder(order.getAccount(), order.getAccount().getId(), order.get(OrderField.CARE_ID));
            if (careOrder != null)
                return filter.accepts(careOrder);
        }
        return filter.accepts(order);
    }

    /**
     * A care fill row takes the visibility of its care order row when that row is stored.
     * Otherwise it falls back to its own.
     */
    private boolean isPositionRowVisible(PositionRow row) {
        if (row instanceof CareFillRow) {
            CareFillRow careFillRow = (CareFillRow) row;
            CareOrderRow careOrderRow = rowStore.findCareOrderRow(careFillRow.getCareId());
            if (careOrderRow != null)
                return filter.isVisible(careOrderRow);
        }
        return filter.isVisible(row);
    }

    /**
     * A care child row takes the visibility of its care order row when that row is stored.
     * Otherwise it falls back to its own.
     */
    private boolean isOrderRowVisible(OrderRow row) {
        if (row instanceof CareChildOrderRow) {
            CareChildOrderRow childRow = (CareChildOrderRow) row;
            CareOrderRow careOrderRow = rowStore.findCareOrderRow(childRow.getCareId());
            if (careOrderRow != null)
                return filter.isVisible(careOrderRow);
        }
        return filter.isVisible(row);
    }

    /**
     * A care fill row is indexed only while visible, whatever the keep-filtered setting. It has no
     * estimation subscription and is not added to summary or statistics. Failures are reported,
     * not thrown.
     */
    private void addIfCareFill(PositionItem item, AccountData account, UpdateBatch batch, boolean notify) {
        try {
            if (item instanceof FillItem) {
                FillItem fill = (FillItem) item;
                if (fill.getCareId() != null)
                    if (acceptsCareOrder(fill.getAccount(), fill.getCareId())) {
                        CareFillRow row = new CareFillRow(account, fill, rowResources, rowCalculator, this);
                        row.applySettings(settings);
                        row.update(RowField.SETTINGS);
                        row.update(RowField.FIELDS);
                        rowStore.addRow(row);
                        boolean visible = isPositionRowVisible(row);
                        rowStore.setRowVisible(row, visible);
                        if (visible)
                            rowStore.indexRow(row);
                        requestInitialMarginsFor(row);
                        if (notify)
                            getTreeModel().insertRow(batch, row);
                        row.subscribeQuotes();
                        row.subscribeCalculations();
                    }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - add if care fill: " + item);
        }
    }

    /**
     * The batch may be null here; the removal is then recorded only in the tree model call.
     */
    private void removeIfCareFill(PositionItem item, UpdateBatch batch) {
        try {
            if (item instanceof FillItem) {
                FillItem fill = (FillItem) item;
                if (fill.getCareId() != null) {
                    CareFillRow row = rowStore.takeCareFillRow(fill);
                    if (row != null) {
                        rowStore.removeRow(row);
                        if (batch != null)
                            batch.changes().rowRemoved(row);
                        getTreeModel().removeRow(row, batch);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - remove if care fill: " + item);
        }
    }

    private void updateIfCareFill(FillItem fill, UpdateBatch batch) {
        try {
            if (fill.getCareId() != null) {
                CareFillRow row = rowStore.findCareFillRow(fill);
                if (row != null) {
                    boolean wasVisible = rowStore.isRowVisible(row);
                    row.update(RowField.FIELDS);
                    for (Row parent = row.getParent(); parent instanceof AggregateRow; parent = parent.getParent())
                        parent.update(RowField.FIELDS);

                    boolean rowVisible = isPositionRowVisible(row);
                    boolean accepted = acceptsCareOrder(fill.getAccount(), fill.getCareId());
                    int showRow = rowVisible && accepted ? 1 : 0;
                    if (wasVisible && !accepted) {
                        CareFillRow removed = rowStore.takeCareFillRow(fill);
                        if (removed != null) {
                            rowStore.removeRow(removed);
                            getTreeModel().removeRow(removed, batch);
                        }
                    } else if (wasVisible && !rowVisible) {
                        rowStore.setRowVisible(row, false);
                        rowStore.removeRow(row);
                        getTreeModel().removeRow(row, batch);
                    } else if (!wasVisible && showRow != 0) {
                        rowStore.setRowVisible(row, true);
                        rowStore.indexRow(row);
                        getTreeModel().insertRow(batch, row);
                    } else {
                        row.refresh(batch);
                        if (batch != null)
                            batch.markChanged(row.getTreePath());
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - update if care fill: " + fill);
        }
    }

    private boolean isCareFill(PositionItem item) {
        if (item instanceof FillItem) {
            FillItem fill = (FillItem) item;
            if (fill.getCareId() != null)
                return true;
        }
        return false;
    }

    /**
     * Any settings change triggers a full reload.
     */
    @Override
    public void onSettingsChanged() {
        requestReload();
    }

    // ---- OrderPositionManager: the order, position, trade and P/L side that OpmContentPane and the
    // components of this package (OperationsManager, TradeTableModel, OrderFilterPanel,
    // ProfitLossTracker, FilledPriceComputer) work on. The tree of the table is kept in
    // PositionTree, its rows in TreeLayout, and the items by order, position and fill in
    // PositionStore.

    private OrdersAndPositionsMonitorSettings monitorSettings;

    private OperationsManager operations;

    private OrderFilterPanel trades;

    private ProfitLossTracker positionTracker;

    private TradeTableModel accounts;

    private FilledPriceComputer filledPrices;

    private TotalQtyEvaluator totalQuantities;

    private ResultCache results;

    private PositionStore positionBook;

    private OrderTableModel updates;

    // The columns selected for computation (addColumn / removeColumn), applied on the operations
    // thread.
    private final ArrayList selectedColumns = new ArrayList();

    private String sortKey;

    private volatile boolean ready;

    private EstimationsManager estimator;

    private MarkToMarketManager mmEngine;

    private WorkItemNotifier whatIfData;

    // The account applied by applyAccount (a single-account OPM opened from the risk monitor); it
    // replaces the override account while set.
    private volatile MessageView appliedAccount;

    private volatile boolean riskMode;

    /**
     * Builds the model of an OPM pane: the components start when start() is called.
     */
    public OpmModel(OpmContentPane pane) {
        monitorSettings = pane.getSettings();
        results = new ResultCache();
        totalQuantities = new TotalQtyEvaluator();
        positionBook = new PositionStore();
        updates = new OrderTableModel();
        operations = new OperationsManager(this);
        // The trade filters read the tracker's position registry.
        positionTracker = new ProfitLossTracker(this);
        trades = new OrderFilterPanel(this);
        accounts = new TradeTableModel(this);
        filledPrices = new FilledPriceComputer(this);
        estimator = new EstimationsManager(monitorSettings);
        mmEngine = new MarkToMarketManager(monitorSettings);
        whatIfData = new WorkItemNotifier();
    }

    @Override
    public void clear() {
        filledPrices.clear();
        estimator.unregisterAll();
        mmEngine.unregisterAll();
        totalQuantities.unregisterAll();
        positionTracker.untrackAll();
        results.clearResults();
        positionBook.reset();
        getChangeTracker().getRoot().removeAllChildren();
        ready = false;
        getSummaries().relayout();
    }

    @Override
    public void computeFilledPrices() {
        filledPrices.computeFilledPrices();
    }

    @Override
    public OperationsManager getOrders() {
        return operations;
    }

    @Override
    public OrderFilterPanel getTrades() {
        return trades;
    }

    @Override
    public ProfitLossTracker getPositions() {
        return positionTracker;
    }

    @Override
    public TradeTableModel getQuotes() {
        return accounts;
    }

    @Override
    public OrdersAndPositionsMonitorSettings getExecutions() {
        return monitorSettings;
    }

    @Override
    public PositionTree getChangeTracker() {
        return getSummaries().getModel();
    }

    @Override
    public TreeLayout getSummaries() {
        return updates.getGroupingModel();
    }

    @Override
    public OrderTableModel getUpdates() {
        return updates;
    }

    @Override
    public PositionStore getPositionBook() {
        return positionBook;
    }

    @Override
    public void addColumn(OrderColumn column) {
        operations.queueAdd(column);
    }

    @Override
    public void removeColumn(OrderColumn column) {
        operations.queueRemove(column);
    }

    @Override
    public void expandColumn(OrderColumn column) {
        getChangeTracker().getRoot().expandColumn(column);
        getSummaries().relayout();
    }

    @Override
    public void collapseColumn(OrderColumn column) {
        getChangeTracker().getRoot().collapseColumn(column);
        getSummaries().relayout();
    }

    @Override
    public void start() {
        operations.start();
        positionTracker.start();
        operations.markReloadPending();
    }

    @Override
    public void stop() {
        operations.stop();
        positionTracker.cancelSafely();
        accounts.dispose();
    }

    @Override
    public void reset() {
        operations.markResetPending();
    }

    @Override
    public CurrencyCode getDisplaySettings() {
        // The pane's "dc" setting names the display currency; USD when it is unset or unknown.
        String code = monitorSettings.getString("dc");
        CurrencyCode currency = code != null ? CurrencyCode.findByCode(code) : null;
        return currency != null ? currency : CurrencyCode.USD;
    }

    @Override
    public double getProfitLoss(TickOffset prices) {
        double total = 0;
        synchronized (positionBook.getLock()) {
            ArrayList items = positionBook.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                total += ((CVS.deviations.table.PositionItem) items.get(i)).getConvertedDeviation(prices);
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
        CVS.deviations.table.PositionItem item = getCommonContractPosition();
        return item == null ? Integer.MAX_VALUE : item.getPrecisionFor(prices);
    }

    /**
     * The price at these offsets of the one contract all positions share; NaN without positions
     * or when they span several contracts.
     */
    @Override
    public double getPrice(TickOffset prices) {
        CVS.deviations.table.PositionItem item = getCommonContractPosition();
        return item == null ? Double.NaN : item.getAmountFor(prices);
    }

    private CVS.deviations.table.PositionItem getCommonContractPosition() {
        CVS.deviations.table.PositionItem last = null;
        synchronized (positionBook.getLock()) {
            ArrayList items = positionBook.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                CVS.deviations.table.PositionItem item = (CVS.deviations.table.PositionItem) items.get(i);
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
        synchronized (positionBook.getLock()) {
            ArrayList items = positionBook.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                CVS.deviations.table.PositionItem item = (CVS.deviations.table.PositionItem) items.get(i);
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
        synchronized (positionBook.getLock()) {
            ArrayList items = positionBook.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                total += ((CVS.deviations.table.PositionItem) items.get(i)).getSpreadFor(prices);
            }
        }
        return total;
    }

    @Override
    public double getTotalProfitLoss() {
        return positionTracker.getPlainTotal() + positionTracker.getFlaggedTotal() + positionTracker.getMarginTotal();
    }

    @Override
    public double getTotalTicks() {
        return getTicks(TickOffset.ZERO);
    }

    @Override
    public int getTotalQuantity() {
        return (int) Math.round(positionTracker.getBuyTotal() - positionTracker.getSellTotal());
    }

    /**
     * The quantity-weighted average price of the positions, NaN without positions.
     */
    @Override
    public double getTotalPrice() {
        double amount = 0;
        int quantity = 0;
        synchronized (positionBook.getLock()) {
            ArrayList items = positionBook.getRecords(true);
            for (int i = 0; i < items.size(); i++) {
                CVS.deviations.table.PositionItem item = (CVS.deviations.table.PositionItem) items.get(i);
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

    /**
     * Loads the data again on the next tick of the operations thread.
     */
    @Override
    public void refresh() {
        operations.markResetPending();
    }

    @Override
    public String getSortKey() {
        return sortKey;
    }

    @Override
    public void setSortKey(String key) {
        sortKey = key;
    }

    @Override
    public void setEnabled(boolean enable) {
        filledPrices.setEnabled(enable);
        if (enable) {
            operations.resume();
        } else {
            operations.suspend();
        }
    }

    @Override
    public void onEventColumnsUpdated(Iterable eventColumns) {
        filledPrices.onEventColumnsUpdated(eventColumns);
        totalQuantities.onColumnsUpdated(eventColumns);
    }

    /**
     * Sorts the rows by the three sort columns of the pane's settings (RowComparator falls back to
     * contract, then order number, without any) and lays them out again.
     */
    private void applyPaneSort() {
        RowComparator comparator = new RowComparator();
        comparator.setSortOrderByName(monitorSettings.getSortColumn(ColumnSlot.FIRST), monitorSettings.getSortDirection(ColumnSlot.FIRST),
                monitorSettings.getSortColumn(ColumnSlot.SECOND), monitorSettings.getSortDirection(ColumnSlot.SECOND),
                monitorSettings.getSortColumn(ColumnSlot.THIRD), monitorSettings.getSortDirection(ColumnSlot.THIRD));
        setComparator(getChangeTracker().getRoot(), comparator);
        getSummaries().relayout();
    }

    private static void setComparator(TreeNode2 node, RowComparator comparator) {
        node.setComparator(comparator);
        for (int i = 0; i < node.getChildCount(); i++) {
            setComparator(node.getChild(i), comparator);
        }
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

    public boolean isRiskMode() {
        return riskMode;
    }

    /**
     * For the log: the name, the account shown and the mode, e.g. "OPM Orders 1 [account 1234, risk mode]".
     */
    @Override
    public String getDescription() {
        StringBuilder b = new StringBuilder("OPM ");
        b.append(getName());
        b.append(" [account ").append(accounts.currentAccount());
        if (appliedAccount != null) {
            b.append(", applied ").append(appliedAccount.getTitle());
        }
        b.append(riskMode ? ", risk mode]" : "]");
        return b.toString();
    }

    @Override
    public TradeTableModel getAccountSelector() {
        return accounts;
    }

    public EstimationsManager getBidAskEstimator() {
        return estimator;
    }

    public MarkToMarketManager getMmEngine() {
        return mmEngine;
    }

    /**
     * The account and net positions of the last load, with the contracts shown, for the What-If
     * frame.
     */
    public WorkItemNotifier getWhatIfData() {
        return whatIfData;
    }

    private void updateWhatIfData(ObjectListView positions) {
        SymbolSet symbols = whatIfData.getSymbols();
        symbols.clear();
        ObjectList held = new ObjectList();
        for (int i = 0; positions != null && i < positions.size(); i++) {
            NetPosition position = (NetPosition) positions.get(i);
            if (position != null) {
                held.add(position);
                symbols.add(position.getInstrument());
            }
        }
        whatIfData.setSource(accounts.currentAccount(), held.getView());
        held.release();
        whatIfData.scheduleNotify();
    }

    // -- host side of the components

    OrdersAndPositionsMonitorSettings dataSource() {
        return monitorSettings;
    }

    /**
     * True once the first load of orders and positions has been placed.
     */
    boolean isReady() {
        return ready;
    }

    ResultCache getResults() {
        return results;
    }

    ArrayList getSelectedColumns() {
        return selectedColumns;
    }

    /**
     * Repaints the rows at once, without changing the layout.
     */
    void refreshView() {
        getSummaries().repaint();
    }

    void repaintView() {
        getSummaries().repaint();
    }

    void updateLayout() {
        getSummaries().flush();
    }

    /**
     * Rebuilds the tree from the items in the position book and lays the rows out again.
     */
    void rebuildTables() {
        TableState state = new TableState();
        PositionTree tree = getChangeTracker();
        HashSet openKeys = getSummaries().getExpandedKeys();
        tree.getRoot().removeAllChildren();
        synchronized (positionBook.getLock()) {
            ObjectList items = positionBook.getAllEntries();
            for (int i = 0; i < items.size(); i++) {
                tree.populate(state, (TreeNode2) items.get(i), openKeys);
            }
        }
        getSummaries().relayout();
    }

    /**
     * Loads the orders and positions of the current account again: the positions of each net
     * position, then the working orders.
     */
    void reloadOrders() {
        clear();
        ObjectList all = new ObjectList();
        ObjectListView positions = accounts.fetchOrders();
        for (int i = 0; positions != null && i < positions.size(); i++) {
            NetPosition position = (NetPosition) positions.get(i);
            if (position == null) {
                continue;
            }
            positionTracker.trackPosition(position);
            ObjectListView entries = position.getPositionSnapshot();
            for (int j = 0; entries != null && j < entries.size(); j++) {
                all.add(entries.get(j));
            }
        }
        all.addAll(accounts.fetchAllOrders());
        updateWhatIfData(positions);
        TableState state = new TableState();
        placeOrders(all, state);
        positionTracker.requestRefresh();
        getSummaries().relayout();
    }

    /**
     * Items were added or removed: the P/L totals are computed again.
     */
    void updateTotals() {
        positionTracker.requestRefresh();
    }

    // Entry points: each marks the change; the operations thread applies it on its next tick.

    void addOrder(OrderEntry entry) {
        operations.markOrderUpdated(entry);
    }

    void removeOrder(OrderEntry entry) {
        operations.markOrderCancelled(entry);
    }

    void removeEstimate(CVSOrder order) {
        operations.markPositionOpened(order);
    }

    void addFill(FilledOrder fill) {
        filledPrices.addFill(fill);
        operations.markAccountUpdated(fill);
    }

    /**
     * New quotes for these contracts: every position of a contract gets its last tick again.
     */
    void addOrders(ObjectList contracts) {
        synchronized (positionBook.getLock()) {
            for (int i = 0; i < contracts.size(); i++) {
                ObjectList group = positionBook.getStore().getContractGroup((Contract) contracts.get(i));
                for (int j = 0; group != null && j < group.size(); j++) {
                    ((TreeNode2) group.get(j)).applyToItem(UpdateType.LAST_TICK);
                }
            }
        }
    }

    // Applied on the operations thread.

    void insertOrder(OrderEntry entry, TableState state) {
        CVS.deviations.table.PositionItem item = positionBook.getOrderRecord(entry);
        if (item != null) {
            markItem(item, state, UpdateType.FIELDS);
            return;
        }
        TradingMode mode = OrderEntryController.getInstance().getTradingMode();
        NetPosition position = OrderEntryAPI.getInstance().getPositionFor(entry.getContract(), mode, entry.getPrice());
        item = new CVS.deviations.table.PositionItem(position, entry, results, totalQuantities, null);
        positionBook.addOrderRecord(item);
        estimator.registerPosition(item);
        mmEngine.register(item);
        totalQuantities.registerPosition(entry);
        if (trades.accepts(item)) {
            getChangeTracker().populate(state, item, getSummaries().getExpandedKeys());
        }
        state.markDirty();
    }

    void dropOrder(OrderEntry entry, TableState state) {
        CVS.deviations.table.PositionItem item = positionBook.removeOrderRecord(entry);
        if (item != null) {
            estimator.unregisterPosition(item);
            mmEngine.unregister(item);
            getChangeTracker().attachTo(item, state);
            state.markDirty();
        }
    }

    void insertEstimate(CVSOrder order, TableState state) {
        OrderItem item = positionBook.getPositionRecord(order);
        if (item != null) {
            markItem(item, state, UpdateType.FIELDS);
            return;
        }
        item = new OrderItem(order, null);
        positionBook.addPositionRecord(item);
        estimator.registerOrder(item);
        filledPrices.trackOrderKey(order);
        if (trades.accepts(item)) {
            getChangeTracker().populate(state, item, getSummaries().getExpandedKeys());
        }
        state.markDirty();
    }

    void updateEstimate(CVSOrder order, TableState state) {
        OrderItem item = positionBook.getPositionRecord(order);
        if (item != null) {
            markItem(item, state, UpdateType.ESTIMATED_PRICE);
        }
    }

    void updateFill(FilledOrder fill, TableState state) {
        CVS.deviations.table.PositionRow row = positionBook.getRecord(fill);
        if (row != null) {
            markItem(row, state, UpdateType.FIELDS);
        }
    }

    void representEstimation(OrderEntry entry, TableState state) {
        TreeNode2 item = positionBook.getOrderRecord(entry);
        if (item != null) {
            markItem(item, state, UpdateType.ESTIMATED_PRICE);
        }
    }

    void representEstimate(CVSOrder order, TableState state) {
        TreeNode2 item = positionBook.getPositionRecord(order);
        if (item != null) {
            markItem(item, state, UpdateType.ESTIMATED_PRICE);
        }
    }

    void representDeviations(OrderEntry entry, TableState state) {
        TreeNode2 item = positionBook.getOrderRecord(entry);
        if (item != null) {
            markItem(item, state, UpdateType.DEVIATIONS);
        }
    }

    void representMmPrice(OrderEntry entry, TableState state) {
        TreeNode2 item = positionBook.getOrderRecord(entry);
        if (item != null) {
            markItem(item, state, UpdateType.MM_PRICE);
        }
    }

    void representTotalQty(OrderEntry entry, TableState state) {
        TreeNode2 item = positionBook.getOrderRecord(entry);
        if (item != null) {
            markItem(item, state, UpdateType.TOTAL_QTY);
        }
    }

    /**
     * Places a full list of orders: each one is added or updated as an estimate, and the model is
     * ready from then on.
     */
    void placeOrders(ObjectList snapshot, TableState state) {
        for (int i = 0; i < snapshot.size(); i++) {
            Object o = snapshot.get(i);
            if (o instanceof OrderEntry) {
                insertOrder((OrderEntry) o, state);
            } else if (o instanceof CVSOrder) {
                insertEstimate((CVSOrder) o, state);
            }
        }
        ready = true;
        state.setSelected(true);
    }

    /**
     * Queues the update of one item for the end of this tick (OperationsManager.applyEntry).
     */
    private void markItem(TreeNode2 item, TableState state, UpdateType type) {
        OperationEntry entry = new OperationEntry();
        entry.target = item;
        entry.fieldsChanged = type == UpdateType.FIELDS;
        entry.priceEstimated = type == UpdateType.ESTIMATED_PRICE;
        entry.deviationsChanged = type == UpdateType.DEVIATIONS;
        entry.mmPriceChanged = type == UpdateType.MM_PRICE;
        entry.totalQtyChanged = type == UpdateType.TOTAL_QTY;
        state.getFilterModel().add(entry);
    }

}
