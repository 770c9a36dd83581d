package CVS.order.entry.widgets;

/**
 * Interface to adjust the price in an order.
 */
public interface PriceAdjustListener {

    /**
     * Both methods receive the price to apply; FocusAdjustListener treats them the same.
     */
    void onAdjustUp(double price);

    void onAdjustDown(double price);
}
