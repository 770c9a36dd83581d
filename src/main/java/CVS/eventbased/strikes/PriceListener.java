package CVS.eventbased.strikes;

/**
 * The price listener is an interface used by objects that handle price change notifications.
 */
public interface PriceListener {

    /**
     * @param field the type of the price that changed.
     * @param price the new value for the price of the specified type.
     */
    void onPrice(PriceField field, double price);
}
