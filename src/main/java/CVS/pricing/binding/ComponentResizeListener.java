package CVS.pricing.binding;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

/**
 * Lays the split panel's two children out again each time the panel is resized.
 */
class ComponentResizeListener extends ComponentAdapter {

    final ProportionalSplitPanel owner;

    ComponentResizeListener(ProportionalSplitPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.updateLayout();
    }

}
