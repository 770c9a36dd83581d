package CVS.ui.options;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Resizes the middle tables panel of a view while the user drags one of its spacers. The direction
 * is -1 for the calls spacer and 1 for the puts spacer, so each spacer moves its own edge.
 */
class DragHandler extends MouseAdapter {
    final OptionsView view;
    private final Component host;
    private final Component spacer;
    private final int direction;
    private int lastX;
    private boolean active = true;

    DragHandler(OptionsView view, Component host, Component spacer, int direction) {
        this.view = Objects.requireNonNull(view);
        this.host = host;
        this.spacer = spacer;
        this.direction = direction;
    }

    /**
     * An inactive spacer neither resizes nor shows the resize cursor.
     */
    void setActive(boolean active) {
        this.active = active;
        if (!active) {
            spacer.setCursor(Cursor.getDefaultCursor());
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (!active) {
            return;
        }
        spacer.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        spacer.setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void mousePressed(MouseEvent e) {
        lastX = e.getXOnScreen();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (!active) {
            return;
        }
        int x = e.getXOnScreen();
        int delta = (x - lastX) * direction;
        lastX = x;
        if (delta != 0) {
            view.adjustWidth(delta);
            host.revalidate();
        }
    }
}
