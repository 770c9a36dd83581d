package CVS.conditionalorders;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handler of the conditional orders table: a double click edits the order under the mouse,
 * moving over a text cell shows its full value as a tooltip. After release it ignores events.
 */
class OrderEntry extends MouseAdapter {
    private ConditionalOrderPanel panel;

    OrderEntry(ConditionalOrderPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        ConditionalOrderPanel owner = panel;
        if (owner != null)
            owner.handleClick(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        ConditionalOrderPanel owner = panel;
        if (owner != null)
            owner.updateTooltip(e);
    }

    void release() {
        panel = null;
    }
}
