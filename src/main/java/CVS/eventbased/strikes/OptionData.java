package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.ContractDetails;
import CVS.order.Side;
import CVS.q.k.session.ParameterRandomizer;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.util.ErrorReporter;

/**
 * The OptionData contains the option attributes including quantities, values, realized and unrealized profit
 * and average premium. The option data is changed by both the market prices and the position in the option.
 * <p>
 * Option data notifies its observers when the following data changes in option:
 * - the ask price for the option;
 * - the position in the option;
 * - the instrument session state.
 */
public class OptionData extends LifecycleObject implements PositionListener, QuoteListener {

    /**
     * The side of the strike in the instrument grid.
     */
    private StrikeSide side;

    /**
     * The strike that this option represents.
     */
    private ContractCode strike;

    /**
     * The option being monitored.
     */
    private ContractDetails option;

    /**
     * The instrument session context. The session context is used for accessing market data and for sending
     * orders on the instrument.
     */
    private SessionData context;

    /**
     * The option price monitor reports the option price changes and notifies the listeners.
     */
    private QuoteMonitor2 position;

    /**
     * The tracker of position in the option.
     */
    private PositionTracker quantities;

    /**
     * The currently available value to sell for a unit.
     */
    private Money askValue;

    /**
     * The list of registered observers for the instrument data.
     */
    private ObjectList observers;

    /**
     * @param context the instrument session context.
     * @param side    the side of the strike for the monitored option.
     * @param strike  the strike that this option represents.
     * @param option  the option being monitored.
     */
    public OptionData(final SessionData context, final StrikeSide side, final ContractCode strike, final ContractDetails option) {
        super();
        this.side = side;
        this.strike = strike;
        this.option = option;
        this.context = context;

        // askValue is set once here and is not changed anywhere in this class.
        this.askValue = option.getUnderlying().getInstrument().getDetail().getCurrency();

        // The observer list exists before the monitors are built with this as callback, so a
        // callback during construction finds it.
        this.observers = new ObjectList(1);
        this.position = new QuoteMonitor2(context, option, this);
        this.quantities = new PositionTracker(context, option, this);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        // The position tracker is released before the quote monitor, and observers are released
        // last.
        quantities.release();
        position.release();
        observers.release();
        super.release();
    }

    /**
     * @return the side of the strike for which the data is monitored.
     */
    public StrikeSide getSide() {
        return side;
    }

    /**
     * @return the strike for which the data is monitored.
     */
    public ContractCode getStrike() {
        return strike;
    }

    /**
     * @return the option being monitored.
     */
    public ContractDetails getOption() {
        return option;
    }

    // ====================================
    // Data accessor methods
    // ====================================

    /**
     * Return a new money object with the value of the scale multiplied by the price multiplier.
     *
     * @param scale the scale value to convert to monetary.
     * @return a new money object with the value of the scale multiplied by the price multiplier.
     */
    private Money scale(final double scale) {
        final Money money = ((Contract) option).getCurrency();
        // Example: a currency amount of 50 and a scale of 2.5 give 125 in the same currency.
        return new Money(money.getCurrency(), money.getAmount() * scale);
    }

    /**
     * @param value the monetary value to convert.
     * @return the value divided by the price multiplier.
     */
    private double toUnits(final Money value) {
        final Money money = ((Contract) option).getCurrency();
        // This is the inverse of scale. Example: 125 with an amount of 50 gives 2.5 units.
        return value.getAmount() / money.getAmount();
    }

    /**
     * @return the number of open contracts.
     */
    public int getOpenQuantity() {
        return quantities.getUnoffsetBuySize();
    }

    /**
     * @return the total number of bought contracts.
     */
    public int getTotalQuantity() {
        // Total bought is the offset sells plus the buys still open.
        return quantities.getOffsetSellSize() + quantities.getUnoffsetBuySize();
    }

    /**
     * @return the number of sold contracts.
     */
    public int getClosedQuantity() {
        return quantities.getOffsetSellSize();
    }

    /**
     * @return the total bought value, that is, the total value of the bought contracts.
     */
    public Money getBidValue() {
        return scale(quantities.getTotalBought());
    }

    /**
     * @return the net sold value, that is, the total value of the sold contracts.
     */
    public Money getSettledValue() {
        return scale(quantities.getTotalSold());
    }

    /**
     * @return the average premium per contract
     */
    public Money getAverageCost() {
        double value = quantities.getUnoffsetPremium();
        // A NaN average premium counts as 0.
        if (Double.isNaN(value)) value = 0;
        return scale(value);
    }

    /**
     * @return the net profit for the option. The profit is computed by adding the realized
     * profit to the unrealized profit.
     */
    public Money getTotalProfit() {
        Money realizedProfit = getRealizedProfit();
        Money unrealizedProfit = getUnrealizedProfit();
        // Both profits are converted to units, added, then scaled back.
        return scale(toUnits(realizedProfit) + toUnits(unrealizedProfit));
    }

    /**
     * @return the realized profit for the closed contracts, or the profit realized when the market settles the
     * contracts.
     */
    public Money getRealizedProfit() {
        double value = 0;
        try {
            double closedValue = quantities.getOffsetProfit();
            if (Double.isNaN(closedValue)) closedValue = 0;
            if (!Double.isNaN(closedValue)) value += closedValue;

            final SessionStatus status = position.getSessionStatus();
            // Settlement profit counts only while CLOSED or OPENING. Example: 3 open at premium
            // 4.0 with settlement 5.2 gives 3 * 1.2 = 3.6 units. A NaN settlement adds nothing.
            if (status == SessionStatus.CLOSED || status == SessionStatus.OPENING) {
                double dPrice = position.getPrice(PriceField.SETTLEMENT);
                double settledValue = quantities.getUnoffsetBuySize() * (dPrice - quantities.getUnoffsetPremium());
                if (!Double.isNaN(settledValue)) value += settledValue;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - determine the position realized profit");
        }
        return scale(value);
    }

    /**
     * @return the unrealized profit for the open contracts. This is the profit considering the available value to
     * sell the open contracts.
     */
    public Money getUnrealizedProfit() {
        double value = 0;
        try {
            final SessionStatus status = position.getSessionStatus();
            // Open profit counts only while OPENED or CLOSING, so it never overlaps the settlement
            // branch. A negative or NaN result adds 0.
            if (status == SessionStatus.OPENED || status == SessionStatus.CLOSING) {
                int b = quantities.getUnoffsetBuySize();
                double a = quantities.getUnoffsetPremium();
                // Example: 2 open, askValue at 6.0 units, premium 4.5 gives 2 * 1.5 = 3.0 units.
                double openValue = b * (toUnits(askValue) - a);
                if (!Double.isNaN(openValue) && Double.compare(openValue, 0) > 0) value += openValue;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - determine the position realized profit");
        }
        return scale(value);
    }

    /**
     * @return the net settlement value for the closed contracts.
     */
    public Money getClosedValue() {
        return scale(quantities.getTotalCost());
    }

    // ====================================
    // Trading and prices
    // ====================================

    /**
     * @param field the price to read: bid, ask, trade or settlement.
     * @return the option's current price for the field, NaN when there is none.
     */
    public double getPrice(final PriceField field) {
        return position.getPrice(field);
    }

    /**
     * @param side     the side that the order is: Buy or Sell.
     * @param quantity the quantity for which the value is returned.
     * @return the order maximum value.
     */
    public Money valueFor(final Side side, final int quantity) {
        if (side == Side.BUY) {
            // Buys are valued at the ask and sells at the bid. A NaN price gives a NaN amount.
            return scale(quantity * position.getPrice(PriceField.ASK));
        } else {
            return scale(quantity * position.getPrice(PriceField.BID));
        }
    }

    /**
     * Compute the order maximum profit, which is the maximum profit that can be realized if this order would be
     * filled on the market.
     *
     * @param side     the side that the order is: Buy or Sell.
     * @param quantity the quantity for which the value is computed.
     * @return the order maximum profit.
     */
    public Money maxProfitFor(final Side side, int quantity) {
        double value = 0;
        try {
            // cost is the value of one contract at the current ask or bid.
            Money cost = valueFor(side, 1);
            if (side == Side.BUY) {
                // Buy profit is the quantity times askValue minus cost in units, floored at 0.
                value = quantity * (toUnits(askValue) - toUnits(cost));
                if (Double.isNaN(value) || Double.compare(value, 0) < 0) value = 0;
            } else {
                int open = getOpenQuantity();
                // A sell is capped at the open quantity. Example: 5 open and 7 sold become 5 sold
                // and 0 remaining.
                if (quantity > open) quantity = open;
                int closed = open - quantity; // remaining quantity
                int buy = quantity;
                Money bid = getAverageCost();
                // The remaining contracts are valued at askValue over the average cost, floored at
                // 0.
                double rP = closed * (toUnits(askValue) - toUnits(bid));
                if (Double.isNaN(rP) || Double.compare(rP, 0) < 0) rP = 0;
                // The sold part is valued at the bid over the average cost. This part may be
                // negative.
                double uP = buy * (toUnits(cost) - toUnits(bid));
                if (Double.isNaN(uP)) uP = 0;
                if (!Double.isNaN(rP)) value += rP;
                if (!Double.isNaN(uP)) value += uP;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "EB - compute order max profit");
        }
        return scale(value);
    }

    /**
     * Place the specified order with the quantity and side.
     *
     * @param side     the side of the order, one of the sides: Buy or Sell.
     * @param quantity the order quantity.
     * @return the order placement information for the instrument.
     */
    public OrderPlacedInfo createOrder(final Side side, final int quantity) {
        OrderPlacedInfo placedInfo = null;

        // When position is a ParameterRandomizer, the order carries the current ask for a buy or
        // bid for a sell. Otherwise the placer gets no price.
        if (position instanceof ParameterRandomizer) {
            double price = Double.NaN;
            if (side == Side.BUY) {
                price = position.getPrice(PriceField.ASK);
            } else {
                price = position.getPrice(PriceField.BID);
            }

            final PricedOrderPlacer placer = new PricedOrderPlacer(context, option);
            placedInfo = placer.placeOrder(side, quantity, price);
            placer.release();
        } else {
            final OrderPlacer placer = new OrderPlacer(context, option);
            placedInfo = placer.placeOrder(side, quantity);
            placer.release();
        }
        return placedInfo;
    }

    // ====================================
    // Observer management methods
    // ====================================

    /**
     * Register an observer for changes of the option data.
     *
     * @param observer the observer to register.
     */
    public void addObserver(final OptionListener observer) {
        observers.add(observer);
    }

    /**
     * @param observer the observer to remove.
     */
    public void removeObserver(final OptionListener observer) {
        observers.removeIdentity(observer);
    }

    /**
     * Notify observers about an updated price.
     */
    private void notifyAskChanged() {
        // The size is read again on each pass, and null observers are skipped. The same applies to
        // the loops below.
        for (int i = 0; i < observers.size(); ++i) {
            OptionListener observer = (OptionListener) observers.get(i);
            if (observer != null) {
                observer.onAskChanged(this);
            }
        }
    }

    /**
     * Notify observers about a changed session state.
     */
    private void notifyStateChanged() {
        for (int i = 0; i < observers.size(); ++i) {
            OptionListener observer = (OptionListener) observers.get(i);
            if (observer != null) {
                observer.onStateChanged(this);
            }
        }
    }

    /**
     * Notify observers about the option release event.
     */
    private void notifyReleased() {
        for (int i = 0; i < observers.size(); ++i) {
            OptionListener observer = (OptionListener) observers.get(i);
            if (observer != null) {
                observer.onReleased(this);
            }
        }
    }

    // ====================================
    // PriceMonitor callback methods
    // ====================================

    @Override
    public void onPriceChanged(final PriceField field, final double price) {
        // Only ask changes reach the observers. Bid, trade and settlement updates are dropped
        // here.
        if (field == PriceField.ASK) {
            notifyAskChanged();
        }
    }

    @Override
    public void onStatusChanged(final SessionStatus status) {
        notifyStateChanged();
    }

    @Override
    public void onChanged() {
        // A change reported by the position tracker is passed to observers as onReleased.
        notifyReleased();
    }

    @Override
    public String toString() {
        return "EBOptionData{" +
                "side=" + side +
                ", strike=" + strike +
                ", option=" + option +
                '}';
    }
}
