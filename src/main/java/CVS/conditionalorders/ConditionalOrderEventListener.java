/*
 * Callbacks for conditional order lifecycle changes, such as opening, triggering, filling,
 * expiring, modifying and enabling; each receives a ConditionalOrderEvent.
 */
package CVS.conditionalorders;

public interface ConditionalOrderEventListener {
    void onOpened(ConditionalOrderEvent e);
    void onClosed(ConditionalOrderEvent e);
    void onTriggered(ConditionalOrderEvent e);
    void onCancelled(ConditionalOrderEvent e);
    void onFilled(ConditionalOrderEvent e);
    void onExpired(ConditionalOrderEvent e);
    void onModified(ConditionalOrderEvent e);
    void onAlert(ConditionalOrderEvent e);
    void onEnabled(ConditionalOrderEvent e);
}
