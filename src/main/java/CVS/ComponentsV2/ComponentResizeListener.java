/*
 * Adapts one PopupContent to two event sources. AWT resize events go to checkResize, and window
 * lifecycle callbacks go to onOpened or handleClose, so a single instance can be registered for
 * both.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.window.WindowLifecycleListener;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class ComponentResizeListener extends ComponentAdapter implements WindowLifecycleListener {
    final PopupContent owner;

    ComponentResizeListener(PopupContent popup) {
        this.owner = Objects.requireNonNull(popup);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        owner.checkResize();
    }

    @Override
    public void onOpened() {
        owner.onOpened();
    }

    @Override
    public void onClosed() {
        owner.handleClose();
    }
}
