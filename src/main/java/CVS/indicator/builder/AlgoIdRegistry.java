package CVS.indicator.builder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Passes the clicks and moves over the message list to its panel, whose renderer handles the
 * marker hover and the fix and select actions.
 */
class AlgoIdRegistry extends MouseAdapter {

    final MessageListPanel panel;

    AlgoIdRegistry(MessageListPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        panel.handleMouseEvent(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        panel.handleMouseEvent(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        panel.handleMouseEvent(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        panel.handleMouseEvent(e);
    }
}
