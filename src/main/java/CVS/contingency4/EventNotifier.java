package CVS.contingency4;

import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.api.SessionEventListener;
import CVS.r.order.AccountDescriptor;

/**
 * Listens to the adapter for the order router. Order events are queued, so the engine thread
 * applies them between its passes; account updates and status alerts go straight to the router's
 * listeners.
 */
class EventNotifier implements SessionEventListener {
    final OrderRouter owner;

    EventNotifier(OrderRouter owner) {
        this.owner = owner;
    }

    /** Queues an event for the router's next pass; the router's own events come this way too. */
    void dispatch(OrderEvent event) {
        owner.eventQueue.offer(event);
    }

    @Override
    public void onEvent(OrderEvent event) {
        dispatch(event);
    }

    @Override
    public void onError(AccountDescriptor update) {
        owner.dispatchUpdate(update);
    }

    @Override
    public void onStatus(StatusHolder status) {
        owner.dispatchAlert(status);
    }
}
