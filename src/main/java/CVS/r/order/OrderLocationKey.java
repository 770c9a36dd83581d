package CVS.r.order;

import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.text.OrderTextFormatter;

/**
 * <p/>
 * Represents a pair of order and order location.
 * <p/>
 *
 */
public class OrderLocationKey {

    /**
     * Order instance.
     */
    private OrderFeature order;

    /**
     * Location of this order.
     */
    private OrderOrigin location;

    /**
     * <p/>
     * Initializes this key.
     * <p/>
     *
     * @param o Order in the location
     * @param l Location of the order.
     */
    public OrderLocationKey(OrderFeature o, OrderOrigin l) {
        this.order = o;
        this.location = l;
    }

    /**
     * <p/>
     * Compares this key to another object. The other object must be an instance of this
     * class having the same order and location.
     * <p/>
     *
     * @param o Object to compare this key with.
     */
    public boolean equals(Object o) {

        if (o instanceof OrderLocationKey) {

            OrderLocationKey ok = (OrderLocationKey) o;

            // Order and location are compared by identity. Two distinct but equal order objects
            // make different keys.
            return (this.order == ok.getOrder())
                    && (this.location == ok.getLocation());
        }

        return false;
    }

    /**
     * <p/>
     * Answers the hash code of order location key, which is the hash code of the order.
     * <p/>
     *
     * @return Hash code calculated for this key.
     */
    public int hashCode() {
        // The order must be non-null. Keys for one order in different locations share a hash code
        // but are not equal.
        return order.hashCode();
    }

    /**
     * <p/>
     * Answers the text representation of the order of this key.
     * <p/>
     *
     * @return Order text for this order location pair.
     */
    public String toString() {
        return OrderTextFormatter.describeOrderAttribute(order);
    }

    /**
     * <p/>
     * Returns the order of this key.
     * <p/>
     *
     * @return Order in the location.
     */
    public OrderFeature getOrder() {
        return this.order;
    }

    /**
     * <p/>
     * Returns the location of the order.
     * <p/>
     *
     * @return Location of order associated with this key.
     */
    public OrderOrigin getLocation() {
        return this.location;
    }
}
