package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.order.Side;

/**
 * This class represents an order leg.
 *
 */
public class OrderLeg {

    // The instrument the order is on
    private Side instrument;

    // The quantity of the order
    private int quantity;

    // The side of the order
    private Contract side;

    // The price
    private double price;

    // An optional label for this order
    private String label;

    /**
     * Creates a new order leg.
     */
    public OrderLeg(Side instrument, int quantity, Contract side, double price, String label) {
        // Nothing is validated. Quantity, a NaN price and a null label are all kept as given.
        this.instrument = instrument;
        this.quantity = quantity;
        this.side = side;
        this.price = price;
        this.label = label;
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
     * Returns the side.
     */
    public Contract getSide() {
        return side;
    }

    /**
     * Returns the price.
     */
    public double getPrice() {
        // The confirmation prints the price only when it is not NaN.
        return price;
    }

    /**
     * Returns the label
     */
    public String getLabel() {
        // The label may be null.
        return label;
    }
}
