/*
 * Wraps a DataListener in a ListenerAdapter it owns and attaches that adapter to the order entry
 * singletons. subscribe registers it as an OrderEntryAPI event listener and an
 * OrderEntryController listener; unsubscribe removes it from both in reverse order, which matches
 * because the same adapter instance is used each time; release frees the adapter.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;

/** owns listener adapter, registers it for order entry events */
class WsFeedSubscription extends LifecycleObject
{
    private ListenerAdapter listener;

    public WsFeedSubscription(DataListener l) {
        this.listener = new ListenerAdapter(this, l);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        listener.release(); // owned
        super.release();
    }

    public void subscribe() {
        OrderEntryAPI api = OrderEntryAPI.getInstance();
        api.addEventListener(listener);

        OrderEntryController c = OrderEntryController.getInstance();
        c.addListener(listener);
    }

    public void unsubscribe() {
        OrderEntryController c = OrderEntryController.getInstance();
        c.removeListener(listener);

        OrderEntryAPI api = OrderEntryAPI.getInstance();
        api.removeEventListener(listener);
    }
}
