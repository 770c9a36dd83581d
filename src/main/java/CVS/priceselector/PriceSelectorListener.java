package CVS.priceselector;

import CVS.order.Side;

/**
 * Receives selector events. Listeners are called in the order they were added. An exception from
 * one listener is reported, and the remaining listeners are not called for that event.
 */
public interface PriceSelectorListener {

    /**
     * The mouse has entered the panel
     */
    void mouseEntered();


    /**
     * The mouse has exited the panel
     */
    void mouseExited();


    /**
     * A price has been selected
     *
     * @param level         the price level that has been selected
     *
     * @param offsetTicks   the price offset
     */
    void priceSelected(PriceLevel level, double offsetTicks);


    /**
     * Place an order
     *
     * @param level         the price level that has been selected
     *
     * @param side          the side of the order
     *
     * @param offsetTicks   the price offset
     */
    void orderPlaced(PriceLevel level, Side side, double offsetTicks);
}
