package CVS.quotes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Forwards column property changes to the header panel; any property, not only width, schedules a
 * refresh.
 */
class HeaderChangeListener implements PropertyChangeListener {

    final DerivativesHeaderPanel panel;

    /**
     * Creates a new listener for header changes.
     */
    HeaderChangeListener(DerivativesHeaderPanel panel) {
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
