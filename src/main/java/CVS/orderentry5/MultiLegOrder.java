package CVS.orderentry5;

import CVS.contract.Strategy;
import CVS.order.Side;

/**
 * Describes a multi-leg order.
 *
 */
public class MultiLegOrder {

    // The legs that are part of the order
    private OrderLeg[] legs;

    // The instrument
    private Side instrument;

    // The quantity of the order
    private int quantity;

    // The strategy
    private Strategy strategy;

    // The price of the order
    private double price;

    /**
     * Creates a new order.
     */
    public MultiLegOrder(OrderLeg[] legs, Side instrument, int quantity, Strategy strategy, double price) {
        // Null legs become an empty array, so getLegCount returns 0 and the legs loop adds
        // nothing.
        if (legs == null) {
            this.legs = new OrderLeg[0];
        } else {
            // The array is kept as passed, not copied, so changes the caller makes to it also
            // change this order.
            this.legs = legs;
        }
        this.instrument = instrument;
        this.quantity = quantity;
        this.strategy = strategy;
        // The price is stored as given; a NaN price is accepted.
        this.price = price;
    }

    /**
     * Returns the number of legs.
     */
    public int getLegCount() {
        return legs.length;
    }

    /**
     * Returns a leg.
     */
    public OrderLeg getLeg(int legNumber) {
        // Check the range
        if (legNumber < 0 || legNumber >= legs.length) {
            // An out-of-range index returns null instead of throwing, so callers that may pass one
            // must check for null.
            return null;
        }
        return legs[legNumber];
    }

    /**
     * Returns the instrument.
     */
    public Side getInstrument() {
        return instrument;
    }

    /**
     * Returns the quantity.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Returns the strategy.
     */
    public Strategy getStrategy() {
        return strategy;
    }

    /**
     * Returns the price.
     */
    public double getPrice() {
        return price;
    }
}
