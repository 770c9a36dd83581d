/*
 * Callback pair through which observers learn that a conditional order was added or removed.
 */
package CVS.conditionalorders;

public interface OrderListener {
    void onOrderAdded(ConditionalOrder order);

    void onOrderRemoved(ConditionalOrder order);
}
