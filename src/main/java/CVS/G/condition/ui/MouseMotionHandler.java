/*
 * Mouse-motion listener for a LoadingOverlay that consumes every drag and move event, and pulls
 * window focus to the overlay while the mouse is dragged.
 */
package CVS.G.condition.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

class MouseMotionHandler implements MouseMotionListener {

    final LoadingOverlay component;

    MouseMotionHandler(LoadingOverlay component) {
        Objects.requireNonNull(component);
        this.component = component;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        component.requestFocusInWindow();
        event.consume();
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        event.consume();
    }

}
