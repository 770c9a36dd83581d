/*
 * Callbacks fired when a conditional order is added, removed or replaced by another.
 */
package CVS.conditionalorders;

public interface ConditionalOrderListener {
    void onRemoved(ConditionalOrder order);
    void onAdded(ConditionalOrder order);
    void onReplaced(ConditionalOrder oldOrder, ConditionalOrder newOrder);

}
