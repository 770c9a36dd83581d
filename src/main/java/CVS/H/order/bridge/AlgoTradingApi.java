/*
 * Implements the trading API an algo uses for one instrument and account, and receives that algo's
 * order events. Order actions go through AlgoOrderBridge, and each successful place, replace or
 * cancel updates the OverviewStats counters. Order events come in through the OrderEventListener
 * methods here, which an OrderTracker is constructed to call. Each event classifies the order's
 * source, drops the matching cached sets and forwards a wrapped order to the algo and to
 * registered listeners. Order, position and profit sets are built on demand from the data source,
 * filtered by FilterFactory, and cached per set kind until an event clears them.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.H.a.quote.TradingDataSource;
import CVS.algo.ActionQueue;
import CVS.algo.InstrumentAdapter;
import CVS.algo.SetupParams;
import CVS.algo.TradingId;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.orderentry2.NetPosition;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import app.order.text.OrderStatusHelper;

import qst.trading.bridge.EOrderSide;
import qst.trading.bridge.EOrderType;
import qst.trading.bridge.EOrdersSet;
import qst.trading.bridge.EPositionsSet;
import qst.trading.bridge.ESource;
import qst.trading.bridge.IAccount;
import qst.trading.bridge.IOrder;
import qst.trading.bridge.IOrdersSet;
import qst.trading.bridge.IOverview;
import qst.trading.bridge.IPositionsSet;
import qst.trading.bridge.ITradingAPI;
import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;
import qst.trading.bridge.ResultCancelOrder;
import qst.trading.bridge.ResultPlaceOrder;
import qst.trading.bridge.ResultProfit;
import qst.trading.bridge.ResultReplaceOrder;

/**
 * ITradingAPI implementation for the TAG
 * <p>
 * Coordinates between all bridge components
 */
public class AlgoTradingApi extends LifecycleObject implements OrderEventListener, ITradingAPI {

    /**
     * Identity of this algo run. It is compared with the id decoded from an order's tag to tell
     * this run's orders from those of earlier runs with the same name.
     */
    private ITradingId tradingId;

    private ITradingAlgo algo;

    private InstrumentAdapter instrumentRef;

    private AccountAdapter account;

    private AlgoOrderBridge orderSender;

    private OrderTracker notifier;

    private OrdersSetCache ordersSetCache;

    private PositionsBySet positionsSetCache;

    private ProfitsBySet profitCache;

    private FilterFactory setFilter;

    /**
     * Extra OrderListener instances notified after the algo on each order event.
     */
    private ObjectList listeners;

    private TradingDataSource dataSource;

    private OverviewStats overview;

    private Commissions stats;

    /**
     * Wires the bridge parts together. tradingId must be a TradingId instance because it is cast
     * for the order bridge. The OrderTracker gets this object as its listener but is not started
     * here; enableNotifications starts it.
     */
    public AlgoTradingApi(ITradingId tradingId, ITradingAlgo algo, AccountAdapter account,
                          InstrumentAdapter instrumentRef, SetupParams setup,
                          TradingDataSource dataSource, ActionQueue actionQueue) {
        this.tradingId = tradingId;
        this.algo = algo;
        this.instrumentRef = instrumentRef;
        this.account = account;
        this.dataSource = dataSource;

        this.listeners = new ObjectList(5);
        this.stats = new Commissions(setup);

        this.orderSender = new AlgoOrderBridge((TradingId) tradingId, account,
                instrumentRef, setup,
                dataSource);
        this.setFilter = new FilterFactory();
        this.notifier = new OrderTracker(this, tradingId, instrumentRef.getWrapped(), dataSource, actionQueue);

        this.ordersSetCache = new OrdersSetCache();
        this.positionsSetCache = new PositionsBySet();
        this.profitCache = new ProfitsBySet();
        this.overview = new OverviewStats();
    }

    /**
     * Releases each owned part and drops the data source, instrument and algo references. Event
     * handlers check algo for null and skip the callbacks once it is cleared. A repeated call
     * returns early at the isReleased2 check.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        overview.release();
        profitCache.release();
        ordersSetCache.release();
        positionsSetCache.release();
        notifier.release();
        setFilter.release();
        orderSender.release();
        stats.release();
        listeners.release();

        dataSource = null;
        instrumentRef = null;
        algo = null;

        super.release();
    }


    public IAccount getAccount() {
        return account;
    }

    /**
     * Returns the cached set for this kind if there is one. Otherwise it builds a set from the
     * data source's working orders: an order must be on this instrument's fully resolved contract
     * and still working, then it gets its source and must pass the set's filter. The result is
     * cached even when empty, when no filter exists, or when an error stopped the build partway,
     * and it stays cached until an order event clears that kind.
     */
    public IOrdersSet getOrders(EOrdersSet set) {
        // try to get orders from cache
        AlgoOrdersSet cached = ordersSetCache.getOrders(set);

        if (cached != null) {
            return cached;
        }

        // build orders
        AlgoOrdersSet orders = new AlgoOrdersSet();

        try {
            OrderFilter filter = setFilter.orderFilter(set);

            if (filter != null) {
                Contract contract = ContractFactory.getInstance().resolveFully(instrumentRef.getWrapped());
                TradingDataSource dataSource = this.dataSource;

                if (dataSource != null) {
                    ObjectListView list = dataSource.getWorkingOrders();


                    if (list != null) {
                        // Holds the list's lock while iterating, so threads that lock the same
                        // list cannot change it under the loop.
                        synchronized (list.getList()) {

                            for (CVSOrder order : (Iterable<CVSOrder>) list) {
                                if (order.getContract().equals(contract) && OrderStatusHelper.isWorking(order)) {
                                    ESource source = resolveSource(order);
                                    AlgoOrder algoOrder = new AlgoOrder(source, order, instrumentRef);

                                    if (filter.accept(algoOrder)) {
                                        orders.addOrder(algoOrder);
                                    }
                                }
                            }

                        }
                    }
                }
            }
        } catch (Throwable error) {
            // Any Throwable is reported and swallowed, and the orders collected so far are still
            // returned and cached.
            ErrorReporter.report(error, getClass(), "TAG - get orders (" + set + ") in: " + account);
        }

        // cache orders
        ordersSetCache.putOrders(set, orders);

        return orders;
    }

    /**
     * Follows the same pattern as getOrders over the position snapshot of the contract's net
     * position. Each entry gets a source, is wrapped and is kept if the set's filter accepts it. A
     * missing filter, data source or net position yields an empty set, which is cached like a full
     * one.
     */
    @Override
    public IPositionsSet getPositions(EPositionsSet set) {
        // try to get positions from cache
        PositionsSet cached = positionsSetCache.getPositions(set);

        if (cached != null) {
            return cached;
        }

        // build positions
        PositionsSet positions = new PositionsSet();

        try {

            PositionFilter filter = setFilter.positionFilter(set);

            if (filter != null) {
                Contract contract = ContractFactory.getInstance().resolveFully(instrumentRef.getWrapped());
                TradingDataSource dataSource = this.dataSource;

                if (dataSource != null) {

                    NetPosition netPosition = dataSource.getNetPosition(contract);

                    if (netPosition != null) {

                        ObjectListView list = netPosition.getPositionSnapshot();

                        synchronized (list.getList()) {

                            for (OrderEntry entry : (Iterable<OrderEntry>) list) {
                                ESource source = resolveSourceOfPosition(entry);
                                PositionWrapper positionWrapper = new PositionWrapper(source, entry, instrumentRef, dataSource);

                                if (filter.accept(positionWrapper)) {
                                    positions.addPosition(positionWrapper);
                                }
                            }
                        }
                    }
                }
            }


        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "TAG - get positions (" + set + ") in: " + account);
        }

        // cache positions
        positionsSetCache.setPositions(set, positions);
        return positions;
    }

    public IOverview getOverview() {
        return overview;
    }

    public Commissions getStats() {
        return stats;
    }

    /**
     * Entry point for the algo's own orders; tags the action with the ALGO initiator.
     */
    public ResultPlaceOrder doPlaceOrder(EOrderSide side, long qty, EOrderType type, double price) {
        return placeOrder(side, qty, type, price, Initiator.ALGO);
    }

    /**
     * Sends the order and, on success, counts it and adds its quantity to the working total for
     * its side. Example: a successful BUY of 5 with 10 already working raises working buys to 15
     * and nrBuys by one. A failed placement leaves the overview unchanged.
     */
    public ResultPlaceOrder placeOrder(EOrderSide side, long qty, EOrderType type, double price, Initiator initiator) {
        log("execute PLACE " + initiator + " order: " + side + " " + qty + " "  + type + " @" + price);

        ResultPlaceOrder placedOrder = orderSender.placeOrder(side, qty, type, price, initiator);

        // update the overview
        if (placedOrder.wasSuccessfull()) {
            if (side == EOrderSide.BUY) {
                overview.setNrBuys(overview.nrBuys() + 1);
                overview.setQtyWorkingBuys(overview.qtyWorkingBuys() + qty);
            } else {
                overview.setNrSells(overview.nrSells() + 1);
                overview.setQtyWorkingSells(overview.qtyWorkingSells() + qty);
            }
        }

        return placedOrder;
    }

    public ResultReplaceOrder doReplaceOrder(IOrder order, EOrderSide side, long qty, EOrderType type, double price) {
        return replaceOrder(order, side, qty, type, price, Initiator.ALGO);
    }

    /**
     * On success, shifts the working quantity by the change in order size. Example: replacing a 5
     * lot with an 8 lot adds 3, and replacing an 8 with a 5 subtracts 3. The side argument, not
     * the old order's side, selects which total moves.
     */
    public ResultReplaceOrder replaceOrder(IOrder order, EOrderSide side, long qty, EOrderType type, double price, Initiator initiator) {
        log("execute REPLACE " + initiator + " order: " + order.id() + " with " + side + " " + qty + " "  + type + " @" + price);

        ResultReplaceOrder replacedOrder = orderSender.replaceOrder(order, side, qty, type, price, initiator);

        // update the overview
        if (replacedOrder.wasSuccessfull()) {
            IOrder newOrder = replacedOrder.getNewOrder();

            // adjust the working qty if needed
            if (newOrder.quantity() != order.quantity()) {
                long diff = newOrder.quantity() - order.quantity();

                if (side == EOrderSide.BUY) {
                    overview.setQtyWorkingBuys(overview.qtyWorkingBuys() + diff);
                } else {
                    overview.setQtyWorkingSells(overview.qtyWorkingSells() + diff);
                }
            }
        }

        return replacedOrder;
    }

    public ResultCancelOrder doCancelOrder(IOrder order) {
        return cancelOrder(order, Initiator.ALGO);
    }

    /**
     * On a successful cancel, removes only the unfilled remainder from the working total for the
     * order's side. Example: an order of 10 with 4 filled lowers the working quantity by 6.
     * Quantity and filled are read after the cancel call returns.
     */
    public ResultCancelOrder cancelOrder(IOrder order, Initiator initiator) {
        log("execute CANCEL " + initiator + " order: " + order.id());

        ResultCancelOrder canceledOrder = orderSender.cancelOrder(order, initiator);

        // update the overview
        if (canceledOrder.wasSuccessfull()) {
            if (order.side() == EOrderSide.BUY) {
                overview.setQtyWorkingBuys(overview.qtyWorkingBuys() - (order.quantity() -  order.filled()));
            } else {
                overview.setQtyWorkingSells(overview.qtyWorkingSells() - (order.quantity() -  order.filled()));
            }
        }

        return canceledOrder;
    }

    /**
     * Cancels each order in the ALGO_EXCLUDE_HISTORY set through the algo path. A failure is
     * logged and does not stop the loop.
     */
    public void cancelAllOrders() {
        IOrdersSet orders = getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);

        if (orders.ordersNr() == 0) {
            return;
        }

        // Copies the orders into a separate list before any cancel is sent, so the loop does not
        // walk the cached set while the cancels run. The copy is released at the end.
        ObjectList copy = new ObjectList(orders.ordersNr());
        for (int i = 0; i < orders.ordersNr(); i++) {
            copy.add(orders.orderAt(i));
        }

        for (IOrder order : (Iterable<IOrder>) copy) {
            ResultCancelOrder result = doCancelOrder(order);

            if (result.wasSuccessfull()) {
                log("successfully cancel at stop: " + result.getOrder());
            } else {
                log("failed to cancel at stop: " + result.getError());
            }
        }

        copy.release();
    }

    /**
     * Sends one market order for the gap between total long and total short quantity, on the side
     * that brings them level. It does nothing when they are equal. Example: 7 long and 3 short
     * sends a SELL of 4, and 2 long and 5 short sends a BUY of 3. NaN is passed as the price with
     * the MARKET type.
     */
    public void offsetPositions() {
        IOverview overview = getOverview();

        long qtyTotalLongs = overview.qtyTotalLongs();
        long qtyTotalShorts = overview.qtyTotalShorts();

        if (qtyTotalLongs == qtyTotalShorts)
            return;

        ResultPlaceOrder order = placeOrder(qtyTotalLongs > qtyTotalShorts ? EOrderSide.SELL : EOrderSide.BUY, Math.abs(qtyTotalLongs - qtyTotalShorts), EOrderType.MARKET, Double.NaN, Initiator.ALGO);

        if (order.wasSuccessfull()) {
            log("successfully offset at stop: " + order.getOrder());
        } else {
            log("failed to offset at stop: " + order.getError());
        }
    }

    /**
     * Clears the order caches for the order's source, then passes a wrapped order to the
     * onOrderUpdated callbacks of the algo and the listeners. After release the cache is still
     * cleared but nothing is forwarded.
     */
    @Override
    public void orderAdded(CVSOrder order) {
        ESource source = resolveSource(order);

        // clear the cache
        clearOrdersCache(source);

        ITradingAlgo algo = this.algo;
        if (algo != null) {

            log("notify UPDATED order: " + order.getThisOrderId());

            AlgoOrder algoOrder = new AlgoOrder(source, order, instrumentRef);

            algo.onOrderUpdated(algoOrder);
            notifyUpdated(algoOrder);
        }
    }

    /**
     * Clears the order caches for the source, then reports the order through the placed callbacks
     * of the algo and the listeners.
     */
    @Override
    public void orderRemoved(CVSOrder order) {
        ESource source = resolveSource(order);

        // clear the cache
        clearOrdersCache(source);

        ITradingAlgo algo = this.algo;
        if (algo != null) {

            log("notify PLACED order: " + order.getThisOrderId());

            AlgoOrder algoOrder = new AlgoOrder(source, order, instrumentRef);

            algo.onOrderPlaced(algoOrder);
            notifyPlaced(algoOrder);
        }
    }

    /**
     * Clears the order caches for the source, then reports the order through the canceled
     * callbacks.
     */
    @Override
    public void orderChanged(CVSOrder order) {
        ESource source = resolveSource(order);

        // clear the cache
        clearOrdersCache(source);

        ITradingAlgo algo = this.algo;
        if (algo != null) {

            log("notify CANCELED order: " + order.getThisOrderId());

            AlgoOrder algoOrder = new AlgoOrder(source, order, instrumentRef);

            algo.onOrderCanceled(algoOrder);
            notifyCanceled(algoOrder);
        }
    }

    /**
     * The source is taken from the old order and applied to both wrappers. The new order is
     * therefore classified by the tag of the order it replaced.
     */
    @Override
    public void orderReplaced(CVSOrder from, CVSOrder to) {
        ESource source = resolveSource(from);

        // clear the cache
        clearOrdersCache(source);

        ITradingAlgo algo = this.algo;
        if (algo != null) {

            log("notify REPLACED order: " + from.getThisOrderId() + " with " + to.getThisOrderId());

            AlgoOrder a1 = new AlgoOrder(source, from, instrumentRef);
            AlgoOrder a2 = new AlgoOrder(source, to, instrumentRef);

            algo.onOrderReplaced(a1, a2);
            notifyReplaced(a1, a2);
        }
    }

    /**
     * Clears the order, position and profit caches for the source, since this event also moves the
     * position totals. The entry's full order quantity leaves the working total for its side and
     * is added to that side's total. Example: working buys of 10 and a BUY entry of 3 give working
     * buys of 7 and longs raised by 3. The overview is updated even when the algo has been
     * cleared.
     */
    @Override
    public void orderRejected(CVSOrder order, FilledOrder entry) {
        ESource source = resolveSource(order);

        // clear the cache
        clearOrdersCache(source);
        clearPositionsCache(source);
        clearProfitCache(source);

        if (entry.getSide() == Side.BUY) {
            overview.setQtyWorkingBuys(overview.qtyWorkingBuys() - entry.getOrderQuantity());
            overview.setQtyTotalLongs(overview.qtyTotalLongs() + entry.getOrderQuantity());
        } else {
            overview.setQtyWorkingSells(overview.qtyWorkingSells() - entry.getOrderQuantity());
            overview.setQtyTotalShorts(overview.qtyTotalShorts() + entry.getOrderQuantity());
        }

        ITradingAlgo algo = this.algo;
        if (algo != null) {

            log("notify FILLED order: " + order.getThisOrderId());

            AlgoOrder a1 = new AlgoOrder(source, order, instrumentRef);

            PositionWrapper p1 = new PositionWrapper(source, entry, instrumentRef, dataSource);

            algo.onOrderFilled(a1, p1);
            notifyFilled(a1, p1);
        }
    }

    /**
     * Decodes a TradingId from the order's getOrderType value. An id equal to this run's id means
     * this instance. An id with only the same name means an earlier run. No decodable id, or a
     * different name, means NOT_IN_ALGO.
     */
    private ESource resolveSource(CVSOrder order) {
        ESource source = ESource.NOT_IN_ALGO;

        TradingId orderBuilderId = AlgoTagCodec.fromTag(order.getOrderType());

        if (orderBuilderId != null) {
            if (orderBuilderId.equals(tradingId)) {
                source = ESource.ALGO_THIS_INSTANCE;
            } else if (orderBuilderId.name().equals(tradingId.name())) {
                source = ESource.ALGO_PAST_INSTANCE;
            }
        }

        return source;
    }

    /**
     * Same classification as resolveSource, read from a filled entry's getOrderId2 value. Entries
     * that are not a FilledOrder are NOT_IN_ALGO.
     */
    private ESource resolveSourceOfPosition(OrderEntry entry) {
        ESource source = ESource.NOT_IN_ALGO;

        if (entry instanceof FilledOrder) {
            FilledOrder filledOrder = (FilledOrder) entry;

            TradingId orderBuilderId = AlgoTagCodec.fromTag(filledOrder.getOrderId2());

            if (orderBuilderId != null) {
                if (orderBuilderId.equals(tradingId)) {
                    source = ESource.ALGO_THIS_INSTANCE;
                } else if (orderBuilderId.name().equals(tradingId.name())) {
                    source = ESource.ALGO_PAST_INSTANCE;
                }
            }
        }

        return source;
    }


    public void addListener(OrderListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Matches by identity, so pass the same instance that was added.
     */
    public void removeListener(OrderListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * Calls each listener in order and stops at the first null entry. An exception from any
     * listener is reported and ends the loop, so later listeners miss this event.
     */
    private void notifyUpdated(AlgoOrder order) {
        try {
            for (OrderListener listener : (Iterable<OrderListener>) listeners) {
                if (listener != null) {
                    listener.onOrderUpdated(order);
                } else {
                    return;
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "TAG - notify order udated: " + order);
        }
    }

    /**
     * Calls each listener in order. Any exception, including one raised by a null entry, is
     * reported and ends the loop.
     */
    private void notifyPlaced(AlgoOrder order) {
        try {
            for (OrderListener listener : (Iterable<OrderListener>) listeners) {
                listener.onOrderPlaced(order);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "TAG - notify order placed: " + order);
        }
    }

    /**
     * Same stop-at-null and stop-on-error rules as notifyUpdated.
     */
    private void notifyCanceled(AlgoOrder order) {
        try {
            for (OrderListener listener : (Iterable<OrderListener>) listeners) {
                if (listener != null) {
                    listener.onOrderCanceled(order);
                } else {
                    return;
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "TAG - notify order canceled: " + order);
        }
    }

    /**
     * Same stop-at-null and stop-on-error rules as notifyUpdated.
     */
    private void notifyReplaced(AlgoOrder from, AlgoOrder to) {
        try {
            for (OrderListener listener : (Iterable<OrderListener>) listeners) {
                if (listener != null) {
                    listener.onOrderReplaced(from, to);
                } else {
                    return;
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "TAG - notify order replaced: " + from + " with " + to);
        }
    }

    /**
     * Same stop-at-null and stop-on-error rules as notifyUpdated.
     */
    private void notifyFilled(AlgoOrder order, PositionWrapper entry) {
        try {
            for (OrderListener listener : (Iterable<OrderListener>) listeners) {
                if (listener != null) {
                    listener.onOrderFilled(order, entry);
                } else {
                    return;
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "TAG - notify order filled: " + order);
        }
    }

    public void enableNotifications() {
        log("enable NOTIF oe");
        // Starts the OrderTracker that was given this object as its listener.
        notifier.start();
    }

    public void disableNotifications() {
        log("disable NOTIF oe");
        notifier.stop();
    }

    private void log(String log) {
        ConsoleLogger.println("TAG - " + tradingId + " - " + log);
    }


    /**
     * Fetches the position set for the kind first, from the cache or newly built. It then returns
     * the cached profit, or builds one from those positions and the commission settings and caches
     * it. A cached profit keeps the positions it was built with until an orderRejected event
     * clears the profit cache for that source.
     */
    public PositionProfit getPositionProfit(EPositionsSet set) {
        IPositionsSet positions = getPositions(set);
        PositionProfit profit = profitCache.getProfit(set);

        if (profit == null) {
            profit = new PositionProfit(instrumentRef, positions, stats);
            profitCache.setProfit(set, profit);
        }

        return profit;
    }

    /**
     * Builds the result from the set's PositionProfit: getAvgPrice minus the entry and exit
     * commissions, together with the buy and sell quantities.
     */
    public ResultProfit doComputeProfit(EPositionsSet set) {
        PositionProfit positionProfit = getPositionProfit(set);

        double netProfit = positionProfit.getAvgPrice() - positionProfit.getEntryCommission() - positionProfit.getExitCommission();
        return new ResultProfit(netProfit, positionProfit.getBuyQty(), positionProfit.getSellQty());
    }

    /**
     * Drops cached order sets by source. This run's orders clear all three kinds, an earlier run's
     * orders clear the history-including kind and the account kind, and any other order clears
     * only the account kind. The next getOrders call for a dropped kind rebuilds it.
     */
    private void clearOrdersCache(ESource source) {
        if (source == ESource.ALGO_THIS_INSTANCE) {
            ordersSetCache.removeOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
            ordersSetCache.removeOrders(EOrdersSet.ALGO_INCLUDE_HISTORY);
            ordersSetCache.removeOrders(EOrdersSet.ALL_IN_ACCOUNT);
        } else if (source == ESource.ALGO_PAST_INSTANCE) {
            ordersSetCache.removeOrders(EOrdersSet.ALGO_INCLUDE_HISTORY);
            ordersSetCache.removeOrders(EOrdersSet.ALL_IN_ACCOUNT);
        } else {
            ordersSetCache.removeOrders(EOrdersSet.ALL_IN_ACCOUNT);
        }
    }

    /**
     * Same source-to-kind mapping as clearOrdersCache, applied to the position cache.
     */
    private void clearPositionsCache(ESource source) {
        if (source == ESource.ALGO_THIS_INSTANCE) {
            positionsSetCache.removePositions(EPositionsSet.ALGO_EXCLUDE_HISTORY);
            positionsSetCache.removePositions(EPositionsSet.ALGO_INCLUDE_HISTORY);
            positionsSetCache.removePositions(EPositionsSet.ALL_IN_ACCOUNT);
        } else if (source == ESource.ALGO_PAST_INSTANCE) {
            positionsSetCache.removePositions(EPositionsSet.ALGO_INCLUDE_HISTORY);
            positionsSetCache.removePositions(EPositionsSet.ALL_IN_ACCOUNT);
        } else {
            positionsSetCache.removePositions(EPositionsSet.ALL_IN_ACCOUNT);
        }
    }

    /**
     * Same mapping again, applied to the profit cache keyed by position set kind.
     */
    private void clearProfitCache(ESource source) {
        if (source == ESource.ALGO_THIS_INSTANCE) {
            profitCache.removeProfit(EPositionsSet.ALGO_EXCLUDE_HISTORY);
            profitCache.removeProfit(EPositionsSet.ALGO_INCLUDE_HISTORY);
            profitCache.removeProfit(EPositionsSet.ALL_IN_ACCOUNT);
        } else if (source == ESource.ALGO_PAST_INSTANCE) {
            profitCache.removeProfit(EPositionsSet.ALGO_INCLUDE_HISTORY);
            profitCache.removeProfit(EPositionsSet.ALL_IN_ACCOUNT);
        } else {
            profitCache.removeProfit(EPositionsSet.ALL_IN_ACCOUNT);
        }
    }


}
