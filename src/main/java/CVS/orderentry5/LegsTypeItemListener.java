package CVS.orderentry5;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import CVS.util.ErrorReporter;

/**
 * Item listener for legs type selector.
 */
class LegsTypeItemListener implements ItemListener {

    // The owning selector
    final LegsTypeSelector owner;

    /**
     * Creates a listener
     */
    LegsTypeItemListener(final LegsTypeSelector owner) {
        // Rejects a null owner up front, so itemStateChanged always has a selector to call.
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
            ErrorReporter.report(e, getClass(), "Ticket Entry - legs type selector - selection");
        }
    }
}
