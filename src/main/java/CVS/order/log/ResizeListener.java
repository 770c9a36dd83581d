/*
 * Makes the owning log pane recompute its table's auto-resize mode each time the pane is resized.
 */
package CVS.order.log;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class ResizeListener extends ComponentAdapter {

    final LogTablePane owner;

    ResizeListener(LogTablePane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.updateColumnSizes();
    }
}
