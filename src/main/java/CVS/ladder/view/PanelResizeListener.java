/*
 * Relays each resize of the LevelGridPanel it was built for to that panel's relayout, so the grid
 * recomputes its columns.
 */
package CVS.ladder.view;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelResizeListener extends ComponentAdapter {
    final LevelGridPanel panel;

    PanelResizeListener(LevelGridPanel panel) {
        super();

        this.panel = panel;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        panel.relayout();
    }
}
