/*
 * Keeps an OverlayWindow aligned with a watched component by resyncing its position and size
 * whenever that component moves or resizes.
 */
package CVS.M.overlay;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class OverlayFrameListener extends ComponentAdapter {
    OverlayWindow window;

    public void componentMoved(ComponentEvent e) {
        window.syncWithFrame();
    }

    public void componentResized(ComponentEvent e) {
        window.syncWithFrame();
    }
}
