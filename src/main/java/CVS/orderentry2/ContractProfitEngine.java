package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.app.orderentry.positions.AccountListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.orderentry.plengine.state.PlCalculator;
import CVS.orderentry.plengine.state.PriceResolver;
import CVS.orderentry.plengine.state.ReferencePriceUpdater;
import CVS.order.text.codec.BuySellCodec;
import CVS.r.order.MessageView;
import CVS.order.LotMatchingMethod;
import CVS.order.Side;
import CVS.order.ValuationMethod;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Calculates the total, realized and unrealized Profit for a particular Contract.
 */
public class ContractProfitEngine extends LifecycleObject {

    /**
     * The MessageView belonging to the Order Entry (if used in Order Entry).
     */
    private MessageView session;
    /**
     * release() sets contract to null, so calls made after release see a null contract.
     */
    private Contract contract;

    /**
     * ObjectList of OrderEntry objects
     */
    private ObjectList orders;

    /**
     * The unoffsetted remainders of the last flush.
     */
    private ObjectList offsetPositions;

    /**
     * The unoffsetted remainder per OrderEntry of the last flush.
     */
    private Hashtable offsetByOrder;

    /**
     * All offsetting positions registered during the last flush.
     */
    private ObjectList allPositions;

    /**
     * The offsetting positions of the last flush per OrderEntry.
     */
    private Hashtable positionsByOrder;
    /**
     * lock guards positionsByOrder in clearOffsetState, registerPosition, getTotalProfitAt and
     * hasPositions.
     */
    private Object lock;

    /**
     * The dirty flags put off work until the next query. ordersDirty triggers a re-sort,
     * offsetDirty a re-match of all orders, and priceDirty a push of the reference tick to
     * offsetEngine.
     */
    private boolean ordersDirty;
    private boolean offsetDirty;
    private boolean priceDirty;

    /**
     * NaN means not computed, and flush sets it to NaN whenever offsets are recomputed. Before the
     * first recompute it holds the field default 0.
     */
    private double cachedTotalProfit;

    private ObjectList listeners;

    private Date logDate;

    /**
     * When null, the algorithm is read from the order entry settings on every call to
     * getOffsetAlgorithm().
     */
    private LotMatchingMethod offsetAlgorithm = null;
    private PriceSnapshot referenceTick = null;
    /**
     * The last snapshot handed to offsetEngine, kept so that an equal tick is not pushed again.
     */
    private PriceSnapshot lastTick = null;

    private TimeOrderComparator timeComparator;
    private PriceOrderComparator priceComparator;

    private ReferencePriceUpdater offsetEngine;

    /**
     * @param contract The Contract for which the profit engine shall calculate the total, realized and unrealized profit.
     */
    public ContractProfitEngine(Contract contract) {
        this(null, contract);
    }

    /**
     * @param session  The MessageView to which the collected Orders are bound, may be null.
     * @param contract The Contract for which the profit engine shall calculate the total, realized and unrealized profit.
     */
    public ContractProfitEngine(MessageView session, Contract contract) {
        this.session = session;
        this.contract = contract;
        this.timeComparator = new TimeOrderComparator(this);
        this.priceComparator = new PriceOrderComparator(this);
        this.orders = new ObjectList();
        this.offsetPositions = new ObjectList();
        this.offsetByOrder = new Hashtable();
        this.allPositions = new ObjectList();
        this.positionsByOrder = new Hashtable();
        this.lock = new Object();
        this.offsetDirty = false;
        this.listeners = new ObjectList(1);
        this.logDate = new Date();

        // Built last, once the position lists exist. offsetEngine reads positions back through
        // this source, and each of its reads flushes this engine.
        PositionSource pSource = new PositionSource(this);
        this.offsetEngine = new ReferencePriceUpdater(contract, pSource);
    }

    /**
     * Releases the ContractProfitEngine.
     */
    @Override
    public void release() {
        // A second release returns here.
        if (isReleased2()) return;

        // reset() notifies listeners, so it must run before listeners is released.
        reset();

        offsetEngine.release();
        listeners.release();
        orders.release();
        allPositions.release();
        offsetPositions.release();

        contract = null;

        super.release();
    }

    /**
     * @return the Contract for which the profit is calculated.
     */
    public Contract getContract() {
        return contract;
    }

    /**
     * @return A view on the ObjectList of OrderEntry object offered to the profit engine.
     * This view is read-only.
     */
    public ObjectListView getOrders() {
        return orders.getView();
    }

    /**
     * @param side The side to return the bid or ask reference price.
     * @return The reference price of this ContractProfitEngine for the given Side.
     */
    public double getReferencePrice(Side side) {
        // Without a reference tick the price is NaN.
        if (referenceTick == null) return Double.NaN;
        try {
            // Contracts for which isTasContract holds are always valued at 0.
            if (ContractFactory.getInstance().isTasContract(referenceTick.getSecurity())) return 0;

            ValuationMethod vm = MarkSettings.getInstance().getMarkMethod();
            // BUY uses the bid and any other side uses the ask. A NaN quote falls back to the last
            // price, then to the close price.
            if (vm == ValuationMethod.BID_ASK || vm == ValuationMethod.MARKED_TO_MARKET) {
                double result = (side == Side.BUY)
                        ? referenceTick.bid
                        : referenceTick.ask;
                if (!Double.isNaN(result)) return result;
            }

            double result = referenceTick.last;
            if (!Double.isNaN(result)) return result;

            return PriceResolver.getInstance().getClosePrice(referenceTick);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "determine the reference tick for: " + referenceTick.getSecurity());
            return Double.NaN;
        }
    }

    /**
     * Adds an order to the ContractProfitEngine.
     * Internally the Order's references are stored in a sorted list.
     *
     * @param order The order to be added.
     */
    public void addOrder(OrderEntry order) {
        // A null order is ignored. Only the flags are set here; sorting and matching happen on the
        // next query that calls flush().
        if (order == null) return;

        orders.add(order);
        offsetDirty = ordersDirty = priceDirty = true;

        notifyPositionsSetUpdated();
    }

    /**
     * Adds  Orders to the ContractProfitEngine.
     * By this the Orders' references are stored in a sorted list.
     *
     * @param newOrders The Orders to be added.
     */
    public void addOrders(ObjectListView newOrders) {
        // A null or empty list changes nothing and notifies no listener.
        if (newOrders == null || newOrders.size() == 0) {
            return;
        }

        orders.addAll(newOrders);

        offsetDirty = ordersDirty = priceDirty = true;

        notifyPositionsSetUpdated();
    }

    /**
     * Removes the references of an ObjectListView of Orders.
     *
     * @param toRemove The Orders to be removed.
     */
    public void removeOrders(ObjectListView toRemove) {
        int sizeBefore = orders.size();
        orders.removeAll(toRemove);
        // Listeners are notified only if at least one order was removed. ordersDirty is not set,
        // so the remaining orders are not re-sorted.
        if (sizeBefore == orders.size()) return;

        offsetDirty = priceDirty = true;

        notifyPositionsSetUpdated();
    }

    /**
     * Tells the ContractProfitEngine that the order references shall be removed.
     * The offsets are recomputed in the next flush.
     */
    public void clearOrders() {
        if (orders.size() == 0) return;

        orders.clear();

        offsetDirty = priceDirty = true;

        notifyPositionsSetUpdated();
    }

    /**
     * Sorts orders according the defined comparator.
     * This method is invoked by all inspection methods to ensure that everything is
     * up to date.
     */
    private synchronized void flush() {

        // The sort follows the algorithm in effect at this moment. setOffsetAlgorithm sets
        // ordersDirty as well, so a switch of algorithm re-sorts the orders.
        if (ordersDirty) {
            ordersDirty = false;

            // Check for FIRST_PRICE_FIFO Method
            if (getOffsetAlgorithm() == LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO) {
                Sorter.sort(orders, priceComparator);
            } else {
                Sorter.sort(orders, timeComparator);
            }
        }

        // Sorting must come first, because recomputeOffsets walks orders in list order. The
        // total-profit cache is invalidated only here.
        if (offsetDirty) {
            offsetDirty = false;
            recomputeOffsets();
            cachedTotalProfit = Double.NaN;
        }
    }

    /**
     * Updates the reference prices after a price change.
     *
     * @param newPrice The PriceSnapshot which determines the reference tick.
     */
    private synchronized void updateReferenceTick(PriceSnapshot newPrice) {
        // Both branches push to offsetEngine when priceDirty is set or the snapshot is not equal
        // to lastTick; otherwise nothing happens. A null tick is ignored and leaves priceDirty
        // set.
        if (newPrice == null) return;

        if (newPrice == referenceTick) {
            if (priceDirty || !newPrice.equals(lastTick)) {
                priceDirty = false;
                lastTick = newPrice;
                offsetEngine.updateReferencePrices(newPrice);
            }
        } else {
            if (newPrice.equals(lastTick)) {
                if (priceDirty) {
                    priceDirty = false;
                    offsetEngine.updateReferencePrices(newPrice);
                }
            } else {
                priceDirty = false;
                lastTick = newPrice;
                offsetEngine.updateReferencePrices(newPrice);
            }
        }
    }

    /**
     * Forces the ContractProfitEngine to be recalculated.
     */
    public void refresh() {
        // All flags are set, so flush re-sorts and re-matches, and the current tick is pushed even
        // if it is unchanged.
        offsetDirty = ordersDirty = priceDirty = true;

        flush();
        updateReferenceTick(referenceTick);

        notifyPositionsSetUpdated();
    }

    /**
     * Returns the relevant offsetting engine.
     *
     * @return The relevant offsetting engine.
     */
    private LotMatchingMethod getOffsetAlgorithm() {

        // An explicitly set algorithm takes precedence over the settings.
        if (offsetAlgorithm != null) return offsetAlgorithm;

        String algoStr = (String) OrderEntrySettings.getInstance().getValue("P/L Engine Offsetting Algorithm");
        LotMatchingMethod algo = BuySellCodec.parseLotMatchingMethod(algoStr);

        // A missing or unparsable setting falls back to FIFO, so this never returns null.
        if (algo != null) return algo;

        return LotMatchingMethod.FIFO;
    }

    /**
     * Sets the relevant offsetting engine.
     *
     * @param algo LotMatchingMethod
     */
    public void setOffsetAlgorithm(LotMatchingMethod algo) {

        // Compared with the effective algorithm. Passing the value the settings already give
        // leaves offsetAlgorithm unset. Passing null reverts to the settings value, since
        // getOffsetAlgorithm never returns null.
        if (algo == getOffsetAlgorithm()) return;
        this.offsetAlgorithm = algo;
        offsetDirty = ordersDirty = true;
    }

    /**
     * Updates the lists of unoffseted positions.
     */
    private void recomputeOffsets() {

        // Any throwable is reported and does not reach the query that called flush. The offsets
        // built up to that point remain.
        try {

            // reset current state

            clearOffsetState();

            // for intraday first offsetting, net the intraday activity first

            LotMatchingMethod algo = getOffsetAlgorithm();

            // Each order is wrapped in a new OrderEntryItem per recompute, because offsetPair
            // lowers the quantities of the items it matches.
            ContractRouter router = new ContractRouter();

            // FIFO dispatches in sorted order, which is oldest first under the time comparator.
            if (algo == LotMatchingMethod.FIFO) {

                for (int i = 0; i < orders.size(); i++) {
                    OrderEntry entry = (OrderEntry) orders.get(i);
                    if (entry != null) {
                        router.dispatch(new OrderEntryItem(entry));
                    }
                }

                offsetPositions = netOffsets(router.getBooks());
            } else if (algo == LotMatchingMethod.LIFO) {
                // LIFO dispatches in reverse, so the newest orders are matched first.
                for (int i = orders.size() - 1; i >= 0; i--) {
                    OrderEntry entry = (OrderEntry) orders.get(i);
                    if (entry != null) {
                        router.dispatch(new OrderEntryItem(entry));
                    }
                }

                offsetPositions = netOffsets(router.getBooks());
            } else if (algo == LotMatchingMethod.INTRADAY_FIRST_FIFO ||
                    algo == LotMatchingMethod.INTRADAY_FIRST_PRICE_ORDERED_FIFO) {

                // net the fills among themselves first
                for (int i = 0; i < orders.size(); i++) {
                    OrderEntry entry = (OrderEntry) orders.get(i);
                    if (entry == null) continue;
                    if (entry.getOrderKind() == OrderKind.FILL) {
                        router.dispatch(new OrderEntryItem(entry));
                    }
                }
                // Fills are netted only against fills here. The positions registered in all three
                // passes accumulate in positionsByOrder.
                ObjectList fills = netOffsets(router.getBooks());

                // Books are cleared between passes so that fills and opens are not matched in the
                // same pass.
                router.clearBooks();

                // then net the opens among themselves

                for (int i = 0; i < orders.size(); i++) {
                    OrderEntry entry = (OrderEntry) orders.get(i);
                    if (entry == null) continue;
                    if (entry.getOrderKind() == OrderKind.OPEN) {
                        router.dispatch(new OrderEntryItem(entry));
                    }
                }
                ObjectList opens = netOffsets(router.getBooks());

                router.clearBooks();

                // copy fills back in first
                for (int i = 0; i < fills.size(); i++) {
                    // These are the remainder items of the first pass, with their quantities
                    // already lowered. They are re-dispatched, not re-created.
                    router.dispatch((OrderEntryItem) fills.get(i));
                }
                fills.release();

                // copy opens back in - will get netted against fills (if any)
                for (int i = 0; i < opens.size(); i++) {
                    router.dispatch((OrderEntryItem) opens.get(i));
                }
                opens.release();

                offsetPositions = netOffsets(router.getBooks());
            }

            // Any other LotMatchingMethod skips matching: offsetPositions stays the cleared list
            // and no positions are registered.
            router.release();

            // offsetByOrder maps each order to its remainder item; a later item for the same order
            // replaces an earlier one.
            synchronized (offsetByOrder) {
                // update offsetted positions by order as well.
                offsetByOrder.clear();
                if (offsetPositions != null) {
                    int size = offsetPositions.size();
                    for (int i = 0; i < size; i++) {
                        OrderEntryItem item = (OrderEntryItem) offsetPositions.get(i);
                        offsetByOrder.put(item.getOrder(), item);
                    }
                }
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "Profit - offset positions");
        }
    }

    /**
     * Matches every book on its own and collects all remainders into a new list owned by the
     * caller.
     */
    private ObjectList netOffsets(ObjectListView books) {
        ObjectList leftovers = new ObjectList();
        for (ContractBook book : (Iterable<ContractBook>) books) {
            offsetPair(book, leftovers);
        }

        return leftovers;
    }

    /**
     * Walks buys and sells in book order, matching the smaller of the two current quantities.
     * Example: with buys of 5 and 3 and a sell of 4, 4 is matched, the first buy keeps 1 and the
     * sell reaches 0. The loop then ends, leaving the buys of 1 and 3.
     */
    private void offsetPair(ContractBook book, ObjectList unoffsetted) {
        int buyIdx = 0;
        int sellIdx = 0;

        ObjectListView buys = book.getBuyOrders();
        ObjectListView sells = book.getSellOrders();

        // determine quantity in the current orders
        while (buyIdx < buys.size() && sellIdx < sells.size()) {
            OrderEntryItem buy = (OrderEntryItem) buys.get(buyIdx);
            OrderEntryItem sell = (OrderEntryItem) sells.get(sellIdx);

            int sub = Math.min(buy.getQuantity(), sell.getQuantity());
            buy.setQuantity(buy.getQuantity() - sub);
            sell.setQuantity(sell.getQuantity() - sub);

            // Each match is recorded on both orders, so allPositions gets two items per match.
            registerPosition(buy.getOrder(), new OrderEntryItem(sell.getOrder(), sub));
            registerPosition(sell.getOrder(), new OrderEntryItem(buy.getOrder(), sub));

            // An item with quantity left stays at its index and is matched against the next item
            // on the other side.
            if (buy.getQuantity() == 0) buyIdx++;

            if (sell.getQuantity() == 0) sellIdx++;
        }

        // at this point what ever is left on the book for both buys and sells is unoffsetted
        unoffsetted.addAll(book.getBuyOrderRange(buyIdx, buys.size()));
        // Both ranges start at the current index, so a partly matched item is kept with its
        // remaining quantity.
        unoffsetted.addAll(book.getSellOrderRange(sellIdx, sells.size()));
    }

    /**
     * Only creating the per-order list happens under lock. The list itself and allPositions are
     * appended to without it.
     */
    private void registerPosition(OrderEntry order, OrderEntryItem item) {

        ObjectList re = (ObjectList) positionsByOrder.get(order);

        synchronized (lock) {
            if (re == null) {
                re = new ObjectList(1);
                positionsByOrder.put(order, re);
            }
        }

        re.add(item);

        allPositions.add(item);

    }

    /**
     * Resets the ContractProfitEngine.
     * Clears the lists of offsetted  positions.
     */
    public void reset() {
        // Unlike clearOrders, this drops the offset state at once rather than at the next flush.
        clearOffsetState();
        orders.clear();
        offsetDirty = priceDirty = true;

        notifyPositionsSetUpdated();
    }

    /**
     * Per-order lists are released before the map is cleared, and the views returned by
     * getOrderPositions come from these lists. offsetPositions is emptied in place.
     */
    private void clearOffsetState() {
        synchronized (lock) {
            Enumeration e = positionsByOrder.keys();
            ObjectList re;
            OrderEntry order;

            while (e.hasMoreElements()) {
                order = (OrderEntry) e.nextElement();
                re = (ObjectList) positionsByOrder.get(order);
                if (re == null) continue;
                re.release();
            }

            positionsByOrder.clear();
        }
        offsetByOrder.clear();
        allPositions.clear();

        offsetPositions.clear();
    }

    /**
     * Returns the positions offsetting a particular position.
     * A position is characterized by an OrderEntry, which is inserted on the profitEngine's Order-list.
     *
     * @param order An OrderEntry inserted on the profitEngine's Order-list. See <code>addOrder</code> or
     *              <code>addOrders</code>.
     * @return The positions offsetting the passed OrderEntry, or null if there are none.
     * @see #addOrder
     * @see #addOrders
     */
    public ObjectListView getOrderPositions(OrderEntry order) {
        // Also returns null for an order that has no matches or was never added.
        flush();

        updateReferenceTick(referenceTick);
        ObjectList opo = (ObjectList) positionsByOrder.get(order);
        if (opo != null) return opo.getView();
        return null;
    }

    /**
     * Returns the size of a position which is not being offsetted.
     *
     * @param order A reference to an OrderEntry which has been added to the ContractProfitEngine.
     * @return The unoffsetted quantity, or 0 if there is none.
     */
    public int getUnoffsetQuantity(OrderEntry order) {
        try {
            flush();
            updateReferenceTick(referenceTick);

            // 0 when the order has no remainder, because it was fully matched or is unknown. Any
            // exception also yields 0.
            OrderEntryItem oat = (OrderEntryItem) offsetByOrder.get(order);
            if (oat == null) return 0;

            return oat.getQuantity();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "PL - unoffseted quantity");
        }
        return 0;
    }

    /**
     * @return The eventually flushed list of all offsetting positions.
     */
    final ObjectListView getAllPositions() {
        // Used by PositionSource. These accessors flush but do not push the reference tick.
        flush();
        return allPositions == null ? null : allPositions.getView();
    }

    /**
     * @return The eventually flushed list of all unoffsetted remainders.
     */
    final ObjectListView getOffsetPositions() {
        flush();
        return offsetPositions == null ? null : offsetPositions.getView();
    }

    /**
     * Returns a list of all offsetting positions.
     *
     * @return The eventually flushed list of all offsetting positions.
     */
    public ObjectListView getOpenPositions() {
        // Same list as getAllPositions: the matched positions, not the remainders.
        flush();
        return allPositions.getView();
    }

    /**
     * Returns the list of unoffsetted remainders after flushing and updating the reference tick.
     *
     * @return The list of unoffsetted remainders.
     */
    public ObjectListView getRefreshedOffsetPositions() {
        flush();
        updateReferenceTick(referenceTick);
        return offsetPositions == null ? null : offsetPositions.getView();
    }

    /**
     * Calculates the total profit of all offsetted and unoffsetted positions for the passed reference tick.
     *
     * @param referenceTick The tick which should be used as a reference value.
     * @return The total profit or <code>Double.NaN</code> if it's not defined.
     */
    public double getTotalProfitAt(PriceSnapshot referenceTick) {
        // Once cached, the total is returned for whichever tick is passed, until the next offset
        // recompute. A NaN total is summed again on every call.
        flush();
        updateReferenceTick(referenceTick);

        if (!Double.isNaN(cachedTotalProfit)) return cachedTotalProfit;

        // compute the total profit off all orders

        double result = 0;
        // Sums the matched items of every order; each match appears twice, once under each of its
        // two orders. Exercised orders use getQuantityValue() in place of getQuantity().
        synchronized (lock) {
            // uses the set of positions to compute the total profit.
            // assumes that everything is current after the call to flush.

            Enumeration e = positionsByOrder.keys();
            OrderEntry order;
            ObjectList opo;
            double opQty;

            while (e.hasMoreElements()) {
                order = (OrderEntry) e.nextElement();
                if (order == null) continue;

                opo = (ObjectList) positionsByOrder.get(order);
                if (opo == null) continue;

                for (int i = 0; i < opo.size(); i++) {
                    OrderEntryItem oat = (OrderEntryItem) opo.get(i);

                    opQty = order.isExercised()
                            ? order.getQuantityValue()
                            : order.getQuantity();

                    result += calcProfit(order.getSide() == Side.BUY,
                            oat.getQuantity(), opQty, oat.getPrice());
                }
            }
        }

        cachedTotalProfit = result;

        return result;
    }

    /**
     * Calculates the total profit of all offsetted and unoffsetted positions for the current reference tick.
     *
     * @return The total profit or <code>Double.NaN</code> if it's not defined.
     */
    public double getTotalProfit() {
        // NaN when no orders are held, rather than the 0 an empty sum would give.
        if (orders.first() == null) return Double.NaN;

        return getTotalProfitAt(referenceTick);
    }

    /**
     * Calculates the profit of all unoffsetted remainders according the passed reference tick.
     *
     * @param referenceTick The tick which should be used as a reference value.
     * @return The profit of the unoffsetted remainders.
     */
    public double getOffsetProfitAt(PriceSnapshot referenceTick) {
        flush();
        updateReferenceTick(referenceTick);

        // A single item with a NaN price makes the whole result NaN, since calcProfit returns NaN
        // for it.
        double result = 0;

        ObjectListView opos = getOffsetPositions();
        OrderEntryItem oat;
        OrderEntry order;
        for (int i = 0; i < opos.size(); i++) {
            oat = (OrderEntryItem) opos.get(i);
            if (oat == null) continue;
            order = oat.getOrder();
            if (order == null) continue;

            double opQty = order.isExercised()
                    ? order.getQuantityValue()
                    : order.getQuantity();

            result += calcProfit(order.getSide() == Side.BUY,
                    oat.getQuantity(), opQty, oat.getPrice());
        }

        return result;
    }

    /**
     * Calculates the profit of all unoffsetted remainders according the current reference tick.
     *
     * @return The profit of the unoffsetted remainders or <code>Double.NaN</code> if there are no orders.
     */
    public double getOffsetProfit() {
        if (orders.first() == null) return Double.NaN;

        return getOffsetProfitAt(referenceTick);
    }

    /**
     * Calculates the aggregated profit of a (partial) position.
     *
     * @param op           The position for which the profit should be returned.
     * @param quantity     The quantity which should be evaluated.
     * @param isOffsetProf If <code>true</code> an aggregated offsetted profit is returned for the argument's
     *                     quantity, otherwise it's the unrealized profit.
     * @return The aggregated profit.
     */
    public AggregatedPosition getPartialProfit(OrderEntry op, int quantity, boolean isOffsetProf) {
        return getPartialProfit(op, quantity, isOffsetProf, referenceTick);
    }

    /**
     * Calculates the aggregated profit of a (partial) position.
     *
     * @param op           The position for which the profit should be returned.
     * @param quantity     The quantity which should be evaluated.
     * @param isOffsetProf If <code>true</code> an aggregated offsetted profit is returned for the argument's
     *                     quantity, otherwise it's the unrealized profit.
     * @param referenceTick The profitEngine's reference tick.
     * @return The aggregated profit.
     */
    public AggregatedPosition getPartialProfit(OrderEntry op, int quantity, boolean isOffsetProf, PriceSnapshot referenceTick) {
        // A zero quantity returns null without flushing. An exception also returns null.
        if (quantity == 0) {
            return null;
        }
        flush();
        updateReferenceTick(referenceTick);

        Object result = null;

        try {
            ObjectList re = (ObjectList) positionsByOrder.get(op);
            ObjectListView olv = re == null ? null : re.getView();
            OrderEntryItem oat = (OrderEntryItem) offsetByOrder.get(op);

            // olv is null for orders without matches, and oat is null for orders without a
            // remainder.
            PlCalculator calc = new PlCalculator(op, referenceTick, olv, oat);

            result = isOffsetProf
                    ? calc.computeRealized(quantity)
                    : calc.computeUnrealized(quantity);

            calc.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - get partial profit for position");
        }

        return (AggregatedPosition) result;
    }

    /**
     * Calculates the profit of a position according the current reference tick.
     *
     * @param op The position for which the profit should be returned.
     * @return The position's total profit
     */
    public double getPositionProfit(OrderEntry op) {
        return getPositionProfit(op, referenceTick);
    }

    /**
     * Calculates the profit of a position.
     *
     * @param op The OrderEntry to use for pricing
     * @param tick The PriceSnapshot to use for market pricing.
     * @return The position's total profit
     */
    public double getPositionProfit(OrderEntry op, PriceSnapshot tick) {
        // Stays NaN unless op is a FilledOrder, or an OpenOrder with a non-null tick. A null op or
        // a failing lookup also gives NaN.
        double result = Double.NaN;

        try {

            Side side = op.getSide();

            PriceResolver resolver = PriceResolver.getInstance();

            double avgPrice;
            avgPrice = resolver.getPrice(tick, side, false);
            int qty;
            // For fills the order's own getQuantity() is the reference value; for open orders the
            // close price is.
            if (op instanceof FilledOrder) {
                qty = op.getOrderQuantity();
                result = calcProfit(side == Side.BUY, qty, op.getQuantity(), avgPrice);
            } else if (op instanceof OpenOrder && tick != null) {
                double closePrice = resolver.getClosePrice(tick);
                qty = op.getOrderQuantity();
                result = calcProfit(side == Side.BUY, qty, closePrice, avgPrice);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "PL - compute the total profit for: " + contract);
        }
        return result;
    }

    /**
     * 0 without a reference tick. Does not flush: every held order is priced directly, and one NaN
     * order makes the sum NaN.
     */
    public double getOrdersProfit() {
        double result = 0;
        try {

            PriceSnapshot tick = referenceTick;

            if (tick != null) {

                OrderEntry op;
                synchronized (orders) {
                    for (Iterator i = orders.iterator(); i.hasNext(); ) {
                        op = (OrderEntry) i.next();

                        result += getPositionProfit(op, tick);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "PL - compute the total profit for: " + contract);
        }

        return result;
    }

    /**
     * Calculates the realized profit a (partial) position.
     * Only quantities included in offsetting positions are considered for the calculation.
     *
     * @param op                The position for which the profit should be returned.
     * @param referenceTick The PriceSnapshot to base calculation on
     * @return The position's realized profit.
     */
    public double getRealizedProfit(OrderEntry op, PriceSnapshot referenceTick) {
        flush();
        updateReferenceTick(referenceTick);

        // determine the realized profit by looking for all offsets on the given order and summing up the prices

        double result = 0;
        ObjectList re;

        try {

            // Orders without matches yield 0 rather than NaN.
            re = (ObjectList) positionsByOrder.get(op);

            if (re != null && re.size() > 0) {
                OrderEntryItem oat;
                Side side = op.getSide();
                double rQty = op.getQuantity();

                // total up the value of the realized quantities
                synchronized (re) {
                    for (int i = 0; i < re.size(); i++) {
                        oat = (OrderEntryItem) re.get(i);
                        result += calcProfit(side == Side.BUY,
                                oat.getQuantity(), rQty, oat.getPrice());
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "PL - compute the realized profit for a specified position");
        }
        return result;
    }

    public double getRealizedProfit(OrderEntry op) {
        return getRealizedProfit(op, referenceTick);
    }

    /**
     * Calculates the unrealized profit a (partial) position.
     * Only unoffsetted quantities are considered for the calculation.
     *
     * @param op The position for which the profit should be returned.
     * @param referenceTick The PriceSnapshot to base calculation on
     * @return The position's unrealized profit.
     */
    public double getUnrealizedProfit(OrderEntry op, PriceSnapshot referenceTick) {
        double result = 0;
        try {
            flush();
            updateReferenceTick(referenceTick);

            // compute the unrealized profit

            OrderEntryItem oat = (OrderEntryItem) offsetByOrder.get(op);
            // An order without a remainder has no unrealized profit and yields 0.
            if (oat == null) return result;

            Side side = op.getSide();
            double avgPrice = op.getQuantity();

            result += calcProfit(side == Side.BUY,
                    oat.getQuantity(), avgPrice, oat.getPrice());

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(),
                    "PL - compute the unrealized profit for a specified position");
        }
        return result;
    }

    public double getUnrealizedProfit(OrderEntry op) {
        return getUnrealizedProfit(op, referenceTick);
    }

    /**
     * @param isBuy True if a the position is a long one.
     * @param quantity The quantity affected.
     * @param referencePrice The reference price of the quantity
     * @param coveredPrice The cost price of the quantity
     * @return The profit of the specified quantity.
     */
    public double calcProfit(boolean isBuy, int quantity, double referencePrice, double coveredPrice) {

        // Either price being NaN gives NaN. Example: a sell of 10 with referencePrice 100 and
        // coveredPrice 95 gives 10 * 5 = 50; the same quantities as a buy give -50.
        if (Double.isNaN(coveredPrice) || Double.isNaN(referencePrice)) return Double.NaN;

        double v = quantity * (referencePrice - coveredPrice);

        if (isBuy) v = -v;

        return v;
    }

    /**
     * @return The profit engine's reference tick.
     */
    public PriceSnapshot getReferenceTick() {
        return referenceTick;
    }

    /**
     * Sets the reference tick to be used for calculating the position's profit.
     *
     * @param referenceTick The new reference tick.
     */
    public void setReferenceTick(PriceSnapshot referenceTick) {
        setReferenceTick(referenceTick, false);
    }

    /**
     * Sets the reference tick to be used for calculating the position's profit.
     *
     * @param referenceTick   The new reference tick.
     * @param forceCalculation Recalculate profit even if the reference tick.equals(old tick)
     */
    public void setReferenceTick(PriceSnapshot referenceTick, boolean forceCalculation) {

        // A null tick is ignored and the current one is kept.
        if (referenceTick == null) {
            return;
        }

        // Only marks priceDirty; the tick reaches offsetEngine at the next query that calls
        // updateReferenceTick. Listeners are notified only when the tick changed or
        // forceCalculation is set.
        if (forceCalculation || this.referenceTick == null || !this.referenceTick.equals(referenceTick)) {
            this.referenceTick = referenceTick;
            priceDirty = true;

            notifyMarketPriceUpdated();
        }
    }

    /**
     * @return The current valuation for the Contract.
     */
    public double getContractPL() {
        return PriceResolver.getInstance().getPrice(referenceTick);
    }

    /**
     * Adds an AccountListener to this ContractProfitEngine.
     *
     * @param listener The AccountListener to add.
     */
    public void addListener(AccountListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes an AccountListener from this ContractProfitEngine.
     *
     * @param listener The AccountListener to remove.
     */
    public void removeListener(AccountListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Notifies all registered Listeners that the reference tick of this ContractProfitEngine is updated.
     */
    private void notifyMarketPriceUpdated() {
        // Listeners run on the caller's thread. An Exception from one does not stop the rest, but
        // an Error ends the loop. Calls over 50 ms are logged.
        for (int i = 0; i < listeners.size(); i++) {
            AccountListener listener = (AccountListener) listeners.get(i);
            if (listener == null) continue;

            try {

                long startTime = System.currentTimeMillis();

                listener.onMarketPriceUpdated(this);

                long duration = System.currentTimeMillis() - startTime;
                if (duration > 50) {
                    logListenerDelay("marketPriceUpdated", duration, listener);
                }

            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),
                        "OrderEntry/Server/CVSPLContractEngine - marketPriceUpdated");
            }
        }
    }

    /**
     * Notifies all registered AccountListners.
     * The occurring event is that the ContractProfitEngine' position set has been updated.
     */
    private void notifyPositionsSetUpdated() {
        // Same handling as notifyMarketPriceUpdated: Exceptions are reported per listener, and
        // calls over 50 ms are logged.
        for (int i = 0; i < listeners.size(); i++) {
            AccountListener listener = (AccountListener) listeners.get(i);
            if (listener != null) {
                try {
                    long startTime = System.currentTimeMillis();

                    listener.onPositionsSetUpdated(this);

                    long duration = System.currentTimeMillis() - startTime;
                    if (duration > 50) {
                        logListenerDelay("positionsSetUpdated", duration, listener);
                    }

                } catch (Exception e) {
                    ErrorReporter.report(e, getClass(),
                            "OrderEntry/Server/CVSPLContractEngine - positionsSetUpdated");
                }
            }
        }
    }

    /**
     * Does not flush, so it answers from the state of the last flush.
     */
    public boolean hasPositions(OrderEntry order) {
        boolean result;
        synchronized (lock) {
            result = positionsByOrder.get(order) != null;
        }
        return result;
    }

    /**
     * Returns the account related to the MessageView of this ContractProfitEngine.
     *
     * @return The AccountDescription to which this ContractProfitEngine is related to, if any.
     */
    public AccountDescription getSession() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        return (api != null) ? api.getAccountForRef(session) : null;
    }

    private void logListenerDelay(String methodName, long duration, Object listener) {

        StringBuilder buf = StringBuilderPool.borrow();

        buf.append("[");
        // logDate is one shared mutable Date, so setting and printing it happen under its own
        // lock.
        synchronized (logDate) {
            logDate.setTime(System.currentTimeMillis());
            buf.append(logDate);
        }
        buf.append("] ");

        buf.append("CVSPLContractEngine->");
        buf.append(methodName);
        buf.append("->");

        buf.append("delay = ");
        buf.append(duration);
        buf.append(", listener = ");
        buf.append(listener.getClass().getName());

        System.err.println(buf);

        // The builder goes back to the pool only after it has been printed.
        StringBuilderPool.recycle(buf);
    }
}
