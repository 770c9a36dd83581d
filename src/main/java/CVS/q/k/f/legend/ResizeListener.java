/*
 * Forwards each resize of the legend panel to onResize, which re-lays out only when the column
 * count changes.
 */
package CVS.q.k.f.legend;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;
import java.util.Objects;

class ResizeListener
extends ComponentListenerAdapter {
    final LegendPanel owner;

    ResizeListener(LegendPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handleResized(ComponentEvent e) {
        owner.onResize();
    }

}
