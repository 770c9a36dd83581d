/*
 * Recomputes the overlay panel's bounds whenever the watched root pane is resized or moved, so the
 * shade keeps covering it.
 */
package CVS.M.overlay;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShadePanelResizeListener extends ComponentAdapter {
    final ShadeOverlayPanel panel;

    ShadePanelResizeListener(ShadeOverlayPanel panel) {
        super();
        if (panel == null)
            throw new NullPointerException();
        this.panel = panel;
    }

    public void componentResized(ComponentEvent e) {
        panel.updateBounds();
    }

    public void componentMoved(ComponentEvent e) {
        panel.updateBounds();
    }
}
