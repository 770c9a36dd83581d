/*
 * Splits a requested quantity of an order entry market into priced lots and computes each lot's
 * profit against the market value. computeRealized consumes the realized positions in list order
 * until the quantity is covered, then passes any remainder to computeUnrealized and copies its
 * lots in. computeUnrealized covers its share first from the single unrealized position, then with
 * one lot priced by PriceResolver for the snapshot and side. Both return null once released or
 * without a market, and return the partly built result if an error is reported.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.dom.connection.OrderEntry;
import CVS.order.Side;
import CVS.orderentry2.AggregatedPosition;
import CVS.orderentry2.OrderEntryItem;
import CVS.orderentry2.OrderState;
import CVS.orderentry2.PriceSnapshot;
import CVS.util.ErrorReporter;

/**
 * A calculator for computing the profit and loss based on the realized and unrealized positions
 */
public class PlCalculator extends LifecycleObject {
    private OrderEntry market;
    private PriceSnapshot contract;
    private ObjectListView realizedPositions;
    private OrderEntryItem unrealizedPosition;

    public PlCalculator(OrderEntry market, PriceSnapshot contract,
                        ObjectListView realizedPositions, OrderEntryItem unrealizedPosition) {
        this.market = market;
        this.contract = contract;
        this.realizedPositions = realizedPositions;
        this.unrealizedPosition = unrealizedPosition;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        market = null;
        contract = null;
        realizedPositions = null;
        unrealizedPosition = null;
        super.release();
    }

    public AggregatedPosition computeRealized(int totalQnty) {
        // Fields are read into locals once, so a release on another thread cannot null them
        // partway through the computation.
        OrderEntry market = this.market;
        ObjectListView realizedPositions = this.realizedPositions;
        if (isReleased2() || (market == null)) {
            return null;
        }
        AggregatedPosition result = new AggregatedPosition();
        try {
            int curQnty = 0;
            if ((realizedPositions != null) && (realizedPositions.size() > 0)) {
                Side side = market.getSide();
                // An exercised market is valued with getQuantityValue, any other market with
                // getQuantity.
                double mktPrice = market.isExercised() ? market.getQuantityValue() : market.getQuantity();
                synchronized (realizedPositions.getList()) {
                    result.reserveLots(realizedPositions.size());
                    for (int i = 0; i < realizedPositions.size(); i++) {
                        OrderEntryItem position = (OrderEntryItem) realizedPositions.get(i);
                        int qnty = position.getQuantity();
                        // Each lot is capped so the running total never exceeds totalQnty. For
                        // example, totalQnty 10 over lots of 4, 5 and 3 takes 4, 5 and 1; any
                        // later lot would get 0 and end the loop.
                        if (curQnty + qnty > totalQnty) {
                            qnty = totalQnty - curQnty;
                        }
                        if (qnty <= 0) {
                            break;
                        }
                        curQnty += qnty;
                        double price = position.getPrice();
                        OrderState security = position.getStatus();
                        result.addLot(calcProfit(side, qnty, mktPrice, price), qnty, price, security);
                    }
                    result.onInit();
                }
            }
            // Any quantity the realized lots did not cover, for example 3 of 10 when they hold
            // only 7, is priced as unrealized and its lots appended to this result.
            if (curQnty < totalQnty) {
                AggregatedPosition unrealized = computeUnrealized(totalQnty - curQnty);
                if (unrealized != null) {
                    // getLotCount is rounded to an int to drive the copy loop, and the unrealized
                    // result is released once its lots are copied.
                    int unrealizedLots = (int) Math.round(unrealized.getLotCount());
                    result.reserveLots(unrealizedLots);
                    for (int i = 0; i < unrealizedLots; i++) {
                        result.addLot(unrealized.getLotQuantity(i), unrealized.getLotTradeCount(i), unrealized.getLotPrice(i), unrealized.getLotSecurity(i));
                    }
                    result.onInit();
                    unrealized.release();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - compute the realized profit");
        }

        return result;
    }

    public AggregatedPosition computeUnrealized(int totalQnty) {
        OrderEntry market = this.market;
        PriceSnapshot contract = this.contract;
        OrderEntryItem unrealizedPosition = this.unrealizedPosition;
        if (isReleased2() || (market == null)) {
            return null;
        }
        AggregatedPosition result = new AggregatedPosition();
        try {
            // Room for at most two lots: the unrealized position and the remainder at the resolved
            // price.
            result.reserveLots(2);
            int curQnty = 0;
            //First, compute profit for unrealized position
            if (unrealizedPosition != null) {
                Side side = market.getSide();
                double mktPrice = market.isExercised() ? market.getQuantityValue() : market.getQuantity();
                int qnty = unrealizedPosition.getQuantity();
                // A position with zero or negative quantity adds no lot, leaving the whole
                // quantity to the resolved price.
                if (qnty > 0) {
                    if (curQnty + qnty > totalQnty) {
                        qnty = totalQnty - curQnty;
                    }
                    curQnty += qnty;
                    double price = unrealizedPosition.getPrice();
                    OrderState security = unrealizedPosition.getStatus();
                    result.addLot(calcProfit(side, qnty, mktPrice, price), qnty, price, security);
                }
            }
            //next, add unrealized position for underlying contract, if necessary
            if (curQnty < totalQnty) {
                Side side = market.getSide();
                double mktPrice = market.isExercised() ? market.getQuantityValue() : market.getQuantity();
                // The remainder is priced at the PriceResolver price and type for the snapshot and
                // side. For example, totalQnty 10 with an unrealized position of 6 yields lots of
                // 6 and 4, while a position of 15 is capped to 10 and no second lot is made.
                int remainingQuantity = totalQnty - curQnty;
                double lastPrice = PriceResolver.getInstance().getPrice(contract, side, false);
                OrderState security = PriceResolver.getInstance().getPriceType(contract, side, false);
                result.addLot(calcProfit(side, remainingQuantity, mktPrice, lastPrice), remainingQuantity, lastPrice, security);
            }
            result.onInit();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - compute the unrealized profit");
        }

        return result;
    }

    private double calcProfit(Side side, int qnty, double mktPrice, double price) {
        // A NaN price or market value yields NaN rather than a number.
        if (Double.isNaN(price) || Double.isNaN(mktPrice)) {
            return Double.NaN;
        }
        // Profit is the quantity times the market value minus the lot price, with the sign flipped
        // for BUY. For example, 2 at market 105 against price 100 gives 10, or -10 for a BUY.
        double result = qnty * (mktPrice - price);
        if (side == Side.BUY) {
            result = -result;
        }
        return result;
    }
}
