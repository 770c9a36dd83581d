package CVS.contractview;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;

/**
 * Scrolls the strip pane by rows when the wheel turns over its table.
 */
class ScrollWheelListener implements MouseWheelListener {
    final StripScrollPane pane;

    ScrollWheelListener(StripScrollPane pane) {
        this.pane = Objects.requireNonNull(pane);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent event) {
        pane.scrollByWheel(event);
    }
}
