package CVS.r.order;

/**
 * <p/>
 * Represents two orders associated with each other.
 * <p/>
 *
 */
public class ValuePair {

    /**
     * Only the second order has a getter here.
     */
    private Order first, second;

    public ValuePair(Order first, Order second) {
        this.first = first;
        this.second = second;
    }

    public Order getSecond() {
        return second;
    }

}
