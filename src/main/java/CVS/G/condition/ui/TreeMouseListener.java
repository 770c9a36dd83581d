/*
 * Mouse listener for a LoadingOverlay that consumes every mouse event, marking it as handled.
 * Clicks, presses and releases also request window focus for the overlay. A click also queues a
 * FocusRequestTask through SwingUtils.invokeLater, so the focus request is made once more later,
 * outside the current handler.
 */
package CVS.G.condition.ui;

import CVS.util.SwingUtils;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

class TreeMouseListener implements MouseListener {

    final LoadingOverlay component;

    TreeMouseListener(LoadingOverlay component) {
        Objects.requireNonNull(component);
        this.component = component;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        component.requestFocusInWindow();
        event.consume();
        SwingUtils.invokeLater(new FocusRequestTask(this));
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        event.consume();
    }

    @Override
    public void mouseExited(MouseEvent event) {
        event.consume();
    }

    @Override
    public void mousePressed(MouseEvent event) {
        component.requestFocusInWindow();
        event.consume();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        component.requestFocusInWindow();
        event.consume();
    }

}
