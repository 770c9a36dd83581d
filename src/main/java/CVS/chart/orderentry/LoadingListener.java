/*
 * Ties the order entry panel's buttons to data loading events: when a LOADING_DATA action starts
 * it disables them, and when it ends it enables them again. Every other event type falls through
 * to the no-op base class.
 */
package CVS.chart.orderentry;

import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;

import java.util.Objects;

class LoadingListener extends NoOpParkCareListener {

    final OrderEntryPanel panel;

    LoadingListener(OrderEntryPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void fireActionStarted(EventType eventType, Object suggestedCondition) {

        // Both handlers go through setOrderButtonsEnabled, which moves the change onto the event
        // thread if the bus calls from another thread.
        if (eventType == EventType.LOADING_DATA)
            panel.setOrderButtonsEnabled(false);
    }

    @Override
    public void fireActionEnded(EventType eventType, Object suggestedCondition) {

        if (eventType == EventType.LOADING_DATA)
            panel.setOrderButtonsEnabled(true);
    }
}
