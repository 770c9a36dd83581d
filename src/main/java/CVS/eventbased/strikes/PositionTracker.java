/*
 * Keeps a snapshot of the filled orders in the current account's net position for one contract and
 * derives position figures from it. The constructor loads the snapshot and then registers one
 * FillsListener with both the order-entry controller and the API; refresh() rebuilds the snapshot
 * and calls the PositionListener. The metrics walk the fills in list order, matching the total
 * sell size against buy fills from the front of the list. They report exceptions instead of
 * throwing them. release() unregisters the listener from both sources and clears the references.
 */
package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;

public class PositionTracker extends LifecycleObject {

    //
    //
    // --- FIELDS ---
    //
    //

    private SessionData session;
    private ContractDetails contract;
    private PositionListener listener;

    private FillsListener fillsListener;
    /**
     * Holds only FilledOrder entries; updateFills replaces its contents while holding a lock on
     * this list.
     */
    private ObjectList fills;

    //
    //
    // --- INIT ---
    //
    //

    public PositionTracker(SessionData session, ContractDetails contract, final PositionListener listener) {
        this.session = session;
        this.contract = contract;
        this.listener = listener;
        // initialize the fields...
        fills = new ObjectList(1);
        // initialize the fills...
        updateFills(fills);
        // register listeners...
        fillsListener = new FillsListener(this);
        // The snapshot is loaded before the listener is attached, so the first event already finds
        // a populated list. The same listener goes to both the controller and the API and is
        // removed from both in release().
        OrderEntryController.getInstance().addListener(fillsListener);
        OrderEntryAPI.getInstance().addListener(fillsListener);
    }

    //
    //
    // --- RELEASE ---
    //
    //

    /**
     * Release this object, unregistering all allocated resources.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            // already released...
            return;
        }
        final OrderEntryAPI api = OrderEntryAPI.getInstance();
        if (api != null) {
            api.removeListener(fillsListener);
        }
        final OrderEntryController ctrl = OrderEntryController.getInstance();
        if (ctrl != null) {
            ctrl.removeListener(fillsListener);
        }
        fills.release();
        contract = null;
        session = null;
        listener = null;
        super.release();
    }

    //
    //
    // --- computations ---
    //
    //

    private Contract resolveContract() {
        // Returns the fully resolved form of the contract, or the stored contract when resolution
        // gives null; after release() it returns null.
        Contract result = null;
        final ContractDetails cd = contract;
        if (cd != null) {
            result = ContractFactory.getInstance().resolveFully((Contract) cd);
        }
        if (result == null) {
            result = (Contract) cd;
        }
        return result;
    }

    public int getOffsetSellSize() {
        // Sums the order size of every SELL fill; the other metrics match this amount against buy
        // fills. On an exception the partial sum reached so far is returned.
        int sellSize = 0;
        try {
            for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                if (fill.getSide() == Side.SELL) {
                    sellSize += fill.getOrderQuantity();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - compute the offseted size");
        }
        return sellSize;
    }

    public double getOffsetProfit() {
        // Matches the total sell size against BUY fills in list order and subtracts the value of
        // the matched buy units from the value of all sells, where a value is getOrderQuantity
        // times getQuantity. Example: BUY 3 at 2.0, BUY 2 at 2.5, SELL 4 at 3.0 gives sellSize 4.
        // The first buy is fully matched (6.0, 1 left), the second adds 1 x 2.5 = 2.5, and sells
        // total 12.0, so the result is 12.0 - 8.5 = 3.5. With no sells it returns 0.
        double result = 0.0;
        try {
            int sellSize = getOffsetSellSize();
            if (sellSize > 0) {
                double sellValue = 0.0;
                double buyValue = 0.0;
                for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                    if (fill.getSide() == Side.BUY) {
                        final int fillSize = fill.getOrderQuantity();
                        // A buy no larger than the remaining sell size is fully offset; a larger
                        // one is offset only by what is left, after which sellSize stays 0 and
                        // later buys add nothing.
                        if (fillSize <= sellSize) {
                            // all the buy fill was closed by the sell orders...
                            buyValue += fillSize * fill.getQuantity();
                            sellSize -= fillSize;

                        } else {
                            // only a part of the buy fill was closed - the rest is open...
                            if (sellSize > 0) {
                                // fill partially offset...
                                buyValue += sellSize * fill.getQuantity();
                                sellSize = 0;
                            }
                        }
                    } else {
                        sellValue += fill.getOrderQuantity() * fill.getQuantity();
                    }
                }
                result = sellValue - buyValue;
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - compute the offseted profit");
        }
        // A NaN coming from any fill value is turned into 0.
        if (Double.isNaN(result)) {
            result = 0.0;
        }
        return result;
    }

    public int getUnoffsetBuySize() {
        // Total buy size minus total sell size, floored at 0: buys of 5 and sells of 4 give 1, and
        // sells exceeding buys give 0.
        int sellSize = 0;
        int buySize = 0;
        try {
            for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                if (fill.getSide() == Side.SELL) {
                    sellSize += fill.getOrderQuantity();
                } else {
                    buySize += fill.getOrderQuantity();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - compute the offseted size");
        }
        int result = buySize - sellSize;
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    public double getUnoffsetPremium() {
        // Averages getQuantity, weighted by size, over the buy units left after matching the sell
        // size against BUY fills in list order. With BUY 3 at 2.0, BUY 2 at 2.5 and SELL 4, the
        // first buy is closed and one unit of the second remains, so the result is 2.5. Returns 0
        // when every buy is offset or the average is NaN.
        double result = 0.0;
        try {
            int sellSize = getOffsetSellSize();
            double avgBuyPrice = 0.0;
            int unoffsetSize = 0;
            for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                if (fill.getSide() == Side.BUY) {
                    int buySize = fill.getOrderQuantity();
                    if (buySize <= sellSize) {
                        // the buy is closed...
                        sellSize -= buySize;
                    } else {
                        // the buy is partially closed...
                        if (sellSize > 0) {
                            buySize -= sellSize;
                            sellSize = 0;
                        }
                        if (buySize > 0) {
                            // the buy is partially unoffset :(
                            unoffsetSize += buySize;
                            avgBuyPrice += buySize * fill.getQuantity();
                        }
                    }
                }
            }
            if (unoffsetSize > 0) {
                result = avgBuyPrice / unoffsetSize;
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - compute the unoffseted premium");
        }
        if (Double.isNaN(result)) {
            result = 0.0;
        }
        return result;
    }

    public double getTotalCost() {
        // Net value: buy fills add and sell fills subtract getOrderQuantity times getQuantity, so
        // sells worth more than buys give a negative result.
        double result = 0.0;
        try {
            for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                if (fill.getSide() == Side.BUY) {
                    result += fill.getOrderQuantity() * fill.getQuantity();
                } else {
                    result -= fill.getOrderQuantity() * fill.getQuantity();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - compute the total cost");
        }
        return result;
    }

    public double getTotalBought() {
        double result = 0.0;
        try {
            for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                if (fill.getSide() == Side.BUY) {
                    result += fill.getOrderQuantity() * fill.getQuantity();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - compute the total bought");
        }
        return result;
    }

    public double getTotalSold() {
        // Same product as getTotalBought, summed over SELL fills only.
        double result = 0.0;
        try {
            for (FilledOrder fill : (Iterable<FilledOrder>) fills) {
                if (fill.getSide() == Side.SELL) {
                    result += fill.getOrderQuantity() * fill.getQuantity();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - compute the total sold");
        }
        return result;
    }

    //
    //
    // --- updates ---
    //
    //

    private void updateFills(ObjectList target) {
        // Builds the new list outside the lock and only then swaps it into target while
        // synchronized, so code that also locks on the list sees either the old or the new
        // contents. When the account, trading mode or position is missing, or a lookup throws, the
        // empty result clears target.
        ObjectList result = new ObjectList();
        try {
            AccountDescription account = OrderEntryController.getInstance().getCurrentAccountState();
            TradingMode tradingMode = OrderEntryController.getInstance().getTradingMode();
            if (account != null && tradingMode != null) {
                Contract contract = resolveContract();
                NetPosition position = OrderEntryAPI.getInstance().getPositionFor(account.getDescriptor(), tradingMode, contract);
                if (position != null) {
                    // Only FilledOrder entries of the position snapshot are kept; other order
                    // entries are dropped.
                    for (OrderEntry oe : (Iterable<OrderEntry>) position.getPositionSnapshot()) {
                        // see if this entry is filled by the order...
                        if (oe instanceof FilledOrder) {
                            FilledOrder fill = (FilledOrder) oe;
                            result.add(fill);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EB - update the fills set");
        }
        synchronized (target) {
            target.clear();
            target.addAll(result.getView());
        }
        result.release();
    }

    //
    //
    // --- FILL LISTENERS ---
    //
    //

    final void refresh() {
        // Fires the listener unless the list was empty both before and after the update; a refresh
        // that leaves non-empty contents unchanged still fires.
        final boolean oab = fills.size() == 0;
        updateFills(fills);
        final boolean naa = fills.size() == 0;
        if (oab == false || naa == false) {
            // had or has fills - fire event...
            notifyListener();
        }
    }

    final boolean isOwnFill(OrderEntry oe) {
        // True only for a FilledOrder while both contract and session are still set, and only when
        // the value from oe.getPrice() equals the resolved contract.
        final ContractDetails details = contract;
        final SessionData session2 = session;
        if (oe instanceof FilledOrder && details != null && session2 != null) {
            Contract contract = resolveContract();
            if (oe.getPrice().equals(contract)) {
                return true;
            }
        }
        return false;
    }

    private void notifyListener() {
        // Read into a local so the null check and the call use the same reference.
        final PositionListener l = listener;
        if (l == null) {
            return;
        }
        l.onChanged();
    }

}
