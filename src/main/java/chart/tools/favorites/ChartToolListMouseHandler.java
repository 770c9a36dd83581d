package chart.tools.favorites;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Redirects mouse events to the matching callback methods in {@link ChartToolList}.
 */
class ChartToolListMouseHandler extends MouseAdapter {

    /**
     * Host component of this mouse listener.
     */
    final ChartToolList list;

    /**
     * Initializes the parent reference.
     *
     * @param list ChartToolList instance that has the redirector attached.
     */
    ChartToolListMouseHandler(ChartToolList list) {
        super();
        Objects.requireNonNull(list);
        this.list = list;
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        // Only movement is forwarded. Hover state therefore changes only when the mouse moves over
        // the list.
        this.list.handleMouseMove(me.getPoint());
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        // The platform's click count lets the list tell a single click from a double click.
        this.list.handleMouseClick(me.getPoint(), me.getClickCount());
    }
}
