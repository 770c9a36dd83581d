package CVS.orderentry5;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import CVS.util.ErrorReporter;

/**
 * Item listener for legs number selector.
 */
class LegsNumberItemListener implements ItemListener {

    // The owning selector
    final LegsNumberSelector owner;

    /**
     * Creates a listener
     */
    LegsNumberItemListener(final LegsNumberSelector owner) {
        // Fails at construction rather than on the first item event.
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(final ItemEvent item) {
        try {
            // Check if the item selected has changed
            if (item.getStateChange() == ItemEvent.SELECTED) {
                owner.onSelectionChanged();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs number selector - selection");
        }
    }
}
