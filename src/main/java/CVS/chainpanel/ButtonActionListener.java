package CVS.chainpanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse and motion listener of a SpinnerButton: shows the resize cursor over the button and, while
 * the button is held, passes each vertical drag distance to the button as a step.
 */
class ButtonActionListener extends MouseAdapter {

    final SpinnerButton button;

    /**
     * The screen y of the last handled drag point.
     */
    private int lastY;

    private boolean dragging;
    private boolean inside;

    ButtonActionListener(SpinnerButton button) {
        super();
        this.button = button;
    }

    /**
     * The resizer's active state, as ChainPane.isAnyOpen reads it: true while a drag is in
     * progress.
     */
    public boolean isHovered() {
        return this.dragging;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        this.inside = true;
        this.button.showResizeCursor();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        this.inside = false;
        // The resize cursor stays while a drag leaves the button.
        if (!this.dragging) {
            this.button.showDefaultCursor();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        this.dragging = true;
        this.lastY = e.getYOnScreen();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!this.dragging) return;
        int y = e.getYOnScreen();
        int delta = y - this.lastY;
        if (delta == 0) return;
        this.lastY = y;
        this.button.fireStep(delta);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        this.dragging = false;
        if (!this.inside) {
            this.button.showDefaultCursor();
        }
    }
}
