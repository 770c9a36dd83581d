package CVS.filter;

import java.util.Objects;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Recomputes the help popup's visibility, and so its position, whenever the combo box is shown,
 * hidden or moved with its ancestors.
 */
class BidChaseContingency implements AncestorListener {
    final FilterPanel2 panel;

    BidChaseContingency(FilterPanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        panel.updateHelpVisibility();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        panel.updateHelpVisibility();
    }

    @Override
    public void ancestorMoved(AncestorEvent event) {
        panel.updateHelpVisibility();
    }
}
