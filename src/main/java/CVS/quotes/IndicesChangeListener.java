package CVS.quotes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Forwards column property changes to the indices header; any property schedules a refresh.
 */
class IndicesChangeListener implements PropertyChangeListener {

    final IndicesHeaderPanel panel;

    /**
     * Creates a new listener for header changes.
     */
    IndicesChangeListener(IndicesHeaderPanel panel) {
        Objects.requireNonNull(panel);

        this.panel = panel;
    }

    /**
     * Receives a property change event.
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Schedule a refresh if there isn't a refresh pending
        panel.scheduleRefresh();
    }
}
